/*
 * Manages the theme store launcher shortcut and its badge count. createShortcut runs only while a
 * shared-preferences flag is unset and only when the build shows the theme store. If no package is
 * active as the theme store, it registers this package and makes it active before checking. The
 * badge count is kept in shared preferences so that pushes add to it, and removeBadger reports the
 * cleared count and resets it to zero.
 */
package com.bralerix.plugin.themestore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.common.track.Tracker;
import com.ikeyboard.theme.cute.galaxy.wings.R;
import com.bralerix.plugin.BuildConfig;
import com.bralerix.plugin.badger.ShortcutBadger;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;

import java.util.ArrayList;

import net.afpro.lockerbase.utils.SharedPreferencesUtils;

public class StoreShortCutManager {

    public static void createShortcut() {
        if (!BuildConfig.SHOW_THEME_STORE) {
            // Do nothing if we do not show theme store
            return;
        }
        Context context = App.getContext();
        // Do not create shortcut if shortcut has already been created before
        if (SharedPreferencesUtils.getBoolean(context, "THEME_STORE_SHORTCUT_CREATED", false)) {
            return;
        }


        // When no theme store package is active, this package adds itself to the saved enabled
        // list without duplicates, marks itself active and syncs the merged list.
        if (!ThemeStoreHelper.getInstance().hasActiveThemeStorePkg(context)) {

            String currentPkg = context.getPackageName();

            PackagesInstalled themeStoreEnabledPackages = ThemePackagesUtil.getThemeStoreEnabledPackages(context);
            // A null result or null list is replaced by a new empty list so that the contains and
            // add below can run.
            if (themeStoreEnabledPackages == null || themeStoreEnabledPackages.packages == null) {
                themeStoreEnabledPackages = new PackagesInstalled();
                themeStoreEnabledPackages.packages = new ArrayList<>();
            }
            if (!themeStoreEnabledPackages.packages.contains(currentPkg)) {
                themeStoreEnabledPackages.packages.add(currentPkg);
                ThemePackagesUtil.saveThemeStoreEnabledTheme(context, themeStoreEnabledPackages);
            }
            ThemeStoreHelper.getInstance().setPkgAsActive(context, context.getPackageName());
            ThemeStoreHelper.getInstance().mergeInstalledListAndSync(context);
        }

        // Only the active package creates the shortcut. If another package is active, the flag
        // stays unset, so a later call checks again.
        if (!ThemeStoreHelper.getInstance().isActiveThemeStorePkg(App.getContext())) {
            return;
        }
        // The flag is set before the broadcast, so an install request that a launcher ignores is
        // not sent again.
        SharedPreferencesUtils.setBoolean(context, "THEME_STORE_SHORTCUT_CREATED", true);

        ComponentName comp = new ComponentName(context.getPackageName(), ThemeStoreSplash.class.getCanonicalName());
        Intent launchIntent = new Intent();
        Intent installIntent = new Intent();
        launchIntent.setComponent(comp);
        // The shortcut launches ThemeStoreSplash in this package, with the store title as its name
        // and the store icon.
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
                .getString(R.string.title_activity_theme_store));
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                .fromContext(context, R.drawable.theme_store_app_icon));
        installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        App.getContext().sendBroadcast(installIntent);

        Tracker.onEvent(App.getContext(), "shortcut_theme_store", "shortcut_created");

    }

    public static void removeBadger() {
        int badgerCount = SharedPreferencesUtils.getInt(App.getContext(), "sp_key_theme_store_badger_count", 0);
        // The click event is reported only when a badge count was stored, carrying the count that
        // is being cleared.
        if (badgerCount != 0) {
            StoreEvent.redDotClick(badgerCount);
        }
        SharedPreferencesUtils.setInt(App.getContext(), "sp_key_theme_store_badger_count", 0);
        final ComponentName componentName = new ComponentName(App.getContext(), ThemeStoreSplash.class);
        ShortcutBadger.removeCount(App.getContext(), componentName);
    }

    public static void showBadger(int badgerNum) {
        int preBadgerNum = SharedPreferencesUtils.getInt(App.getContext(), "sp_key_theme_store_badger_count", 0);
        // Counts add up: a stored 3 plus a push of 2 shows 5 on the badge and stores 5.
        int count = preBadgerNum + badgerNum;
        final ComponentName componentName = new ComponentName(App.getContext(), ThemeStoreSplash.class);
        ShortcutBadger.applyCount(App.getContext(), componentName, count);
        SharedPreferencesUtils.setInt(App.getContext(), "sp_key_theme_store_badger_count", count);
    }

}
