// Stand-in for the ad SDK's com.google.android.gms.ads.VideoOptions: the video settings a native
// request carries. The stand-in serves no video, so the settings change nothing.
package com.google.android.gms.ads;

public final class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
