// Stand-in for the ad SDK's com.google.android.gms.ads.AdListener: the callbacks an ad reports on
// the main thread. Every method does nothing unless a subclass overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }
}
