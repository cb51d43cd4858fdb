/*
 * Robolectric tests of how GuideInstallKikaKeyboardManager records install page shows in one
 * preference string, a count, a pipe and then a millisecond time, and how it reads that record
 * back. Each case writes the string directly with commit, so the write is done before the manager
 * reads it.
 */
package com.bralerix.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.common.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallRulesTest {
    private static final String KEY = "key_install_page_show_history";
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = SharedPreferenceUtil.getDefault(app);
    private final GuideInstallKikaKeyboardManager manager = GuideInstallKikaKeyboardManager.getInstance();

    private boolean canShow(String history) {
        sp.edit().putString(KEY, history).commit();
        return manager.canShowInstallPage(app);
    }

    @Test
    public void firstShowStartsTheRecordWhoseDayEndsAfterExactly24Hours() {
        manager.logInstallShowTimeAndCount(app);
        String first = sp.getString(KEY, null);
        assertTrue(first, first.startsWith("1|"));
        // The time follows "1|", so it starts at index 2.
        long time = Long.parseLong(first.substring(2));
        // The no-show period is inclusive: the saved time plus exactly one day is still inside it,
        // and one millisecond more is past it.
        assertFalse(manager.isOverNoShowTimePeriod(app, time + DAY));
        assertTrue(manager.isOverNoShowTimePeriod(app, time + DAY + 1));

        manager.clearInstallPageShowTimeLog(app);
        // Clearing leaves an empty string rather than removing the key.
        assertEquals("", sp.getString(KEY, null));
        assertTrue(manager.canShowInstallPage(app));
    }

    @Test
    public void emptyAndCorruptHistory() {
        // No usable record or an unreadable count: the page may show.
        for (String history : new String[]{null, "", "7", "|5", "3|", "x|5"}) {
            // Each entry either has no count and time pair or has an unreadable count, and each
            // one allows the page.
            assertTrue(history, canShow(history));
        }
        // An unreadable time counts as past the day.
        assertFalse(canShow("1|x"));
        // A corrupt record starts again at one show.
        for (String history : new String[]{"x|5", "7"}) {
            sp.edit().putString(KEY, history).commit();
            manager.logInstallShowTimeAndCount(app);
            assertTrue(sp.getString(KEY, null).startsWith("1|"));
        }
    }
}
