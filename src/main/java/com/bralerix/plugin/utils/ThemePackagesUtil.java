/*
 * Three keys in the default preferences: two JSON lists and one plain package string. getPackages
 * and savePackages do the JSON conversion. A parse failure reads as null and a serialization
 * failure skips the write, so callers see null both for a missing list and for an unreadable one.
 * getThemeAppsFromPM finds theme apps by the peer-sync action rather than from these lists.
 */
package com.bralerix.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.common.util.SharedPreferenceUtil;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.service.SyncDataWithPeerService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the package lists and the active packages of the theme store and the notification toolbar
 * in the default preferences; the lists are stored as PackagesInstalled JSON.
 */
public class ThemePackagesUtil {
    /**
     * Renaming any of these keys drops what is already stored under the old name.
     */
    private static final String PREF_KEY_THEME_STORE_ENABLED_PACKAGES = "pref_key_theme_store_enabled_packages";
    private static final String PREF_KEY_ACTIVE_THEME_STORE_PKG = "pref_key_active_theme_store_pkg";
    private static final String PREF_KEY_NOTIFICATION_TOOL_ENABLED_PACKAGES = "pref_key_notification_tool_enabled_packages";

    private static PackagesInstalled getPackages(Context context, String key) {
        String json = SharedPreferenceUtil.getDefault(context).getString(key, null);
        // A missing or empty value returns null without attempting a parse.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return LoganSquare.parse(json, PackagesInstalled.class);
        } catch (Exception e) {
            // Malformed JSON also reads as null rather than throwing.
            return null;
        }
    }

    private static void savePackages(Context context, String key, PackagesInstalled packages) {
        // A null list is never written, so passing null cannot clear a stored list.
        if (packages == null) {
            return;
        }
        try {
            // apply() writes asynchronously; a read right after this sees the new value through
            // the in-memory preferences.
            SharedPreferenceUtil.getDefault(context).edit().putString(key, LoganSquare.serialize(packages)).apply();
        } catch (Exception e) {
        }
    }

    public static PackagesInstalled getThemeStoreEnabledPackages(Context context) {
        return getPackages(context, PREF_KEY_THEME_STORE_ENABLED_PACKAGES);
    }

    public static void saveThemeStoreEnabledTheme(Context context, PackagesInstalled packages) {
        savePackages(context, PREF_KEY_THEME_STORE_ENABLED_PACKAGES, packages);
    }

    /**
     * Saves the list a peer sent as JSON; data that does not parse leaves the stored list as it is.
     */
    public static void saveThemeStoreEnabledTheme(Context context, String json) {
        try {
            saveThemeStoreEnabledTheme(context, LoganSquare.parse(json, PackagesInstalled.class));
        } catch (Exception e) {
        }
    }

    public static String getActivatedThemeStorePkg(Context context) {
        // This is null when no package has been set or the last set was empty.
        return SharedPreferenceUtil.getDefault(context).getString(PREF_KEY_ACTIVE_THEME_STORE_PKG, null);
    }

    /**
     * An empty or null package clears the active one.
     */
    public static void setActiveThemeStoreTheme(Context context, String pkg) {
        SharedPreferences.Editor editor = SharedPreferenceUtil.getDefault(context).edit();
        // Removing the key, rather than storing "", makes getActivatedThemeStorePkg return null
        // and hasActivatedThemeStorePkg return false.
        if (TextUtils.isEmpty(pkg)) {
            editor.remove(PREF_KEY_ACTIVE_THEME_STORE_PKG);
        } else {
            editor.putString(PREF_KEY_ACTIVE_THEME_STORE_PKG, pkg);
        }
        editor.apply();
    }

    public static boolean isActivatedThemeStorePkg(Context context, String pkg) {
        // TextUtils.equals treats two nulls as equal, so passing a null pkg returns true when no
        // package is active.
        return TextUtils.equals(getActivatedThemeStorePkg(context), pkg);
    }

    public static boolean hasActivatedThemeStorePkg(Context context) {
        return !TextUtils.isEmpty(getActivatedThemeStorePkg(context));
    }

    public static PackagesInstalled getNotificationToolEnabledPackages(Context context) {
        return getPackages(context, PREF_KEY_NOTIFICATION_TOOL_ENABLED_PACKAGES);
    }

    public static void saveNotificationToolEnabledTheme(Context context, PackagesInstalled packages) {
        savePackages(context, PREF_KEY_NOTIFICATION_TOOL_ENABLED_PACKAGES, packages);
    }

    /**
     * Whether the package is in the notification toolbar's enabled list.
     */
    public static boolean isActivatedNotificationToolEnabledTheme(Context context, String pkg) {
        PackagesInstalled packages = getNotificationToolEnabledPackages(context);
        // For example, with {"packages":["a.b"]} stored, "a.b" gives true and "c.d" false. A
        // missing list, or a null packages field, gives false.
        return packages != null && packages.packages != null && packages.packages.contains(pkg);
    }

    /**
     * The installed theme apps: every package that declares the peer sync service.
     */
    public static List<ApplicationInfo> getThemeAppsFromPM() {
        List<ApplicationInfo> apps = new ArrayList<>();
        // There is one entry per resolved service, and this app appears too if its own manifest
        // declares the action.
        List<ResolveInfo> infos = App.getContext().getPackageManager().queryIntentServices(
                new Intent(SyncDataWithPeerService.ACTION_SYNC_DATA_WITH_PEER), 0);
        for (ResolveInfo info : infos) {
            apps.add(info.serviceInfo.applicationInfo);
        }
        return apps;
    }
}
