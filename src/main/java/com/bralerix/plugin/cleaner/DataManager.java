/*
 * Produces simulated optimization figures from total device RAM: the boost size is a random 5 to
 * 29 percent of it, and a battery time is derived from such a size. Each getter returns the figure
 * stored on its previous call and stores a new one, returning the new one when the stored figure
 * is 0.
 */
package com.bralerix.plugin.cleaner;

import com.bralerix.plugin.manager.App;

import java.util.Random;

public class DataManager {

    private static Random mRandom = new Random();

    private static int mLastBatteryOptimized = 0;
    private static long mLastBoost = 0;

    private static String mLastCleanResult = "";
    private static float mLastCoolerResult = 0;

    public static int getEstimatedBatteryOptimizationTime(long sizeToClean) {
        // One unit per full 8 MiB, so 400 MiB gives 50.
        return (int) (sizeToClean / (1024 * 1024 * 8));
    }

    public static int getLastBatteryOptimized() {
        int result = mLastBatteryOptimized;
        mLastBatteryOptimized = getEstimatedBatteryOptimizationTime(getPossibleSize());
        if (result == 0) {
            result = mLastBatteryOptimized;
        }
        return result;
    }

    public static long getLastBoost() {
        long result = mLastBoost;
        mLastBoost = getPossibleSize();
        if (result == 0) {
            result = mLastBoost;
        }
        return result;
    }

    private static int getPossibleSize() {
        int percent = mRandom.nextInt(25) + 5;
        return (int) (percent * 0.01f * DataUtils.getTotalMemory(App.getContext()));
    }

}
