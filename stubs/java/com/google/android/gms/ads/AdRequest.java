// Stand-in for the ad SDK's com.google.android.gms.ads.AdRequest. Besides the request it holds the
// stand-in's serving rule, shared by AdLoader, InterstitialAd and AdView: a request fails with
// ERROR_CODE_INVALID_REQUEST when the unit id is null or empty, with ERROR_CODE_NETWORK_ERROR while
// the device has no connected network, and fills otherwise. Answers come later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Returned by {@link #errorCodeFor} when the request fills. */
    static final int FILL = -1;

    private AdRequest() {
    }

    static int errorCodeFor(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return ERROR_CODE_INVALID_REQUEST;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ERROR_CODE_NETWORK_ERROR;
        }
        // This stub fills whenever there is a unit id and a network, while the SDK can also report
        // no fill.
        return FILL;
    }

    static void answerLater(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Builder {

        /** Every device gets the same answers from the stand-in, test device or not. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
