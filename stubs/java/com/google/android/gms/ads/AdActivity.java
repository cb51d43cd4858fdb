// Stand-in for the ad SDK's com.google.android.gms.ads.AdActivity, the screen an interstitial
// shows in (declared in the app manifest, as the SDK's own was). It shows a placeholder naming the
// ad unit and a Close button; showing reports onAdOpened, closing reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    static final String EXTRA_SHOW_ID = "com.google.android.gms.ads.SHOW_ID";

    private InterstitialAd mAd;
    private int mShowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowId = getIntent().getIntExtra(EXTRA_SHOW_ID, 0);
        mAd = InterstitialAd.sShowing.get(mShowId);
        if (mAd == null) {
            finish();
            return;
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        TextView adText = new TextView(this);
        adText.setText("Ad\n" + mAd.getAdUnitId());
        adText.setTextColor(Color.WHITE);
        adText.setTextSize(22);
        adText.setGravity(Gravity.CENTER);
        root.addView(adText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        // Opened once per show, not again when the screen is recreated.
        if (savedInstanceState == null) {
            mAd.getAdListener().onAdOpened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAd != null && isFinishing()) {
            InterstitialAd.sShowing.remove(mShowId);
            mAd.getAdListener().onAdClosed();
        }
    }
}
