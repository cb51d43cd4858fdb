/*
 * Robolectric tests that pin down rules of the tool manager and cleaner helpers: how byte counts
 * become size text, how DataManager derives figures from total memory, which notification boost
 * bar fills at a given level, and how setCurNotificationToolPkg splits its input into stored
 * preferences. Each test starts from the shared state that ToolJobsTest.reset() clears. It borrows
 * that class's idle, progress, field and toolbar helpers to run the main looper and read the
 * notification view.
 */
package com.bralerix.plugin.manager;

import static com.bralerix.plugin.manager.ToolJobsTest.idle;
import static com.bralerix.plugin.manager.ToolJobsTest.progress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.bralerix.plugin.cleaner.DataManager;
import com.bralerix.plugin.cleaner.DataSize;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToolRulesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // ToolManager is a singleton shared across tests, so its state is reset before every test.
        ToolJobsTest.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dataSizeSplitsBytesInto1024StepUnits() {
        // Zero bytes gives an empty value. 1024 * 1024 - 1 = 1048575 bytes is one byte short of a
        // megabyte and stays in KB. 1572864 = 1.5 × 1048576 prints with two decimals and no space
        // before the unit.
        assertEquals("", DataSize.getSize(0).value);
        assertEquals("KB", DataSize.getSize(1024 * 1024 - 1).unit);
        assertEquals("1.50MB", DataSize.getFormattedSize(1572864));
        assertEquals("GB", DataSize.getSize(1024 * 1024 * 1024).unit);
        // 2048L << 20 is 2 × 1073741824 bytes, giving "2.00GB". The long literal is needed because
        // 2048 << 20 as an int is 2^31 and overflows to a negative value.
        assertEquals("2.00GB", DataSize.getFormattedSize(2048L << 20));
    }

    /**
     * Fixes the total memory reported by the shadowed ActivityManager, so the estimates built from
     * it become testable.
     */
    private void totalMemory(long bytes) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = bytes;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void dataManagerEstimatesAShareOfMemoryAndHandsOutTheStoredValue() {
        // 80 MB gives 10, while one byte under 8 MB still gives 0; if the rate is linear, the
        // result is cut down rather than rounded.
        assertEquals(10, DataManager.getEstimatedBatteryOptimizationTime(80L * 1024 * 1024));
        assertEquals(0, DataManager.getEstimatedBatteryOptimizationTime(8L * 1024 * 1024 - 1));
        // 1 GiB = 1073741824 bytes, so the bounds below are about 42.9 MB (4%) and 322 MB (30%).
        totalMemory(1L << 30);
        long first = DataManager.getLastBoost();
        assertTrue(first > 0.04 * (1L << 30) && first < 0.3 * (1L << 30));
        // A second call must hand back the same stored value instead of drawing a new one.
        assertEquals(first, DataManager.getLastBoost());
        int minutes = DataManager.getLastBatteryOptimized();
        assertTrue(minutes >= 6 && minutes <= 37);
    }

    @Test
    public void onlyOneBoostBarIsFilledAndAbove50ItIsTheYellowOne() throws Exception {
        // Each row is {boost level, expected green progress, expected yellow progress}. At 50 only
        // green fills, and at 51 only yellow fills.
        for (int[] level : new int[][]{{50, 50, 0}, {51, 0, 51}}) {
            // Reflection writes the private level into the singleton, so the bar can be checked
            // without running a boost.
            ToolJobsTest.field(ToolManager.class, "mBoostLevel").set(ToolManager.getInstance(), level[0]);
            ToolManager.getInstance().updateNotificationToolBar(app);
            // Runs the posted main-looper work so the notification view is rebuilt before it is
            // read.
            idle(0);
            View bar = ToolJobsTest.toolbar(app);
            assertEquals(level[1], progress(bar, R.id.notification_boost_image_pb_green));
            assertEquals(level[2], progress(bar, R.id.notification_boost_image_pb_yellow));
        }
    }

    /**
     * Runs posted work, then reads back both stored values. The show flag defaults to true when
     * absent, so reading false proves that false was written.
     */
    private void setPkg(String input, String pkg, boolean show) {
        ToolManager.setCurNotificationToolPkg(input);
        idle(0);
        assertEquals(pkg, PreferenceManager.getDefaultSharedPreferences(app)
                .getString("pref_key_cur_notification_tool_pkg", null));
        assertEquals(show, app.getSharedPreferences("NEW_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("pref_key_show_notification_tool_show", true));
    }

    @Test
    public void setCurNotificationToolPkgKeepsWhatShortInputGivesAndOnEmptyAnEnabledThemeClaims() {
        // Empty input is kept as an empty package with the flag off, and a bare name also turns
        // the flag off. Only the ";true" suffix turns it on, after being split from the package
        // name.
        setPkg("", "", false);
        setPkg("com.a", "com.a", false);
        setPkg("com.b;true", "com.b", true);
        PackagesInstalled enabled = new PackagesInstalled();
        enabled.packages = new ArrayList<>();
        enabled.packages.add(app.getPackageName());
        ThemePackagesUtil.saveNotificationToolEnabledTheme(app, enabled);
        // For null input, the package comes from the saved enabled-theme list, which here holds
        // only the app's own package.
        setPkg(null, app.getPackageName(), false);
    }
}
