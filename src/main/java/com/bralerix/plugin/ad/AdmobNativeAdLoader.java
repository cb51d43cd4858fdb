/*
 * Loads one AdMob native ad (app-install or content format) into a shared instance, and tries a
 * second ad unit if the first request fails. It then starts an interstitial activity once an ad is
 * stored. The static loadAd checks the "banner_ad_unit_id" string resource: if it resolves to a
 * non-empty id, this native path runs; otherwise AdManager's splash interstitial is loaded. Loaded
 * ads are kept in mNativeAd on the lazily created singleton, and showAd and showBrandAd start
 * their activities only when that field is non-null. wrapAdView places a caller-inflated layout
 * inside the matching AdMob container view and registers its asset views with it.
 */
package com.bralerix.plugin.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.ResUtils;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.bralerix.plugin.activity.AdmobBrandInterstitialAcitivity;
import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.smartcross.app.R;

public class AdmobNativeAdLoader {

    /**
     * Holds the builder from the most recent primary request made by the instance loadAd; the
     * builder of the fallback request is not stored.
     */
    private AdLoader.Builder mBuilder;
    private static AdmobNativeAdLoader sAdmobNativeAdLoader;
    /**
     * Holds the latest ad of either format. Each successful load overwrites it, and nothing in
     * this class clears it, so an earlier ad stays visible to showAd.
     */
    private NativeAd mNativeAd;

    /**
     * Accepts a null listener by substituting a default SimpleAdListener, so the callbacks below
     * can call it without null checks.
     */
    public static void loadAd(final SimpleAdListener simpleAdListener) {
        final SimpleAdListener listener = simpleAdListener == null ? new SimpleAdListener() : simpleAdListener;
        // The id is looked up from a string resource by name; an empty result sends the request to
        // AdManager's splash interstitial instead of the native loader.
        String admobUnitId = getAdUnitId("banner_ad_unit_id");
        if (TextUtils.isEmpty(admobUnitId)) {
            AdManager.getInstance().loadAdmobInterstitialAd(AdConstants.AdUnit.Ins_splash.ordinal(), listener);
        } else {
            AdmobNativeAdLoader.getInstance().loadAd(App.getContext(), admobUnitId,listener);
        }
    }

    /**
     * 获取 AdUnitId
     *
     * @param adUnitName 广告位编号
     */
    public static String getAdUnitId(String adUnitName) {
        // A null or empty name returns null without touching resources.
        if (TextUtils.isEmpty(adUnitName)) {
            return null;
        }
        return ResUtils.getString(App.getContext(), adUnitName);
    }


