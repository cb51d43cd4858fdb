// Stand-in for the ad SDK's com.google.android.gms.ads.AdSize: only the smart banner size, full
// width and 50 dp high.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * This stub is always 50 dp high, while the SDK's smart banner is 32, 50 or 90 dp by screen
     * height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int mHeightDp;

    private AdSize(int heightDp) {
        mHeightDp = heightDp;
    }

    int getHeightDp() {
        return mHeightDp;
    }
}
