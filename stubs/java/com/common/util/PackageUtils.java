// Stand-in for the maker's shared library class com.common.util.PackageUtils
// (the second package helper of that library): same check as PackageUtil, through the PackageManager.
package com.common.util;

import android.content.Context;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtil.isPackageInstalled(context, packageName);
    }
}
