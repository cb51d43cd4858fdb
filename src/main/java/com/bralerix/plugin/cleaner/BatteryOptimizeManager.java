/*
 * Process-wide flags telling whether the battery optimize screen and its ad are showing. Each flag
 * is set and cleared by its notify pair and starts false.
 */
package com.bralerix.plugin.cleaner;

/**
 * Keeps whether the battery optimize window and its interstitial ad are showing.
 */
public class BatteryOptimizeManager {
    private static BatteryOptimizeManager sInstance;

    private boolean mIsOptimizeActivityShowing;
    private boolean mIsOptimizeAdShowing;

    private BatteryOptimizeManager() {
    }

    /**
     * Synchronized, so first calls from two threads cannot build two instances.
     */
    public static synchronized BatteryOptimizeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryOptimizeManager();
        }
        return sInstance;
    }

    public void notifyOptimizeActivityShow() {
        mIsOptimizeActivityShowing = true;
    }

    public void notifyOptimizeActivityHide() {
        mIsOptimizeActivityShowing = false;
    }

    public void notifyOptimizeAdShow() {
        mIsOptimizeAdShowing = true;
    }

    public void notifyOptimizeAdHide() {
        mIsOptimizeAdShowing = false;
    }
}
