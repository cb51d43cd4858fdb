/*
 * Battery-optimization result screen built on ResultBaseActivity's hooks: it supplies the layout,
 * the views and four native ad units, then plays a spin-and-flip sequence. A 900 ms rotation ends
 * in rotateOut, which flips the optimization container away and, depending on whether an ad has
 * loaded, flips in the result container with the ad fading in or scales in a done view.
 * mIsADLoaded and mIsResultShown settle the race between the animation and the ad: showDoneAdView
 * sets the first and, when the done view is already up, fades it out and brings in the result and
 * ad instead. setViews shows the stored optimized minutes as hours and minutes, or a generic
 * message.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.ad.AdConstants;

public class BatteryResultActivity extends ResultBaseActivity {
    private View mOptimizationContainer;
    private View mRotatingIV;
    private View mDoneContainer;
    private TextView mBatteryOptimizationTV;
    private Typeface mTypeface;

    /**
     * Set by showDoneAdView; read when the flip-out ends to choose between the ad path and the
     * done view.
     */
    private boolean mIsADLoaded;
    /**
     * Set when the done view is shown because no ad had loaded yet; tells showDoneAdView and
     * addToAdContainer that the done view is on screen.
     */
    private boolean mIsResultShown;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_battery_result;
    }

    @Override
    protected void startAnimation() {
        // If getRotationAnimator returns null, no animation starts and rotateOut is not reached
        // from here.
        ObjectAnimator rotationAnim = getRotationAnimator(mRotatingIV, 900L);
        if (rotationAnim != null) {
            rotationAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // mResultContainer comes from the base class and is the view flipped in only
                    // when an ad has loaded.
                    rotateOut(mOptimizationContainer, mResultContainer);
                }
            });
            rotationAnim.start();
            addAnimatorToList(rotationAnim);
        }
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void findViews() {
        super.findViews();

        mOptimizationContainer = findViewById(R.id.cleaningContainer);
        mRotatingIV = findViewById(R.id.rotatingIV);
        mBatteryOptimizationTV = findViewById(R.id.batteryOptimizationTV);
        mDoneContainer = findViewById(R.id.doneContainer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_gradient_top));
    }

    @Override
    protected void setViews() {
        // Stored minutes, for example 135, appear below as 2 hours and 15 minutes.
        int minutes = DataManager.getLastBatteryOptimized();

        TextView hourText = findViewById(R.id.tv_hour_text);
        TextView minuteText = findViewById(R.id.tv_minute_text);
        TextView hourValue = findViewById(R.id.tv_hour_value);
        TextView minuteValue = findViewById(R.id.tv_minute_value);
        TextView resultDescription = findViewById(R.id.resultDescriptionTV);
        TextView optimizedDescription = findViewById(R.id.optimizedDescriptionTV);


        // Zero minutes or a direct extra of any value switch to the generic optimized description
        // with all four time fields hidden.
        if (minutes == 0 || getIntent().hasExtra("direct")) {
            optimizedDescription.setVisibility(View.VISIBLE);
            resultDescription.setVisibility(View.GONE);
            hourText.setVisibility(View.GONE);
            minuteText.setVisibility(View.GONE);
            hourValue.setVisibility(View.GONE);
            minuteValue.setVisibility(View.GONE);
        } else {
            optimizedDescription.setVisibility(View.GONE);
            resultDescription.setVisibility(View.VISIBLE);
            hourText.setVisibility(View.VISIBLE);
            minuteText.setVisibility(View.VISIBLE);
            hourValue.setVisibility(View.VISIBLE);
            minuteValue.setVisibility(View.VISIBLE);
            hourText.setTypeface(mTypeface);
            minuteText.setTypeface(mTypeface);
            hourValue.setTypeface(mTypeface);
            minuteValue.setTypeface(mTypeface);

            // Integer split: 135 gives 135 / 60 = 2 hours and 135 % 60 = 15 minutes.
            int hours = minutes / 60;
            int remainderMinutes = minutes % 60;
            hourValue.setText(String.valueOf(hours));
            minuteValue.setText(String.valueOf(remainderMinutes));
        }

        mBatteryOptimizationTV.setVisibility(View.GONE);
    }

    private void rotateOut(final View oldView, final View newView) {
        // The new view is hidden while the old one flips out, so the two are never shown together.
        oldView.setVisibility(View.VISIBLE);
        newView.setVisibility(View.GONE);

        // Rotating about the X axis to 90 degrees while shrinking to half size leaves the old view
        // edge-on after 320 ms, the point where it can be hidden.
        ObjectAnimator rotationXAnimator = ObjectAnimator.ofFloat(oldView, "rotationX", 0,
                90);
        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(oldView, "scaleX", 1, 0.5f);
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(oldView, "scaleY", 1, 0.5f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotationXAnimator, scaleXAnimator, scaleYAnimator);
        set.setDuration(320).setInterpolator(new LinearInterpolator());
        // show the ad if it has loaded, otherwise the done view
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                oldView.setVisibility(View.GONE);

                // With an ad loaded, the result container flips back from edge-on and the ad fades
                // in; otherwise the done view scales in and mIsResultShown lets showDoneAdView
                // swap it out later.
                if (mIsADLoaded) {
                    rotateIn(newView);
                    fadeIn(mAdContainer);
                } else {
                    mIsResultShown = true;
                    scaleIn(mDoneContainer, 320);
                }
            }
        });
        set.start();
    }

    private void rotateIn(View newView) {
        newView.setVisibility(View.VISIBLE);

        // Mirror of rotateOut: from edge-on at 90 degrees and half size back to flat and full size
        // over 320 ms.
        ObjectAnimator rotationXAnimator = ObjectAnimator.ofFloat(newView, "rotationX", 90,
                0);
        ObjectAnimator scaleXAnimator = ObjectAnimator
                .ofFloat(newView, "scaleX", 0.5f, 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator
                .ofFloat(newView, "scaleY", 0.5f, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(rotationXAnimator, scaleXAnimator, scaleYAnimator);
        set.setDuration(320).setInterpolator(new LinearInterpolator());
        set.start();
    }

    private void fadeIn(View newView) {
        newView.setVisibility(View.VISIBLE);
        // Sets VISIBLE first and starts alpha at 0, so a view left INVISIBLE or GONE by
        // addToAdContainer appears without a flash before fading in over 400 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(newView, "alpha", 0.0f, 1.0f);
        objectAnimator.setDuration(400).setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    @Override
    protected int getProcessingAdIdUnit() {
        // Ad units are passed as enum ordinals, so these four values change if AdConstants.AdUnit
        // is reordered.
        return AdConstants.AdUnit.Native_Battery_Boosting.ordinal();
    }

    @Override
    protected int getDefaultProcessingAdIdUnit() {
        return AdConstants.AdUnit.Native_Battery_Boosting_Default.ordinal();
    }

    @Override
    protected int getDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Battery_Boost_done.ordinal();
    }

    @Override
    protected int getDefaultDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Battery_Boost_done_Default.ordinal();
    }

    @Override
    protected void showDoneAdView() {
        // Recorded first so that a flip-out still running takes the ad path when it ends.
        mIsADLoaded = true;
        stopAnimation();

        // When the done view is already up, it fades out over 320 ms and only then the result
        // container flips in and the ad fades in; otherwise nothing more happens here, as
        // rotateOut's end handler reads mIsADLoaded.
        if (mIsResultShown) {
            fadeOut(mDoneContainer, 320)
                    .addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            mDoneContainer.setVisibility(View.GONE);
                            rotateIn(mResultContainer);
                            fadeIn(mAdContainer);
                        }

                        @Override
                        public void onAnimationCancel(final Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animation) {
                        }
                    });
        }
    }

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, BatteryResultActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void addToAdContainer(View adView) {
        super.addToAdContainer(adView);
        // If the done view is already on screen the ad stays GONE; otherwise INVISIBLE holds its
        // space until fadeIn shows it.
        mAdContainer.setVisibility(mIsResultShown ? View.GONE : View.INVISIBLE);
    }

    @Override
    protected void customizeAdView(View adView) {
        // Null views and layouts without ad_cta_btn are skipped; otherwise the call-to-action
        // button gets the green_gradient_bottom color.
        if (adView != null) {
            TextView cta = adView.findViewById(R.id.ad_cta_btn);
            if (cta != null) {
                cta.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.green_gradient_bottom));
            }
        }
    }
}
