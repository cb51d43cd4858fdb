package com.bralerix.plugin.manager;

import com.google.gson.Gson;

/**
 * Holds the objects the app shares, such as the one Gson instance.
 */
public class DataCenter {
    /**
     * This is an eager singleton created on class load, so no locking is needed.
     */
    private static final DataCenter sInstance = new DataCenter();

    private final Gson mGson = new Gson();

    public static DataCenter getInstance() {
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }
}
