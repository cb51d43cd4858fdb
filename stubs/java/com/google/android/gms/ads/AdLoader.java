// Stand-in for the ad SDK's com.google.android.gms.ads.AdLoader: loads one native ad for a unit
// id. A filled request is delivered as an app install ad when that format was asked for, else as
// a content ad, with placeholder assets naming the unit; a failed one goes to the AdListener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final Context mContext;
    private final String mAdUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener mContentListener;
    private final AdListener mAdListener;

    private AdLoader(Builder builder) {
        mContext = builder.mContext;
        mAdUnitId = builder.mAdUnitId;
        mAppInstallListener = builder.mAppInstallListener;
        mContentListener = builder.mContentListener;
        mAdListener = builder.mAdListener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answerLater(new Runnable() {
            @Override
            public void run() {
                int errorCode = AdRequest.errorCodeFor(mContext, mAdUnitId);
                if (errorCode != AdRequest.FILL) {
                    mAdListener.onAdFailedToLoad(errorCode);
                } else if (mAppInstallListener != null) {
                    mAppInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(mContext, mAdUnitId, mAdListener));
                } else {
                    mContentListener.onContentAdLoaded(new NativeContentAd(mContext, mAdUnitId, mAdListener));
                }
            }
        });
    }

    public static final class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener mAppInstallListener;
        private NativeContentAd.OnContentAdLoadedListener mContentListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            mAppInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            mContentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /** The stand-in serves the same placeholder ad whatever the options. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
