// Stand-in for the maker's shared library class com.common.util.NetworkTools:
// asks the ConnectivityManager whether the device has a connected network.
package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {

    /**
     * True when there is an active network and it is connected. Needs ACCESS_NETWORK_STATE.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
