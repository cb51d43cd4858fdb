// Stand-in for the maker's shared library class com.common.util.GooglePlay: opens a package's
// store page. The maker's version also reports the click to an install-attribution service
// (Kochava); this stand-in only opens the page.
package com.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GooglePlay {

    /**
     * Opens market://details?id=packageName in a new task (logged when no store app handles it).
     */
    public static void startGooglePlayByKochava(String packageName, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOG.e("no store app can open the page of " + packageName);
        }
    }
}
