package com.bralerix.plugin.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.formats.NativeAd;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.ad.AdmobNativeAdLoader;

/**
 * Full-screen opening ad under the app's brand: the brand layout holds the ad's asset views and
 * AdmobNativeAdLoader.wrapAdView binds the loaded ad to it. The close control finishes it with
 * RESULT_OK; with no ad to show it finishes at once with RESULT_CANCELED.
 */
public class AdmobBrandInterstitialAcitivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAd nativeAd = AdmobNativeAdLoader.getInstance().getNativeAd();
        // The close control is looked up on brandView, not on the activity, because the content
        // set below is the view that wrapAdView returns.
        View brandView = LayoutInflater.from(this).inflate(R.layout.activity_admob_brand_interstitial, null, false);
        View adView = AdmobNativeAdLoader.wrapAdView(this, nativeAd, brandView);
        // With no view to show, the screen finishes before any content is set, so it never appears
        // empty.
        if (adView == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(adView);
        brandView.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
