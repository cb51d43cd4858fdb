// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeAdView, the base of the
// native ad views: a frame holding the ad's asset views. Given its ad, it records the impression.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private NativeAd mNativeAd;

    NativeAdView(Context context) {
        super(context);
    }

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void bindNativeAd(NativeAd ad) {
        mNativeAd = ad;
        if (ad != null) {
            ad.recordImpression();
        }
    }
}
