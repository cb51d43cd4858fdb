/*
 * Shows a short battery-optimizing screen with a rotating sweep, tries to load and show an AdMob
 * interstitial over it, and finishes itself once the ad is shown, fails to load or show, or an
 * 8-second timer runs out. onCreate registers a close-system-dialogs receiver, tells
 * BatteryOptimizeManager the screen is showing, builds the tracking source, marks a preference and
 * starts the timer; onPostCreate then starts the ad load. Seven flags record why no ad appeared,
 * and each setter clears the others first, so at most one holds and the latest event wins.
 * onDestroy undoes the setup and, when a flag is set, logs a close event naming that reason.
 */
package com.bralerix.plugin.cleaner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.common.util.ResUtils;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.activity.BaseActivity;
import com.bralerix.plugin.ad.AdController;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

public class BatteryOptimizeActivity extends BaseActivity {
    /**
     * Tracking source passed to the ad load: battery_window_ins, followed by an underscore and the
     * caller's extra_source_from when one is given.
     */
    private String mSource;

    private boolean mIsDelayTimerUp = false;
    private boolean mIsBackPressed = false;
    private boolean mIsHomePressed = false;
    private boolean mIsLoadAdFailed = false;
    private boolean mIsAdIdNotSet = false;
    private boolean mIsShowAdFailed = false;
    private boolean mIsActivityFinishing = false;

    /**
     * Resets every reason flag; called at the end of onCreate and when an ad is shown, so a
     * successful show logs no close event.
     */
    private void clearAdNotShowReason() {
        mIsDelayTimerUp = false;
        mIsBackPressed = false;
        mIsHomePressed = false;
        mIsLoadAdFailed = false;
        mIsAdIdNotSet = false;
        mIsShowAdFailed = false;
        mIsActivityFinishing = false;
    }

    /**
     * Like every setter below, clears all flags before setting its own, which keeps at most one
     * reason true at a time.
     */
    private void setAdNotShowReasonDelayTimerUp() {
        clearAdNotShowReason();
        mIsDelayTimerUp = true;
    }

    private void setAdNotShowReasonBackKeyPressed() {
        clearAdNotShowReason();
        mIsBackPressed = true;
    }

    private void setAdNotShowReasonHomeKeyPressed() {
        clearAdNotShowReason();
        mIsHomePressed = true;
    }

    private void setAdNotShowReasonLoadAdFailed() {
        clearAdNotShowReason();
        mIsLoadAdFailed = true;
    }

    private void setAdNotShowReasonAdIdNotSet() {
        clearAdNotShowReason();
        mIsAdIdNotSet = true;
    }

    private void setAdNotShowReasonShowAdFailed() {
        clearAdNotShowReason();
        mIsShowAdFailed = true;
    }

    private void setAdNotShowReasonActivityFinishing() {
        clearAdNotShowReason();
        mIsActivityFinishing = true;
    }

    /**
     * Any ACTION_CLOSE_SYSTEM_DIALOGS broadcast, such as the one sent when the home key is
     * pressed, is recorded as home_pressed; the receiver does not finish the screen itself.
     */
    private BroadcastReceiver mSystemKeyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                setAdNotShowReasonHomeKeyPressed();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mSystemKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        BatteryOptimizeManager.getInstance().notifyOptimizeActivityShow();

        setContentView(R.layout.activity_battery_optimize);
        // An extra of abc gives battery_window_ins_abc; a missing or empty extra gives plain
        // battery_window_ins.
        mSource = getIntent().getStringExtra("extra_source_from");
        if (TextUtils.isEmpty(mSource)) {
            mSource = "battery_window_ins";
        } else {
            mSource = "battery_window_ins_" + mSource;
        }
        // True while this screen exists; onDestroy sets it back to false.
        SharedPreferencesUtils.setBoolean(this, "pref_battery_activtity_show", true);
        startSweepAnimation();

        // Caps the wait for an ad at 8000 ms: delayFinishRunnable records timer_up and finishes,
        // and onDestroy removes it so it cannot run after the screen is gone.
        postDelay(delayFinishRunnable, 8000L);

