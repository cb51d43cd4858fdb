package com.bralerix.plugin.badger;

import android.content.ComponentName;
import android.content.Context;

/**
 * Shows a count on a launcher icon through the default badger. A badger's failure is caught: the
 * icon keeps its old badge.
 */
public class ShortcutBadger {

    public static void applyCount(Context context, ComponentName componentName, int badgeCount) {
        try {
            // A new badger is made on each call since it holds no state.
            new DefaultBadger().executeBadge(context, componentName, badgeCount);
        } catch (Exception e) {
        }
    }

    public static void removeCount(Context context, ComponentName componentName) {
        // A removal is sent as a count of 0.
        applyCount(context, componentName, 0);
    }
}
