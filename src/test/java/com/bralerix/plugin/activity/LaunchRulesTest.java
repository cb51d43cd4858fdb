/*
 * Tests which screen SplashActivity picks and when it stops. A home-key broadcast during the
 * splash stops main from opening. A show-history preference limits how often the install page
 * appears. setUp resets ad state and makes the device offline, so the splash waits for its 3 s
 * timeout rather than an ad.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.bralerix.plugin.ad.AdJobsTest;
import com.bralerix.plugin.fragment.SplashFragment;
import com.bralerix.plugin.fragment.SplashInstallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {
    /**
     * Preference holding "count|firstShowMillis", as the assertions below read it.
     */
    private static final String HISTORY = "key_install_page_show_history";
    private Application app;

    @Before
    public void setUp() throws Exception {
        AdJobsTest.resetAdState();
        app = RuntimeEnvironment.getApplication();
        // Offline keeps the splash free of the ad: it waits for its 3 s timeout.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private Fragment shown(SplashActivity splash) {
        return splash.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void homeKeyDuringSplashStopsOpeningMain() {
        LaunchJobsTest.installKeyboard(app);
        SplashActivity splash = launch();
        // The close-system-dialogs broadcast, which the home key sends, finishes the splash. 5 s
        // is past the 3 s offline timeout, and still nothing is started.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        LaunchJobsTest.idle(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installPageShowLimitChoosesFragment() {
        // The keyboard is not installed here. History "1|first", set one hour ago, lets the page
        // show and becomes "2|first" with the first time kept. Once the count reaches 2, the page
        // is refused and the history is left as it is.
        long hour = 3600L * 1000L;
        long first = System.currentTimeMillis() - hour;
        // The keyboard is not installed: one show recorded an hour ago still allows the page.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(HISTORY, "1|" + first).commit();
        assertTrue(shown(launch()) instanceof SplashInstallFragment);
        assertEquals("2|" + first, PreferenceManager.getDefaultSharedPreferences(app).getString(HISTORY, null));
        // Two shows within 24 hours: the loading splash instead, and no further record.
        assertTrue(shown(launch()) instanceof SplashFragment);
        assertEquals("2|" + first, PreferenceManager.getDefaultSharedPreferences(app).getString(HISTORY, null));
        // One show, but more than 24 hours ago: the loading splash.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(HISTORY, "1|" + (first - 24 * hour)).commit();
        assertTrue(shown(launch()) instanceof SplashFragment);
    }
}
