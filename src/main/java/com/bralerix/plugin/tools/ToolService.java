package com.bralerix.plugin.tools;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;

import com.bralerix.plugin.manager.ToolManager;

import java.lang.reflect.Method;

/**
 * Carries out the notification toolbar's toggles. The toolbar starts it with the name of an
 * {@link ACTION} as the intent action.
 */
public class ToolService extends Service {

    /**
     * The constant names are the action strings the toolbar sends, so renaming one changes what it
     * must send.
     */
    public enum ACTION {
        WIFI_ON,
        WIFI_OFF,
        MOBILE_DATA_ON,
        MOBILE_DATA_OFF
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The action text has to match a constant's name exactly, for example "WIFI_ON".
        switch (ACTION.valueOf(intent.getAction())) {
            case WIFI_ON:
                setWifiEnabled(true);
                break;
            case WIFI_OFF:
                setWifiEnabled(false);
                break;
            case MOBILE_DATA_ON:
                setMobileDataEnabled(true);
                break;
            case MOBILE_DATA_OFF:
                setMobileDataEnabled(false);
                break;
        }
        // The service stops only when no later start is pending. It is not restarted if killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * The wifi state broadcast that follows redraws the toolbar through ToolManager's receiver.
     */
    private void setWifiEnabled(boolean enable) {
        // The wifi service is taken from the application context.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(enable);
        }
    }

    /**
     * Uses the hidden ConnectivityManager setter where the platform still has it and lets an app
     * call it; otherwise opens the system's data settings for the user to switch it.
     */
    private void setMobileDataEnabled(boolean enable) {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // On platforms without this method the lookup throws, and the catch falls back to the
            // settings screen.
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(cm, enable);
            // Reached only when invoke returned, so the toolbar shows the new state just when the
            // switch was made.
            ToolManager.getInstance().updateMobileData(enable);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            // A service can start an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // Where the screen doesn't exist, nothing else happens.
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
