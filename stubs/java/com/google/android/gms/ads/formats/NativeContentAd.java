// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeContentAd: a native ad for
// content, with a logo. Made by the stand-in AdLoader with placeholder assets (see NativeAd).
package com.google.android.gms.ads.formats;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.List;

public final class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public NativeContentAd(Context context, String adUnitId, AdListener adListener) {
        super(context, adUnitId, adListener);
    }

    public CharSequence getHeadline() {
        return mHeadline;
    }

    public CharSequence getBody() {
        return mBody;
    }

    public CharSequence getCallToAction() {
        return mCallToAction;
    }

    public Image getLogo() {
        return mIcon;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    public void destroy() {
        markDestroyed();
    }
}
