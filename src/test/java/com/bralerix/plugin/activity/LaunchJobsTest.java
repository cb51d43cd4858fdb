/*
 * Tests the loading splash (SplashFragment) that SplashActivity shows when the keyboard is
 * installed. It checks the timeouts and extras used to open ThemeActivity with and without the
 * opening ad, the three-second offline path, the shortcut request from the main screen, and the
 * main screen's back dialog. setUp resets ad state and installs the keyboard, so launch gets
 * SplashFragment. LaunchRulesTest reuses idle(ms) and installKeyboard.
 */
package com.bralerix.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.plugin.ad.AdJobsTest;
import com.bralerix.plugin.fragment.SplashFragment;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
    private Application app;

    /** Runs the main looper's tasks that fall due within the next ms milliseconds. */
    static void idle(long ms) {
        // idleFor moves the looper clock forward, so delayed posts fall due without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Before
    public void setUp() throws Exception {
        AdJobsTest.resetAdState();
        app = RuntimeEnvironment.getApplication();
        installKeyboard(app);
    }

    /**
     * Registers a package under the name KeyboardInstallManager reports, so the app sees the
     * keyboard as installed.
     */
    static void installKeyboard(Application app) {
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(app);
        keyboard.applicationInfo = new ApplicationInfo();
        keyboard.applicationInfo.packageName = keyboard.packageName;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
    }

    /**
     * setup runs the whole lifecycle and the idle runs what is due now, before any delay has
     * passed.
     */
    private SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof SplashFragment);
        return splash;
    }

    @Test
    public void launchShowsSplashLoadsOpeningAdAndOpensMain() {
        // Without an ad ("noAd"): the whole splash, then the main screen at its 7 s timeout.
        SharedPreferencesUtils.setBoolean(app, "noAd", true);
        // The deadline is measured from before launch, so time spent starting up counts. Running
        // to start+6999 stops 1 ms before the 7 s timeout, and 100 ms more passes it.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = launch(new Intent(app, SplashActivity.class));
        idle(start + 6999 - SystemClock.uptimeMillis());
        ProgressBar bar = splash.findViewById(R.id.pb_loading);
        // At that point the progress label equals the bar's value plus "%", and the status shows
        // the third check message.
        assertEquals(bar.getProgress() + "%", ((TextView) splash.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(app.getString(R.string.check_progress_3), ((TextView) splash.findViewById(R.id.tv_status)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(100);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), main.getComponent().getClassName());
        // skip_splash is set when main opens by timeout and is absent when it opens after the ad.
        assertTrue(main.getBooleanExtra("skip_splash", false));
        assertTrue(splash.isFinishing());

        // With the opening ad: the main screen opens as soon as it has loaded.
        SharedPreferencesUtils.setBoolean(app, "noAd", false);
        // A push launch passes data on unchanged, rewrites openType to "SmartCross" and keeps
        // showAlert false.
        Intent push = new Intent(app, SplashActivity.class)
                .putExtra("data", "{}").putExtra("openType", "push").putExtra("showAlert", false);
        launch(push);
        // With ads allowed, the ad is ready and main has opened within launch's idle, with no time
        // advanced.
        assertTrue(AdManager.getInstance().isOpeningAdReady());
        main = shadowOf(app).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("{}", main.getStringExtra("data"));
        assertEquals("SmartCross", main.getStringExtra("openType"));
        assertFalse(main.getBooleanExtra("showAlert", true));
        assertFalse(main.hasExtra("skip_splash"));
    }

    @Test
    public void launchOfflineToastsAndOpensMainAfterThreeSeconds() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app offline: it shows the toast, opens nothing at 2999
        // ms and opens main after 3 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        long start = SystemClock.uptimeMillis();
        launch(new Intent(app, SplashActivity.class));
        assertEquals(app.getString(R.string.out_of_network), ShadowToast.getTextOfLatestToast());
        idle(start + 2999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(100);
        assertEquals(ThemeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenAsksForShortcut() {
        // Setting up the main screen sends at least one INSTALL_SHORTCUT broadcast.
        Robolectric.buildActivity(ThemeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        boolean shortcut = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction());
        }
        assertTrue(shortcut);
    }

    private Dialog pressBack(ThemeActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backOnMainScreenShowsDialogAndItsButtonsWork() {
        ThemeActivity main = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Activities started during setup are cleared, so the next started activity comes from the
        // dialog.
        shadowOf(app).clearNextStartedActivities();

        // ic_delete only dismisses the dialog, btn_ok opens the keyboard's store page and keeps
        // the screen, and btn_not dismisses and finishes it.
        Dialog dialog = pressBack(main);
        dialog.findViewById(R.id.ic_delete).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        dialog = pressBack(main);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + KeyboardInstallManager.INSTANCE.getKeyboardPkgName(app),
                store.getDataString());
        assertFalse(main.isFinishing());

        dialog = pressBack(main);
        dialog.findViewById(R.id.btn_not).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }
}
