package com.nordara.theme;

/**
 * The main keyboard chosen for this device.
 */
public class StateHolder {
    /**
     * The packageName of the matched item; null if that item had none.
     */
    private final String mPackageName;

    public StateHolder(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
