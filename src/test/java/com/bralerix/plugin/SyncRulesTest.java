/*
 * Checks the sync payload formats and the limits on sync. A store payload made by genSyncData and
 * fed back sets the active store and the list in order. The tool payload has the form
 * "pkg;true;list". The device package scan runs at most once an hour. Commands other than 101 and
 * 102 change nothing. The peer setup and looper helper come from SyncJobsTest.
 */
package com.bralerix.plugin;

import static com.bralerix.plugin.SyncJobsTest.PEER;
import static com.bralerix.plugin.SyncJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.service.SyncDataWithPeerService;
import com.bralerix.plugin.themestore.ThemeStoreHelper;
import com.bralerix.plugin.utils.ThemePackagesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    /**
     * JSON package list shared by both payload kinds; its two entries must come back in this
     * order.
     */
    private static final String LIST = "{\"packages\":[\"a.b\",\"c.d\"]}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncPayloadsRoundTrip() {
        ThemeStoreHelper store = ThemeStoreHelper.getInstance();
        // genSyncData's output fed straight back in must make "a.b" the active store and LIST the
        // enabled list.
        store.setThemeStoreDataFromSyncService(store.genSyncData(app, "a.b", LIST));
        assertEquals("a.b", ThemePackagesUtil.getActivatedThemeStorePkg(app));
        assertEquals(Arrays.asList("a.b", "c.d"), ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages);

        String toolData = ToolManager.getInstance().genSyncData(app, "c.d", LIST);
        assertEquals("c.d;true;" + LIST, toolData);
        // setCurNotificationToolPkg takes the whole "pkg;flag;list" payload, not just the package,
        // and after idle it also stores the list as the notification-tool list.
        ToolManager.setCurNotificationToolPkg(toolData);
        idle();
        assertEquals("c.d", ToolManager.getCurNotificationToolPkg());
        assertEquals(Arrays.asList("a.b", "c.d"), ThemePackagesUtil.getNotificationToolEnabledPackages(app).packages);
    }

    @Test
    public void deviceScanRunsAtMostHourly() {
        SyncJobsTest.installPeer(app, new Messenger(new Handler(Looper.getMainLooper())));
        ThemeStoreHelper store = ThemeStoreHelper.getInstance();
        // 59 minutes is under the hour, so the scan is skipped and the installed PEER is not
        // found; 61 minutes makes the scan run.
        store.mLastTimeGetThemeAppFromPM = System.currentTimeMillis() - 59 * 60 * 1000;
        store.mergeInstalledListAndSync(app);
        idle();
        assertFalse(ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages.contains(PEER));

        store.mLastTimeGetThemeAppFromPM = System.currentTimeMillis() - 61 * 60 * 1000;
        store.mergeInstalledListAndSync(app);
        idle();
        assertTrue(ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages.contains(PEER));
    }

    @Test
    public void unknownCommandsAreIgnored() {
        SyncJobsTest.installPeer(app, new Messenger(new Handler(Looper.getMainLooper())));
        ThemePackagesUtil.setActiveThemeStoreTheme(app, "a.b");
        // 103 carries a store-format payload and 100 a tool-format one. Neither changes anything:
        // the active store stays "a.b", the tool package stays "", and no enabled list is ever
        // written, so it reads as null.
        SyncDataWithPeerService.syncStringWithPeer(app, app.getPackageName(), 103, PEER + "|" + LIST);
        SyncDataWithPeerService.syncStringWithPeer(app, app.getPackageName(), 100, PEER + ";true;" + LIST);
        idle();
        assertEquals("a.b", ThemePackagesUtil.getActivatedThemeStorePkg(app));
        assertEquals("", ToolManager.getCurNotificationToolPkg());
        assertNull(ThemePackagesUtil.getThemeStoreEnabledPackages(app));
    }
}
