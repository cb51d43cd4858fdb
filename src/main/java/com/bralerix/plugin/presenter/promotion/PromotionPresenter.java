/*
 * Drives the splash screen that asks the user to install a keyboard app. onCreate starts a request
 * for the keyboard download list, then sets a first logo and description from build flags and
 * wires both the page click and the install button to open the Play Store. When the request
 * succeeds, the download list is applied, the keyboard package name is read again, and the logo
 * and description are replaced to match that package. mImePkgName is shared state:
 * toInstallKeyboard and onDestroy use whatever value it holds then. Two counters in the default
 * SharedPreferences, resumes and install clicks, are kept up to date and sent with each click
 * event.
 */
package com.bralerix.plugin.presenter.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.common.ui.base.presenter.IPresenter;
import com.common.util.GooglePlay;
import com.common.util.PackageUtil;
import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.nordara.theme.ImeStateManager;
import com.nordara.theme.core.config.model.DownloadList;
import com.bralerix.event.Tracker;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.manager.KeyboardInstallManager;
import com.bralerix.plugin.repository.ThemeRepository;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;

import retrofit2.Response;

public class PromotionPresenter implements IPresenter {

    SplashInstallView mSplashInstallView;
    private Context mContext;
    private String mImePkgName;

    public PromotionPresenter(SplashInstallView splashInstallView, Context context) {
        mSplashInstallView = splashInstallView;
        mContext = context;
        // First value, taken before the remote list arrives; the success callback overwrites it.
        mImePkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(context);
    }

    @Override
    public void onCreate() {

        fetchRecommendDownloadList();

        if (BuildConfig.EMOJI) {
            mSplashInstallView.setInstallDescription(mContext.getString(R.string.splash_install_theme_description_emoji));
        }
        // Runs after the EMOJI branch, so when both conditions hold this description replaces the
        // emoji one.
        if (!BuildConfig.KIKA_OR_PRO) {
            mSplashInstallView.setLogo(R.drawable.ic_logo_ikey);
            mSplashInstallView.setInstallDescription(mContext.getString(R.string.splash_install_theme_description_theme_ikey));
        }
        mSplashInstallView.setRoundImageResource(R.drawable.keyboard_preview);
        mSplashInstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page and the button do the same thing; only the event label tells them
                // apart.
                Tracker.Extra extra = toInstallKeyboard();
                com.common.track.Tracker.onEvent(mContext, "splash_install_click", "page_click", extra);
            }
        });
        mSplashInstallView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.Extra extra = toInstallKeyboard();
                com.common.track.Tracker.onEvent(mContext, "splash_install_click", "button_click", extra);
            }
        });
    }

    private void fetchRecommendDownloadList() {
        ThemeRepository.INSTANCE.getKeyboardInfo(
                new RequestManager.Callback<ResultData<DownloadList>>() {
                    @Override
                    public void success(Response<ResultData<DownloadList>> response, ResultData<DownloadList> data) {
                        if (data != null && data.data != null && data.data.downloadList != null) {
                            // The package name is read only after the new download list is
                            // applied, so later clicks and onDestroy use the package chosen after
                            // this reset.
                            ImeStateManager.getInstance().resetMainKeyboardMatchConfigs(data.data.downloadList);
                            mImePkgName = KeyboardInstallManager.INSTANCE.getKeyboardPkgName(mContext);
                            String description = mContext.getString(R.string.splash_install_theme_description_theme);
                            int logo;
                            // A switch on a String throws NullPointerException if mImePkgName is
                            // null.
                            switch (mImePkgName) {
                                case "com.qisiemoji.inputmethod":
                                    logo = R.drawable.ic_logo_kika_without_word;
                                    // Every "Emoji " in the localized string is replaced; a
                                    // translation without that word keeps its text unchanged.
                                    mSplashInstallView.setInstallDescription(description.replace("Emoji ", "Kika "));
                                    break;
                                case "com.emoji.ikeyboard":
                                    logo = R.drawable.ic_logo_ikey;
                                    mSplashInstallView.setInstallDescription(description.replace("Emoji ", "Ikey "));
                                    break;
                                // Any other package, an empty one included, gets the pro logo and
                                // the text unchanged.
                                default:
                                    logo = R.drawable.ic_logo_pro;
                                    mSplashInstallView.setInstallDescription(description);
                                    break;
                            }

                            // Each branch only picks the logo, so it is set in one place after the
                            // switch.
                            mSplashInstallView.setLogo(logo);
                        }
                    }
                }
        );
    }

    private Tracker.Extra toInstallKeyboard() {
        // The store is opened first; the counting below happens on every click, whether or not the
        // store opens.
        GooglePlay.startGooglePlayByKochava(mImePkgName, mContext);
        Tracker.Extra extra = new Tracker.Extra();
        SharedPreferences sharedPreferences = SharedPreferenceUtil.getDefault(App.getContext());
        int resumeCount = sharedPreferences.getInt("install_page_count", 0);
        // The stored click count is raised by one before it is reported: a stored 2 is sent and
        // saved as 3, while the resume count is sent as stored.
        int clickCount = sharedPreferences.getInt("install_page_click_install_count", 0) + 1;
        extra.put("splash_install_resume_count", "" + resumeCount);
        extra.put("splash_install_click_count", "" + clickCount);
        // apply writes asynchronously; the event already holds the new value.
        sharedPreferences.edit().putInt("install_page_click_install_count", clickCount).apply();
        return extra;
    }

    @Override
    public void onPause() {
        mSplashInstallView.cancelAnimation();
    }

    @Override
    public void onResume() {
        mSplashInstallView.startAnimation();
        // The resume counter is updated on the worker handler, so the synchronous commit does not
        // block the caller.
        App.getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                if (App.getContext() != null) {
                    SharedPreferences sharedPreferences = SharedPreferenceUtil.getDefault(App.getContext());
                    if (sharedPreferences != null) {
                        // A stored 4 becomes 5; a missing key counts as 0.
                        int resumeCount = sharedPreferences.getInt("install_page_count", 0);
                        //noinspection ApplySharedPref
                        sharedPreferences.edit().putInt("install_page_count", resumeCount + 1).commit();
                    }

                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // If the keyboard is still not installed when the screen goes away, a reminder
        // notification is scheduled.
        if (!PackageUtil.isPackageInstalled(mContext, mImePkgName)) {
            KeyboardInstallNotificationService.tryKeyboardInstallNotificationSchedule();
        }
    }
}
