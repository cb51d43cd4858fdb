package com.bralerix.plugin.repository;

import android.content.pm.ApplicationInfo;

import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.ResultData;
import com.bralerix.plugin.request.model.ThemeList;
import com.bralerix.plugin.request.request.RequestManager;
import com.bralerix.plugin.utils.ThemePackagesUtil;
import com.nordara.theme.core.config.model.DownloadList;
import com.nordara.theme.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the store's data comes from: the store server for themes and the keyboard download list,
 * the package manager for the theme apps on the device.
 */
public enum ThemeRepository {
    INSTANCE;

    public void fetchStoreThemes(int page, RequestManager.Callback<ResultData<ThemeList>> callback) {
        // enqueue returns at once, and the callback runs later on the main thread.
        RequestManager.getInstance().getApi().fetchThemes(page).enqueue(callback);
    }

    public void getKeyboardInfo(RequestManager.Callback<ResultData<DownloadList>> callback) {
        // The device's country selects the keyboard download list.
        RequestManager.getInstance().getApi()
                .fetchKeyboardInfo(DeviceUtils.getCountry(App.getContext()))
                .enqueue(callback);
    }

    /**
     * This reads the package manager on the calling thread and returns an empty list when no theme
     * apps are found.
     */
    public List<String> getInstalledThemesPackageName() {
        List<String> pkgs = new ArrayList<>();
        for (ApplicationInfo info : ThemePackagesUtil.getThemeAppsFromPM()) {
            pkgs.add(info.packageName);
        }
        return pkgs;
    }
}
