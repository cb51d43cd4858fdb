/*
 * Shows an install-promotion screen whose content comes from a presenter picked from the launch
 * intent, and handles Back with install dialogs. While the keyboard package is missing and no
 * install dialog is recorded in shared preferences, Back pauses the view animation and shows an
 * install dialog. Once that dialog is recorded, Back shows a guide exit ad if one is loaded. One
 * dialog at a time is tracked through a weak reference. Dismissing it restarts the animation and a
 * 10-second timer that clears mShowDialog. Lifecycle calls are forwarded to the presenter.
 */
package com.bralerix.plugin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.track.Tracker;
import com.common.ui.base.presenter.IPresenter;
import com.common.util.GooglePlay;
import com.common.util.PackageUtil;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.manager.DataCenter;
import com.bralerix.plugin.manager.GuideInstallKikaKeyboardManager;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.presenter.promotion.PromotionPresenter;
import com.bralerix.plugin.presenter.push.KeyboardNotInstallPushPresenter;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import java.lang.ref.WeakReference;

import net.afpro.prmotion.SettingsActivity;

public class SplashInstallFragment extends Fragment {
    /**
     * Started each time a dialog is dismissed; its only effect is clearing mShowDialog after 10
     * seconds.
     */
    private CountDownTimer mCounterDownTimer;
    private SplashInstallView mRootView;
    /**
     * Built in onCreateView; it must exist before onViewCreated calls onCreate and before the
     * lifecycle methods below run.
     */
    private IPresenter mPresenter;
    /**
     * True from when onBackPressed opens the install dialog until the timer finishes; during that
     * window Back does not open another.
     */
    private boolean mShowDialog;
    /**
     * Read again from shared preferences on each Back press.
     */
    private boolean mInstallDialogShown;
    /**
     * Weak, so a closed dialog is not kept alive by the fragment; null when no dialog is tracked.
     */
    private WeakReference<Dialog> mDialog = null;
    /**
     * Limits showExitInstallDialog to one showing per fragment instance, even if building the
     * dialog fails.
     */
    private boolean mHasShowedExitDialog = false;

    public static SplashInstallFragment newInstance() {
        return new SplashInstallFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the cast requires the layout's root view to be a
        // SplashInstallView.
        mRootView = (SplashInstallView) inflater.inflate(R.layout.splash_install_view, null);
        mPresenter = getPresenter();
        View buttonSetting = mRootView.findViewById(R.id.btn_setting);
        buttonSetting.setVisibility(View.VISIBLE);
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, since the presenter was built around mRootView.
        mPresenter.onCreate();
        // Only creates the timer; a dialog dismissal starts it.
        setCounterDownTimer();
        // The exit ad is preloaded only after the install dialog has been recorded, which is when
        // onBackPressed tries to show it.
        if (KeyboardInstallNotificationService.getKeyboardInstallDialogSharedPreference(getContext())) {
            GuideInstallKikaKeyboardManager.getInstance().loadGuideInstallExitAd(getContext());
        }
    }

    private IPresenter getPresenter() {
        IPresenter presenter = null;
        final Activity activity = getActivity();
        // With no activity there is no intent to read, so the promotion presenter uses the
        // fragment's context.
        if (activity == null) {
            presenter = new PromotionPresenter(mRootView, getContext());
        } else {
            Intent intent = activity.getIntent();
            String json = intent.getStringExtra("data");
            // A non-empty data extra is parsed as a push message; an object that parses goes to
            // the push presenter.
            if (!TextUtils.isEmpty(json)) {
                PushMsgContentSmartCrossList data = DataCenter.getInstance().getGson().fromJson(json, PushMsgContentSmartCrossList.class);
                if (data != null) {
                    // Blanking the extra makes a later call see an empty string and fall back to
                    // the promotion presenter instead of handling the push again.
                    intent.putExtra("data", "");
                    activity.setIntent(intent);
                    presenter = new KeyboardNotInstallPushPresenter(activity.getApplicationContext(), mRootView, data);
                } else {
                    // JSON that parses to null, such as the literal null, also gets the promotion
                    // presenter.
                    presenter = new PromotionPresenter(mRootView, activity.getApplicationContext());
                }
            } else {
                presenter = new PromotionPresenter(mRootView, activity.getApplicationContext());
            }
        }
        return presenter;
    }

    public boolean onBackPressed() {
        // Returns true when Back is taken up by a dialog or ad, and false so the caller handles
        // it.
        boolean result = false;
        mInstallDialogShown = KeyboardInstallNotificationService.getKeyboardInstallDialogSharedPreference(getContext());
        if (!mInstallDialogShown) {
            final boolean isPackageInstalled = PackageUtil.isPackageInstalled(getContext(), KeyboardInstallManager.INSTANCE.getKeyboardPkgName(getContext()));
            // If the keyboard is installed, or a dialog was opened less than 10 seconds after its
            // dismissal, Back is not consumed here.
            if (!isPackageInstalled && !mShowDialog) {
                mShowDialog = true;
                mRootView.cancelAnimation();
                result = showNotInstallDialog();
            }
        } else if (GuideInstallKikaKeyboardManager.getInstance().hasGuideInstallAd()) {
            // Started for a result with SplashActivity's request code, so that activity receives
            // the outcome.
            GuideInstallKikaKeyboardManager.getInstance().showGuideInstallAd(getActivity(), SplashActivity.REQUEST_CODE_GUIDE_EXIT_AD_ACTIVITY);
            result = true;
        }
        return result;
    }

