/*
 * Base activity for screens that show AdMob native ads. Two static helpers bind the assets of an
 * app-install or content ad into a view whose layout supplies ad_title, ad_desc, ad_cta_btn,
 * ad_icon and ad_image, then attach the ad object to that view. preloadPreviewAd loads a native ad
 * for one unit through the shared AdManager and, once it loads, asks AdManager to show it as a
 * screen started for a result under the given request code. If that unit fails it tries a fallback
 * unit once, and otherwise does nothing.
 */
package com.bralerix.plugin.cleaner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;

import java.util.List;

public class BaseAdActivity extends BaseActivity {
    protected final int mAdChoicePos = 1;

    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    protected static void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                                   NativeAppInstallAdView adView) {
        nativeAppInstallAd.getVideoController();

        // Some assets are guaranteed to be in every NativeAppInstallAd.
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        // Both helpers look up the same view ids, so a layout built for either ad type has to
        // contain all of them.
        adView.setBodyView(adView.findViewById(R.id.ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.ad_cta_btn));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        // In the install-ad layout ad_image must be a MediaView because it is cast here; the
        // content-ad helper treats the same id as a plain ImageView.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_image));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    protected static void populateContentAdView(NativeContentAd nativeContentAd,
                                                NativeContentAdView adView) {
        // Some assets are guaranteed to be in every NativeContentAd.
        adView.setHeadlineView(adView.findViewById(R.id.ad_title));
        // The same ids are mapped to different roles here: ad_image becomes the image view and
        // ad_icon becomes the logo view.
        adView.setImageView(adView.findViewById(R.id.ad_image));
        adView.setBodyView(adView.findViewById(R.id.ad_desc));
        adView.setCallToActionView(adView.findViewById(R.id.ad_cta_btn));
        adView.setLogoView(adView.findViewById(R.id.ad_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown; with an empty list the image view keeps whatever it
        // showed before.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't guaranteed, however, and should be checked.
        NativeAd.Image logoImage = nativeContentAd.getLogo();

        // INVISIBLE rather than GONE keeps the logo's space, so the rest of the layout does not
        // shift when an ad has no logo.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            // Visibility is set back explicitly so that a view hidden for an earlier logo-less ad
            // shows the logo again if it is populated a second time.
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Loads a native ad for previewAdIdUnit and shows it as a screen started for a result with
     * requestCode; if that load fails, repeats the same steps once with defaultPreviewAdIdUnit.
     * The unit arguments are the ad-unit ints AdManager expects, such as an AdConstants.AdUnit
     * ordinal. If both loads fail, no screen is opened and the caller gets no callback.
     */
    protected void preloadPreviewAd(int requestCode, int previewAdIdUnit, int defaultPreviewAdIdUnit) {
        // Captured because inside the anonymous listeners this refers to the listener, while
        // AdManager needs the activity.
        final Activity instance = this;
        AdManager.getInstance().loadSingleRefAdmobNativeAd(this, previewAdIdUnit,
                new SimpleAdListener() {
                    @Override
                    public void onAdLoaded() {
                        // requestCode is passed through so the started screen reports back to this
                        // activity's onActivityResult under that code.
                        AdManager.getInstance().showNativeAdForResult(previewAdIdUnit, instance, null, requestCode);
                        // Applies the transition to the screen that showNativeAdForResult starts, so it
                        // must follow that call.
                        overridePendingTransition(R.anim.splash_animation_in, R.anim.splash_animation_out);
                    }

                    @Override
                    public void onAdLoadFailed() {
                        // Reached only after the primary unit failed; this listener's own failure
                        // callback is empty, so there is no third attempt.
                        AdManager.getInstance().loadSingleRefAdmobNativeAd(instance, defaultPreviewAdIdUnit,
                                new SimpleAdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // Same show-then-transition order as the primary path,
                                        // since the transition applies to the screen just started.
                                        AdManager.getInstance().showNativeAdForResult(defaultPreviewAdIdUnit,
                                                instance, null, requestCode);
                                        overridePendingTransition(R.anim.splash_animation_in,
                                                R.anim.splash_animation_out);
                                    }

                                    @Override
                                    public void onAdLoadFailed() {
                                    }

                                    @Override
                                    public void onAdClosed() {
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }

                                    @Override
                                    public void onAdStartLoad(boolean isRefresh) {
                                    }

                                    @Override
                                    public void onAdOpened() {
                                    }
                                });
                    }

                    // The remaining callbacks are left empty: the preview is acted on only when it
                    // loads or, for the primary unit, fails.
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdStartLoad(boolean isRefresh) {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
    }

    /**
     * Adds nothing to the base handling; results from the preview screen arrive here under the
     * request code given to preloadPreviewAd.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
