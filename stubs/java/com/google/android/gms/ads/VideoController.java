// Stand-in for the ad SDK's com.google.android.gms.ads.VideoController: tells whether a native ad
// carries video. The stand-in's ads have an image and no video.
package com.google.android.gms.ads;

public final class VideoController {
    private final boolean mHasVideoContent;

    public VideoController(boolean hasVideoContent) {
        mHasVideoContent = hasVideoContent;
    }

    public boolean hasVideoContent() {
        return mHasVideoContent;
    }
}