    /**
     * Returns silently for an empty id, so the listener gets no callback at all in that case. In
     * every success callback the listener is notified before mNativeAd is assigned, so getNativeAd
     * called inside onAdLoaded still returns the earlier value (null on the first load).
     */
    public void loadAd(final Context context,String adUnitId,final SimpleAdListener simpleAdListener) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        mBuilder = loadAdmobNativeAd(context, adUnitId, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                simpleAdListener.onAdLoaded();
                mNativeAd = appInstallAd;
            }
        }, new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                simpleAdListener.onAdLoaded();
                mNativeAd = nativeContentAd;
            }
        }, new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                simpleAdListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // When the primary unit fails, one more request goes to the id AdManager maps to
                // the splash interstitial slot, with the same caller listener. The caller sees
                // onAdLoadFailed only if this second request also fails; there is no further
                // retry.
                String admobUnitId = AdManager.getInstance().getAdMobAdUnitId(AdConstants.AdUnit.Ins_splash.ordinal());
                AdmobNativeAdLoader.loadAdmobNativeAd(context, admobUnitId, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        simpleAdListener.onAdLoaded();
                        mNativeAd = appInstallAd;
                    }
                }, new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        simpleAdListener.onAdLoaded();
                        mNativeAd = nativeContentAd;
                    }
                }, new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        simpleAdListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        simpleAdListener.onAdLoadFailed();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // The SDK's opened event is reported to the caller as a click.
                        simpleAdListener.onAdClicked();
                    }
                });
            }


            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // As in the fallback, an opened ad is reported as a click.
                simpleAdListener.onAdClicked();
            }
        });
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object, which is
     * what carries mNativeAd between loadAd and showAd.
     */
    public static AdmobNativeAdLoader getInstance() {
        if (sAdmobNativeAdLoader == null) {
            sAdmobNativeAdLoader = new AdmobNativeAdLoader();
        }
        return sAdmobNativeAdLoader;
    }

    public NativeAd getNativeAd() {
        return mNativeAd;
    }

    public static AdLoader.Builder loadAdmobNativeAd(final Context context, String adUnitId, final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener, final NativeContentAd.OnContentAdLoadedListener contentListener, final com.google.android.gms.ads.AdListener adListener) {
        // Delegates with placement value 3, the same value the overload substitutes for
        // out-of-range input.
        return loadAdmobNativeAd(context, adUnitId, appInstallListener, contentListener, adListener, 3);
    }

    /**
     * Admob原生广告拉取入口
     */
    public static AdLoader.Builder loadAdmobNativeAd(final Context context, String adUnitId, final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener, final NativeContentAd.OnContentAdLoadedListener contentListener, final com.google.android.gms.ads.AdListener adListener, int adChoicesPlacement) {
        // Values outside 0..3 are replaced by 3; for example -1 or 7 become 3, while 2 passes
        // through unchanged.
        if (adChoicesPlacement < 0
                || adChoicesPlacement > 3) {
            adChoicesPlacement = 3;
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        if (builder != null) {
            // The loader is built and its request fired here, so loading starts before this method
            // returns. The options ask for a single image and start video muted, and both formats
            // share one adListener for lifecycle events.
            builder.forAppInstallAd(appInstallListener).forContentAd(contentListener).withAdListener(adListener)
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setRequestMultipleImages(false)
                            .setVideoOptions(new VideoOptions.Builder()
                                    .setStartMuted(true).build())
                            .setAdChoicesPlacement(adChoicesPlacement).build())
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
        return builder;
    }

    /**
     * 包装一下 AdmobAppInstallAdView、AdmobContentAdView,原始view为主体
     */
    public static View wrapAdView(Context context, final Object nativeAd, View view) {
        // Stays null, and null is returned, when nativeAd is neither supported format or any step
        // below throws.
        View resultView = null;
        try {
            // Forces the caller's view to fill the wrapper, replacing any layout params it had.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (nativeAd instanceof NativeAppInstallAd) {
                final NativeAppInstallAdView nativeAppInstallAdView = new NativeAppInstallAdView(context);
                // The caller's view becomes the wrapper's child, so it must not already have a
                // parent; otherwise addView throws and the method returns null.
                nativeAppInstallAdView.addView(view);
                // Headline, call-to-action and body views are used without null checks; if the
                // layout lacks one, the exception is caught below and null is returned.
                final TextView infoText = (TextView) view.findViewById(R.id.nativeAdTitle);
                final NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) nativeAd;
                infoText.setText(nativeAppInstallAd.getHeadline());
                final ImageView iconImageView = (ImageView) view.findViewById(R.id.nativeAdIcon);
                final NativeAd.Image icon = nativeAppInstallAd.getIcon();
                if (icon != null && iconImageView != null) {
                    iconImageView.setImageDrawable(icon.getDrawable());
                }
                TextView ctaTextView = (TextView) view.findViewById(R.id.nativeAdCallToAction);
                ctaTextView.setText(nativeAppInstallAd.getCallToAction());
                TextView bodyTextView = (TextView) view.findViewById(com.ikeyboard.theme.cute.galaxy.wings.R.id.nativeAdBody);
                bodyTextView.setText(nativeAppInstallAd.getBody());
                ImageView imageView = (ImageView) view.findViewById(com.ikeyboard.theme.cute.galaxy.wings.R.id.nativeAdImg);
                // Only the first image of the list is shown; a null or empty list, or a missing
                // ImageView, leaves the image unset.
                if (nativeAppInstallAd.getImages() != null && !nativeAppInstallAd.getImages().isEmpty()) {
                    if (imageView != null) {
                        imageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
                    }
                }
                nativeAppInstallAdView.setHeadlineView(infoText);
                nativeAppInstallAdView.setIconView(iconImageView);
                nativeAppInstallAdView.setImageView(imageView);
                nativeAppInstallAdView.setCallToActionView(ctaTextView);
                nativeAppInstallAdView.setBodyView(bodyTextView);

                MediaView mediaView = (MediaView) view.findViewById(com.ikeyboard.theme.cute.galaxy.wings.R.id.nativeAdMedia);
                // The media view is registered only when the ad carries video content.
                if (mediaView != null && nativeAppInstallAd.getVideoController().hasVideoContent()) {
                    nativeAppInstallAdView.setMediaView(mediaView);
                }
                // setNativeAd is posted to the view's queue rather than called directly, so it
                // runs after this method returns and the caller can attach the wrapper first.
                nativeAppInstallAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
                    }
                });

                resultView = nativeAppInstallAdView;

            } else if (nativeAd instanceof NativeContentAd) {
                final NativeContentAdView nativeContentAdView = new NativeContentAdView(context);
                nativeContentAdView.addView(view);
                final TextView infoText = (TextView) view.findViewById(R.id.nativeAdTitle);
                final NativeContentAd nativeContentAd = (NativeContentAd) nativeAd;
                infoText.setText(nativeContentAd.getHeadline());
                ImageView iconImageView = (ImageView) view.findViewById(R.id.nativeAdIcon);
                // Content ads supply a logo rather than an icon, so the icon slot shows the logo
                // and is registered as the logo view.
                final NativeAd.Image logo = nativeContentAd.getLogo();
                if (logo != null && iconImageView != null) {
                    iconImageView.setImageDrawable(logo.getDrawable());
                }
                TextView ctaTextView = (TextView) view.findViewById(R.id.nativeAdCallToAction);
                ctaTextView.setText(nativeContentAd.getCallToAction());
                TextView bodyTextView = (TextView) view.findViewById(com.ikeyboard.theme.cute.galaxy.wings.R.id.nativeAdBody);
                bodyTextView.setText(nativeContentAd.getBody());
                ImageView imageView = (ImageView) view.findViewById(com.ikeyboard.theme.cute.galaxy.wings.R.id.nativeAdImg);
                if (nativeContentAd.getImages() != null && !nativeContentAd.getImages().isEmpty()) {
                    if (imageView != null) {
                        imageView.setImageDrawable(nativeContentAd.getImages().get(0).getDrawable());
                    }
                }
                nativeContentAdView.setHeadlineView(infoText);
                nativeContentAdView.setLogoView(iconImageView);
                nativeContentAdView.setImageView(imageView);
                nativeContentAdView.setCallToActionView(ctaTextView);
                nativeContentAdView.setBodyView(bodyTextView);
                // Binding is deferred here in the same way as for app-install ads.
                nativeContentAdView.post(new Runnable() {
                    @Override
                    public void run() {
                        nativeContentAdView.setNativeAd(nativeContentAd);
                    }
                });
                resultView = nativeContentAdView;
            }
        } catch (Exception e) {
            // 防止抛异常，造成闪退
            e.printStackTrace();
        }
        return resultView;
    }

    /**
     * admob 原生广告展示入口
     */
    public static boolean showAd(Context context) {
        // Only checks that an ad has been stored; nothing is consumed or cleared, so repeated
        // calls keep returning true.
        if (AdmobNativeAdLoader.getInstance().getNativeAd() != null) {
            Intent adsIntent = new Intent(context, AdmobInterstitialActivity.class);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            adsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(adsIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * admob 品牌广告展示入口
     */
    public static boolean showBrandAd(Context context) {
        // Uses the same guard as showAd but opens the brand interstitial screen.
        if (AdmobNativeAdLoader.getInstance().getNativeAd() != null) {
            Intent adsIntent = new Intent(context, AdmobBrandInterstitialAcitivity.class);
            adsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(adsIntent);
            return true;
        } else {
            return false;
        }
    }

}
