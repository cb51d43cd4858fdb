/*
 * Contract for setting a badge count on a launcher component's icon and naming the launchers an
 * implementation supports.
 */
package com.bralerix.plugin.badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws Exception;

    List<String> getSupportLaunchers();
}
