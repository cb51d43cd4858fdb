/*
 * Turns each AdMob callback into one "admob_ad" tracker event whose item names the callback and
 * whose extras hold the source given at construction.
 */
package com.bralerix.plugin.ad;

import com.bralerix.event.Tracker;
import com.bralerix.plugin.manager.App;

/**
 * AdMob listener that reports each callback to the tracker under the source that asked for the
 * ad. Subclasses call super to keep the report.
 */
public class SimpleAdmobAdListener extends com.google.android.gms.ads.AdListener {
    private final String mSource;

    public SimpleAdmobAdListener(String source) {
        mSource = source;
    }

    @Override
    public void onAdLoaded() {
        track("loaded", null);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // The int code goes out as text, so code 3 is sent as "3".
        track("failed", String.valueOf(errorCode));
    }

    @Override
    public void onAdOpened() {
        track("opened", null);
    }

    @Override
    public void onAdClosed() {
        track("closed", null);
    }

    @Override
    public void onAdLeftApplication() {
        track("left_application", null);
    }

    @Override
    public void onAdImpression() {
        track("impression", null);
    }

    private void track(String item, String errorCode) {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("source", mSource);
        // Only the failed event passes a code, so only that event carries error_code.
        if (errorCode != null) {
            extra.put("error_code", errorCode);
        }
        // Uses the application context from App, which App.onCreate sets.
        com.common.track.Tracker.onEvent(App.getContext(), "admob_ad", item, extra);
    }
}
