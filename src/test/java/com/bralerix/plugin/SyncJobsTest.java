/*
 * Robolectric tests that run the theme-store sync jobs from start to finish: shortcut creation,
 * badge counts driven by pushed red dots, and the exchange of package lists and commands with a
 * peer theme app through a bound Messenger service. Results are read from the broadcasts the
 * shadow application records and from the state that ThemePackagesUtil and ToolManager report.
 * installPeer sets up the peer side. Each test runs idle() after every call because the work only
 * takes effect once the paused main looper runs its queued tasks. SyncRulesTest reuses PEER, idle
 * and installPeer.
 */
package com.bralerix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.service.SyncDataWithPeerService;
import com.bralerix.plugin.themestore.StoreActivity;
import com.bralerix.plugin.themestore.StoreShortCutManager;
import com.bralerix.plugin.themestore.ThemeStoreHelper;
import com.bralerix.plugin.themestore.ThemeStoreSplash;
import com.bralerix.plugin.utils.ThemePackagesUtil;
import com.smartcross.app.SmartCross;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    /**
     * Package name of the fake peer theme app that installPeer registers.
     */
    static final String PEER = "com.peer.theme";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the paused main looper, so posted sync work, broadcasts and
     * service messages take effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shadow application records broadcasts across the whole test, and this keeps them in send
     * order, so comparing counts before and after a call shows whether that call sent one.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Installs a peer theme app and routes this app's own binds to its real sync service. */
    static void installPeer(Application app, Messenger peerService) {
        // The peer component and an intent filter for the sync action are registered so
        // package-manager queries for that action find PEER.
        ComponentName peer = new ComponentName(PEER, SyncDataWithPeerService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(peer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(peer,
                new IntentFilter(SyncDataWithPeerService.ACTION_SYNC_DATA_WITH_PEER));
        // A bind that names PEER gets peerService's binder, so messages sent to the peer reach the
        // test's handler.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SyncDataWithPeerService.ACTION_SYNC_DATA_WITH_PEER).setPackage(PEER),
                peer, peerService.getBinder());
        // A bind that names this package gets a real SyncDataWithPeerService binder, so commands
        // sent to self go through the real handling code.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SyncDataWithPeerService.ACTION_SYNC_DATA_WITH_PEER).setPackage(app.getPackageName()),
                new ComponentName(app, SyncDataWithPeerService.class),
                Robolectric.setupService(SyncDataWithPeerService.class).onBind(null));
        // A zero timestamp makes the next mergeInstalledListAndSync treat the hourly package scan
        // as due, so it finds the peer registered above.
        ThemeStoreHelper.getInstance().mLastTimeGetThemeAppFromPM = 0;
    }

    @Test
    public void shortcutIsCreatedOnceByTheActiveStorePackage() {
        // The first call must send exactly one INSTALL_SHORTCUT broadcast whose target opens
        // ThemeStoreSplash, and must record this app as both enabled and active store.
        StoreShortCutManager.createShortcut();
        idle();
        String self = app.getPackageName();
        assertTrue(ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages.contains(self));
        assertTrue(ThemeStoreHelper.getInstance().isActiveThemeStorePkg(app));
        List<Intent> shortcuts = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals(1, shortcuts.size());
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ThemeStoreSplash.class.getName(), target.getComponent().getClassName());

        // The second call adds no broadcast, so the shortcut is created only once.
        StoreShortCutManager.createShortcut();
        idle();
        assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());
    }

    /**
     * Reads badge_count from the latest BADGE_COUNT_UPDATE broadcast after checking that it names
     * this package and ThemeStoreSplash; it returns -1 if the extra is missing and throws if no
     * badge broadcast exists.
     */
    private int lastBadge() {
        List<Intent> badges = broadcasts("android.intent.action.BADGE_COUNT_UPDATE");
        Intent last = badges.get(badges.size() - 1);
        assertEquals(app.getPackageName(), last.getStringExtra("badge_count_package_name"));
        assertEquals(ThemeStoreSplash.class.getName(), last.getStringExtra("badge_count_class_name"));
        return last.getIntExtra("badge_count", -1);
    }

    /**
     * count is put into the JSON unquoted, so passing a quoted string such as "\"x\"" makes it
     * non-numeric; intercepted is the value onPushReceived must return.
     */
    private int pushRedDot(String count, String redDot, boolean intercepted) {
        String payload = "{\"data\":{\"content\":{\"count\":" + count
                + ",\"builtin\":{\"redDots\":{\"themeShortcutRight\":\"" + redDot + "\"}}}}}";
        assertEquals(intercepted, SmartCross.onPushReceived(payload));
        idle();
        return lastBadge();
    }

    @Test
    public void pushedRedDotAddsToTheBadgeAndTheStoreClearsIt() {
        // Traced: red dot "1" adds the count, so 0+2=2, then 2+3=5; red dot "2" clears the badge
        // to 0; "1" with 3 gives 3 again.
        assertEquals(2, pushRedDot("2", "1", true));
        assertEquals(5, pushRedDot("3", "1", true));
        assertEquals(0, pushRedDot("4", "2", true));
        assertEquals(3, pushRedDot("3", "1", true));
        int sent = broadcasts("android.intent.action.BADGE_COUNT_UPDATE").size();
        // A non-numeric count is not intercepted and sends no badge broadcast, so the last badge
        // stays 3.
        assertEquals(3, pushRedDot("\"x\"", "1", false));
        assertEquals(sent, broadcasts("android.intent.action.BADGE_COUNT_UPDATE").size());

        // Opening the store activity sends a new badge broadcast with count 0.
        Robolectric.buildActivity(StoreActivity.class).setup();
        idle();
        assertEquals(0, lastBadge());
    }

    @Test
    public void peerSyncMergesSendsAndAppliesCommands() throws Exception {
        final List<Bundle> peerGot = new ArrayList<>();
        // The fake peer's handler checks that every message it receives is command 102 and keeps
        // each Bundle.
        installPeer(app, new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                assertEquals(102, msg.what);
                peerGot.add((Bundle) msg.obj);
            }
        }));
        String self = app.getPackageName();
        // This app is made the active store before merging, so the list it sends starts with its
        // own package.
        ThemePackagesUtil.setActiveThemeStoreTheme(app, self);

        // The merge scans the package manager, stores both self and PEER, and sends the peer one
        // message whose "102" entry has the form self + "|" + JSON list.
        ThemeStoreHelper.getInstance().mergeInstalledListAndSync(app);
        idle();
        List<String> stored = ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages;
        assertTrue(stored.containsAll(Arrays.asList(self, PEER)));
        assertEquals(1, peerGot.size());
        String list = peerGot.get(0).getString("102");
        assertTrue(list.startsWith(self + "|{"));
        assertTrue(list.contains(PEER));

        // a peer tells this app that it is the active store now, then claims the toolbar
        SyncDataWithPeerService.syncStringWithPeer(app, self, 102, PEER + "|{\"packages\":[\"" + PEER + "\"]}");
        idle();
        assertEquals(PEER, ThemePackagesUtil.getActivatedThemeStorePkg(app));
        assertEquals(Arrays.asList(PEER), ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages);
        // Command 101 takes "pkg;flag;list" and makes PEER the current notification-tool package.
        SyncDataWithPeerService.syncStringWithPeer(app, self, 101, PEER + ";false;{\"packages\":[\"" + PEER + "\"]}");
        idle();
        assertEquals(PEER, ToolManager.getCurNotificationToolPkg());
        assertTrue(ThemePackagesUtil.isActivatedNotificationToolEnabledTheme(app, PEER));

        // Robolectric keeps only the actions of a manifest filter, so sendBroadcast would not match
        // the "package" data; the manifest's receiver gets the system broadcast by hand
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", PEER, null));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(removed)) {
            receiver.onReceive(app, removed);
        }
        assertFalse(ThemeStoreHelper.getInstance().hasActiveThemeStorePkg(app));
        assertTrue(ThemePackagesUtil.getThemeStoreEnabledPackages(app).packages.isEmpty());
    }
}
