package com.bralerix.plugin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.themestore.ThemeStoreHelper;

/**
 * Drops an uninstalled package from the theme store lists; updates (EXTRA_REPLACING) are ignored.
 */
public class PackageRemovedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // The data URI is package:<name>, so its scheme-specific part is the package name.
            ThemeStoreHelper.getInstance().onPackageRemoved(intent.getData().getSchemeSpecificPart());
        }
    }
}
