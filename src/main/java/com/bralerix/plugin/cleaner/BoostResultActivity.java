/*
 * Plays a rocket-launch animation for a memory boost result screen, then reveals either a
 * boosted-size summary or a result panel with an ad. Stage one runs several animations together: a
 * 15-second counter from zero to boostResult bytes, twinkling and falling stars, and a rocket
 * wobble, all tracked in step1Animators. When the counter ends, each later stage is started by the
 * previous animator's end listener: the rocket dips, relaunches with jet and clouds, flies off the
 * top, then jet and clouds fade and the result appears. The flags adLoaded and resultShown let
 * showDoneAdView and the last stage agree on what to show, whichever runs first.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.manager.ToolManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostResultActivity extends ResultBaseActivity {
    /**
     * Holds the looping stage-one animator sets for stars, shooting stars and rocket wobble; they
     * repeat forever, so stopStep1Anims ends every one and empties the list before stage two.
     */
    private final List<Animator> step1Animators = new ArrayList<>();
    private TextView boostingNumTV, boostingUnitTV;
    private View rocketIV, rocketJetIV;
    private View[] starIVs;
    private View[] shootingStarIVs;
    private View boostingContainer;
    private View descTV;
    private View backgroundCloudIV, foregroundCloudIV;
    private View doneIV;
    private TextView boostedSizeTV;
    /**
     * Size shown by the counter and summary: bytes from DataManager at init, later replaced in
     * showDoneAdView by a value read as a whole number of MiB between 30 and 99.
     */
    private int boostResult;
    /**
     * resultShown is set once the boosted-size summary is on screen, adLoaded once showDoneAdView
     * runs; together they decide whether the summary is swapped for the ad panel at once or at the
     * end of the sequence.
     */
    private boolean resultShown, adLoaded;
    private boolean isAlreadyScanning = false;
    /**
     * Index-aligned with starIVs and shootingStarIVs built in findViews, so the array lengths set
     * how many views get animated.
     */
    private static final int[] starIds = {R.id.start1, R.id.start2, R.id.start3, R.id.start4};
    private static final int[] shootingStarIds = {R.id.shooting_start1, R.id.shooting_start2, R.id.shooting_start3, R.id.shooting_start4};

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_boost_result;
    }

    @Override
    protected void setViews() {

    }

    /**
     * Each ad-unit getter returns the ordinal of an AdConstants.AdUnit constant, so the number
     * depends on the enum's declaration order and shifts if constants are reordered.
     */
    @Override
    protected int getProcessingAdIdUnit() {
        return AdConstants.AdUnit.Native_Boosting.ordinal();
    }

    @Override
    protected int getDefaultProcessingAdIdUnit() {
        return AdConstants.AdUnit.Native_Boosting_Default.ordinal();
    }

    @Override
    protected int getDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Boost_done.ordinal();
    }

    @Override
    protected int getDefaultDoneAdIdUnit() {
        return AdConstants.AdUnit.Native_Boost_done_Default.ordinal();
    }

    @Override
    protected void init() {
        super.init();
        // getLastBoost returns the figure it made on its previous call, or a fresh one if that was
        // 0: a random 5 to 29 percent of total RAM, in bytes; findViews formats this value.
        boostResult = (int) DataManager.getLastBoost();
    }

    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent(context, BoostResultActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity Context such
        // as a service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void findViews() {
        super.findViews();
        rocketIV = findViewById(R.id.rocketIV);
        starIVs = new View[starIds.length];
        for (int i = 0; i < starIds.length; i++) {
            starIVs[i] = findViewById(starIds[i]);
        }
        shootingStarIVs = new View[shootingStarIds.length];
        for (int i = 0; i < shootingStarIds.length; i++) {
            shootingStarIVs[i] = findViewById(shootingStarIds[i]);
        }
        boostingContainer = findViewById(R.id.boostingContainer);
        boostingNumTV = (TextView) findViewById(R.id.boostingNumTV);
        boostingUnitTV = (TextView) findViewById(R.id.boostingUnitTV);
        descTV = (TextView) findViewById(R.id.descTV);
        backgroundCloudIV = findViewById(R.id.backgroundCloudIV);
        foregroundCloudIV = findViewById(R.id.foregroundCloudIV);
        rocketJetIV = findViewById(R.id.rocketJetIV);
        doneIV = findViewById(R.id.doneIV);
        boostedSizeTV = (TextView) findViewById(R.id.boostedSizeTV);
        // boostResult is still in bytes here, so for example 209715200 is shown as 200.00MB.
        boostedSizeTV.setText(getString(R.string.memory_result, DataSize.getFormattedSize(boostResult)));
    }

    @Override
    protected void showDoneAdView() {
        adLoaded = true;
        // The result becomes a random whole number 0 to 99 seeded from the clock, raised to at
        // least 30, then read as MiB: 45 becomes 45 * 1024 * 1024 = 47185920 bytes, printed as
        // 45.00MB.
        boostResult = new Random(System.currentTimeMillis()).nextInt(100);
        if (boostResult < 30) {
            boostResult = 30;
        }
        boostedSizeTV.setText(getString(R.string.memory_result, DataSize.getFormattedSize(boostResult * 1024L * 1024L)));
        stopAnimation();
        // If the sequence already showed the summary, it is swapped for the result panel and ad
        // now; otherwise animStep6 sees adLoaded and shows them when the sequence ends.
        if (resultShown) {
            hideBoostingResult(100);
            showTopResultAndAD(400);
        }
        ToolManager.getInstance().updateBoost();
    }

    @Override
    protected void startAnimation() {
        // Only animBoosting's end listener drives the later stages; the other three loop until
        // stopStep1Anims ends them.
        animBoosting();
        animStars();
        animShootingStars();
        rocketAnim(rocketIV);
    }

    private void animBoosting() {
        // Counts from 0 to boostResult over 15 s; each value is taken as bytes and split by
        // DataSize into number and unit, so 1572864 shows 1.50 and MB.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, boostResult);
        valueAnimator.setDuration(15 * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int bytes = (int) animation.getAnimatedValue();
                DataSize dataSize = DataSize.getSize(bytes);
                boostingNumTV.setText(dataSize.value);
                boostingUnitTV.setText(dataSize.unit);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when an animator is cancelled or ended early, so any
                // stop of this counter still starts animStep2.
                animStep2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
        addAnimatorToList(valueAnimator);
    }

    private void animStars() {
        for (View view : starIVs) {
            starAnim(view);
        }
    }

    private void starAnim(View view) {
        // rotation
        int rotationOffset = mRandom.nextInt(6) + 5;
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", -rotationOffset, 0, rotationOffset);
        rotationAnimator.setDuration(400).setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // alpha
        float midAlpha = 0.1f * (mRandom.nextInt(4) + 2);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, midAlpha, 0);
        alphaAnimator.setDuration(400).setInterpolator(new LinearInterpolator());
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // scale x
        float minScale = 0.1f * (mRandom.nextInt(5) + 1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, minScale, 1f);
        scaleXAnimator.setDuration(400).setInterpolator(new LinearInterpolator());
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // scale y
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, minScale, 1f);
        scaleYAnimator.setDuration(400).setInterpolator(new LinearInterpolator());
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotationAnimator, alphaAnimator, scaleXAnimator, scaleYAnimator);
        animatorSet.start();
        step1Animators.add(animatorSet);
    }

    private void animShootingStars() {
        for (View view : shootingStarIVs) {
            shootingStarAnim(view);
        }
    }

    private void shootingStarAnim(View view) {
        // Random per star: a fall of 500 to 799 px, a 200 to 399 ms start delay that staggers the
        // stars, and a 500 to 699 ms fall time.
        int distance = mRandom.nextInt(300) + 500;
        long wait = mRandom.nextInt(200) + 200;
        long duration = mRandom.nextInt(200) + 500;
        // translationY
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 0 , distance);
        translationYAnimator.setDuration(duration).setInterpolator(new LinearInterpolator());
        translationYAnimator.setStartDelay(wait);
        translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationYAnimator.setRepeatMode(ValueAnimator.RESTART);

        // alpha
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        // Alpha fades over twice the fall time, so with 600 ms falls the star is at about half
        // opacity when its first fall restarts at the top.
        alphaAnimator.setDuration(duration * 2).setInterpolator(new LinearInterpolator());
        alphaAnimator.setStartDelay(wait);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationYAnimator, alphaAnimator);
        animatorSet.start();
        step1Animators.add(animatorSet);
    }

    private void rocketAnim(View view) {
        // translation x
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(view, "translationX", -10, 0, 10);
        translationXAnimator.setDuration(200).setInterpolator(new LinearInterpolator());
        translationXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationXAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // translation y
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", 10, 0, -10);
        translationYAnimator.setDuration(200).setInterpolator(new LinearInterpolator());
        translationYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        translationYAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // scale x
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f, 1f);
        scaleXAnimator.setDuration(200).setInterpolator(new LinearInterpolator());
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // scale y
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f, 1f);
        scaleYAnimator.setDuration(200).setInterpolator(new LinearInterpolator());
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // only the vertical wobble is played
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationYAnimator);
        animatorSet.start();
        step1Animators.add(animatorSet);
    }

    private void animStep2() {
        // The loops are ended first so they stop writing alpha and translation before fadeOut and
        // downRocketAnim animate the same views.
        stopStep1Anims();
        fadeOutStep1Views();
        downRocketAnim();
    }

    private void stopStep1Anims() {
        for (Animator animator : step1Animators) {
            animator.end();
        }
        step1Animators.clear();
    }

    private void fadeOutStep1Views() {
        for (View view : starIVs) {
            fadeOut(view, 10);
        }

        for (View view : shootingStarIVs) {
            fadeOut(view, 10);
        }

        fadeOut(boostingContainer, 10);
        fadeOut(descTV, 10);
    }

    private void downRocketAnim() {
        // Drops the rocket so its bottom lines up with the jet's; getBottom gives layout positions
        // that ignore translation, so jet bottom 900 and rocket bottom 700 mean a 200 px drop.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(rocketIV, "translationY", 0, rocketJetIV.getBottom() - rocketIV.getBottom());
        translationYAnimator.setDuration(200).setInterpolator(new LinearInterpolator());
        translationYAnimator.setRepeatCount(0);
        translationYAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep3();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationYAnimator.start();
    }

    private void animStep3() {
        // The rocket returns from that dip to its layout place while the jet slides up from one
        // own height below; both take 200 ms, and only the rocket's end starts the next stage.
        Animator rocketAnimator = upAnim(rocketIV, rocketJetIV.getBottom() - rocketIV.getBottom(), 0, 200);
        upAnim(rocketJetIV, rocketJetIV.getHeight(), 0, 200);
        fadeIn(backgroundCloudIV, 200);
        fadeIn(foregroundCloudIV, 200);
        rocketAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep4();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private Animator upAnim(View view, int from, int to, int duration) {
        // Made visible first so a view that is invisible or gone takes part in the slide.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(view, "translationY", from, to);
        translationYAnimator.setDuration(duration).setInterpolator(new LinearInterpolator());
        translationYAnimator.setRepeatCount(0);
        translationYAnimator.start();
        return translationYAnimator;
    }

    private void fadeIn(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 0, 1f);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
    }

    private void animStep4() {
        // Moves the rocket up by its own bottom coordinate: bottom 700 gives translationY -700,
        // putting its bottom edge at the parent's top so it leaves view.
        upAnim(rocketIV, 0, -rocketIV.getBottom(), 200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep5();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animStep5() {
        // The jet fades in 200 ms while the clouds start 100 and 200 ms later, so they may still
        // be fading when animStep6 runs.
        rocketIV.setVisibility(View.GONE);
        Animator jetAnimator = fadeOut(rocketJetIV, 200);
        fadeOutDelay(backgroundCloudIV, 200, 100);
        fadeOutDelay(foregroundCloudIV, 200, 200);
        jetAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animStep6();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private Animator fadeOutDelay(View view, int duration, int delay) {
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, 0f);
        alphaAnimator.setStartDelay(delay);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.setDuration(duration);
        alphaAnimator.start();
        return alphaAnimator;
    }

    private void animStep6() {
        rocketJetIV.setVisibility(View.GONE);
        // adLoaded means showDoneAdView already ran, so the ad panel appears instead of the
        // summary; otherwise showBoostingResult sets resultShown for showDoneAdView to act on
        // later.
        if (adLoaded) {
            showTopResultAndAD(400);
        } else {
            showBoostingResult(400);
        }
    }

    private void showTopResultAndAD(int duration) {
        scaleIn(mResultContainer, duration);
        fadeIn(mAdContainer, duration);
    }

    private void showBoostingResult(int duration) {
        fadeIn(boostingContainer, duration);
        fadeIn(descTV, duration);
        scaleIn(doneIV, duration);
        resultShown = true;
    }

    private void hideBoostingResult(int duration) {
        fadeOut(boostingContainer, duration);
        fadeOut(descTV, duration);
        fadeOut(doneIV, duration);
    }
}
