// Stand-in for the ad SDK's com.google.android.gms.ads.AdView: a banner. A filled request shows a
// placeholder strip naming the ad unit; results go to the AdListener like the other ad types.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /**
     * An unset unit id here fails the load with ERROR_CODE_INVALID_REQUEST; the SDK's AdView
     * instead throws IllegalStateException from loadAd when size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
        AdRequest.answerLater(new Runnable() {
            @Override
            public void run() {
                int errorCode = AdRequest.errorCodeFor(getContext(), mAdUnitId);
                if (errorCode != AdRequest.FILL) {
                    mAdListener.onAdFailedToLoad(errorCode);
                    return;
                }
                removeAllViews();
                TextView banner = new TextView(getContext());
                banner.setText("Ad " + mAdUnitId);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
                banner.setGravity(Gravity.CENTER);
                int height = (int) (mAdSize.getHeightDp() * getResources().getDisplayMetrics().density);
                addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                mAdListener.onAdLoaded();
            }
        });
    }
}