    private void setCounterDownTimer() {
        if (mCounterDownTimer == null) {
            // The interval equals the total length, so there is at most one tick and the work
            // happens in onFinish.
            mCounterDownTimer = new CountDownTimer(10 * 1000, 10 * 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    mShowDialog = false;
                }
            };
        }
    }

    public boolean showNotInstallDialog() {
        // Any tracked dialog is closed first, so only one is held in mDialog.
        dismissDialog();
        final Activity activity = getActivity();
        if (activity != null) {
            try {
                final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Any dismissal, whichever button caused it, resumes the animation and
                        // starts the timer that re-enables the dialog.
                        mRootView.startAnimation();
                        mCounterDownTimer.start();
                        mDialog = null;
                    }
                };
                View.OnClickListener startGooglePlayClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GooglePlay.startGooglePlayByKochava(KeyboardInstallManager.INSTANCE.getKeyboardPkgName(activity), activity);
                        dismissDialog();
                        // Button and image clicks on this listener differ only in the event
                        // logged.
                        if (v.getId() == R.id.guide_install_img) {
                            Tracker.onEvent(activity, "splash_install_dialog_click_img");
                        } else {
                            Tracker.onEvent(activity, "splash_install_dialog_click");
                        }
                    }
                };
                View.OnClickListener closeClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.btn_close) {
                            dismissDialog();
                            Tracker.onEvent(activity, "splash_install_dialog_close");
                        }
                    }
                };
                // Opens the store page but, unlike the button listener, leaves the dialog open.
                View.OnClickListener startGooglePlayByImageClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GooglePlay.startGooglePlayByKochava(KeyboardInstallManager.INSTANCE.getKeyboardPkgName(activity), activity);
                        Tracker.onEvent(activity, "splash_install_dialog_click_img");
                    }
                };
                Dialog dialog = GuideInstallKikaKeyboardManager.getInstance().showGuideInstallKikaKeyboardDialog(
                        activity,
                        null,
                        dismissListener,
                        startGooglePlayByImageClickListener,
                        startGooglePlayClickListener,
                        closeClickListener,
                        -1);
                mDialog = new WeakReference<Dialog>(dialog);
                Tracker.onEvent(activity, "splash_install_dialog_show");
                // Recording the showing sends later Back presses to the exit-ad branch and makes
                // onViewCreated preload that ad.
                KeyboardInstallNotificationService.setKeyboardInstallDialogSharedPreference(activity, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true whenever the activity exists, including when an exception was caught
            // above.
            return true;
        }
        return false;
    }

    public boolean showExitInstallDialog() {
        dismissDialog();
        final Activity activity = getActivity();
        // The flag is set before the dialog is built, so even a failure uses up the single
        // showing.
        if (!mHasShowedExitDialog && activity != null) {
            mHasShowedExitDialog = true;
            try {
                final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        mRootView.startAnimation();
                        mCounterDownTimer.start();
                        mDialog = null;
                    }
                };
                View.OnClickListener exitClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        Tracker.onEvent(activity, "splash_install_exit_dialog_click_exit");
                        activity.finish();
                    }
                };
                View.OnClickListener cancelClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        Tracker.onEvent(activity, "splash_install_exit_dialog_click_cancel");
                    }
                };
                Dialog dialog = GuideInstallKikaKeyboardManager.getInstance().getShowGuideInstallExitDialog(
                        activity,
                        null,
                        dismissListener,
                        exitClickListener,
                        cancelClickListener);
                // The manager may return null; then nothing is tracked or recorded, but true is
                // still returned.
                if (dialog != null) {
                    mDialog = new WeakReference<Dialog>(dialog);
                    Tracker.onEvent(activity, "splash_install_exit_dialog_show");
                    KeyboardInstallNotificationService.setKeyboardInstallDialogSharedPreference(activity, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private void dismissDialog() {
        // A cleared weak reference counts as no dialog. The dismiss listener also nulls mDialog,
        // so either path leaves it empty.
        if (mDialog != null && mDialog.get() != null) {
            mDialog.get().dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer exists only if onViewCreated ran.
        if (mCounterDownTimer != null) {
            mCounterDownTimer.cancel();
        }
        mPresenter.onDestroy();
        // The dialog goes without its dismiss listener, which would restart the timer and the
        // page's animation.
        if (mDialog != null && mDialog.get() != null) {
            mDialog.get().setOnDismissListener(null);
        }
        dismissDialog();
    }
}
