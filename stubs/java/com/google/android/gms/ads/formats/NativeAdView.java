// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeAdView, the base of the
// native ad views: a frame holding the ad's asset views, which the app registers. Given its ad, it
// records the impression.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class NativeAdView extends FrameLayout {
    private View mHeadlineView;
    private View mBodyView;
    private View mCallToActionView;
    private View mImageView;

    NativeAdView(Context context) {
        super(context);
    }

    NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public View getBodyView() {
        return mBodyView;
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setImageView(View view) {
        mImageView = view;
    }

    public View getImageView() {
        return mImageView;
    }

    /** The stand-in's ads have no video to play in it. */
    public void setMediaView(MediaView view) {
    }

    /**
     * This stub records the impression at once, seen or not, while the SDK waits until the ad view
     * is on screen.
     */
    public void setNativeAd(NativeAd ad) {
        ad.recordImpression();
    }
}
