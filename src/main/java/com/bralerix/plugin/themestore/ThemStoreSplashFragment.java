/*
 * Runs the theme store splash. loadAd requests a native ad for the store splash unit and, if that
 * fails, for the default unit; any finished load goes through onAdLoadedFinished to gotoMain.
 * gotoMain reports to the listener 50 ms later through mHandler. The listener is held weakly under
 * a lock, so it can be set from another thread and is dropped if collected.
 */
package com.bralerix.plugin.themestore;

import android.os.Handler;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.fragment.SplashFragment;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;

import java.lang.ref.WeakReference;

public class ThemStoreSplashFragment extends SplashFragment {

    /**
     * Created with the looper of the thread that constructs the fragment; gotoMain posts to it.
     */
    private Handler mHandler = new Handler();
    private WeakReference<SplashDoneListener> mSplashDoneListener = null;
    /**
     * Guards every read and write of mSplashDoneListener.
     */
    private final Object LOCK_SPLASH_DONE_LISTENER = new Object();
    private final int AD_UNIT_ID = AdConstants.AdUnit.Native_Theme_Store_Splash.ordinal();
    private final int DEFAULT_AD_UNIT_ID = AdConstants.AdUnit.Native_Theme_Store_Splash_Default
            .ordinal();


    public static ThemStoreSplashFragment newInstance() {

        return new ThemStoreSplashFragment();
    }

    private void notifySplashDone() {
        // The reference is read under the lock but the callback runs outside it, so the lock is
        // not held while listener code runs.
        SplashDoneListener listener = null;
        synchronized (LOCK_SPLASH_DONE_LISTENER) {
            if (mSplashDoneListener != null) {
                listener = mSplashDoneListener.get();
            }
        }
        if (listener != null) {
            // Prefers the store unit. If neither unit has a cached ad, the default unit id is
            // still reported, with adReady false.
            if (isAdUnitReady()) {
                listener.onSplashDone(isAdReady(), AD_UNIT_ID);
            } else {
                listener.onSplashDone(isAdReady(), DEFAULT_AD_UNIT_ID);
            }
        }
    }

    public void setSplashDoneListener(SplashDoneListener listener) {
        synchronized (LOCK_SPLASH_DONE_LISTENER) {
            mSplashDoneListener = new WeakReference<>(listener);
        }
    }

    @Override
    protected void gotoMain(final boolean skipSplash) {
        // The report is delayed 50 ms on the main thread. skipSplash is not used here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifySplashDone();
            }
        }, 50);
    }

    @Override
    protected boolean isAdReady() {
        // True if either unit has a cached native ad.
        return (isAdUnitReady() || isDefaultAdUnitReady());
    }

    private boolean isAdUnitReady() {
        return AdManager.getInstance().hasCachedNativeAd(AD_UNIT_ID);
    }

    private boolean isDefaultAdUnitReady() {
        return AdManager.getInstance().hasCachedNativeAd(DEFAULT_AD_UNIT_ID);
    }

    @Override protected boolean canShowNotificationTools() {
        return false;
    }

    @Override
    protected void loadAd() {
        AdManager.getInstance().loadSingleRefAdmobNativeAd(App.getContext(), AD_UNIT_ID, new SimpleAdListener(){
            @Override
            public void onAdLoaded() {
                ThemStoreSplashFragment.this.onAdLoadedFinished();
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoadFailed() {
                // Falls back to the default unit once; success or failure of that load both finish
                // the splash.
                AdManager.getInstance().loadSingleRefAdmobNativeAd(App.getContext(), DEFAULT_AD_UNIT_ID, new SimpleAdListener(){
                    @Override
                    public void onAdLoaded() {
                        ThemStoreSplashFragment.this.onAdLoadedFinished();
                    }

                    @Override
                    public void onAdLoadFailed() {
                        ThemStoreSplashFragment.this.onAdLoadedFinished();
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override public void onAdStartLoad(boolean keepWaiting) {

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            }

            @Override
            public void onAdClicked() {

            }

            @Override public void onAdStartLoad(boolean keepWaiting) {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * Calls the inherited cleanup for handler callbacks and the ad-load receiver, then reports
     * with skipSplash false.
     */
    private void onAdLoadedFinished() {
        removeAllHandleCallbacks();
        unRegisterAdLoadReceiver();
        gotoMain(false);
    }

    public interface SplashDoneListener {
        void onSplashDone(boolean adReady, int adUnitId);
    }
}
