package com.bralerix.plugin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAd;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.ad.AdController;
import com.bralerix.plugin.ad.AdmobNativeAdLoader;
import com.bralerix.plugin.manager.AdManager;

/**
 * Full-screen native ad. With EXTRA_KEY_NATIVE_AD_ID it shows, and uses up, the ad cached for that
 * AdUnit ordinal; without it, the opening ad held by AdmobNativeAdLoader. The close control
 * finishes it with RESULT_OK; with no ad to show it finishes at once with RESULT_CANCELED.
 */
public class AdmobInterstitialActivity extends BaseActivity {
    public static final String EXTRA_KEY_NATIVE_AD_ID = "EXTRA_KEY_NATIVE_AD_ID";

    /** Set only for an ad taken out of AdManager's cache, which nobody else holds afterwards. */
    private NativeAd mConsumedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAd nativeAd;
        if (getIntent().hasExtra(EXTRA_KEY_NATIVE_AD_ID)) {
            // The -1 is only getIntExtra's default, since hasExtra has already found the key. The
            // ad is taken out of the cache, so this screen owns it and destroys it.
            mConsumedAd = AdManager.getInstance().consumeCachedNativeAd(getIntent().getIntExtra(EXTRA_KEY_NATIVE_AD_ID, -1));
            nativeAd = mConsumedAd;
        } else {
            nativeAd = AdmobNativeAdLoader.getInstance().getNativeAd();
        }
        View adView = AdController.getInstance().wrapAdView(this, nativeAd);
        if (adView == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_admob_interstitial);
        ViewGroup container = findViewById(R.id.ad_container);
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Only an ad taken from the cache is destroyed, because the opening ad stays with
        // AdmobNativeAdLoader. This also runs when onCreate finished early after taking an ad.
        if (mConsumedAd != null) {
            mConsumedAd.destroy();
        }
        super.onDestroy();
    }
}
