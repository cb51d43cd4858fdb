// Stand-in for the ad SDK's com.google.android.gms.ads.formats.MediaView: the view that plays a
// native ad's video. The stand-in's ads have no video, so it only takes its place in layouts.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
