package com.bralerix.plugin.ad;

/**
 * An AdListener that does nothing, so callers override only the callbacks they need.
 */
public class SimpleAdListener implements AdListener {

    /**
     * Every callback is empty, so an override needs no super call.
     */
    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdLoadFailed() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdStartLoad(boolean showLoading) {
    }

    @Override
    public void onAdOpened() {
    }
}
