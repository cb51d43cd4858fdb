/*
 * Robolectric tests of the ad layer's rules: a failing native unit falls back to its default unit,
 * the splash interstitial retries one time and broadcasts each outcome locally, the opening ad
 * loads on every second request, show calls report whether an ad appeared, and the noAd preference
 * stops the loads tried here. It reuses AdJobsTest's static reset and looper helper. It switches
 * the network off and on through the shadow ConnectivityManager so that requests fail at chosen
 * moments, and the network saved in setUp is the one restored when going back online.
 */
package com.bralerix.plugin.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.ad.AdConstants.AdUnit;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private Application app;
    private AdManager manager;
    private ConnectivityManager connectivity;
    /**
     * Saved in setUp so that online(true) can put it back after online(false) cleared it.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        AdJobsTest.resetAdState();
        app = RuntimeEnvironment.getApplication();
        manager = AdManager.getInstance();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
    }

    /**
     * Offline is modelled as no active network at all, not as a disconnected one.
     */
    private void online(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void failedUnitFallsBackToItsDefaultUnit() {
        // An unusable unit id is put in for the exit unit so that its load fails and the fallback
        // path runs.
        AdManager.mAdmobAdUnitId.put(AdUnit.Native_Guide_Exit.ordinal(), "no_such_unit");
        GuideInstallKikaKeyboardManager guide = GuideInstallKikaKeyboardManager.getInstance();
        guide.loadGuideInstallExitAd(app);
        AdJobsTest.idle();
        // The failed unit caches nothing, yet the guide reports an ad, and the extra checked below
        // shows that it is the default unit's.
        assertFalse(manager.hasCachedNativeAd(AdUnit.Native_Guide_Exit.ordinal()));
        assertTrue(guide.hasGuideInstallAd());

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // 7 is an arbitrary request code; the test checks that it reaches startActivityForResult
        // unchanged.
        guide.showGuideInstallAd(launcher, 7);
        IntentForResult shown = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(7, shown.requestCode);
        assertEquals(AdUnit.Native_Guide_Exit_Default.ordinal(),
                shown.intent.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));
    }

    @Test
    public void splashInterstitialRetriesOnceAndBroadcastsItsState() {
        final StringBuilder broadcasts = new StringBuilder();
        IntentFilter filter = new IntentFilter("ad_loaded");
        filter.addAction("ad_failed_to_load");
        // Registered on the fresh LocalBroadcastManager left by the reset, so only this test's
        // broadcasts are recorded.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.append(intent.getAction()).append(' ');
            }
        }, filter);
        int unit = AdUnit.Ins_splash.ordinal();
        AdJobsTest.Log log = new AdJobsTest.Log();

        // The first request fails, its retry loads.
        manager.loadAdmobInterstitialAd(unit, log);
        // Only the next queued task runs while offline, so the first request fails; the retry runs
        // after the network is back and loads.
        online(false);
        shadowOf(Looper.getMainLooper()).runOneTask();
        online(true);
        AdJobsTest.idle();
        assertEquals("start start failed loaded", log.events.toString());
        assertEquals("ad_failed_to_load ad_loaded ", broadcasts.toString());
        assertTrue(manager.hasAd(unit));

        // A fresh unit whose request and retry both fail stops after the one retry.
        AdManager.mAdMap.clear();
        log.events.setLength(0);
        broadcasts.setLength(0);
        manager.loadAdmobInterstitialAd(unit, log);
        // Staying offline for every queued task makes both the request and its single retry fail.
        online(false);
        AdJobsTest.idle();
        assertEquals("start start failed failed", log.events.toString());
        assertEquals("ad_failed_to_load ad_failed_to_load ", broadcasts.toString());
        // The attempt counter reads 2: the first request plus the one retry.
        assertEquals(2, AdManager.mAdMap.get(unit).getTimes());
        assertFalse(manager.hasAd(unit));
    }

    @Test
    public void loadOpeningAdIfNeededLoadsOnEverySecondCall() {
        AdJobsTest.Log log = new AdJobsTest.Log();
        // The first call turns isBackToMainAdEnabled off without loading, and the second loads;
        // this gives one load on every second call while no loaded ad is waiting.
        assertTrue(manager.isBackToMainAdEnabled());
        assertFalse(manager.loadOpeningAdIfNeeded(log));
        assertFalse(manager.isBackToMainAdEnabled());
        assertTrue(manager.loadOpeningAdIfNeeded(log));
        AdJobsTest.idle();
        assertTrue(manager.isOpeningAdReady());
        // Loaded and not yet shown: no new load on the next pair.
        assertFalse(manager.loadOpeningAdIfNeeded(log));
        assertFalse(manager.loadOpeningAdIfNeeded(log));
        // One "loaded" across all the calls so far confirms that no second load ran.
        assertEquals("loaded", log.events.toString());

        // Showing the main ad uses up the opening ad, so the pairing starts again: the next call
        // skips and the one after loads.
        assertTrue(manager.showMainAd(null, false));
        assertFalse(manager.loadOpeningAdIfNeeded(log));
        assertTrue(manager.loadOpeningAdIfNeeded(log));
    }

    @Test
    public void showCallsReturnWhetherAnAdShowedAndCloseOnce() {
        AdJobsTest.Log log = new AdJobsTest.Log();
        // Opening ad: neither the native ad nor the splash interstitial is there, then the
        // interstitial is loaded and shown in its place.
        assertFalse(manager.showMainAd(log, false));
        manager.loadAdmobInterstitialAd(AdUnit.Ins_splash.ordinal(), log);
        AdJobsTest.idle();
        assertTrue(manager.showMainAd(log, false));

        // A unit that leaves the shared isShowAd flag alone: not loaded yet, then loaded.
        int locker = AdUnit.Ins_locker.ordinal();
        // Gives Ins_locker a unit id so that its load can succeed.
        AdManager.mAdmobAdUnitId.put(locker, "banner_ad_unit_id_interstitial");
        manager.loadAdmobInterstitialAd(locker, log);
        // The log is emptied after the load call, so only the show call's callbacks are checked.
        log.events.setLength(0);
        // Called before the looper runs, so the ad is not loaded yet; showAd returns false and
        // still tells the listener "closed".
        assertFalse(manager.showAd(locker, log, false));
        assertEquals("closed", log.events.toString());
        AdJobsTest.idle();
        assertTrue(manager.showAd(locker, log, false));
    }

    @Test
    public void noAdPreferenceStopsLoads() {
        // The flag is written before any load so that every entry point below sees it.
        SharedPreferencesUtils.setBoolean(app, "noAd", true);
        AdJobsTest.Log log = new AdJobsTest.Log();
        manager.loadMainAd(log);
        manager.loadAdmobInterstitialAd(AdUnit.Ins_active.ordinal(), log);
        manager.loadSingleRefAdmobNativeAd(app, AdUnit.Native_Theme_Store_Detail.ordinal(), log);
        // Two calls, since the opening ad only loads on the second one.
        assertFalse(manager.loadOpeningAdIfNeeded(log));
        assertFalse(manager.loadOpeningAdIfNeeded(log));
        AdJobsTest.idle();
        // Not even "start" fires, so blocked loads leave listeners hearing nothing.
        assertEquals("", log.events.toString());
        assertEquals(0, AdManager.mAdMap.size());
        assertFalse(manager.hasCachedNativeAd(AdUnit.Native_Theme_Store_Detail.ordinal()));
        assertFalse(manager.isOpeningAdReady());
        assertNull(AdmobNativeAdLoader.getInstance().getNativeAd());
        assertFalse(manager.showMainAd(log, false));
    }
}
