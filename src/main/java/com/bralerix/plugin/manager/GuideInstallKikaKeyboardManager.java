/*
 * Decides whether an install-guide page may be shown, builds the install and exit dialogs, and
 * loads and shows a native exit ad. The page decision rests on one shared-preferences string of
 * the form "count|firstTimestamp". logInstallShowTimeAndCount writes that string,
 * clearInstallPageShowTimeLog resets it, and canShowInstallPage reads it. The ad methods always
 * try the primary exit unit first and fall back to the default unit. A single lazily created
 * instance holds the ad unit ids and an in-memory dialog flag.
 */
package com.bralerix.plugin.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.util.SharedPreferenceUtil;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.SimpleAdListener;

public class GuideInstallKikaKeyboardManager {
    /**
     * Created on first getInstance call and kept for the life of the process.
     */
    private static GuideInstallKikaKeyboardManager sInstance = null;

    /**
     * Ad unit ids are enum ordinals, so reordering AdConstants.AdUnit changes which unit these ids
     * refer to.
     */
    private final int mGuideExitAdUnit = AdConstants.AdUnit.Native_Guide_Exit.ordinal();
    private final int mGuideExitAdUnitDefault = AdConstants.AdUnit.Native_Guide_Exit_Default.ordinal();

    /**
     * Held only in memory, so it resets to false whenever the process restarts.
     */
    private boolean mShowGuideInstallDialog = false;

    private GuideInstallKikaKeyboardManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized GuideInstallKikaKeyboardManager getInstance() {
        if (sInstance == null) {
            sInstance = new GuideInstallKikaKeyboardManager();
        }
        return sInstance;
    }

    /**
     * With the feature flag off, this always allows the page. Otherwise it allows the page only
     * while fewer than two shows are logged and the first show is no more than 24 hours old. For
     * example, "1|5000" at now=6000 gives 1+1>2 false and a 1 ms age, so the page is allowed.
     */
    public boolean canShowInstallPage(Context context) {
        if (!BuildConfig.ENABLE_FEATURE_1_AND_3) {
            return true;
        }
        // 读取历史次数和时间戳
        String history = getShowTimeHistory(context);
        // 解析相关缓存数据
        String[] showTimeCount = parseShowTimeCount(history);

        // A record with no '|' or with an empty part counts as no history, so the page is allowed.
        boolean isEmpty = TextUtils.isEmpty(showTimeCount[0]) || TextUtils.isEmpty(showTimeCount[1]);

        // 无缓存数据
        if (isEmpty) return true;
        int showTimes = 0;
        try {
            showTimes = Integer.parseInt(showTimeCount[0]);
        } catch (Exception e) {
            // A count that is not a number also allows the page, rather than blocking it forever.
            return true;
        }
        long now = System.currentTimeMillis();
        // 距离首次记录的时间超过24小时后不再弹框
        boolean overNoShowTimePeriod = isOverNoShowTimePeriod(context, now);
        // Blocks once the stored count reaches 2: a count of 1 gives 2>2, which is false, and a
        // count of 2 gives 3>2, which is true.
        boolean overByShowTimes = showTimes + 1 > 2;
        return !overByShowTimes && !overNoShowTimePeriod;
    }

    /**
     * Re-reads the stored record itself. It returns true, meaning the period is over, when there
     * is no record or the timestamp part is not a number.
     */
    public boolean isOverNoShowTimePeriod(Context context, long now) {
        String history = getShowTimeHistory(context);
        String[] showTimeCount = parseShowTimeCount(history);
        boolean isEmpty = TextUtils.isEmpty(showTimeCount[0]) || TextUtils.isEmpty(showTimeCount[1]);
        // 无缓存数据
        if (isEmpty) return true;
        long firstShowTime = 0;
        try {
            firstShowTime = Long.parseLong(showTimeCount[1]);
        } catch (Exception e) {
            return true;
        }
        // The age is measured from the first logged show, because logInstallShowTimeAndCount keeps
        // the original timestamp.
        return now - firstShowTime > 24L * 3600L * 1000L; // 24小时
    }

    private String getShowTimeHistory(Context context) {
        SharedPreferences sp = SharedPreferenceUtil.getDefault(context);
        String showTimeHistory = null;

        if (sp != null) {
            showTimeHistory = sp.getString("key_install_page_show_history", null);
        }
        return showTimeHistory;
    }

