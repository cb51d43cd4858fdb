package com.nordara.theme;

import android.app.Application;

import com.nordara.theme.core.config.model.DownloadList;
import com.nordara.theme.util.DeviceUtils;

import java.util.List;

/**
 * Keeps the main keyboard match configs (the server's download list) and chooses this device's
 * main keyboard from them: the first entry whose countries include the device's country, else the
 * entry for all countries ("all").
 */
public class ImeStateManager {
    private static final String ALL_COUNTRIES = "all";

    private static ImeStateManager sInstance = null;

    private List<DownloadList.Item> mMainKeyboardMatchConfigs;
    private StateHolder mState;

    private ImeStateManager() {
    }

    /**
     * Created lazily; synchronized so only one instance is made.
     */
    public static synchronized ImeStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImeStateManager();
        }
        return sInstance;
    }

    /**
     * Replaces the configs; the choice is made again for the new list.
     */
    public synchronized void resetMainKeyboardMatchConfigs(List<DownloadList.Item> configs) {
        mMainKeyboardMatchConfigs = configs;
        // Clearing the choice makes the next getState match the new list.
        mState = null;
    }

    /**
     * Returns the chosen keyboard, or null before any list was given or when no entry matches.
     */
    public synchronized StateHolder getState(Application application) {
        // No match is not cached, so each call searches again until a list matches.
        if (mState == null && mMainKeyboardMatchConfigs != null) {
            DownloadList.Item item = matchCountry(mMainKeyboardMatchConfigs, DeviceUtils.getCountry(application));
            if (item != null) {
                mState = new StateHolder(item.packageName);
            }
        }
        return mState;
    }

    private static DownloadList.Item matchCountry(List<DownloadList.Item> configs, String country) {
        DownloadList.Item allCountries = null;
        for (DownloadList.Item item : configs) {
            // An entry without countries never matches.
            if (item.countries == null) {
                continue;
            }
            for (String itemCountry : item.countries) {
                // A country match wins even when an "all" entry comes earlier. For example, with
                // [{"all"}, {"US"}], a US device gets the second entry.
                if (country.equalsIgnoreCase(itemCountry)) {
                    return item;
                }
                // Only the first "all" entry is kept.
                if (allCountries == null && ALL_COUNTRIES.equalsIgnoreCase(itemCountry)) {
                    allCountries = item;
                }
            }
        }
        return allCountries;
    }
}
