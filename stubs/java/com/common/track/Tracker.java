// Stand-in for the maker's analytics library class com.common.track.Tracker. The maker's version
// sends events to its analytics service (batched, or at once for the "real time" forms); this
// stand-in writes each event with its extras to the log (tag "Tracker").
package com.common.track;

import android.content.Context;
import android.util.Log;

import com.bralerix.event.Tracker.Extra;

public class Tracker {

    private static final String TAG = "Tracker";

    public static void onEvent(Context context, String layout) {
        write(false, layout, null, null, null);
    }

    public static void onEvent(Context context, String layout, String item) {
        write(false, layout, item, null, null);
    }

    public static void onEvent(Context context, String layout, String item, Extra extra) {
        write(false, layout, item, null, extra);
    }

    public static void onEventRealTime(Context context, String layout, String item, Extra extra) {
        write(true, layout, item, null, extra);
    }

    public static void onEventRealTime(Context context, String layout, String item, String category, Extra extra) {
        write(true, layout, item, category, extra);
    }

    private static void write(boolean realTime, String layout, String item, String category, Extra extra) {
        StringBuilder sb = new StringBuilder(realTime ? "event(real time)" : "event");
        sb.append(" layout=").append(layout);
        if (item != null) {
            sb.append(" item=").append(item);
        }
        if (category != null) {
            sb.append(" category=").append(category);
        }
        if (extra != null) {
            sb.append(" extra=").append(extra);
        }
        Log.i(TAG, sb.toString());
    }
}