    /**
     * The flag only takes effect together with BuildConfig.ENABLE_FEATURE_1_AND_3; see
     * canShowGuideInstallDialog.
     */
    public void setShowGuideInstallDialog(boolean showGuideInstallDialog) {
        mShowGuideInstallDialog = showGuideInstallDialog;
    }

    public boolean canShowGuideInstallDialog() {
        return BuildConfig.ENABLE_FEATURE_1_AND_3 && mShowGuideInstallDialog;
    }

    /**
     * Call this after each show. It increments the count, keeping the first timestamp, so "1|5000"
     * becomes "2|5000".
     */
    public void logInstallShowTimeAndCount(Context context) {
        SharedPreferences sp = SharedPreferenceUtil.getDefault(context);
        if (sp == null) return;
        long now = System.currentTimeMillis();
        // 读取历史次数和时间戳
        String history = sp.getString("key_install_page_show_history", null);
        // 构造更新后的缓存数据
        String newHistory = null;
        if (!TextUtils.isEmpty(history)) {
            // 次数+1,保留原时间戳
            try {
                String[] parsedHistory = parseShowTimeCount(history);
                // With a malformed record such as "abc", the count part is null and parseInt
                // throws. newHistory then stays null, so counting restarts below.
                int times = Integer.parseInt(parsedHistory[0]);
                newHistory = constructShowTimeCountData(++times, parsedHistory[1]);
            } catch (Exception e) {
            }
        }

        if (TextUtils.isEmpty(newHistory)) {
            // 首次记录
            newHistory = constructShowTimeCountData(1, Long.toString(now));
        }

        // 更新缓存次数
        sp.edit().putString("key_install_page_show_history", newHistory).apply();
    }

    public void clearInstallPageShowTimeLog(Context context) {
        SharedPreferences sp = SharedPreferenceUtil.getDefault(context);
        if (sp == null) return;
        // An empty string parses to two nulls, so the next canShowInstallPage treats the page as
        // never shown.
        sp.edit().putString("key_install_page_show_history", "").apply();
    }

    /**
     * Splits at the first '|'. It returns a two-element array of nulls when the input is empty or
     * when '|' is missing or first. For example, "3|5000" gives ["3","5000"] and "3|" gives
     * ["3",""].
     */
    private String[] parseShowTimeCount(String originShowTimeCount) {
        // 解析缓存数据
        String[] showTimeCount = new String[2];
        showTimeCount[0] = null;
        showTimeCount[1] = null;
        if (TextUtils.isEmpty(originShowTimeCount)) return showTimeCount;
        try {
            int start = 0;
            int end = originShowTimeCount.indexOf("|");
            if (end > 0) {
                // 解析弹框次数
                showTimeCount[0] = originShowTimeCount.substring(start, end);

                start = end + 1;
                // 解析时间戳
                showTimeCount[1] = originShowTimeCount.substring(start);
            } else {
                return showTimeCount;
            }
        } catch (Exception e) {
            showTimeCount[0] = null;
            showTimeCount[1] = null;
            return showTimeCount;
        }
        return showTimeCount;
    }

    /**
     * Builds the inverse format of parseShowTimeCount, for example (2, "5000") gives "2|5000".
     */
    private String constructShowTimeCountData(int times, String timeStamp) {
        return Integer.toString(times)
                + "|"
                + timeStamp;
    }

    /**
     * Shows the dialog before returning it. A tip greater than zero is passed to setText as a
     * string resource id, while zero or less keeps the layout's own text. Any listener target
     * missing from the layout is skipped.
     */
    public Dialog showGuideInstallKikaKeyboardDialog(Context context,
                                                     DialogInterface.OnShowListener onShowListener,
                                                     DialogInterface.OnDismissListener onDismissListener,
                                                     View.OnClickListener imgListener,
                                                     View.OnClickListener bottomListener,
                                                     View.OnClickListener closeListener,
                                                     int tip) throws Exception{
        View view = View.inflate(context, R.layout.dialog_guide_install_ime_splash, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.InstallDialog);
        View get = view.findViewById(R.id.btn_get);
        View close = view.findViewById(R.id.btn_close);
        View image = view.findViewById(R.id.guide_install_img);
        TextView tips = (TextView) view.findViewById(R.id.guide_install_text);
        if (get != null) {
            get.setOnClickListener(bottomListener);
        }
        if (image != null) {
            image.setOnClickListener(imgListener);
        }
        if (close != null) {
            close.setOnClickListener(closeListener);
        }
        if (tips != null && tip > 0) {
            tips.setText(tip);
        }
        builder.setView(view);
        Dialog dialog = builder.create();
        // Neither back nor a touch outside cancels the dialog: setCancelable(false) comes last.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setOnShowListener(onShowListener);
        dialog.show();
        return dialog;
    }

