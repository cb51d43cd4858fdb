/*
 * Builds a deduplicated list of package names, saves it, and pushes sync data to every non-empty
 * entry in it. Subclasses supply the feature switch, the storage, the control package, the sync
 * type and the payload format. mergeInstalledListAndSync fixes the order: check enabled, load the
 * stored list, add theme apps from the package manager at most once per hour, save, serialize,
 * then sync each entry.
 */
package com.bralerix.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bralerix.plugin.service.SyncDataWithPeerService;
import com.bralerix.plugin.utils.PackagesInstalled;
import com.bralerix.plugin.utils.ThemePackagesUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsSyncWithPeerHelper {
    /**
     * Per-instance time of the last package-manager query. Starting at 0 makes the first gap check
     * pass, since the current time minus 0 is far more than one hour.
     */
    protected long mLastTimeGetThemeAppFromPM = 0;

    /**
     * True only when strictly more than 3,600,000 ms have passed. For example, 3,600,001 ms passes
     * and exactly 3,600,000 does not.
     */
    protected boolean isOverGetThemeAppGap() {
        return (System.currentTimeMillis() - mLastTimeGetThemeAppFromPM) > 1 * 60 * 60 * 1000; //one hour
    }

    public void mergeInstalledListAndSync(Context ctx) {
        if (!isFeatureEnabled()) {
            return;
        }

        // A null result or a null inner list is replaced with empty ones, so the merge and the
        // sync loop below never dereference null.
        PackagesInstalled curPackages = getInstalledPkgs(ctx);
        if (curPackages == null) {
            curPackages = new PackagesInstalled();
        }
        if (curPackages.packages == null) {
            curPackages.packages = new ArrayList<>();
        }
        if (isOverGetThemeAppGap()) {
            List<ApplicationInfo> appInfos = ThemePackagesUtil.getThemeAppsFromPM();
            // The timestamp is set right after the query and before merging, so the next hour
            // skips the query even if this one returned nothing new.
            mLastTimeGetThemeAppFromPM = System.currentTimeMillis();
            for (ApplicationInfo info : appInfos) {
                if (info != null) {
                    String pkg = info.packageName;
                    // The contains check keeps the list free of duplicates. Stored entries keep
                    // their positions and new packages are appended at the end.
                    if (!TextUtils.isEmpty(pkg) && !curPackages.packages.contains(pkg)) {
                        curPackages.packages.add(pkg);
                    }
                }
            }
        }

        // Saved before serialization, so the stored list reflects the merge whatever serialization
        // does.
        saveInstalledPkgs(ctx, curPackages);

        String controlPkg = getControlPkg(ctx);
        String curPackagesStr = null;
        // An IOException here is swallowed and leaves null, which becomes an empty string below,
        // so targets still get a sync call with empty package data.
        try {
            curPackagesStr = LoganSquare.serialize(curPackages);
        } catch (IOException e) {
        }

        if (controlPkg == null) {
            controlPkg = "";
        }
        if (curPackagesStr == null) {
            curPackagesStr = "";
        }
        // Walks from the last entry to the first, so newly appended packages are synced before
        // stored ones. Empty names are skipped.
        for (int i = curPackages.packages.size() - 1; i >= 0; i--) {
            String targetPkg = curPackages.packages.get(i);
            if (!TextUtils.isEmpty(targetPkg)) {
                syncWithPeer(ctx, targetPkg, controlPkg, curPackagesStr);
            }
        }
    }

    /**
     * genSyncData runs once per target, so each call may build a fresh payload, though it is not
     * told the target name.
     */
    protected void syncWithPeer(Context ctx, String targetPkg, String controlPkg, String curPackagesStr) {
        if (!TextUtils.isEmpty(targetPkg)) {
            String syncData = genSyncData(ctx, controlPkg, curPackagesStr);
            SyncDataWithPeerService.syncStringWithPeer(ctx, targetPkg, getSyncType(), syncData);
        }
    }

    /**
     * Builds the string sent to one target from the control package and the serialized list; both
     * arrive non-null from mergeInstalledListAndSync.
     */
    public abstract String genSyncData(Context ctx, String controlPkg, String curPackagesStr);

    protected abstract boolean isFeatureEnabled();
    protected abstract String getControlPkg(Context ctx);
    protected abstract void saveInstalledPkgs(Context ctx, PackagesInstalled packages);
    protected abstract PackagesInstalled getInstalledPkgs(Context ctx);
    protected abstract int getSyncType();
}
