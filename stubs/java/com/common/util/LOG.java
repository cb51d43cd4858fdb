// Stand-in for the maker's shared library class com.common.util.LOG:
// debug and error logging through android.util.Log under one tag.
package com.common.util;

import android.util.Log;

public class LOG {

    private static final String TAG = "LOG";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
