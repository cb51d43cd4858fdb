/*
 * Robolectric tests that drive the ad layer end to end: the splash screen's opening ad shown on
 * the main and brand screens, a cached native ad shown for a result and then used up, and
 * interstitials loaded and shown through both AdManager and AdController. The ad layer keeps its
 * state in static fields, so setUp clears them by reflection first; resetAdState and idle are
 * shared with the other test classes. Screens started by the code under test are taken from the
 * shadow application with nextStarted and then built as real activities, so each test follows a
 * start-then-build order. The Log listener joins callback names into one string, so a whole
 * callback sequence is checked with a single assertEquals.
 */
package com.bralerix.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobBrandInterstitialAcitivity;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.themestore.StoreActivity;
import com.bralerix.plugin.themestore.ThemeStoreSplash;
import com.google.android.gms.ads.AdActivity;
import com.ikeyboard.theme.cute.galaxy.wings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private Application app;

    /** Records the callbacks an ad listener hears, in order. */
    static class Log extends SimpleAdListener implements AdController.AdLoadCallBack {
        final StringBuilder events = new StringBuilder();

        private void add(String event) {
            // Events are separated by single spaces with none in front, so three events read
            // "start loaded opened" and an empty log stays "".
            events.append(events.length() == 0 ? "" : " ").append(event);
        }

        /**
         * Both listener interfaces log the same words, so onAdLoaded and AdLoaded each add
         * "loaded" and the expected strings don't tell which interface fired.
         */
        @Override public void onAdLoaded() { add("loaded"); }
        @Override public void onAdLoadFailed() { add("failed"); }
        @Override public void onAdClosed() { add("closed"); }
        @Override public void onAdClicked() { add("clicked"); }
        @Override public void onAdStartLoad(boolean showLoading) { add("start"); }
        @Override public void onAdOpened() { add("opened"); }
        @Override public void AdLoaded(Object object) { add("loaded"); }
        @Override public void AdFailed(String msg) { add("failed"); }
        @Override public void AdStart() { add("start"); }
        @Override public void AdClosed() { add("closed"); }
    }

    /**
     * Reads a static field of owner by reflection, first writing value into it when set is true,
     * and returns the value after any write; the null receiver means only static fields work, and
     * getDeclaredField finds only fields declared on owner itself, not inherited ones.
     */
    private static Object field(Class<?> owner, String name, Object value, boolean set) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        if (set) {
            f.set(null, value);
        }
        return f.get(null);
    }

    /** The ad layer keeps its state in statics, which outlive Robolectric's per-test application. */
    public static void resetAdState() throws Exception {
        // Nulling the held singleton fields keeps instances built in an earlier test from carrying
        // over through them.
        field(AdManager.class, "mInstance", null, true);
        // LocalBroadcastManager is cleared too, so receivers registered in an earlier test, such
        // as the one in AdRulesTest, cannot hear this test's broadcasts.
        field(LocalBroadcastManager.class, "mInstance", null, true);
        field(AdmobNativeAdLoader.class, "sAdmobNativeAdLoader", null, true);
        // The loading-state field's enum type is not named here, so the constant UNDEFINED is
        // looked up by name from the field's own type; the raw Class cast is what lets
        // Enum.valueOf accept it.
        Field state = AdManager.class.getDeclaredField("mOpeningAdLoadingState");
        state.setAccessible(true);
        state.set(null, Enum.valueOf((Class) state.getType(), "UNDEFINED"));
        ((SparseArray<?>) field(AdManager.class, "mNativeAdMap", null, false)).clear();
        ((Map<?, ?>) field(AdController.class, "sInterstitialAdConcurrentHashMap", null, false)).clear();
        // mAdMap and isShowAd are reachable directly, so they are reset without reflection.
        AdManager.mAdMap.clear();
        AdManager.isShowAd = false;
    }

    /**
     * Runs everything already due on the main looper without moving the clock, so tasks posted
     * with a delay stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes first so no test sees static state left by the one before it.
        resetAdState();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Takes the next recorded activity start off the shadow application and asserts that it
     * targets screen; if nothing was started, the null intent fails with a NullPointerException
     * rather than an assertion message.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Clicks the ad's close view, then checks that the screen is finishing with RESULT_OK, the
     * code an activity that started it for a result receives.
     */
    private static void assertClosesWithResult(Activity ad) {
        ad.findViewById(R.id.ad_close).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    /**
     * Reads the native ad's headline as rendered, which the tests compare with strings like "Ad
     * opening_native" to check which ad reached the screen.
     */
    private static String title(Activity ad) {
        return ((TextView) ad.findViewById(R.id.nativeAdTitle)).getText().toString();
    }

    /** Closes the ad SDK's full-screen ad with its Close button. */
    private void closeInterstitial() {
        // Building the SDK's activity from the recorded start intent creates its views; this fails
        // if the next start was some other screen.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, nextStarted(AdActivity.class)).setup();
        ViewGroup content = shown.get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
        // Tearing the activity down and idling is what delivers the close callback, which the
        // tests then see as "closed" in the log.
        shown.pause().stop().destroy();
        idle();
    }

    @Test
    public void openingAdLoadedBySplashShowsOnMainAndBrandScreens() {
        // A package carrying the keyboard's name is registered with the shadow package manager
        // before the splash runs; the test then expects the splash to start ThemeActivity.
        PackageInfo keyboard = new PackageInfo();
        keyboard.packageName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(app);
        keyboard.applicationInfo = new ApplicationInfo();
        keyboard.applicationInfo.packageName = keyboard.packageName;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling lets the splash finish its posted work, after which ThemeActivity must be the
        // next start.
        idle();
        Robolectric.buildActivity(ThemeActivity.class, nextStarted(ThemeActivity.class)).setup();
        // Building ThemeActivity is what starts the interstitial screen, and that screen carries
        // the opening native ad loaded during the splash.
        AdmobInterstitialActivity ad = Robolectric.buildActivity(AdmobInterstitialActivity.class,
                nextStarted(AdmobInterstitialActivity.class)).setup().get();
        assertEquals("Ad opening_native", title(ad));
        assertClosesWithResult(ad);

        // Shown once: the next call only closes, the one after shows the brand screen.
        Log log = new Log();
        assertFalse(AdManager.getInstance().showMainAd(log, true));
        assertEquals("closed", log.events.toString());
        assertTrue(AdManager.getInstance().showMainAd(log, true));
        AdmobBrandInterstitialAcitivity brand = Robolectric.buildActivity(AdmobBrandInterstitialAcitivity.class,
                nextStarted(AdmobBrandInterstitialAcitivity.class)).setup().get();
        // The brand screen shows the same opening native ad title as the first screen did.
        assertEquals("Ad opening_native", title(brand));
        assertClosesWithResult(brand);
    }

    @Test
    public void cachedNativeAdShowsForResultOnce() {
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        // 100 ms of looper time is enough for the store splash to start the ad screen for a
        // result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        IntentForResult forResult = shadowOf(splash).getNextStartedActivityForResult();
        // The ad screen is told which ad to show by the AdUnit ordinal passed as an int extra; -1
        // is only the fallback when the extra is missing.
        int unit = AdConstants.AdUnit.Native_Theme_Store_Splash.ordinal();
        assertEquals(unit, forResult.intent.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));

        AdmobInterstitialActivity ad = Robolectric.buildActivity(AdmobInterstitialActivity.class, forResult.intent).setup().get();
        assertEquals("Ad theme_store_splash", title(ad));
        // Building the ad screen takes the ad out of the cache, so the cache is already empty
        // while the ad is still on screen.
        assertFalse(AdManager.getInstance().hasCachedNativeAd(unit));
        assertClosesWithResult(ad);
        // Clearing earlier starts leaves StoreActivity as the next start once the splash receives
        // its result.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(splash).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        nextStarted(StoreActivity.class);

        // Used up: the same request finds no ad and closes at once.
        assertFalse(AdManager.getInstance().showNativeAdForResult(unit, splash, null, 1));
        // Here the same intent yields RESULT_CANCELED, distinct from the RESULT_OK of an ad that
        // was shown and closed.
        Activity again = Robolectric.buildActivity(AdmobInterstitialActivity.class, forResult.intent).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void interstitialLoadsAndShowsThroughAdManagerAndAdController() {
        int unit = AdConstants.AdUnit.Ins_active.ordinal();
        Log log = new Log();
        // One Log serves both as the load callback and as the ad listener.
        AdManager.getInstance().loadAdmobInterstitialAd(unit, log);
        idle();
        assertTrue(AdManager.getInstance().hasAd(unit));
        assertTrue(AdManager.getInstance().showInterstitialAd(unit, log, false));
        idle();
        // Showing starts loading the next one.
        assertEquals("start loaded opened start loaded", log.events.toString());
        // Because showing started a reload, hasAd is true again after the shown ad is closed.
        closeInterstitial();
        assertEquals("start loaded opened start loaded closed", log.events.toString());
        assertTrue(AdManager.getInstance().hasAd(unit));

        // The second half goes through AdController directly, using a string unit id in place of
        // an AdUnit ordinal.
        String unitId = app.getString(R.string.admob_ins_unit_id_battery_window);
        Log callback = new Log();
        AdController.getInstance().getLoadAdmobInterstitialAd(app, "test", unitId, true, callback);
        idle();
        assertTrue(AdController.getInstance().showAdmobInterstitialAd(unitId));
        // Once shown, the ad no longer counts as loaded; it counts again only after the reload
        // that closing triggers.
        assertFalse(AdController.getInstance().checkInterstitialLoaded(unitId));
        closeInterstitial();
        // needReload: closing loads the next one.
        assertEquals("start loaded closed loaded", callback.events.toString());
        assertTrue(AdController.getInstance().checkInterstitialLoaded(unitId));
    }
}
