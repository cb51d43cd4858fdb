// Stand-in for the maker's shared library class com.common.util.SharedPreferenceUtil:
// hands out the app's default SharedPreferences.
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceUtil {

    public static SharedPreferences getDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
