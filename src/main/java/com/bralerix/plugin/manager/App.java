package com.bralerix.plugin.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.bralerix.plugin.themestore.ShortcutPushInterceptor;
import com.smartcross.app.SmartCross;

/**
 * The application: gives the app context and a worker handler to the rest of the code, and sets
 * up the ad units at start.
 */
public class App extends Application {
    private static Context sContext;
    private static Handler sWorkerHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set first because App.getContext callers, including the set-up below, read it.
        sContext = getApplicationContext();
        AdManager.getInstance().init();
        SmartCross.addPushInterceptor(new ShortcutPushInterceptor());
    }

    /**
     * This returns null until onCreate runs.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * The worker is created on first use and its thread is never quit, so the handler lives as
     * long as the process.
     */
    public static synchronized Handler getWorkerHandler() {
        if (sWorkerHandler == null) {
            HandlerThread thread = new HandlerThread("app-worker");
            thread.start();
            sWorkerHandler = new Handler(thread.getLooper());
        }
        return sWorkerHandler;
    }
}
