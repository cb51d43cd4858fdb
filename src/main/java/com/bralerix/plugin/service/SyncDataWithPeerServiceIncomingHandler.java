/*
 * Receives messages from a peer sync connection and routes each by its what code: 101 updates the
 * current notification tool package in ToolManager, 102 hands theme store JSON to
 * ThemeStoreHelper, and any other code goes to the default Handler handling. For both known codes
 * the payload is a string read from a Bundle in obj, under a key equal to the code's decimal text.
 */
package com.bralerix.plugin.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bralerix.plugin.manager.ToolManager;
import com.bralerix.plugin.themestore.ThemeStoreHelper;

import java.lang.ref.WeakReference;

public class SyncDataWithPeerServiceIncomingHandler extends Handler {

    /**
     * Held weakly so that a queued handler does not keep the passed context from being collected.
     */
    final WeakReference<Context> mContext;

    public SyncDataWithPeerServiceIncomingHandler(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        int command = msg.what;
        Bundle bundle = null;

        // A non-Bundle or missing obj gives a null value, which is still passed on: for 101 it
        // clears the stored toolbar package, for 102 it is ignored.
        switch (command) {
            // notification tool package
            case 101:
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    bundle = (Bundle) msg.obj;
                }
                String syncData = null;
                if (bundle != null) {
                    // The key is the code written as text, so message 101 reads the string stored
                    // under "101" and message 102 the one under "102".
                    syncData = bundle.getString(Integer.toString(command));
                }
                ToolManager.setCurNotificationToolPkg(syncData);
                break;
            // theme store data
            case 102:
                if (msg.obj != null && msg.obj instanceof Bundle) {
                    bundle = (Bundle) msg.obj;
                }
                String jsonData = null;
                if (bundle != null) {
                    jsonData = bundle.getString(Integer.toString(command));
                }
                ThemeStoreHelper.getInstance().setThemeStoreDataFromSyncService(jsonData);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
