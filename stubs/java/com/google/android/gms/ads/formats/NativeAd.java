// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeAd, the base of the native
// ad formats. A stand-in ad carries placeholder assets that name its ad unit: headline, body,
// call to action, and an icon and one image that draw as solid shapes (drawables of the stand-in's
// own resources, so they also have a Uri). The first native ad view given the ad records its
// impression with the AdListener of the request.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final String mHeadline;
    private final String mBody;
    private final String mCallToAction;
    final Image mIcon;
    private final List<Image> mImages;
    private final VideoController mVideoController = new VideoController(false);
    private final AdListener mAdListener;
    private boolean mImpressionRecorded;
    private boolean mDestroyed;

    NativeAd(Context context, String adUnitId, AdListener adListener) {
        String unitName = adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
        mHeadline = "Ad " + unitName;
        mBody = "Placeholder ad served for the unit " + adUnitId;
        mCallToAction = "Open " + unitName;
        mIcon = new Image(context, "gms_ads_placeholder_icon");
        mImages = Collections.singletonList(new Image(context, "gms_ads_placeholder_image"));
        mAdListener = adListener;
    }

    void recordImpression() {
        if (mImpressionRecorded || mDestroyed) {
            return;
        }
        mImpressionRecorded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdImpression();
            }
        });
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

    public List<Image> getImages() {
        return mImages;
    }

    public VideoController getVideoController() {
        return mVideoController;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public static final class Image {
        private final Context mContext;
        private final int mResId;

        Image(Context context, String drawableName) {
            mContext = context;
            mResId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        }

        @SuppressWarnings("deprecation")
        public Drawable getDrawable() {
            return mContext.getResources().getDrawable(mResId);
        }

        public Uri getUri() {
            return Uri.parse("android.resource://" + mContext.getPackageName() + "/" + mResId);
        }
    }
}
