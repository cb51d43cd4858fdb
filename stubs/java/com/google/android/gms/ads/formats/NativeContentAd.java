// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeContentAd: a native ad for
// content, with a logo. Made by the stand-in AdLoader with placeholder assets (see NativeAd).
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(Context context, String adUnitId, AdListener adListener) {
        super(context, adUnitId, adListener);
    }

    public Image getLogo() {
        return mIcon;
    }
}
