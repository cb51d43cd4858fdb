package com.bralerix.plugin.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a count on a launcher icon through the Badger that supports the current home launcher,
 * else through the default one. A badger's failure is caught: the icon keeps its old badge.
 */
public class ShortcutBadger {
    private static final List<Badger> BADGERS = Arrays.<Badger>asList(new DefaultBadger());

    public static void applyCount(Context context, ComponentName componentName, int badgeCount) {
        try {
            getBadger(context).executeBadge(context, componentName, badgeCount);
        } catch (Exception e) {
        }
    }

    public static void removeCount(Context context, ComponentName componentName) {
        applyCount(context, componentName, 0);
    }

    private static Badger getBadger(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            String launcher = resolveInfo.activityInfo.packageName;
            for (Badger badger : BADGERS) {
                if (badger.getSupportLaunchers().contains(launcher)) {
                    return badger;
                }
            }
        }
        return new DefaultBadger();
    }
}
