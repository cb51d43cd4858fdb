/*
 * Keeps the theme store's activated package and its list of enabled packages on this device, and
 * plugs that storage into the shared peer-sync base class through the overridden hooks.
 * genSyncData packs a control package and a package-list string as "pkg|list", and
 * setThemeStoreDataFromSyncService unpacks data in that form and stores both parts.
 * onPackageRemoved keeps the stored state in step when a package goes away. One shared instance is
 * created lazily.
 */
package com.bralerix.plugin.themestore;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.plugin.AbsSyncWithPeerHelper;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;

public class ThemeStoreHelper extends AbsSyncWithPeerHelper {

    private static ThemeStoreHelper sInstance = null;

    private ThemeStoreHelper() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized ThemeStoreHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeStoreHelper();
        }
        return sInstance;
    }

    public boolean isActiveThemeStorePkg(Context context) {
        return ThemePackagesUtil.isActivatedThemeStorePkg(context, context.getPackageName());
    }

    public boolean hasActiveThemeStorePkg(Context context) {
        return ThemePackagesUtil.hasActivatedThemeStorePkg(context);
    }

    @Override
    protected boolean isFeatureEnabled() {
        return BuildConfig.SHOW_THEME_STORE;
    }

    @Override
    protected PackagesInstalled getInstalledPkgs(Context context) {
        return ThemePackagesUtil.getThemeStoreEnabledPackages(context);
    }

    @Override
    protected void saveInstalledPkgs(Context context, PackagesInstalled storedPackages) {
        ThemePackagesUtil.saveThemeStoreEnabledTheme(context, storedPackages);
    }

    @Override
    protected String getControlPkg(Context context) {
        return ThemePackagesUtil.getActivatedThemeStorePkg(context);
    }

    @Override
    protected int getSyncType() {
        return 102;
    }

    public void setPkgAsActive(Context context, String pkg) {
        ThemePackagesUtil.setActiveThemeStoreTheme(context, pkg);
    }

    @Override
    public String genSyncData(Context context, String controlPkg, String curPackagesStr) {
        // The format is "controlPkg|curPackagesStr"; setThemeStoreDataFromSyncService splits on the
        // first '|', so controlPkg must not contain one.
        return controlPkg + "|" + curPackagesStr;
    }

    public void onPackageRemoved(String pkgName) {
        Context context = App.getContext();
        String curPkg = ThemePackagesUtil.getActivatedThemeStorePkg(context);
        // TextUtils.equals also matches two nulls; clearing stores null as the activated package.
        if (TextUtils.equals(curPkg, pkgName)) {
            setPkgAsActive(context, null);
        }

        PackagesInstalled storedPkgs = ThemePackagesUtil.getThemeStoreEnabledPackages(context);
        // Storage is rewritten only when the list actually held the removed package.
        if (storedPkgs != null && storedPkgs.packages != null && storedPkgs.packages.contains(pkgName)) {
            storedPkgs.packages.remove(pkgName);
            ThemePackagesUtil.saveThemeStoreEnabledTheme(context, storedPkgs);
        }
    }

    /**
     * Takes data in the genSyncData format. Data that is empty or has no '|' is ignored. For
     * "a.b|x" the active package becomes "a.b" and "x" is saved as the enabled package list if it
     * parses.
     */
    public void setThemeStoreDataFromSyncService(String syncData) {
        // Incoming data is dropped entirely when the build flag is off.
        if (BuildConfig.SHOW_THEME_STORE) {
            if (!TextUtils.isEmpty(syncData)) {
                int indexOfSeparator = syncData.indexOf("|");
                if (indexOfSeparator >= 0) {
                    // A leading separator, as in "|x", gives an empty package name, which is still
                    // set as active.
                    String pkgName = syncData.substring(0, indexOfSeparator);
                    // Everything after the first '|' is kept, including any later '|'.
                    String packagesStr = syncData.substring(indexOfSeparator + 1);
                    setPkgAsActive(App.getContext(), pkgName);
                    ThemePackagesUtil.saveThemeStoreEnabledTheme(App.getContext(), packagesStr);
                }
            }
        }
    }
}
