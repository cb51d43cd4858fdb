/*
 * Loads, caches, shows and releases AdMob native and interstitial ads keyed by ad unit id, and
 * inflates native ads into views. Two static concurrent maps hold the latest ad per unit id. Load
 * listeners fill these maps, and the show, check, request and release methods read them. Native
 * ads are stored when they arrive, but interstitials only once onAdLoaded fires.
 * loadAdmobNativeAd, getLoadAdmobInterstitialAd, getAdmobNativeAd and showAdmobInterstitialAd do
 * nothing, or return null or false, when BuildConfig.SHOW_AD is false.
 */
package com.bralerix.plugin.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.LOG;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.utils.AnimationUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AdController {

    private boolean isUseAnimationLayout = false;

    /**
     * Latest interstitial per ad unit id. It is written only in onAdLoaded, so an ad that is still
     * on its first load is not in here.
     */
    private static ConcurrentHashMap<String, InterstitialAd> sInterstitialAdConcurrentHashMap = new ConcurrentHashMap<>();
    /**
     * Latest native ad per ad unit id. A later load for the same id overwrites the entry without
     * destroying the earlier ad.
     */
    private static ConcurrentHashMap<String, NativeAd> sAdmobNativeAdHashMap = new ConcurrentHashMap<>();

    /**
     * The constructor is public, so extra instances can exist, but they share the static maps with
     * the holder's instance.
     */
    public AdController() {
    }

    public static AdController getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, relying on class
     * initialization to create it exactly once.
     */
    private static class SingletonHolder {
        private static final AdController instance = new AdController();
    }

    /**
     * Requests a native ad that may arrive as an app-install ad or a content ad. Either kind is
     * cached under the unit id and passed to AdLoaded. A null context, an empty id or disabled ads
     * report AdFailed at once.
     */
    public void loadAdmobNativeAd(Context context, final String source, final String admob_ad_unit_id, final AdLoadCallBack callBack, final boolean reload) {

        if (context != null && !TextUtils.isEmpty(admob_ad_unit_id) && BuildConfig.SHOW_AD) {
            AdLoader.Builder builder = new AdLoader.Builder(context.getApplicationContext(), admob_ad_unit_id)
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            sAdmobNativeAdHashMap.put(admob_ad_unit_id, nativeAppInstallAd);
                            if (callBack != null) {
                                callBack.AdLoaded(nativeAppInstallAd);
                            }
                        }

                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            sAdmobNativeAdHashMap.put(admob_ad_unit_id, nativeContentAd);
                            if (callBack != null) {
                                callBack.AdLoaded(nativeContentAd);
                            }
                        }
                    });
            // SimpleAdmobAdListener receives the source string. Each override calls super first,
            // then reports the failure or triggers a reload.
            builder.withAdListener(new SimpleAdmobAdListener(source) {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (callBack != null) {
                        callBack.AdFailed("admob has Failed, errorCode: " + errorCode);
                    }

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    // With reload set, each impression starts another load with no callback, so
                    // the next ad silently replaces the cached one for this unit id.
                    if (reload) {
                        loadAdmobNativeAd(context, source, admob_ad_unit_id, null, reload);
                    }
                }
            });
            // Asks for a single image and for video that starts muted. The AdChoices placement
            // value is passed through as given.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setRequestMultipleImages(false)
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true).build())
                    .setAdChoicesPlacement(3)
                    .build();
            builder.withNativeAdOptions(adOptions)
                    .build();
            // The request goes through loadAdMobAd and is never marked as coming from a test
            // device here.
            loadAdMobAd(builder, false);

        } else {
            if (callBack != null) {
                callBack.AdFailed("context is null or admob_ad_unit_id is't exist");
            }
        }
    }

    /**
     * Builds the loader from the builder and starts one request. It always returns true, because
     * load results arrive only through the builder's listeners.
     */
    public boolean loadAdMobAd(AdLoader.Builder builder, boolean isTestDevice) {

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (isTestDevice) {
            requestBuilder.addTestDevice("B7745726C16EE042DF913A53A235FAF5");
        }
        builder.build().loadAd(requestBuilder.build());

        return true;
    }

    /**
     * Returns the cached native ad for the unit id. It returns null when ads are off, the id is
     * empty or nothing is cached, and the ad stays cached after this call.
     */
    public NativeAd getAdmobNativeAd(String admob_ad_unit_id) {
        NativeAd nativeAd = null;
        if (!TextUtils.isEmpty(admob_ad_unit_id) && BuildConfig.SHOW_AD && sAdmobNativeAdHashMap.containsKey(admob_ad_unit_id) && sAdmobNativeAdHashMap.get(admob_ad_unit_id) != null) {
            nativeAd = sAdmobNativeAdHashMap.get(admob_ad_unit_id);
        }
        return nativeAd;
    }

    /**
     * 预加载模块的插屏广告。
     *
     * @param needReload       广告关闭之后是否需要重新加载
     */
    public void getLoadAdmobInterstitialAd(Context context, String source, final String admob_ad_unit_id, final boolean needReload, final AdLoadCallBack callBack) {

        // Invalid input or disabled ads log the id, report AdFailed and stop before any ad object
        // is created.
        if (TextUtils.isEmpty(admob_ad_unit_id) || context == null || !BuildConfig.SHOW_AD) {
            LOG.d("preLoadInterstitialAd: " + admob_ad_unit_id);
            if (callBack != null) {
                callBack.AdFailed("context or admob_ad_unit_id is null");
            }
            return;
        }

        // Returns silently, with no callback, while the stored ad for this id is reloading.
        if (checkInterstitialLoading(admob_ad_unit_id)) {
            return;
        }

        // A stored loaded ad is reused only when there is a callback to hand it to. With a null
        // callback, a new ad is created and loaded even if one is ready.
        if (checkInterstitialLoaded(admob_ad_unit_id) && callBack != null) {
            callBack.AdLoaded(sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id));
        } else {
            final InterstitialAd interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(admob_ad_unit_id);
            interstitialAd.setAdListener(new SimpleAdmobAdListener(source) {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (callBack != null) {
                        // Only the numeric error code reaches the caller. The source string goes
                        // to SimpleAdmobAdListener through super.
                        callBack.AdFailed("errorCode: " + errorCode);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (sInterstitialAdConcurrentHashMap != null) {
                        // Storing here replaces any earlier ad for the same id. Later show, check
                        // and reload calls then act on this object.
                        sInterstitialAdConcurrentHashMap.put(admob_ad_unit_id, interstitialAd);
                    }
                    if (callBack != null) {
                        callBack.AdLoaded(interstitialAd);
                    }
                }


                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (callBack != null) {
                        callBack.AdClosed();
                    }
                    // After closing, the stored ad for this id is reloaded in place, so a later
                    // showAdmobInterstitialAd can find it loaded again.
                    if (needReload) {
                        requestNewInterstitial(admob_ad_unit_id);
                    }
                }
            });

            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                // AdStart fires as soon as the request is sent. AdLoaded or AdFailed follow later
                // from the listener.
                interstitialAd.loadAd(adRequest);
                if (callBack != null) {
                    callBack.AdStart();
                }
                Log.d("mInterstitialAd", "mInterstitialAd init");
            } else {
                if (callBack != null) {
                    callBack.AdFailed("InterstitialAd is not init");
                }
            }
        }
    }

    /**
     * 展示插屏广告
     */
    public boolean showAdmobInterstitialAd(String admob_ad_unit_id) {
        boolean shown = false;
        if (!TextUtils.isEmpty(admob_ad_unit_id) && BuildConfig.SHOW_AD) {
            // Only a loaded ad is shown, and it stays in the map afterwards. true means show was
            // called, not that the ad was seen.
            if (checkInterstitialLoaded(admob_ad_unit_id)) {
                sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).show();
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Returns false for an empty id or when no ad is stored. Otherwise it reports the stored ad's
     * current isLoaded state.
     */
    public boolean checkInterstitialLoaded(String admob_ad_unit_id) {
        boolean loaded = false;
        if (!TextUtils.isEmpty(admob_ad_unit_id) && sInterstitialAdConcurrentHashMap.containsKey(admob_ad_unit_id) && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id) != null) {
            loaded = sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoaded();
        }
        return loaded;
    }

    /**
     * Same lookup as checkInterstitialLoaded, but it reads isLoading. getLoadAdmobInterstitialAd
     * uses it to avoid a second load for the same id.
     */
    private boolean checkInterstitialLoading(String admob_ad_unit_id) {
        boolean loading = false;
        if (!TextUtils.isEmpty(admob_ad_unit_id) && sInterstitialAdConcurrentHashMap.containsKey(admob_ad_unit_id) && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id) != null) {
            loading = sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoading();
        }
        return loading;
    }

    /**
     * 请求新的插屏广告
     */
    public static void requestNewInterstitial(String admob_ad_unit_id) {
        // Starts a reload only for a stored ad that is neither loaded nor loading. An unknown id,
        // or an ad that is already ready or in flight, only logs.
        if (sInterstitialAdConcurrentHashMap != null
                && sInterstitialAdConcurrentHashMap.containsKey(admob_ad_unit_id) && sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id) != null
                && !sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoaded() && !sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).isLoading()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            sInterstitialAdConcurrentHashMap.get(admob_ad_unit_id).loadAd(adRequest);
            LOG.d("request succcess");
        } else {
            LOG.d("request failed");
        }
    }

    /**
     * Destroys the cached native ad and removes its map entry. The instanceof test picks which
     * destroy method to call, and an id with no entry does nothing.
     */
    public void releaseNativeAd(String admob_ad_unit_id) {

        if (!TextUtils.isEmpty(admob_ad_unit_id) && sAdmobNativeAdHashMap != null && sAdmobNativeAdHashMap.containsKey(admob_ad_unit_id) && sAdmobNativeAdHashMap.get(admob_ad_unit_id) != null) {
            NativeAd nativeAd = sAdmobNativeAdHashMap.get(admob_ad_unit_id);
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else {
                ((NativeContentAd) nativeAd).destroy();
            }

            sAdmobNativeAdHashMap.remove(admob_ad_unit_id);
        }

    }

    /**
     * Inflates the layout that matches the ad kind and fills the headline, icon or logo, body,
     * call to action and first image. It then registers those views and binds the ad. Any other
     * object type returns null, and any exception while binding is printed and also returns null.
     */
    public View wrapAdView(Context context, Object nativeAd) {
        NativeAdView adView = null;
        try {
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAdView appInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_app_install_ad_view, null, false);
                adView = appInstallAdView;
                TextView tvTitle = appInstallAdView.findViewById(com.smartcross.app.R.id.nativeAdTitle);
                tvTitle.setText(((NativeAppInstallAd) nativeAd).getHeadline());
                ImageView ivIcon = appInstallAdView.findViewById(com.smartcross.app.R.id.nativeAdIcon);
                NativeAd.Image iconImage = ((NativeAppInstallAd) nativeAd).getIcon();

                if (iconImage != null) {
                    if (ivIcon != null) {
                        ivIcon.setImageDrawable(iconImage.getDrawable());
                    }
                }
                TextView tvInstall = appInstallAdView.findViewById(com.smartcross.app.R.id.nativeAdCallToAction);
                tvInstall.setText(((NativeAppInstallAd) nativeAd).getCallToAction());
                TextView tvBody = appInstallAdView.findViewById(R.id.nativeAdBody);
                tvBody.setText(((NativeAppInstallAd) nativeAd).getBody());
                ImageView ivBanner = appInstallAdView.findViewById(R.id.nativeAdImg);

                // Only the first image is used, matching the single-image request made in
                // loadAdmobNativeAd.
                if (((NativeAppInstallAd) nativeAd).getImages() != null && !((NativeAppInstallAd) nativeAd).getImages().isEmpty()) {
                    NativeAd.Image bannerImage = ((NativeAppInstallAd) nativeAd).getImages().get(0);
                    if (ivBanner != null) {
                        ivBanner.setImageDrawable(bannerImage.getDrawable());
                    }
                }
                // The call-to-action view gets the floating animation before it is registered as
                // the click target.
                AnimationUtils.registerFloatingViewAnimator(tvInstall, true);
                appInstallAdView.setHeadlineView(tvTitle);
                appInstallAdView.setIconView(ivIcon);
                appInstallAdView.setImageView(ivBanner);
                appInstallAdView.setCallToActionView(tvInstall);
                appInstallAdView.setBodyView(tvBody);
                MediaView mediaView = appInstallAdView.findViewById(R.id.nativeAdMedia);
                // When the ad has video and the layout has a media view, the media view replaces
                // the banner image. Otherwise the banner stays visible even if no image was set.
                if (mediaView != null && ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    ivBanner.setVisibility(View.GONE);
                    appInstallAdView.setMediaView(mediaView);
                } else {
                    ivBanner.setVisibility(View.VISIBLE);
                }
                appInstallAdView.setNativeAd((NativeAppInstallAd) nativeAd);
            } else if (nativeAd instanceof NativeContentAd) {
                NativeContentAdView contentAdView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.splash_ad_admob_app_content_ad_view, null, false);
                adView = contentAdView;
                TextView tvTitle = contentAdView.findViewById(com.smartcross.app.R.id.nativeAdTitle);
                tvTitle.setText(((NativeContentAd) nativeAd).getHeadline());
                ImageView ivIcon = contentAdView.findViewById(com.smartcross.app.R.id.nativeAdIcon);
                // Content ads expose a logo instead of an icon. It goes into the same icon view
                // and is registered with setLogoView.
                NativeAd.Image iconImage = ((NativeContentAd) nativeAd).getLogo();
                if (iconImage != null) {
                    if (ivIcon != null) {
                        ivIcon.setImageDrawable(iconImage.getDrawable());
                    }
                }
                TextView tvInstall = contentAdView.findViewById(com.smartcross.app.R.id.nativeAdCallToAction);
                tvInstall.setText(((NativeContentAd) nativeAd).getCallToAction());
                TextView tvBody = contentAdView.findViewById(R.id.nativeAdBody);
                tvBody.setText(((NativeContentAd) nativeAd).getBody());
                ImageView ivBanner = contentAdView.findViewById(R.id.nativeAdImg);

                if (((NativeContentAd) nativeAd).getImages() != null && !((NativeContentAd) nativeAd).getImages().isEmpty()) {
                    NativeAd.Image bannerImage = ((NativeContentAd) nativeAd).getImages().get(0);
                    if (ivBanner != null) {
                        ivBanner.setImageDrawable(bannerImage.getDrawable());
                    }
                }
                AnimationUtils.registerFloatingViewAnimator(tvInstall, true);
                contentAdView.setHeadlineView(tvTitle);
                contentAdView.setLogoView(ivIcon);
                contentAdView.setImageView(ivBanner);
                contentAdView.setCallToActionView(tvInstall);
                contentAdView.setBodyView(tvBody);
                MediaView mediaView = contentAdView.findViewById(R.id.nativeAdMedia);
                // Same video-or-image choice as in the app-install branch.
                if (mediaView != null && ((NativeContentAd) nativeAd).getVideoController().hasVideoContent()) {
                    mediaView.setVisibility(View.VISIBLE);
                    ivBanner.setVisibility(View.GONE);
                    contentAdView.setMediaView(mediaView);
                } else {
                    ivBanner.setVisibility(View.VISIBLE);
                }
                contentAdView.setNativeAd((NativeContentAd) nativeAd);
            }

        } catch (Exception e) {
            e.printStackTrace();
            adView = null;
        }
        return adView;
    }

    /**
     * AdLoaded receives a NativeAppInstallAd, a NativeContentAd or an InterstitialAd, depending on
     * which load method fired it. Only the interstitial path ever calls AdStart or AdClosed.
     */
    public interface AdLoadCallBack {
        void AdLoaded(Object object);

        void AdFailed(String msg);

        void AdStart();

        void AdClosed();
    }
}
