// Stand-in for the maker's shared library class com.common.util.PackageUtil
// (package helpers): asks the PackageManager whether a package is installed.
package com.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * True when the package manager knows the package; false for an unknown, null or empty name.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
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
