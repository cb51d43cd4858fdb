/*
 * Shows the same splash install screen, but filled from a push message: the pro logo, the push
 * item's image and a push description, with the install button opening that item through
 * SmartCross. A show event is sent as soon as onCreate runs, and a click event on each button
 * press, both tagged with the push id and the keyboard_install scenario. Like the promotion flow,
 * onCreate also fetches the keyboard download list, and a successful response overwrites the logo
 * and description with ones chosen by the keyboard package.
 */
package com.bralerix.plugin.presenter.push;

import android.content.Context;
import android.view.View;

import com.common.ui.base.presenter.IPresenter;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.nordara.theme.ImeStateManager;
import com.nordara.theme.core.config.model.DownloadList;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.view.SplashInstallView;
import com.smartcross.app.SmartCross;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import retrofit2.Response;

public class KeyboardNotInstallPushPresenter implements IPresenter {
    private Context mContext;
    private SplashInstallView mSplashInstallView;
    private PushMsgContentSmartCrossList mPushMsgContentSmartCrossList;

    public KeyboardNotInstallPushPresenter(Context context, SplashInstallView splashInstallView, PushMsgContentSmartCrossList pushMsgContentSmartCrossList) {
        mContext = context;
        mSplashInstallView = splashInstallView;
        mPushMsgContentSmartCrossList = pushMsgContentSmartCrossList;
    }

    @Override
    public void onCreate() {

        // The request goes out before the push values are set; a successful response replaces the
        // logo and description set below, whichever order they land in.
        fetchRecommendDownloadList();

        mSplashInstallView.setLogo(R.drawable.ic_logo_pro);
        // The push item's impression URL is used as the round preview image.
        mSplashInstallView.setRoundImageUrl(mPushMsgContentSmartCrossList.getImpression_url());
        mSplashInstallView.setInstallDescription(mContext.getText(R.string.splash_install_theme_description_push));
        // Only the install button is wired here; the page itself has no click listener.
        mSplashInstallView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartCross.openAd(mContext, mPushMsgContentSmartCrossList, "keyboard_not_install_push");
                trackPushClick();
            }
        });
        // Sent once per onCreate, through the real-time event path.
        trackPushShow();
    }

    private void fetchRecommendDownloadList() {
        ThemeRepository.INSTANCE.getKeyboardInfo(
                new RequestManager.Callback<ResultData<DownloadList>>() {
                    @Override
                    public void success(Response<ResultData<DownloadList>> response, ResultData<DownloadList> data) {
                        if (data != null && data.data != null && data.data.downloadList != null) {
                            ImeStateManager.getInstance().resetMainKeyboardMatchConfigs(data.data.downloadList);
                            // Kept local: nothing else in this presenter needs the package name.
                            String imePkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(mContext);
                            String description = mContext.getString(R.string.splash_install_theme_description_theme);
                            int logo;
                            // A null package name makes this String switch throw
                            // NullPointerException.
                            switch (imePkgName) {
                                case "com.qisiemoji.inputmethod":
                                    logo = R.drawable.ic_logo_kika_without_word;
                                    mSplashInstallView.setInstallDescription(description.replace("Emoji ", "Kika "));
                                    break;
                                case "com.emoji.ikeyboard":
                                    logo = R.drawable.ic_logo_ikey;
                                    mSplashInstallView.setInstallDescription(description.replace("Emoji ", "Ikey "));
                                    break;
                                default:
                                    logo = R.drawable.ic_logo_pro;
                                    mSplashInstallView.setInstallDescription(description);
                                    break;
                            }

                            mSplashInstallView.setLogo(logo);
                        }
                    }
                }
        );
    }

    @Override
    public void onPause() {
        mSplashInstallView.cancelAnimation();
    }

    @Override
    public void onResume() {
        // Unlike the promotion flow, resuming only restarts the animation and keeps no resume
        // count.
        mSplashInstallView.startAnimation();
    }

    @Override
    public void onDestroy() {
    }

    private void trackPushShow() {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("scenario", "keyboard_install");
        // Event extras take strings, so the id is converted with String.valueOf.
        extra.put("push_id", String.valueOf(mPushMsgContentSmartCrossList.getSmart_cross_id()));
        com.common.track.Tracker.onEventRealTime(mContext, "push", "show", "tech", extra);
    }

    private void trackPushClick() {
        Tracker.Extra extra = new Tracker.Extra();
        extra.put("push_id", String.valueOf(mPushMsgContentSmartCrossList.getSmart_cross_id()));
        // Only the click event carries the item's title; the show event has just the id and
        // scenario.
        extra.put("app", String.valueOf(mPushMsgContentSmartCrossList.getTitle()));
        extra.put("scenario", "keyboard_install");
        com.common.track.Tracker.onEventRealTime(mContext, "push", "click", "tech", extra);
    }

}
