/*
 * Shows a splash screen with a spinning, cycling loading image and a counted progress bar, then
 * opens ThemeActivity and finishes the host activity. Three runnables share one Handler: one swaps
 * the image, one steps the progress, and one does the hand-off after a delay that depends on
 * connectivity. When online, it also listens for local ad broadcasts and asks AdManager for an ad,
 * and an ad that is ready or that loads cuts the wait short. A home-key receiver sets a flag that
 * makes gotoMain do nothing. onDestroyView unregisters both receivers and clears the runnables.
 */
package com.bralerix.plugin.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.NetworkTools;
import com.common.util.UiUtils;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.ad.SimpleAdListener;
import com.bralerix.plugin.manager.AdManager;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.utils.WifiUtils;

import java.util.Random;

public class SplashFragment extends Fragment {
    /**
     * Progress value at which the status changes to its second message: nextInt(35) gives 0 to 34,
     * so this is 20 to 54, drawn once per class load.
     */
    private static final int PROGRESS1 = new Random().nextInt(35) + 20;
    /**
     * Status switches to the third message here: 55 to 79, so always after PROGRESS1.
     */
    private static final int PROGRESS2 = new Random().nextInt(25) + 55;
    /**
     * Fallback hand-off, posted with gotoMainDelay; removeAllHandleCallbacks removes it from the
     * handler and then sets it to null.
     */
    protected Runnable gotoMainRunnable = new Runnable() {
        @Override
        public void run() {
            gotoMain(true);
        }
    };
    private ImageView imeLogoIV;
    private ImageView loadingIV;
    private TextView statusTV;
    private ProgressBar loadingPB;
    private TextView progressTV;
    /**
     * Set by the home-key receiver; once true, gotoMain returns without starting ThemeActivity.
     */
    private boolean mHomeKeyClicked;
    private LocalBroadcastManager localBroadcastManager;
    private AdLoadReceiver mAdLoadReceiver;
    private boolean mDisableGoToMain = false;
    /**
     * Registered with the app context, since ACTION_CLOSE_SYSTEM_DIALOGS (the home key) is a system
     * broadcast.
     */
    private BroadcastReceiver mNavigationKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A close-system-dialogs broadcast ends the splash: the flag blocks any pending
            // hand-off and the host activity is finished.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                mHomeKeyClicked = true;
                getActivity().finish();
            }
        }
    };

    /**
     * Index into emojiIds of the image on screen; it wraps from 4 back to 0.
     */
    private int curEmojiIndex = 0;
    private int[] emojiIds = {R.drawable.loading1, R.drawable.loading2, R.drawable.loading3, R.drawable.loading4, R.drawable.loading5};
    /**
     * Percent shown in the bar and label, from 0 to 100; only updateProgress changes it, by one
     * per step.
     */
    private int progress = 0;
    private Handler handler = new Handler();
    private Runnable updateEmojiRunnable = new Runnable() {
        @Override
        public void run() {
            updateEmoji();
        }
    };
    /**
     * Milliseconds between progress steps: 70 online and 30 offline. A full 100-step run therefore
     * takes about 7000 ms or 3000 ms, matching gotoMainDelay.
     */
    private int updateProgressInterval;
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    private ValueAnimator valueAnimator;

    /**
     * Milliseconds before gotoMainRunnable fires; onViewCreated sets it together with
     * updateProgressInterval.
     */
    private int gotoMainDelay;

    public SplashFragment() {
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        UiUtils.setBackgroundByGlide(this,R.drawable.splash_bg,rootView);
        imeLogoIV = (ImageView) rootView.findViewById(R.id.iv_keyboard_logo);
        loadingIV = (ImageView) rootView.findViewById(R.id.iv_loading);
        statusTV = (TextView) rootView.findViewById(R.id.tv_status);
        loadingPB = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        progressTV = (TextView) rootView.findViewById(R.id.tv_progress);
        setupImeLogo();
        // The rotation starts before onViewCreated decides whether to stay;
        // removeAllHandleCallbacks cancels it.
        initEmojiAnim();
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are optional, and a missing bundle or key leaves the flag false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mDisableGoToMain = bundle.getBoolean("ARGUMENT_KEY_DISABLE_GO_TO_MAIN");
        } else {
            mDisableGoToMain = false;
        }
        // Registered before any path can reach gotoMain, which unregisters it.
        registerReceiver();
        // Connectivity sets the timing: online waits up to 7 seconds for an ad, while offline
        // shows a toast and hands off after 3 seconds.
        if (NetworkTools.isNetworkConnected(getContext())) {
            updateProgressInterval = 70;
            gotoMainDelay = 7000;
            registerAdLoadReceiver();
            // With an opening ad already available, the splash ends at once with skip_splash set.
            // The return comes before any runnable is posted.
            if (isAdReady()) {
                removeAllHandleCallbacks();
                unRegisterAdLoadReceiver();
                gotoMain(true);
                return;
            } else if (!isAdReady()) {
                loadAd();
            } else {
                gotoMainDelay -= 3000;
            }
        } else {
            updateProgressInterval = 30;
            gotoMainDelay = 3000;
            Toast.makeText(getContext(), R.string.out_of_network, Toast.LENGTH_SHORT).show();
        }
        // Reached only when no ad was ready yet: this starts the three timers.
        postEmojiUpdateTask();
        postProgressTask();
        postGotoMainTask();
        showNotificationTools();
    }

    protected boolean isAdReady() {
        return AdManager.getInstance().isOpeningAdReady();
    }

    protected void loadAd() {
        // If the ad loads before the timer fires, the pending runnables are removed first; passing
        // false leaves skip_splash unset.
        AdManager.getInstance().loadMainAd(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                removeAllHandleCallbacks();
                unRegisterAdLoadReceiver();
                gotoMain(false);
            }
        });
    }

    private void showNotificationTools() {
        if (canShowNotificationTools()) {
            // Reads Wi-Fi state from the application context rather than the fragment's.
            boolean isWifiEnabled = WifiUtils.isWifiEnabled(App.getContext());
            ToolManager.getInstance().updateWifi(isWifiEnabled);
        }
    }

    /**
     * Hook for subclasses; this class always allows it.
     */
    protected boolean canShowNotificationTools() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Each unregister helper returns early on a null receiver and swallows exceptions, so
        // calling them again after gotoMain has no effect.
        super.onDestroyView();
        unRegisterAdLoadReceiver();
        unregisterReceiver();
        removeAllHandleCallbacks();
    }

    private void setupImeLogo() {
        imeLogoIV.setImageResource(net.afpro.lockerbase.R.drawable.ic_icon);
    }

    private void initEmojiAnim() {
        // Spins the loading image around its vertical axis every 1200 ms until it is cancelled.
        valueAnimator = ObjectAnimator.ofFloat(loadingIV, "rotationY", 0.0f, 360f).setDuration(1200);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
    }

    private void postEmojiUpdateTask() {
        // Removing first keeps at most one emoji update pending; the same holds for the two post
        // methods below.
        handler.removeCallbacks(updateEmojiRunnable);
        // The loading image changes every 600 ms, cycling through emojiIds.
        handler.postDelayed(updateEmojiRunnable, 600);
    }

    private void postProgressTask() {
        handler.removeCallbacks(updateProgressRunnable);
        handler.postDelayed(updateProgressRunnable, updateProgressInterval);
    }

    private void postGotoMainTask() {
        handler.removeCallbacks(gotoMainRunnable);
        handler.postDelayed(gotoMainRunnable, gotoMainDelay);
    }

    private void updateEmoji() {
        // With five images, index 4 becomes (4 + 1) % 5 = 0.
        curEmojiIndex = (curEmojiIndex + 1) % emojiIds.length;
        loadingIV.setImageResource(emojiIds[curEmojiIndex]);
        // Reposting from inside the runnable keeps the cycle going until the callbacks are
        // removed.
        postEmojiUpdateTask();
    }

    private void updateProgress() {
        // At 100 no further step is posted, so the bar stops even if the hand-off has not happened
        // yet.
        if (progress < 100) {
            progress++;
            loadingPB.setProgress(progress);
            progressTV.setText(progress + "%");
            // Exact equality works because progress rises by exactly one. For example, a PROGRESS1
            // of 37 shows the second message on the 37th step.
            if (progress == PROGRESS1) {
                statusTV.setText(R.string.check_progress_2);
            } else if (progress == PROGRESS2) {
                statusTV.setText(R.string.check_progress_3);
            }
            postProgressTask();
        }
    }

    /**
     * Used by the ad_loaded broadcast; it never sets skip_splash.
     */
    private void gotoMain() {
        gotoMain(false);
    }

    /**
     * skipSplash only decides whether "skip_splash" is set on the ThemeActivity intent.
     */
    protected void gotoMain(boolean skipSplash) {
        if (!mHomeKeyClicked) {
            unregisterReceiver();
            Activity activity = getActivity();
            // A detached fragment has no activity, so nothing is started.
            if (activity != null) {
                Intent mainIntent = new Intent(activity, ThemeActivity.class);
                Intent intent = activity.getIntent();
                // Launch extras are forwarded only when all three are present. openType is
                // replaced by a fixed string, and showAlert defaults to true.
                if (intent.hasExtra("data") && intent.hasExtra("openType") && intent.hasExtra("showAlert")) {
                    mainIntent.putExtra("data", intent.getStringExtra("data"));
                    mainIntent.putExtra("openType", "SmartCross");
                    mainIntent.putExtra("showAlert", intent.getBooleanExtra("showAlert", true));
                }
                if (skipSplash) {
                    mainIntent.putExtra("skip_splash", true);
                }
                // CLEAR_TOP finishes an existing ThemeActivity in the task, and what is above it,
                // so a new one replaces it instead of stacking a second.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // A build-time switch decides whether IS_LOCAL_PUSH is passed on; a missing extra
                // is forwarded as false.
                if (BuildConfig.ENABLE_FEATURE_1_AND_3) {
                    boolean isLocalPush = intent.getBooleanExtra("IS_LOCAL_PUSH", false);
                    mainIntent.putExtra("IS_LOCAL_PUSH", isLocalPush);
                }
                startActivity(mainIntent);
                activity.finish();
            }
        }
    }

    private void registerAdLoadReceiver() {
        // The receiver object is reused and is recreated only after unRegisterAdLoadReceiver has
        // cleared it.
        if (mAdLoadReceiver == null) {
            mAdLoadReceiver = new AdLoadReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ad_loaded");
        intentFilter.addAction("ad_failed_to_load");
        localBroadcastManager.registerReceiver(mAdLoadReceiver, intentFilter);
    }

    protected void unRegisterAdLoadReceiver() {
        // The field is nulled only after a successful unregister, so later calls do nothing. If
        // unregistering throws, the field stays set.
        if (mAdLoadReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(mAdLoadReceiver);
                mAdLoadReceiver = null;
            } catch (Exception ignore) {
            }
        }
    }

    private void unregisterReceiver() {
        // Once this is null, registerReceiver skips registering, so the home-key receiver is
        // registered at most once per fragment instance.
        if (mNavigationKeyEventReceiver != null) {
            try {
                App.getContext().unregisterReceiver(mNavigationKeyEventReceiver);
                mNavigationKeyEventReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void registerReceiver() {
        if (mNavigationKeyEventReceiver != null) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            App.getContext().registerReceiver(mNavigationKeyEventReceiver, intentFilter);
        }
    }

    protected void removeAllHandleCallbacks() {
        // Removal must come before the fields are nulled, because removeCallbacks matches the same
        // runnable object.
        handler.removeCallbacks(updateEmojiRunnable);
        handler.removeCallbacks(updateProgressRunnable);
        handler.removeCallbacks(gotoMainRunnable);
        updateEmojiRunnable = null;
        updateProgressRunnable = null;
        gotoMainRunnable = null;
        // valueAnimator is set by now, because onCreateView runs before any caller.
        valueAnimator.cancel();
        loadingIV.clearAnimation();
    }

    private class AdLoadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ad_loaded ends the splash like loadAd's callback, but the receiver stays registered
            // until onDestroyView. A failed load leaves the timers to finish the wait.
            switch (intent.getAction()) {
                case "ad_loaded":
                    removeAllHandleCallbacks();
                    gotoMain();
                    break;
                case "ad_failed_to_load":
                    break;
                default:
                    break;
            }
        }
    }
}
