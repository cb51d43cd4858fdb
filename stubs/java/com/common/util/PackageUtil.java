// Stand-in for the maker's shared library class com.common.util.PackageUtil
// (package helpers): asks the PackageManager whether a package is installed.
package com.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtil {

    /**
     * True when the package manager knows the package; false for an unknown, null or empty name
     * (a store theme's name comes from the server).
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
