package com.bralerix.plugin.request.model;

import java.io.Serializable;

/**
 * The designer of a store theme.
 */
public class Designer implements Serializable {
    /**
     * Gson leaves this null when the JSON has no such key.
     */
    public String name;
}
