// Stand-in for the ad SDK's com.google.android.gms.ads.formats.NativeAdOptions: the options a
// native request carries. The stand-in always serves one image and no video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    private final boolean mRequestMultipleImages;
    private final VideoOptions mVideoOptions;
    private final int mAdChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        mRequestMultipleImages = builder.mRequestMultipleImages;
        mVideoOptions = builder.mVideoOptions;
        mAdChoicesPlacement = builder.mAdChoicesPlacement;
    }

    public static final class Builder {
        private boolean mRequestMultipleImages;
        private VideoOptions mVideoOptions;
        private int mAdChoicesPlacement = 1;

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            mRequestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setVideoOptions(VideoOptions videoOptions) {
            mVideoOptions = videoOptions;
            return this;
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            mAdChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
