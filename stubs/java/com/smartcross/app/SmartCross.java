// Stand-in for the push and cross-promotion library's entry class (com.smartcross.app.SmartCross):
// keeps the push interceptors, takes the payloads the push transport delivers, and opens promoted
// apps in the store.
package com.smartcross.app;

import android.content.Context;
import android.text.TextUtils;

import com.bralerix.event.Tracker;
import com.common.util.GooglePlay;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmartCross {
    private static final List<PushInterceptor> sInterceptors = new CopyOnWriteArrayList<>();

    public static void addPushInterceptor(PushInterceptor interceptor) {
        sInterceptors.add(interceptor);
    }

    /**
     * Called by the push transport with the raw payload. The interceptors are offered it in the
     * order they were added; the first that takes it ends the delivery. Returns whether one took it.
     */
    public static boolean onPushReceived(String payload) {
        for (PushInterceptor interceptor : sInterceptors) {
            if (interceptor.intercept(payload)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the store page of the promoted package and reports the click with its source.
     */
    public static void openAd(Context context, PushMsgContentSmartCrossList item, String source) {
        if (TextUtils.isEmpty(item.getPackage_name())) {
            return;
        }
        String pkg = item.getPackage_name();
        GooglePlay.startGooglePlayByKochava(pkg, context);

        Tracker.Extra extra = new Tracker.Extra();
        extra.put("id", String.valueOf(item.getSmart_cross_id()));
        extra.put("pkgName", pkg);
        extra.put("source", source);
        com.common.track.Tracker.onEvent(context, "smart_cross", "click", extra);
    }
}