    /**
     * Returns null when BuildConfig.SHOW_GUIDE_EXIT_AD is off, so callers must check for null
     * before using the dialog.
     */
    public Dialog getShowGuideInstallExitDialog(Context context,
                                                DialogInterface.OnShowListener onShowListener,
                                                DialogInterface.OnDismissListener onDismissListener,
                                                View.OnClickListener exitListener,
                                                View.OnClickListener cancelListener) throws Exception{
        if (BuildConfig.SHOW_GUIDE_EXIT_AD) {
            View view = View.inflate(context, R.layout.dialog_guide_install_exit_splash, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.InstallDialog);
            View exit = view.findViewById(R.id.btn_exit);
            View cancel = view.findViewById(R.id.btn_cancel);
            if (exit != null) {
                exit.setOnClickListener(exitListener);
            }
            if (cancel != null) {
                cancel.setOnClickListener(cancelListener);
            }
            builder.setView(view);
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnShowListener(onShowListener);
            dialog.show();
            return dialog;
        } else {
            return null;
        }
    }

    public void loadGuideInstallExitAd(final Context context) {
        // Loading starts only with the ad flag on and a non-null context. The default unit is
        // requested only after the primary unit reports a failure.
        if (BuildConfig.SHOW_GUIDE_EXIT_AD && context != null) {
            AdManager.getInstance().loadSingleRefAdmobNativeAd(context, mGuideExitAdUnit,
                    new SimpleAdListener() {
                        @Override
                        public void onAdStartLoad(boolean isFromCacheNative) {

                        }

                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdLoadFailed() {
                            // 主广告位加载失败时加载默认广告位
                            AdManager.getInstance().loadSingleRefAdmobNativeAd(context, mGuideExitAdUnitDefault,
                                    new SimpleAdListener() {
                                        @Override
                                        public void onAdStartLoad(boolean isFromCacheNative) {

                                        }

                                        @Override
                                        public void onAdLoaded() {

                                        }

                                        // A failure of the default unit is ignored, leaving no
                                        // exit ad cached.
                                        @Override
                                        public void onAdLoadFailed() {

                                        }

                                        @Override
                                        public void onAdClosed() {

                                        }

                                        @Override
                                        public void onAdClicked() {

                                        }

                                        @Override
                                        public void onAdOpened() {

                                        }
                                    });
                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdOpened() {

                        }
                    });
        }

    }

    /**
     * True when either exit unit has a cached ad, matching the order that showGuideInstallAd
     * tries.
     */
    public boolean hasGuideInstallAd() {
        return BuildConfig.SHOW_GUIDE_EXIT_AD && (hasGuideExitAd() || hasGuideExitDefaultAd());
    }

    private boolean hasGuideExitAd() {
        return AdManager.getInstance().hasCachedNativeAd(mGuideExitAdUnit);
    }

    private boolean hasGuideExitDefaultAd() {
        return AdManager.getInstance().hasCachedNativeAd(mGuideExitAdUnitDefault);
    }

    /**
     * Prefers the primary unit's cached ad, falls back to the default unit's, and does nothing if
     * neither is cached.
     */
    public void showGuideInstallAd(Activity activity, int requestCode) {
        if (BuildConfig.SHOW_GUIDE_EXIT_AD && activity != null) {
            if (hasGuideExitAd()) {
                AdManager.getInstance().showNativeAdForResult(mGuideExitAdUnit, activity, null, requestCode);
            } else if (hasGuideExitDefaultAd()) {
                AdManager.getInstance().showNativeAdForResult(mGuideExitAdUnitDefault, activity, null, requestCode);
            }
        }
    }
}
