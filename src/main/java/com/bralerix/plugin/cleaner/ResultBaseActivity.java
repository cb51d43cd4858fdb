/*
 * Drives a result screen: onCreate runs the subclass steps in a fixed order, then requests the
 * processing ad and the done ad. The done ad is loaded by AdManager and taken out of its cache. It
 * is inflated into an install or content layout by its type, placed in the ad container, and then
 * the subclass is told through showDoneAdView. A failed done ad is retried once with the default
 * unit. Animators registered through addAnimatorToList are cancelled together by stopAnimation.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Base of the boost and battery result screens: runs the screen's set-up steps in order, shows
 * the processing ad, and loads the done ad into the ad container.
 */
public abstract class ResultBaseActivity extends BaseAdActivity {
    private static final int REQUEST_CODE_PROCESSING_AD = 1001;

    protected View mResultContainer;
    protected ViewGroup mAdContainer;
    protected Random mRandom;
    private final List<Animator> mAnimators = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        // Order matters: init sets mRandom and findViews fills the containers before setViews and
        // startAnimation run, and the ad calls come last so a quick load already finds
        // mAdContainer set.
        init();
        findViews();
        setViews();
        startAnimation();
        preloadPreviewAd(REQUEST_CODE_PROCESSING_AD, getProcessingAdIdUnit(), getDefaultProcessingAdIdUnit());
        // Passing true allows one retry with getDefaultDoneAdIdUnit when this unit fails.
        loadDoneAd(getDoneAdIdUnit(), true);
    }

    protected abstract int getLayoutRes();

    protected abstract void setViews();

    protected abstract void startAnimation();

    protected abstract int getProcessingAdIdUnit();

    protected abstract int getDefaultProcessingAdIdUnit();

    protected abstract int getDoneAdIdUnit();

    protected abstract int getDefaultDoneAdIdUnit();

    /**
     * Called once the done ad sits in the ad container.
     */
    protected abstract void showDoneAdView();

    protected void init() {
        // Seeded with the current time, so each screen gets a different sequence.
        mRandom = new Random(System.currentTimeMillis());
    }

    protected void findViews() {
        mResultContainer = findViewById(R.id.result_container);
        mAdContainer = findViewById(R.id.ad_container);
    }

    protected void customizeAdView(View adView) {
    }

    protected void addToAdContainer(View adView) {
        // Clears the container first, so a later ad replaces an earlier one instead of stacking on
        // it.
        mAdContainer.removeAllViews();
        mAdContainer.addView(adView);
    }

    /**
     * Loads the done ad for adUnit; when it fails and fallback is set, tries the default unit once.
     */
    private void loadDoneAd(final int adUnit, final boolean fallback) {
        AdManager.getInstance().loadSingleRefAdmobNativeAd(this, adUnit, new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                // Skips showing once the screen is finishing, because the load may answer after
                // the user has left.
                if (!isFinishing()) {
                    showDoneAd(adUnit);
                }
            }

            @Override
            public void onAdLoadFailed() {
                if (fallback && !isFinishing()) {
                    // Passes false, so the default unit is tried only once: the unit, then the
                    // default, then nothing.
                    loadDoneAd(getDefaultDoneAdIdUnit(), false);
                }
            }
        }, mAdChoicePos);
    }

    private void showDoneAd(int adUnit) {
        // Takes the ad that this unit's load put in AdManager's cache.
        NativeAd nativeAd = AdManager.getInstance().consumeCachedNativeAd(adUnit);
        LayoutInflater inflater = LayoutInflater.from(this);
        View adView;
        if (nativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAdView installAdView = (NativeAppInstallAdView) inflater.inflate(
                    R.layout.result_ad_app_install, mAdContainer, false);
            populateAppInstallAdView((NativeAppInstallAd) nativeAd, installAdView);
            adView = installAdView;
        } else if (nativeAd instanceof NativeContentAd) {
            NativeContentAdView contentAdView = (NativeContentAdView) inflater.inflate(
                    R.layout.result_ad_content, mAdContainer, false);
            populateContentAdView((NativeContentAd) nativeAd, contentAdView);
            adView = contentAdView;
        } else {
            // A null ad or any other type leaves the container as it was, and showDoneAdView is
            // not called.
            return;
        }
        // The subclass hook runs before the view is attached and before showDoneAdView.
        customizeAdView(adView);
        addToAdContainer(adView);
        showDoneAdView();
    }

    protected static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This flag is needed for setStatusBarColor to take effect. Below Lollipop both calls
            // are skipped and the colour stays as it was.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Three linear turns of the view, duration each; the caller starts it.
     */
    protected ObjectAnimator getRotationAnimator(View view, long duration) {
        if (view == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
        animator.setDuration(duration);
        // Two repeats after the first run give three turns; for example, a duration of 500 spins
        // for 1500 ms in all.
        animator.setRepeatCount(2);
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    protected void addAnimatorToList(Animator animator) {
        mAnimators.add(animator);
    }

    /**
     * Cancels the listed animators; a cancel also runs their end listeners.
     */
    protected void stopAnimation() {
        // Works on a copy and clears the list first, so end listeners fired by cancel can add new
        // animators without disturbing this loop. Those new animators stay listed.
        List<Animator> animators = new ArrayList<>(mAnimators);
        mAnimators.clear();
        for (Animator animator : animators) {
            animator.cancel();
        }
    }

    protected Animator fadeOut(View view, int duration) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(duration);
        // Starts at once and is not added to the list, so stopAnimation will not cancel it unless
        // the caller adds it.
        alphaAnimator.start();
        return alphaAnimator;
    }

    protected void scaleIn(View view, int duration) {
        // Made visible and opaque first, since the view may be hidden or faded out. The overshoot
        // takes the scale past 1 before it settles.
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(duration).setInterpolator(new OvershootInterpolator());
        animatorSet.start();
    }
}
