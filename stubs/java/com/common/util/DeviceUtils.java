// Stand-in for the maker's shared library class com.common.util.DeviceUtils:
// the language of the device's current locale.
package com.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    /**
     * The ISO language code of the locale the app's resources use (for example "en").
     */
    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
        return locale.getLanguage();
    }
}
