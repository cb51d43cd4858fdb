/*
 * Base screen for one theme-store item's detail page with a native ad; subclasses choose the
 * layout, the two ad unit ids and the tracking name, and call buildUi with the item's data.
 * onCreate binds the views and back handling, then onPostCreate plays the slide-in and starts the
 * ad flow. The ad flow first takes a cached ad for the primary unit and otherwise schedules a
 * fresh load that falls back once to the default unit. Each ad that reaches the screen triggers a
 * preload, so the next detail screen can find one in the cache. The back button, the back key and
 * onPause all end the screen, the first two through exitAnimation's slide-down.
 */
package com.bralerix.plugin.themestore;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.util.PackageUtils;
import com.common.widgets.RatioImageView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.Designer;
import com.bralerix.plugin.request.model.Item;

import im.amomo.loading.LoadingIndicatorView;

public abstract class ThemeStoreBaseDetailActivity<T> extends BaseActivity
        implements View.OnClickListener {

    private FrameLayout mAdContainerView;
    private RatioImageView mImagePreview;

    protected Item mItem;
    protected String itemName;

    protected Button buttonDownload;

    private View mLayoutInfo;
    private View mLayoutContainer;
    private NativeAdView mNativeAdView;

    /**
     * The ad this screen currently holds: destroyAd releases it, loadAd clears it before a fresh
     * load, and onAdLoaded replaces it with the one taken from the cache.
     */
    private NativeAd mAd;
    private LoadingIndicatorView mLoadingView;

    /**
     * Makes sure the delayed fresh load is scheduled at most once per screen; nothing resets it.
     */
    private boolean mAdmobNativeAdInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // The layout must provide layout_main as a ThemeStoreSwipeBackLayout, plus btn_back,
        // button_download, layout_info, container, ad_container and loading, because these are
        // used without null checks; only image_preview may be absent.
        setContentView(getAdmobLayoutResId());

        ThemeStoreSwipeBackLayout swipeBackLayout = (ThemeStoreSwipeBackLayout) findViewById(R.id.layout_main);
        mLayoutContainer = findViewById(com.smartcross.app.R.id.container);
        mLayoutInfo = findViewById(R.id.layout_info);
        mImagePreview = (RatioImageView) findViewById(R.id.image_preview);
        buttonDownload = (Button) findViewById(R.id.button_download);
        mAdContainerView = (FrameLayout) findViewById(com.smartcross.app.R.id.ad_container);
        mLoadingView = (LoadingIndicatorView) findViewById(R.id.loading);

        View backBtn = findViewById(R.id.btn_back);

        // When a subclass turns off showDetailImage, the preview is set to GONE so it takes no
        // space.
        if (mImagePreview != null) {
            mImagePreview.setVisibility(showDetailImage() ? View.VISIBLE : View.GONE);
        }

        swipeBackLayout.setDragEdge(ThemeStoreSwipeBackLayout.DragEdge.TOP);
        buttonDownload.setOnClickListener(this);

        // The back button uses the same slide-down exit as the back key.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAnimation();
            }
        });

    }

    /**
     * Subclasses may return another layout, as long as it keeps the view ids bound in onCreate.
     */
    protected int getAdmobLayoutResId() {
        return R.layout.activity_base_category_item_detail_admob;
    }

    /**
     * Only the two known ad types are destroyed; any other NativeAd, or null, is left alone.
     */
    private void destroyAd() {
        if (mAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) mAd).destroy();
        } else if (mAd instanceof NativeContentAd) {
            ((NativeContentAd) mAd).destroy();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Errors from destroy are swallowed so teardown continues.
            destroyAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels a load still waiting out its 100 ms delay, so it does not start for a destroyed
        // screen.
        removeCallbacks(mAdmobNativeAdRunnable);
        mLoadingView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has bound the views, which both enterAnimation and loadAd need.
        enterAnimation();
        loadAd();
    }

    /**
     * The spinner stays up until an ad is placed or the load attempts end. A cached ad for the
     * primary unit is shown at once only if it is an app-install or content ad with a non-empty
     * headline; a cached ad without a headline leaves lazyLoad true, so it is destroyed and a
     * fresh load is scheduled instead.
     */
    private void loadAd() {
        mLoadingView.setVisibility(View.VISIBLE);
        boolean lazyLoad = true;
        NativeAd ad = AdManager.getInstance().consumeCachedNativeAd(getAdmobNativeIdUnit());
        if (ad != null) {
            mAd = ad;
            if (mAd instanceof NativeAppInstallAd) {
                if (!TextUtils.isEmpty(((NativeAppInstallAd) mAd).getHeadline())){
                    lazyLoad = false;
                    mNativeAdView = loadNativeAppInstallAd((NativeAppInstallAd) mAd);
                }
            } else if (mAd instanceof NativeContentAd) {
                if (!TextUtils.isEmpty(((NativeContentAd) mAd).getHeadline())){
                    lazyLoad = false;
                    mNativeAdView = loadNativeContentAd((NativeContentAd) mAd);
                }
            }

            if (!lazyLoad) {
                mLoadingView.setVisibility(View.GONE);
                // Index 0 puts the ad view first among the container's children.
                mAdContainerView.addView(mNativeAdView, 0);
                // Refills the cache for the next screen now that this one has taken its ad.
                preLoadNextAd();
            }
        }

        if (lazyLoad) {
            // A cached ad with an empty headline is not shown; it is released before the fresh
            // load replaces it.
            destroyAd();
            mAd = null;
            lazyLoadAdmobNativeAd();
        }
    }

    private void preLoadNextAd(){
        // Uses the application context so the preload is not tied to this screen; isPreload true
        // keeps onAdLoaded away from the views.
        loadAdmobNativeAd(App.getContext(), getAdmobNativeIdUnit(), true, true);
    }

    private void lazyLoadAdmobNativeAd(){
        if (!mAdmobNativeAdInitialized) {
            mAdmobNativeAdInitialized = true;
            // The fresh load is posted to run 100 ms later; onDestroy removes it if it is still
            // pending.
            postDelay(mAdmobNativeAdRunnable, 100);
        }
    }

    private Runnable mAdmobNativeAdRunnable = new Runnable() {
        @Override
        public void run() {
            // A load for display, not a preload, which may fall back once to the default unit.
            loadAdmobNativeAd(getApplicationContext(), getAdmobNativeIdUnit(), false, true);
        }
    };

    /**
     * Asks AdManager to load one ad for adUnitId into its cache; the listener then leaves it
     * cached for a preload, or takes it and shows it. A failure with loadDefaultIdIfFail set
     * retries with the default unit and the flag cleared, so a chain runs at most two loads: the
     * primary fails, the default fails, and the spinner is hidden.
     */
    private void loadAdmobNativeAd(final Context context, final int adUnitId, final boolean isPreload, final boolean loadDefaultIdIfFail) {
        AdManager.getInstance().loadSingleRefAdmobNativeAd(context, adUnitId, new SimpleAdListener(){
            @Override
            public void onAdLoaded() {
                // A preload only fills the cache; nothing is added to the screen. Nor is anything
                // added once the screen is finishing; the ad stays in the cache for the next one.
                if (isPreload || isFinishing()) {
                    return;
                }
                // Takes the ad from the cache under the unit it was loaded for, which is the
                // default unit on the fallback attempt.
                mAd = AdManager.getInstance().consumeCachedNativeAd(adUnitId);
                if (mAd != null) {
                    if (mAd instanceof NativeAppInstallAd) {
                        NativeAppInstallAd appInstallAd = (NativeAppInstallAd)mAd;
                        // An ad without a headline is not shown; only the spinner is hidden.
                        if (TextUtils.isEmpty(appInstallAd.getHeadline())) {
                            mLoadingView.setVisibility(View.GONE);
                        } else {
                            mNativeAdView = loadNativeAppInstallAd(appInstallAd);
                            mLoadingView.setVisibility(View.GONE);
                            mAdContainerView.addView(mNativeAdView, 0);
                            preLoadNextAd();
                        }
                    } else if (mAd instanceof NativeContentAd) {
                        NativeContentAd contentAd = (NativeContentAd)mAd;
                        if (TextUtils.isEmpty(contentAd.getHeadline())) {
                            mLoadingView.setVisibility(View.GONE);
                        } else {
                            mNativeAdView = loadNativeContentAd(contentAd);
                            mLoadingView.setVisibility(View.GONE);
                            mAdContainerView.addView(mNativeAdView, 0);
                            preLoadNextAd();
                        }
                    }
                }
            }

            @Override
            public void onAdLoadFailed() {
                if (loadDefaultIdIfFail) {
                    loadAdmobNativeAd(context, getAdmobNativeIdUnitDefault(), isPreload, false);
                } else {
                    mLoadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdStartLoad(boolean isLoading) {
            }

            @Override
            public void onAdOpened() {
            }
        }, 0);
    }

    /**
     * Builds the view for an app-install ad: the headline, body, button and icon views are
     * registered with the ad view, filled from the ad, and setNativeAd binds the ad last. The view
     * is inflated without a parent so the caller can add it to the container, and the icon is
     * loaded only when the ad has one.
     */
    public NativeAppInstallAdView loadNativeAppInstallAd(NativeAppInstallAd appInstallAd) {
        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getApplicationContext())
            .inflate(R.layout.theme_store_detail_ad_admob_app_install_ad_view, null, false);

        TextView adTitle = (TextView) adView.findViewById(R.id.ad_title);
        TextView adDesc = (TextView) adView.findViewById(R.id.ad_desc);
        Button adButton = (Button) adView.findViewById(R.id.ad_button);

        ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);

        adView.setCallToActionView(adButton);
        adView.setHeadlineView(adTitle);
        adView.setBodyView(adDesc);
        adView.setIconView(adIcon);

        if (appInstallAd.getIcon() != null) {
            Glide.with(adIcon.getContext())
                .load(appInstallAd.getIcon().getUri())
                .into(adIcon);
        }
        adTitle.setText(appInstallAd.getHeadline());
        adButton.setText(appInstallAd.getCallToAction());
        adDesc.setText(appInstallAd.getBody());

        adView.setNativeAd(appInstallAd);
        return adView;
    }

    /**
     * Works like the app-install builder, except that the ad's logo goes into the icon view, which
     * is not registered with the ad view, and the button shows a fixed label instead of the ad's
     * call to action.
     */
    public NativeContentAdView loadNativeContentAd(NativeContentAd contentAd) {
        NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(getApplicationContext())
            .inflate(R.layout.theme_store_detail_ad_admob_content_ad_view, null, false);

        TextView adTitle = (TextView) adView.findViewById(R.id.ad_title);
        TextView adDesc = (TextView) adView.findViewById(R.id.ad_desc);
        Button adButton = (Button) adView.findViewById(R.id.ad_button);
        ImageView adIcon = (ImageView) adView.findViewById(R.id.ad_icon);

        adView.setCallToActionView(adButton);
        adView.setHeadlineView(adTitle);
        adView.setBodyView(adDesc);

        if (contentAd.getLogo() != null) {
            Glide.with(adIcon.getContext())
                .load(contentAd.getLogo().getUri())
                .into(adIcon);
        }
        adTitle.setText(contentAd.getHeadline());
        adButton.setText(R.string.theme_store_ad_label_go);
        adDesc.setText(contentAd.getBody());

        adView.setNativeAd(contentAd);
        return adView;
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();
    }

    /**
     * Slides the info panel in from the bottom when the screen first appears.
     */
    private synchronized void enterAnimation() {
        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        slideIn.setInterpolator(new FastOutSlowInInterpolator());
        mLayoutInfo.setAnimation(slideIn);
        slideIn.start();
    }

    @Override
    public void finish() {
        // Every finish through this method uses a fade in and a fade out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        super.finish();
    }

    synchronized void exitAnimation() {
        // Moves the whole container down by the info panel's height over the platform's medium
        // animation time, then ends the screen when the animation finishes; with a 300 px panel
        // the container ends 300 px below where it started.
        mLayoutContainer.animate().translationY(mLayoutInfo.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                supportFinishAfterTransition();
            }
        }).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)).setInterpolator(new FastOutSlowInInterpolator()).start();
    }

    protected void buildUi(Context context, String itemName, String itemImageUrl, String targetPkg) {
        // Passes a null author.
        this.buildUi(context, itemName, itemImageUrl, targetPkg, null);
    }

    /**
     * Stores the name and, when showDetailImage allows it and the preview exists, loads the image
     * cropped to fill, with the placeholder colour shown while loading and on error. The download
     * button is disabled with the downloaded background if targetPkg is already installed, and
     * otherwise enabled with the primary background, so calling this again after an install
     * updates the button.
     */
    protected void buildUi(Context context, String itemName, String itemImageUrl, String targetPkg, Designer author) {
        this.itemName = itemName;
        if (showDetailImage() && mImagePreview != null) {
            Glide.with(App.getContext()).load(itemImageUrl)
                    .centerCrop()
                    .placeholder(R.color.theme_store_image_place_holder)
                    .error(R.color.theme_store_image_place_holder)
                    .into(mImagePreview);
        }

        if (PackageUtils.isPackageInstalled(context, targetPkg)) {
            buttonDownload.setEnabled(false);
            buttonDownload.setBackgroundResource(R.drawable.sticker_downloaded_button_bg);
        } else {
            buttonDownload.setEnabled(true);
            buttonDownload.setBackgroundResource(R.drawable.btn_primary_background);
        }
    }

    protected boolean showDetailImage() {
        return true;
    }

    @Override
    public void onBackPressed() {
        exitAnimation();
    }

    /**
     * Records a click event under the subclass's tracker name, tagged as a shortcut download; an
     * empty name skips tracking.
     */
    protected void onClickDownload() {
        String downloadBtnLayout = getTrackerLayoutDownloadBtn();
        if (!TextUtils.isEmpty(downloadBtnLayout)) {
            Tracker.Extra extra = new Tracker.Extra();
            extra.put("theme_store_theme_detail_item_download_btn_extra", "shortcut");
            com.common.track.Tracker.onEvent(App.getContext(), downloadBtnLayout, "click", extra);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the parent finish directly, so any pause ends the screen without this class's fade
        // or slide-down exit.
        super.finish();
    }

    /**
     * Primary ad unit, tried first from the cache and then by fresh loads and preloads.
     */
    protected abstract int getAdmobNativeIdUnit();

    /**
     * Fallback unit, tried once after a load on the primary unit fails.
     */
    protected abstract int getAdmobNativeIdUnitDefault();

    /**
     * Event name for the download click; returning an empty string skips tracking.
     */
    protected abstract String getTrackerLayoutDownloadBtn();

    protected abstract void fetchItem(String id);
}