        clearAdNotShowReason();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but onDestroy runs later, so the reason set after the call
        // is still the one logged.
        super.onBackPressed();
        setAdNotShowReasonBackKeyPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The ad unit id is read by resource name; an empty result skips the ad and closes at once
        // with ad_id_not_set.
        String ad_unit_id = ResUtils.getString(BatteryOptimizeActivity.this, "admob_ins_unit_id_battery_window");
        if (TextUtils.isEmpty(ad_unit_id)) {
            // 没有广告ID，忽略显示
            setAdNotShowReasonAdIdNotSet();
            finish();
        } else {
            AdController.getInstance().getLoadAdmobInterstitialAd(BatteryOptimizeActivity.this, mSource, ad_unit_id, false, new AdController.AdLoadCallBack() {
                @Override
                public void AdStart() {
                }

                @Override
                public void AdLoaded(Object ad) {
                    // If the screen is already finishing when the ad arrives, for example because
                    // the 8-second timer fired first, the ad is not shown and activity_finishing
                    // replaces the earlier reason, since the setter clears it.
                    if (!isFinishing()) {
                        // On a successful show the reasons are cleared so onDestroy logs nothing,
                        // the manager is told, and this screen finishes right after the show call.
                        if (AdController.getInstance().showAdmobInterstitialAd(ad_unit_id)) {
                            clearAdNotShowReason();
                            BatteryOptimizeManager.getInstance().notifyOptimizeAdShow();
                            finish();
                        } else {
                            // 插屏广告显示失败
                            setAdNotShowReasonShowAdFailed();
                            finish();
                        }
                    } else {
                        // 广告加载回来时，界面已经关闭
                        setAdNotShowReasonActivityFinishing();
                    }
                }

                @Override
                public void AdFailed(String adId) {
                    // 加载插屏广告失败
                    setAdNotShowReasonLoadAdFailed();
                    finish();
                }

                // Only reports the hide to the manager; this screen already finished after the
                // successful show.
                @Override
                public void AdClosed() {
                    // 广告关闭了
                    BatteryOptimizeManager.getInstance().notifyOptimizeAdHide();
                }
            });
        }
    }

    private void startSweepAnimation() {
        // Starts the rotate_sweeper animation on the background image as the screen's progress
        // effect.
        ImageView bgImage = (ImageView) findViewById(R.id.battery_optimize_bg);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_sweeper);
        bgImage.setAnimation(operatingAnim);
        bgImage.startAnimation(operatingAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the timer keeps delayFinishRunnable from firing later and calling finish on a
        // destroyed screen.
        removeCallbacks(delayFinishRunnable);
        unregisterReceiver(mSystemKeyReceiver);

        // Balances notifyOptimizeActivityShow from onCreate.
        BatteryOptimizeManager.getInstance().notifyOptimizeActivityHide();
        SharedPreferencesUtils.setBoolean(this, "pref_battery_activtity_show", false);

        // No event is logged when every flag is false, which is the state after a successful ad
        // show; because the setters keep at most one flag true, the else-if order only picks the
        // label.
        if (mIsDelayTimerUp || mIsBackPressed || mIsHomePressed || mIsLoadAdFailed ||
                mIsAdIdNotSet || mIsShowAdFailed || mIsActivityFinishing) {
            String adClosedCause = "";
            if (mIsDelayTimerUp) {
                adClosedCause = "timer_up";
            } else if (mIsBackPressed) {
                adClosedCause = "back_pressed";
            } else if (mIsHomePressed) {
                adClosedCause = "home_pressed";
            } else if (mIsLoadAdFailed) {
                adClosedCause = "load_ad_failed";
            } else if (mIsAdIdNotSet) {
                adClosedCause = "ad_id_not_set";
            } else if (mIsShowAdFailed) {
                adClosedCause = "show_ad_failed";
            } else if (mIsActivityFinishing) {
                adClosedCause = "activity_finishing";
            }
            Tracker.Extra extra = new Tracker.Extra();
            extra.put("pkgName", getPackageName());
            extra.put("ad_not_show_reason", adClosedCause);
            com.common.track.Tracker.onEvent(this, "battery_opt_activity", "close", extra);
        }
    }

    /**
     * Runs only if no other path has finished and destroyed the screen within 8000 ms, since
     * onDestroy removes it.
     */
    protected Runnable delayFinishRunnable = new Runnable() {
        @Override
        public void run() {
            setAdNotShowReasonDelayTimerUp();
            finish();
        }
    };
}
