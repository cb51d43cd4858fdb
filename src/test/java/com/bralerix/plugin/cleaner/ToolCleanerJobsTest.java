/*
 * Robolectric tests of the cleaner result screens and the battery optimize window. Each result
 * screen starts a processing ad for a result, then shows a done ad and result panel when online,
 * or its plain result when offline. The optimize window either shows its interstitial and
 * finishes, or finishes while logging why no ad was shown, which is read back from the "Tracker"
 * log tag. Shared statics are cleared through ToolJobsTest.reset and time is moved with its
 * idle(ms), so the expected states depend on exact looper delays; ShadowLog is cleared in setUp so
 * that log lines from earlier tests don't match.
 */
package com.bralerix.plugin.cleaner;

import static com.bralerix.plugin.manager.ToolJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.ad.AdController;
import com.bralerix.plugin.manager.ToolJobsTest;
import com.google.android.gms.ads.AdActivity;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolCleanerJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ToolJobsTest.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
    }

    /**
     * With no active network, the screens below take their no-ad paths.
     */
    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the next activity the screen started for a result; there is no null check, so it
     * throws if nothing was started that way.
     */
    private static String processingAd(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void boostScreenShowsTheDoneAdAndUpdatesTheToolbarOrCountsUpToThePlainResult() {
        BoostResultActivity boost = Robolectric.buildActivity(BoostResultActivity.class,
                BoostResultActivity.getLaunchIntent(app)).setup().get();
        // idle(0) runs only what is already due, which is enough for the screen to start its
        // processing ad.
        idle(0);
        assertEquals(AdmobInterstitialActivity.class.getName(), processingAd(boost));
        ViewGroup ad = boost.findViewById(R.id.ad_container);
        assertFalse(text(boost, R.id.ad_title).isEmpty());
        // Two seconds on, the result panel and the ad are visible and the toolbar notification has
        // been posted.
        idle(2000);
        assertEquals(View.VISIBLE, visibility(boost, R.id.result_container));
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ToolJobsTest.toolbar(app));

        offline();
        boost = Robolectric.buildActivity(BoostResultActivity.class, BoostResultActivity.getLaunchIntent(app)).setup().get();
        // Offline, the count-up is under way after 7 s, and after 17 s in all it has finished and
        // the summary joins number and unit.
        idle(7000);
        assertFalse(text(boost, R.id.boostingNumTV).isEmpty());
        idle(10000);
        String counted = text(boost, R.id.boostingNumTV) + text(boost, R.id.boostingUnitTV);
        assertEquals(boost.getString(R.string.memory_result, counted), text(boost, R.id.boostedSizeTV));
        assertEquals(View.GONE, visibility(boost, R.id.rocketIV));
        assertEquals(View.VISIBLE, visibility(boost, R.id.doneIV));
        // INVISIBLE rather than GONE, so the hidden result panel still keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, visibility(boost, R.id.result_container));
    }

    @Test
    public void batteryResultShowsHoursAndMinutesAndTheDoneAdAfterTheFlipOrTheDonePanel() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 64L << 30; // capped: 255 minutes
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        BatteryResultActivity battery = Robolectric.buildActivity(BatteryResultActivity.class,
                BatteryResultActivity.getLaunchIntent(app)).setup().get();
        // The 255 minutes read as 4 hours and 15 minutes, since 255 = 4 × 60 + 15.
        assertEquals("4", text(battery, R.id.tv_hour_value));
        assertEquals("15", text(battery, R.id.tv_minute_value));
        idle(0);
        assertEquals(AdmobInterstitialActivity.class.getName(), processingAd(battery));
        // One second on, the cleaning view is gone and the result panel and ad container are
        // shown.
        idle(1000);
        assertEquals(View.GONE, visibility(battery, R.id.cleaningContainer));
        assertEquals(View.VISIBLE, visibility(battery, R.id.result_container));
        assertEquals(View.VISIBLE, visibility(battery, R.id.ad_container));
        // Exactly one child, so the done ad view was added only once.
        assertEquals(1, ((ViewGroup) battery.findViewById(R.id.ad_container)).getChildCount());

        offline();
        // The direct extra skips the hours and minutes display and shows the optimized description
        // instead.
        battery = Robolectric.buildActivity(BatteryResultActivity.class,
                BatteryResultActivity.getLaunchIntent(app).putExtra("direct", true)).setup().get();
        assertEquals(View.VISIBLE, visibility(battery, R.id.optimizedDescriptionTV));
        assertEquals(View.GONE, visibility(battery, R.id.tv_hour_value));
        // Offline, 4 s in, the done panel has replaced the result panel.
        idle(4000);
        assertEquals(View.VISIBLE, visibility(battery, R.id.doneContainer));
        assertEquals(View.GONE, visibility(battery, R.id.result_container));
    }

    /**
     * True if any message under the "Tracker" tag contains text.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call builds and resumes a new window opened with the lock source, which the tracker
     * reports as battery_window_ins_lock.
     */
    private ActivityController<BatteryOptimizeActivity> optimize() {
        return Robolectric.buildActivity(BatteryOptimizeActivity.class,
                new Intent(app, BatteryOptimizeActivity.class).putExtra("extra_source_from", "lock")).setup();
    }

    @Test
    public void batteryOptimizeWindowShowsItsInterstitialOrClosesOnFailureBackOrTimeoutLoggingWhy() throws Exception {
        ActivityController<BatteryOptimizeActivity> window = optimize();
        idle(0);
        // Online, the window logs its source, starts the SDK's AdActivity, finishes at once and
        // logs nothing under battery_opt_activity.
        assertTrue(logged("source=battery_window_ins_lock"));
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        assertFalse(logged("battery_opt_activity"));

        // the unit's next ad is loading: the window waits 8 s
        AdController.requestNewInterstitial(app.getString(R.string.admob_ins_unit_id_battery_window));
        window = optimize();
        // Still open at 5 s and finished by 8 s, with the reason logged as timer_up.
        idle(5000);
        assertFalse(window.get().isFinishing());
        idle(3000);
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        assertTrue(logged("ad_not_show_reason=timer_up"));

        // The reset drops the ad loaded above, so the offline windows can only fail or be backed
        // out of.
        ToolJobsTest.reset();
        offline();
        window = optimize();
        // Back is pressed before any looper work runs, so the reason logged is back_pressed, not a
        // load failure.
        window.get().onBackPressed();
        window.pause().stop().destroy();
        assertTrue(logged("ad_not_show_reason=back_pressed"));

        window = optimize();
        idle(0);
        assertTrue(window.get().isFinishing());
        window.pause().stop().destroy();
        assertTrue(logged("ad_not_show_reason=load_ad_failed"));
    }
}
