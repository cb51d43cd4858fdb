// Stand-in for the maker's shared library class com.common.util.ResUtils
// (resource helpers): looks a string resource up by its name.
package com.common.util;

import android.content.Context;
import android.content.res.Resources;

public class ResUtils {

    /**
     * The value of the app's string resource called {@code name}, or null when there is no such
     * resource (or no context / name). Never throws.
     */
    public static String getString(Context context, String name) {
        if (context == null || name == null || name.length() == 0) {
            return null;
        }
        try {
            Resources res = context.getResources();
            int id = res.getIdentifier(name, "string", context.getPackageName());
            if (id == 0) {
                return null;
            }
            return res.getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
