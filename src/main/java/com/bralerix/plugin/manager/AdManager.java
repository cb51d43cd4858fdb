/*
 * Loads, caches and shows ads for the app through a lazily created singleton whose static maps are
 * keyed by AdUnit ordinal. init must run first: it maps unit ordinals to string-resource names,
 * and createAd and getAdMobAdUnitId turn those names into real ad unit ids, so a unit with no
 * registered name gets a null id and its loads stop early. Interstitial loads keep an Ad record in
 * mAdMap, and showInterstitialAd later shows the loaded InterstitialAd and starts loading the next
 * one straight away. Theme-apply native ads live in a separate lock-guarded cache:
 * loadSingleRefAdmobNativeAd fills it, and showNativeAd passes the unit ordinal to
 * AdmobInterstitialActivity. The static isShowAd flag and the opening-ad state link the splash and
 * main-ad calls, and each public path is skipped while the "noAd" preference is true.
 */
package com.bralerix.plugin.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.common.util.DeviceUtils;
import com.common.util.LOG;
import com.common.util.NetworkTools;
import com.common.util.PackageUtil;
import com.common.util.ResUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.ad.Ad;
import com.bralerix.plugin.ad.AdConstants.AdStrategy;
import com.bralerix.plugin.ad.AdConstants.AdType;
import com.bralerix.plugin.ad.AdConstants.AdUnit;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.ad.AdmobNativeAdLoader;
import com.bralerix.plugin.ad.SimpleAdListener;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

public class AdManager {
    /**
     * Created by the first getInstance call and returned by every later call.
     */
    private static AdManager mInstance;

    /**
     * Ad records keyed by AdUnit ordinal. An entry is created on its unit's first load and reused
     * afterwards, so its times and reloadCount counters carry over from one load to the next.
     */
    public static SparseArray<Ad> mAdMap = new SparseArray<>();

    /**
     * Cache entry for one native ad unit. mStatus is AD_LOADING with a null mAdObj while a request
     * runs, then AD_LOADED once a callback stores the ad.
     */
    private class AdLoader {
        Status mStatus = null;
        NativeAd mAdObj;
    }
    public enum Status {
        AD_LOADING, AD_LOADED
    }
    /**
     * Null when THEME_APPLY_USE_NATIVE_ADMOD_AD is off. Each path that reaches it checks that flag
     * first; isAdLoading and the load callbacks are only reached from inside
     * loadSingleRefAdmobNativeAd's check.
     */
    private static final SparseArray<AdLoader> mNativeAdMap = BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD ? new SparseArray<AdLoader>() : null;
    /**
     * Guards every read and write of mNativeAdMap, which is shared by the public cache methods and
     * the SDK load callbacks.
     */
    private static final Object NATIVE_AD_MAP_LOCK = new Object();

    /**
     * Resource names, not ids, per unit ordinal. getAdUnitId turns them into ids, and init fills
     * mAdmobAdUnitId.
     */
    public static SparseArray<String> mFbAdUnitId = new SparseArray<>();
    public static SparseArray<String> mAdmobAdUnitId = new SparseArray<>();

    /**
     * Set when a main ad or one of the Ins_active, Ins_splash or Ins_back interstitials has been
     * shown. showMainAd, and showAd for Ins_splash, skip one attempt while it is set and then
     * clear it. resetOpeningAdState and forceShowMainAd clear it up front.
     */
    public static boolean isShowAd;
    /**
     * Lifecycle of the opening ad. The listener wrapper in loadMainAd advances it, and
     * needLoadOpeningAd and isOpeningAdReady read it.
     */
    private enum AD_STATE {
        UNDEFINED, LOADING, LOADED, SHOWED, FAILED
    }

    private static AD_STATE mOpeningAdLoadingState = AD_STATE.UNDEFINED;

    /**
     * Routing strategy read by loadAd, compared as an ordinal. Only Native_ins changes which units
     * are sent to loadFbAd.
     */
    public int mStrategy = AdStrategy.Integrated_ins.ordinal();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Parity flag flipped by each loadOpeningAdIfNeeded call that passes the noAd check.
     * isBackToMainAdEnabled reports its inverse.
     */
    private boolean mBackToMainAdLastState = false;
    /**
     * Becomes true after the first banner load succeeds on any AdView, and nothing here resets it.
     * From then on, later banners are not hidden while loading and report onAdStartLoad(false).
     */
    boolean isInflate = false;

    private Context mContext;

    /**
     * Holds the context returned by App.getContext. All resource, preference, network and
     * broadcast lookups in this class use it.
     */
    private AdManager() {
        mContext = App.getContext();
    }

