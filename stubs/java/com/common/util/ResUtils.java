// Stand-in for the maker's shared library class com.common.util.ResUtils
// (resource helpers): looks a string resource up by its name.
package com.common.util;

import android.content.Context;

public class ResUtils {

    /**
     * The value of the app's string resource called {@code name}, or null when there is no such
     * resource.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
