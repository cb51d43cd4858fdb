/*
 * Resolves the keyboard package name from the state that ImeStateManager keeps for the
 * application, and falls back to a fixed package name.
 */
package com.bralerix.plugin.manager;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.nordara.theme.ImeStateManager;
import com.nordara.theme.StateHolder;

public enum  KeyboardInstallManager {
    INSTANCE;

    public String getKeyboardPkgName(Context context) {
        Application application = (Application) context.getApplicationContext();
        StateHolder state = ImeStateManager.getInstance().getState(application);
        String pkgName;
        // The fixed name is used both when no state exists and when the state's package name is
        // empty.
        if (state == null) {
            pkgName = "com.emoji.coolkeyboard";
        } else {
            pkgName = state.getPackageName();
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = "com.emoji.coolkeyboard";
            }
        }
        return pkgName;
    }
}