    public static AdManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdManager();
        }
        return mInstance;
    }

    /**
     * Builds a fresh Ad for a unit ordinal, or returns null when the ordinal is outside
     * AdUnit.values(). Both id fields are resolved from the resource-name maps, so a unit with no
     * registered name gets null ids. The type starts as Facebook, and the load callbacks switch it
     * to Admob.
     */
    public static Ad createAd(int adUnit) {
        Ad ad = null;
        if (adUnit >= 0 && adUnit < AdUnit.values().length) {
            ad = new Ad();
            ad.setAdUnit(AdUnit.values()[adUnit].name());
            ad.setFbAdUnitId(getAdUnitId(mFbAdUnitId.get(adUnit)));

            ad.setAdmobAdUnitId(getAdUnitId(mAdmobAdUnitId.get(adUnit)));
            ad.setAdType(AdType.Facebook.name());
        }
        return ad;
    }

    /**
     * Looks up a string resource by its name through ResUtils. A null or empty name returns null
     * without touching resources.
     */
    public static String getAdUnitId(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return ResUtils.getString(getInstance().mContext, id);
    }

    /**
     * Build-time switch. checkShowAdCondition requires it together with a network connection.
     */
    public boolean isShowAd(){
        return BuildConfig.SHOW_AD;
    }

    /**
     * Must run before any load, because every id lookup goes through this map. A later put for the
     * same ordinal replaces an earlier one.
     */
    public void init() {
        mAdmobAdUnitId.put(AdUnit.Ins_splash.ordinal(), "banner_ad_unit_id_default");
        mAdmobAdUnitId.put(AdUnit.Ins_active.ordinal(), "banner_ad_unit_id_interstitial");
        mAdmobAdUnitId.put(AdUnit.Banner_main.ordinal(), "banner_ad_unit_id_banner");
        mAdmobAdUnitId.put(AdUnit.Banner_main_default.ordinal(), "banner_ad_unit_id_banner_default");

        // The theme-apply native units only get names when the native cache exists, which matches
        // the flag that creates mNativeAdMap.
        if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD) {
            mAdmobAdUnitId.put(AdUnit.Native_Theme_Apply.ordinal(), "admob_native_id_theme_apply");
            mAdmobAdUnitId.put(AdUnit.Native_Theme_Apply_Default.ordinal(), "admob_native_id_theme_apply_default");
        }

        mAdmobAdUnitId.put(AdUnit.Native_Guide_Exit.ordinal(), "admob_native_id_exit_guide");
        mAdmobAdUnitId.put(AdUnit.Native_Guide_Exit_Default.ordinal(), "admob_native_id_exit_guide_default");
        mAdmobAdUnitId.put(AdUnit.Native_Boosting.ordinal(), "admob_native_id_notificationbar");
        mAdmobAdUnitId.put(AdUnit.Native_Boosting_Default.ordinal(), "admob_native_id_notificationbar_default");
        mAdmobAdUnitId.put(AdUnit.Native_Boost_done.ordinal(), "admob_native_id_notificationbar_done");
        mAdmobAdUnitId.put(AdUnit.Native_Boost_done_Default.ordinal(), "admob_native_id_notificationbar_done_default");

        // The battery units reuse the notification-bar resource names above, so they resolve to
        // the same ad unit ids.
        mAdmobAdUnitId.put(AdUnit.Native_Battery_Boosting.ordinal(), "admob_native_id_notificationbar");
        mAdmobAdUnitId.put(AdUnit.Native_Battery_Boosting_Default.ordinal(), "admob_native_id_notificationbar_default");
        mAdmobAdUnitId.put(AdUnit.Native_Battery_Boost_done.ordinal(), "admob_native_id_notificationbar_done");
        mAdmobAdUnitId.put(AdUnit.Native_Battery_Boost_done_Default.ordinal(), "admob_native_id_notificationbar_done_default");

        mAdmobAdUnitId.put(AdUnit.Native_Theme_Store_Splash.ordinal(), "admob_native_id_theme_store_splash");
        mAdmobAdUnitId.put(AdUnit.Native_Theme_Store_Splash_Default.ordinal(), "admob_native_id_theme_store_splash_default");

        mAdmobAdUnitId.put(AdUnit.Native_Theme_Store_Detail.ordinal(), "admob_native_id_theme_store_detail");
        mAdmobAdUnitId.put(AdUnit.Native_Theme_Store_Detail_Default.ordinal(), "admob_native_id_theme_store_detail_default");

        mAdmobAdUnitId.put(AdUnit.Native_Try_Out_KB_Boosting.ordinal(), "admob_native_id_try_out_kb_boosting");
        mAdmobAdUnitId.put(AdUnit.Native_Try_Out_KB_Boosting_Default.ordinal(), "admob_native_id_try_out_kb_boosting_default");
        mAdmobAdUnitId.put(AdUnit.Native_Try_Out_KB_Boost_done.ordinal(), "admob_native_id_try_out_kb_boost_done");
        mAdmobAdUnitId.put(AdUnit.Native_Try_Out_KB_Boost_done_Default.ordinal(), "admob_native_id_try_out_kb_boost_done_default");
    }

    /**
     * Reuses the unit's Ad from mAdMap or creates one, resets times to 0 only for a new entry,
     * stores it, then picks a loader. When the package named in the check is not installed, every
     * unit loads an AdMob interstitial. When it is installed, Native_ins sends only Ins_locker and
     * Ins_back to interstitials, and any other strategy sends only the four units isNativeAd
     * accepts to loadFbAd.
     */
    public void loadAd(int adUnit, AdListener adListener) {
        LOG.e("adUnit:" + AdUnit.values()[adUnit].name());
        // Three gates: SHOW_AD plus a network connection, a valid ordinal, and a false noAd
        // preference. If any gate fails, nothing loads and the listener is never called.
        if (checkShowAdCondition() && isAdUnitValid(adUnit) && !SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            Ad ad = null;
            if (mAdMap.get(adUnit) != null) {
                ad = mAdMap.get(adUnit);
            } else {
                ad = createAd(adUnit);
            }

            if (ad != null) {
                if (mAdMap.get(adUnit) == null) {
                    ad.setTimes(0);
                }
                mAdMap.put(adUnit, ad);

                if (PackageUtil.isPackageInstalled(mContext, "com.facebook.katana")) {
                    if (mStrategy == AdStrategy.Native_ins.ordinal()) {
                        if (adUnit != AdUnit.Ins_locker.ordinal() && adUnit != AdUnit.Ins_back.ordinal()) {
                            loadFbAd(mContext, ad, adListener);
                        } else {
                            loadAdmobInterstitialAd(mContext, ad, adListener);
                        }
                    } else {
                        if (!isNativeAd(adUnit)) {
                            loadAdmobInterstitialAd(mContext, ad, adListener);
                        } else {
                            loadFbAd(mContext, ad, adListener);
                        }
                    }
                } else {
                    loadAdmobInterstitialAd(mContext, ad, adListener);
                }
            }
        }
    }


    /**
     * Same get-or-create and store steps as loadAd, but always takes the interstitial path,
     * whatever the strategy or installed packages.
     */
    public void loadAdmobInterstitialAd(int adUnit, SimpleAdListener adListener) {
        LOG.e("adUnit:" + AdUnit.values()[adUnit].name());
        if (checkShowAdCondition() && isAdUnitValid(adUnit) && !SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            Ad ad = null;
            if (mAdMap.get(adUnit) != null) {
                ad = mAdMap.get(adUnit);
            } else {
                ad = createAd(adUnit);
            }

            if (ad != null) {
                if (mAdMap.get(adUnit) == null) {
                    ad.setTimes(0);
                }
                mAdMap.put(adUnit, ad);
                loadAdmobInterstitialAd(mContext, ad, adListener);
            }
        }
    }

    /**
     * The ordinal only goes through the gates and the log. AdmobNativeAdLoader.loadAd receives
     * just the listener, not the unit.
     */
    public void loadAdmobNativeAd(int adUnit, SimpleAdListener adListener) {
        LOG.e("adUnit:" + AdUnit.values()[adUnit].name());
        if (checkShowAdCondition() && isAdUnitValid(adUnit) && !SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            AdmobNativeAdLoader.loadAd(adListener);
        }
    }

    /**
     * True only when a finished ad is held. An entry that is still loading has a null mAdObj and
     * gives false, and so does every unit when THEME_APPLY_USE_NATIVE_ADMOD_AD is off.
     */
    public final boolean hasCachedNativeAd(int adUnit) {
        if (!BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD) {
            return false;
        }
        synchronized (NATIVE_AD_MAP_LOCK) {
            AdLoader loader = mNativeAdMap.get(adUnit);
            return loader != null && loader.mAdObj != null;
        }
    }

    /**
     * Lets loadSingleRefAdmobNativeAd avoid starting a second request while one is in flight. It
     * has no flag check because its only caller has already made one.
     */
    private boolean isAdLoading(int adUnit) {
        synchronized (NATIVE_AD_MAP_LOCK) {
            AdLoader loader = mNativeAdMap.get(adUnit);
            return loader != null && loader.mStatus == Status.AD_LOADING;
        }
    }

    /**
     * Returns the cached ad and removes its entry, so each loaded ad is handed out once. A
     * still-loading entry stays in place and null is returned. Null is also returned when the flag
     * is off or the unit is unknown.
     */
    public final NativeAd consumeCachedNativeAd(int adUnit) {
        NativeAd nativeAd = null;
        if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD) {
            synchronized (NATIVE_AD_MAP_LOCK) {
                AdLoader loader = mNativeAdMap.get(adUnit);
                if (loader != null) {
                    nativeAd = loader.mAdObj;
                    if (nativeAd != null) {
                        mNativeAdMap.remove(adUnit);
                    }
                }
            }
        }
        return nativeAd;
    }

    /**
     * Overload that passes 3 as adOptionPos. With the flag off it does nothing.
     */
    public void loadSingleRefAdmobNativeAd(Context context, final int adUnit, final SimpleAdListener adListener) {
        if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD) {
            loadSingleRefAdmobNativeAd(context, adUnit, adListener, 3);
        }
    }

    /**
     * @param adUnit      ordinal of an AdUnit
     * @param adOptionPos AdChoices position passed to the native ad loader
     */
    public void loadSingleRefAdmobNativeAd(Context context, final int adUnit, final SimpleAdListener adListener, int adOptionPos) {
        // Three outcomes. An ad already cached reports onAdLoaded at once, without a request. A
        // request already running is left alone and the listener is not called. Otherwise a
        // LOADING entry is stored and a new request starts.
        if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD && ! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)
                && checkShowAdCondition() && isAdUnitValid(adUnit)) {
            if (hasCachedNativeAd(adUnit)) {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            } else {
                if (!isAdLoading(adUnit)) {
                    final AdLoader loader = new AdLoader();

                    // Stored before the request so that isAdLoading blocks duplicate requests and
                    // hasCachedNativeAd stays false until a callback fills mAdObj.
                    loader.mStatus = Status.AD_LOADING;
                    loader.mAdObj = null;

                    synchronized (NATIVE_AD_MAP_LOCK) {
                        // Removing first replaces any stale entry for this unit with the fresh
                        // LOADING one.
                        mNativeAdMap.remove(adUnit);
                        mNativeAdMap.append(adUnit, loader);
                    }

                    // Resolved through the resource-name map, so it is null if init registered no
                    // name for this unit.
                    String adUnitStr = AdManager.getInstance().getAdMobAdUnitId(adUnit);

                    AdmobNativeAdLoader.loadAdmobNativeAd(
                        context,
                        adUnitStr,

                        /*OnAppInstallAdLoadedListener*/ new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                            @Override
                            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                                // Fills the existing entry, or creates a new one if the entry was
                                // dropped in the meantime, for instance by onAdLeftApplication.
                                // Either way the arrived ad ends up cached.
                                synchronized (NATIVE_AD_MAP_LOCK) {
                                    AdLoader loader = mNativeAdMap.get(adUnit);
                                    if (loader != null) {
                                        loader.mStatus = Status.AD_LOADED;
                                        loader.mAdObj = ad;
                                    } else {
                                        loader = new AdLoader();
                                        loader.mStatus = Status.AD_LOADED;
                                        loader.mAdObj = ad;
                                        mNativeAdMap.remove(adUnit);
                                        mNativeAdMap.append(adUnit, loader);
                                    }
                                }
                                // The listener is told only after the ad is in the cache, so a
                                // caller that reacts with hasCachedNativeAd or showNativeAd finds
                                // it there.
                                if (adListener != null) {
                                    adListener.onAdLoaded();
                                }

                            }
                        },

                        /*OnContentAdLoadedListener*/ new NativeContentAd.OnContentAdLoadedListener() {
                            @Override
                            public void onContentAdLoaded(NativeContentAd ad) {
                                // Same caching as the app-install branch. Both ad kinds are stored
                                // under the common NativeAd type.
                                synchronized (NATIVE_AD_MAP_LOCK) {
                                    AdLoader loader = mNativeAdMap.get(adUnit);
                                    if (loader != null) {
                                        loader.mStatus = Status.AD_LOADED;
                                        loader.mAdObj = ad;
                                    } else {
                                        loader = new AdLoader();
                                        loader.mStatus = Status.AD_LOADED;
                                        loader.mAdObj = ad;
                                        mNativeAdMap.remove(adUnit);
                                        mNativeAdMap.append(adUnit, loader);
                                    }

                                }
                                if (adListener != null) {
                                    adListener.onAdLoaded();
                                }
                                Log.d("AdManager", "onContentAdLoaded(" + adUnitStr + ") loader.mAdObj : " + loader.mAdObj);
                            }
                        },

                        /*AdListener*/ new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                if (adListener != null) {
                                    adListener.onAdClosed();
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                if (adListener != null) {
                                    adListener.onAdLoadFailed();
                                }
                                // Dropping the entry clears the LOADING mark, so the next
                                // loadSingleRefAdmobNativeAd call for this unit starts a new
                                // request.
                                synchronized (NATIVE_AD_MAP_LOCK) {
                                    mNativeAdMap.remove(adUnit);
                                }
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                                // Leaving the app through the ad discards this unit's cache entry,
                                // so the next load request starts from scratch.
                                synchronized (NATIVE_AD_MAP_LOCK) {
                                    mNativeAdMap.remove(adUnit);
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                                // Opening the ad is reported to the caller as a click.
                                if (adListener != null) {
                                    adListener.onAdClicked();
                                }
                            }
                        },

                        adOptionPos);
                }
            }
        }
    }

    /**
     * Returns true only when a cached ad exists and AdmobInterstitialActivity was started with the
     * unit ordinal in its extras. The listener is closed only when the show conditions fail, not
     * when the cache is simply empty. The cached entry is not consumed here.
     * FLAG_ACTIVITY_NEW_TASK is added because launcher is a plain Context that need not be an
     * Activity.
     */
    public boolean showNativeAd(int adUnit, Context launcher, AdListener adListener) {
        boolean success = false;
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            if (BuildConfig.THEME_APPLY_USE_NATIVE_ADMOD_AD) {
                if (!checkShowAdCondition()) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                    return false;
                }
                if (hasCachedNativeAd(adUnit)) {
                    Bundle bundle = new Bundle();
                    Intent it = new Intent(launcher, AdmobInterstitialActivity.class);

                    bundle.putInt(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, adUnit);

                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtras(bundle);
                    launcher.startActivity(it);

                    success = true;
                }
            }
        }
        return success;
    }

    /**
     * Unlike showNativeAd, this does not check THEME_APPLY_USE_NATIVE_ADMOD_AD itself; with the flag
     * off, hasCachedNativeAd finds nothing and this returns false.
     */
    public boolean showNativeAdForResult(int adUnit, Activity launcher, AdListener adListener, int requestCode) {
        // Same checks as showNativeAd, but the start goes through an Activity with requestCode, so
        // the result comes back to that Activity. Because the launcher is an Activity, no NEW_TASK
        // flag is added.
        boolean success = false;
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            if (!checkShowAdCondition()) {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                return false;
            }
            if (hasCachedNativeAd(adUnit)) {
                Bundle bundle = new Bundle();
                Intent it = new Intent(launcher, AdmobInterstitialActivity.class);
                bundle.putInt(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, adUnit);
                it.putExtras(bundle);
                launcher.startActivityForResult(it, requestCode);
                success = true;
            }
        }
        return success;
    }

    /**
     * Returns the inverse of the parity flag. From the initial state it is true, false after one
     * loadOpeningAdIfNeeded call, and true again after the second.
     */
    public boolean isBackToMainAdEnabled() {
        if (mBackToMainAdLastState) {
            return false;
        }
        return true;
    }

    // @@ ---------------------------------------
    // @@ 主界面开屏广告
    public boolean loadOpeningAdIfNeeded(SimpleAdListener adListener) {
        boolean loading = false;
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            if (!mBackToMainAdLastState) {
                mBackToMainAdLastState = true;
            } else {
                // only every second call actually loads the opening ad
                mBackToMainAdLastState = false;
                if ( needLoadOpeningAd() ) {
                    loadMainAd(adListener);
                    loading = true;
                }
            }
        }
        return loading;
    }

    /**
     * Resets the opening state and isShowAd, then wraps the caller's listener so that each
     * callback records a state before forwarding: start gives LOADING, loaded gives LOADED, failed
     * gives FAILED, and opened gives SHOWED. Closed and clicked are forwarded without changing the
     * state.
     */
    public void loadMainAd(SimpleAdListener adListener) {
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            resetOpeningAdState();
            SimpleAdListener listener = new SimpleAdListener() {
                @Override
                public void onAdLoaded() {
                    mOpeningAdLoadingState = AD_STATE.LOADED;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdLoadFailed() {
                    mOpeningAdLoadingState = AD_STATE.FAILED;
                    if (adListener != null) {
                        adListener.onAdLoadFailed();
                    }
                }

                @Override
                public void onAdClosed() {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onAdClicked() {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onAdStartLoad(boolean showLoading) {
                    mOpeningAdLoadingState = AD_STATE.LOADING;
                    if (adListener != null) {
                        adListener.onAdStartLoad(showLoading);
                    }
                }

                @Override
                public void onAdOpened() {
                    mOpeningAdLoadingState = AD_STATE.SHOWED;
                    if (adListener != null) {
                        adListener.onAdOpened();
                    }
                }
            };

            // Ins_splash is passed only for the gate checks inside loadAdmobNativeAd.
            loadAdmobNativeAd(AdUnit.Ins_splash.ordinal(), listener);
        }
    }

    /**
     * Clears isShowAd first, so showMainAd does not skip this call because of an earlier show.
     */
    public boolean forceShowMainAd(AdListener adListener, boolean supportOffline) {
        boolean success = false;
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            isShowAd = false;
            success = showMainAd(adListener, supportOffline);
        }
        return success;
    }

    /**
     * Shows the main opening native ad, falling back to the splash interstitial.
     */
    public boolean showMainAd(AdListener adListener, boolean supportOffline) {
        // If the show conditions fail, the listener is closed and false returned. If isShowAd is
        // already set, this call is skipped, the listener closed and the flag cleared, so only the
        // next call can show. Otherwise supportOffline chooses showBrandAd over showAd. If neither
        // shows, the splash interstitial from mAdMap is tried and its result returned.
        boolean success = false;
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            if (!checkShowAdCondition()) {
                isShowAd = false;
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                return false;
            }
            if (!isShowAd) {
                isShowAd = supportOffline?
                        AdmobNativeAdLoader.showBrandAd(mContext)
                        : AdmobNativeAdLoader.showAd(mContext);
                if (isShowAd) {
                    // Marking SHOWED lets needLoadOpeningAd allow a new load later. The listener
                    // is not called on this path.
                    mOpeningAdLoadingState = AD_STATE.SHOWED;
                    success = true;
                } else {
                    success = showInterstitialAd(AdUnit.Ins_splash.ordinal(), adListener, supportOffline);
                }
            } else {
                LOG.e("cannot show load ad due to : isShowAd: false");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                isShowAd = false;
            }
        }
        return success;
    }

    // @@ ---------------------------------------
    // @@ 通用广告接口
    public boolean showAd(int adUnit, SimpleAdListener adListener, boolean supportOffline) {
        // Only Ins_splash is blocked by a set isShowAd, which is then cleared. Other units go
        // straight to showInterstitialAd. In the failed-condition branch the value returned is
        // isShowAd, which has just been cleared to false.
        boolean success = false;
        if (! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            if (!checkShowAdCondition()) {
                isShowAd = false;
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                return isShowAd;
            }

            if (isShowAd && adUnit == AdUnit.Ins_splash.ordinal()) {
                LOG.e("cannot show load ad due to : isShowAd: false");
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                isShowAd = false;
            } else {
                success = showInterstitialAd(adUnit, adListener, supportOffline);
                // showInterstitialAd already closed the listener when it had an ad entry.
                if (!success && mAdMap.get(adUnit) == null && adListener != null) {
                    adListener.onAdClosed();
                }
            }
        }
        return success;
    }

    /**
     * Loads a SMART_BANNER into the given AdView when the gates pass and the unit has an AdMob id.
     * Opened, loaded and failed events are tracked as click, impression and load. onAdStartLoad
     * runs after the request is issued and gets true only while no banner has loaded yet.
     */
    public void loadAdmobBannerAd(int adUnit, AdView adView, AdListener bannerAdListener) {
        if (checkShowAdCondition() && isAdUnitValid(adUnit) && adView != null && ! SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            LOG.e(AdUnit.values()[adUnit].name());

            Ad ad = null;
            if (mAdMap.get(adUnit) != null) {
                ad = mAdMap.get(adUnit);
            } else {
                ad = createAd(adUnit);
            }

            // Captured once, so the callbacks need not check the listener again.
            final boolean notify = bannerAdListener != null;
            if (ad != null && !TextUtils.isEmpty(ad.getAdmobAdUnitId())) {
                if (mAdMap.get(adUnit) == null) {
                    ad.setTimes(0);
                }
                mAdMap.put(adUnit, ad);
                // Until some banner has loaded, the view stays hidden; onAdLoaded makes it
                // visible.
                if (!isInflate) {
                    adView.setVisibility(View.GONE);
                }
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(ad.getAdmobAdUnitId());
                // Start time for the duration recorded on load or failure. A reused Ad has its
                // duration overwritten by each new request.
                final long startTime = System.currentTimeMillis();
                final Ad finalAd = ad;
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        finalAd.setState(true);
                        finalAd.setAdType(AdType.Admob.name());
                        track("adBanner", "click", finalAd);
                        if (notify) {
                            bannerAdListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        finalAd.setState(true);
                        finalAd.setAdType(AdType.Admob.name());
                        finalAd.setDuration(System.currentTimeMillis() - startTime);
                        track("adBanner", "impression", finalAd);

                        if (adView.getVisibility() != View.VISIBLE) {
                            adView.setVisibility(View.VISIBLE);
                        }
                        isInflate = true;
                        if (notify) {
                            bannerAdListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        finalAd.setState(false);
                        finalAd.setDuration(System.currentTimeMillis() - startTime);
                        finalAd.setAdType(AdType.Admob.name());

                        track("adBanner", "load", finalAd);
                        if (notify) {
                            bannerAdListener.onAdLoadFailed();
                        }
                    }
                });
                AdRequest request = new AdRequest.Builder().addTestDevice("504866E3802D7F7E2CE7F3194094A892").build();
                adView.loadAd(request);
                if(notify){
                    bannerAdListener.onAdStartLoad(!isInflate);
                }
            }
        }
    }

    public void loadFbAd(final Context context, final Ad ad, final AdListener adListener) {
    }

    /**
     * Creates a new InterstitialAd for the Ad and starts loading it. It returns early when noAd is
     * set, the Ad is null, or the Ad has no AdMob id. onAdLoaded stores the interstitial on the
     * Ad, where showInterstitialAd and hasAd look for it.
     */
    public void loadAdmobInterstitialAd(final Context context, final Ad ad, final AdListener adListener) {
        if (SharedPreferencesUtils.getBoolean(mContext, "noAd", false) || ad == null) {
            return;
        }

        if (TextUtils.isEmpty(ad.getAdmobAdUnitId())) {
            LOG.e("getAdmobAdUnitId is null");
            return;
        }

        ad.setAdType(AdType.Admob.name());
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(ad.getAdmobAdUnitId());
        final long startTime = System.currentTimeMillis();
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdmobAd(interstitialAd);
                track("adIns", "load", ad);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                // Broadcasts only for the splash and recommend units; notifyADState applies the
                // times rule.
                notifyADState(ad);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                track("adIns", "click", ad);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                ad.setState(false);
                ad.setDuration(System.currentTimeMillis() - startTime);
                ad.setAdType(AdType.Admob.name());
                track("adIns", "load", ad);

                notifyADState(ad);

                // One retry per run of failures. With reloadCount 0 it reloads and sets 1; the
                // retry's failure then sees 1, resets to 0 and stops. For example, a new splash
                // entry fails at times 1, retries at times 2, and if that also fails no third
                // request is made. The listener gets onAdLoadFailed for each failed attempt.
                if(ad.getReloadCount() == 0){
                    loadAdmobInterstitialAd(context, ad, adListener);
                    ad.setReloadCount(1);
                }else{
                    ad.setReloadCount(0);
                }

                if (adListener != null) {
                    adListener.onAdLoadFailed();

                }
            }

            // Closing is handled by the listener that showAdmobInterstitialAd installs before
            // showing.
            @Override
            public void onAdClosed() {
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
        // Counts every attempt, retries included. notifyADState uses it to tell the first attempt
        // from the retry.
        ad.setTimes(ad.getTimes() + 1);
        if(adListener != null){
            // Every request reports a start with showLoading true, retries included.
            adListener.onAdStartLoad(true);
        }
    }

    /**
     * Registers adListener on the unit's Ad, then shows only an InterstitialAd that reports
     * isLoaded. When no loaded ad is present, the listener gets onAdClosed at once. When the unit
     * has no Ad entry at all, nothing is called and isShowAd is cleared, which showAd makes up for
     * by closing the listener itself.
     */
    public boolean showInterstitialAd(int adUnit, AdListener adListener, boolean backupAd) {
        boolean success = false;

        if (!isAdUnitValid(adUnit)) {
            return success;
        }

        if (SharedPreferencesUtils.getBoolean(mContext, "noAd", false)) {
            return success;
        }

        Ad ad = mAdMap.get(adUnit);
        if (ad == null) {
            LOG.e("cannot show ad since ad is null");
            isShowAd = false;
            return success;
        }

        ad.setAdListener(adListener);
        if (ad.getAdmobAd() != null && ad.getAdmobAd() instanceof InterstitialAd && ((InterstitialAd) ad.getAdmobAd()).isLoaded()) {
            LOG.e("show admob ad");
            // These three units also write the result to the shared isShowAd flag. A true value
            // makes the next showMainAd call, or the next showAd call for Ins_splash, skip once.
            if (ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_active.name()) ||
                    ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_splash.name()) ||
                    ad.getAdUnit().equalsIgnoreCase(AdUnit.Ins_back.name())) {
                isShowAd = showAdmobInterstitialAd(ad);
                success = isShowAd;
            } else {
                success = showAdmobInterstitialAd(ad);
            }
        } else {
            if (ad.getAdListener() != null) {
                ad.getAdListener().onAdClosed();
            }
        }
        return success;
    }

    /**
     * Has no noAd test. Returns true only when the unit's Ad holds an interstitial that reports
     * isLoaded.
     */
    public boolean hasAd(int adUnit) {
        boolean success = false;

        if (!isAdUnitValid(adUnit)) {
            return success;
        }

        Ad ad = mAdMap.get(adUnit);
        if (ad == null) {
            return success;
        }

        if (ad.getAdmobAd() != null && ad.getAdmobAd() instanceof InterstitialAd && ((InterstitialAd) ad.getAdmobAd()).isLoaded()) {
            success = true;
        }
        return success;
    }

    /**
     * Installs a listener that forwards both closing and leaving the app as onAdClosed, shows the
     * ad, reports onAdOpened and tracks an impression. If no interstitial is stored or anything in
     * that sequence throws, the listener is closed and false returned.
     */
    private boolean showAdmobInterstitialAd(final Ad ad) {
        try {
            LOG.e(ad.getAdUnit());
            final InterstitialAd iAd = (InterstitialAd) ad.getAdmobAd();
            if (iAd != null) {
                iAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        if (ad.getAdListener() != null) {
                            ad.getAdListener().onAdClosed();
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        if (ad.getAdListener() != null) {
                            ad.getAdListener().onAdClosed();
                        }
                    }
                });
                iAd.show();
                if (ad.getAdListener() != null) {
                    ad.getAdListener().onAdOpened();
                }
                ad.setState(true);
                ad.setAdType(AdType.Admob.name());
                track("adIns", "impression", ad);
                // Starts loading the next interstitial for the same Ad; its onAdLoaded replaces
                // the one just shown. Reusing the Ad keeps its times and reloadCount counters
                // running from one show and reload to the next.
                loadAdmobInterstitialAd(mContext, ad, ad.getAdListener());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ad.getAdListener() != null) {
            ad.getAdListener().onAdClosed();
        }
        return false;
    }

    /**
     * Sends one analytics event named by layout and item. Its extras carry the device language and
     * the Ad's duration, state, times, type, unit and reload count, with numbers turned into
     * strings by concatenation. Extra comes from the imported Tracker, while the event itself goes
     * out through com.common.track.Tracker.
     */
    public void track(String layout, String item, Ad ad) {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("lan", DeviceUtils.getLanguage(mContext));
        extra.put("duration", "" + ad.getDuration());
        extra.put("state", "" + ad.isState());
        extra.put("times", "" + ad.getTimes());
        extra.put("adType", ad.getAdType());
        extra.put("ad_unit", ad.getAdUnit());
        extra.put("reload_count", ""+ad.getReloadCount());
        com.common.track.Tracker.onEvent(mContext, layout, item, extra);
        LOG.d("layout:" + layout + "\nitem" + item + "\n" + ad.toString());
    }

    /**
     * Only the splash and recommend units produce broadcasts, and the recommend unit announces
     * successes only.
     */
    private void notifyADState(final Ad ad) {
        if (AdUnit.Ins_splash.name().equals(ad.getAdUnit())) {
            // && binds tighter than ||. A splash broadcast goes out on the first attempt (times
            // 1), or when times is 2 and reloadCount is not 0, which is the answer to its one
            // retry. For example, times 2 with reloadCount 0 broadcasts nothing.
            if (ad.getTimes() == 1 || ad.getTimes() == 2 && ad.getReloadCount() != 0) {
                if (ad.isState()) {
                    broadcast("ad_loaded");
                } else {
                    broadcast("ad_failed_to_load");
                }
            }
        } else if (AdUnit.Native_recommend.name().equals(ad.getAdUnit())) {
            if(ad.isState()){
                broadcast("com.bralerix.plugin.ad_load_success");
            }
        }

    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app process get it.
     */
    public void broadcast(String action) {
        LOG.e(action);
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Valid ordinals run from 0 to AdUnit.values().length - 1; any other value is logged and
     * rejected.
     */
    private boolean isAdUnitValid(int adUnit) {
        if (adUnit < 0 || adUnit >= AdUnit.values().length) {
            LOG.e("adUnit is invalid:" + adUnit + " ad size is:" + AdUnit.values().length);
            return false;
        }
        return true;
    }

    /**
     * Requires both the SHOW_AD build flag and a live network connection.
     */
    private boolean checkShowAdCondition() {
        if (!isShowAd() || !NetworkTools.isNetworkConnected(mContext)) {
            LOG.e("cannot show load ad due to : isShowAd:" + isShowAd() + "is network connected:" + NetworkTools.isNetworkConnected(mContext));
            return false;
        }
        return true;
    }

    /**
     * The four units that loadAd sends to loadFbAd under strategies other than Native_ins, once
     * the package check passes.
     */
    private boolean isNativeAd(int adUnit) {
        return AdUnit.Native_recommend.ordinal() == adUnit || AdUnit.Native_back.ordinal() == adUnit || AdUnit.Native_home.ordinal() == adUnit ||
                AdUnit.Native_locker.ordinal() == adUnit;

    }

    /**
     * Null when init registered no resource name for the unit.
     */
    public String getAdMobAdUnitId(int adUnit) {
        return getAdUnitId(mAdmobAdUnitId.get(adUnit));
    }


    /**
     * Also clears isShowAd, so the new opening ad is not blocked by an earlier show.
     */
    private void resetOpeningAdState() {
        mOpeningAdLoadingState = AD_STATE.UNDEFINED;
        isShowAd = false;
    }

    /**
     * Ready means loaded and not yet shown through showMainAd.
     */
    public boolean isOpeningAdReady() {
        return (mOpeningAdLoadingState == AD_STATE.LOADED) && !isShowAd;
    }

    /**
     * True in the UNDEFINED, SHOWED and FAILED states. A request in flight or a loaded ad that has
     * not been used blocks another load.
     */
    public boolean needLoadOpeningAd() {
        return (mOpeningAdLoadingState != AD_STATE.LOADING)
                && (mOpeningAdLoadingState != AD_STATE.LOADED);
    }
}
