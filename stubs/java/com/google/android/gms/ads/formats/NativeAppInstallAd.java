// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeAppInstallAd: a native ad
// for an app, with an icon. Made by the stand-in AdLoader with placeholder assets (see NativeAd).
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public final class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public NativeAppInstallAd(Context context, String adUnitId, AdListener adListener) {
        super(context, adUnitId, adListener);
    }

    public Image getIcon() {
        return mIcon;
    }
}
