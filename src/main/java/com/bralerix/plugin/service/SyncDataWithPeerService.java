package com.bralerix.plugin.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Bound service through which theme apps send each other sync commands; its Messenger hands every
 * Message to SyncDataWithPeerServiceIncomingHandler. Peers find it by ACTION_SYNC_DATA_WITH_PEER.
 */
public class SyncDataWithPeerService extends Service {
    public static final String ACTION_SYNC_DATA_WITH_PEER = "com.bralerix.plugin.action.SYNC_DATA_WITH_PEER";

    private Messenger mMessenger;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context keeps the handler from holding on to this service.
        mMessenger = new Messenger(new SyncDataWithPeerServiceIncomingHandler(getApplicationContext()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every binding gets the same Messenger, so messages from all peers reach one handler.
        return mMessenger.getBinder();
    }

    /**
     * Binds to the target package's service, sends one Message (what = type, obj = a Bundle with
     * the data under the type's number as text) and unbinds.
     */
    public static void syncStringWithPeer(Context context, String targetPkg, final int type, final String data) {
        // The connection outlives the caller, and bind and unbind have to go through the same
        // context.
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent(ACTION_SYNC_DATA_WITH_PEER);
        // From Android 5 on, binding a service needs an explicit intent; the package makes it
        // explicit.
        intent.setPackage(targetPkg);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // Robolectric, the host, connects a bind that no service answers with no binder.
                    if (service != null) {
                        Bundle bundle = new Bundle();
                        // The key is the type as text; for example, type 3 stores the data under
                        // "3".
                        bundle.putString(Integer.toString(type), data);
                        new Messenger(service).send(Message.obtain(null, type, bundle));
                    }
                } catch (RemoteException e) {
                    // The peer's process has died: this message is lost.
                }
                // One message per binding: the connection is dropped as soon as the message is
                // sent.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            appContext.unbindService(connection);
        }
    }
}
