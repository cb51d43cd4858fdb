package com.bralerix.plugin.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /**
     * Reads the current wifi switch from WifiManager; false when the device has no wifi service.
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A missing wifi service reads as wifi off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
