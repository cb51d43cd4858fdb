package com.bralerix.plugin.ad;

/**
 * The app's own ad callbacks, which AdManager and the loaders report to whatever the network.
 */
public interface AdListener {
    /**
     * Every method must be implemented. Extend SimpleAdListener to override only some.
     */
    void onAdLoaded();

    void onAdLoadFailed();

    void onAdClosed();

    void onAdClicked();

    /**
     * @param showLoading whether the caller should show its loading state while the ad loads
     */
    void onAdStartLoad(boolean showLoading);

    void onAdOpened();
}
