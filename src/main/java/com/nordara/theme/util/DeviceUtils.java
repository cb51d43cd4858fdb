/*
 * Returns a country code for the device: the default locale's country, replaced by the SIM's
 * country ISO when that is non-empty. A null context or a missing telephony service keeps the
 * locale value, and any exception returns it too.
 */
package com.nordara.theme.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    public static String getCountry(Context context) {
        String country = Locale.getDefault().getCountry();
        try {
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String simCountry = tm.getSimCountryIso();
                    if (simCountry != null && !simCountry.isEmpty()) {
                        country = simCountry;
                    }
                }
            }
        } catch (Exception e) {
            return country;
        }
        return country;
    }
}
