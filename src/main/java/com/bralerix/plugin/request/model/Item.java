package com.bralerix.plugin.request.model;

import java.io.Serializable;

/**
 * A store theme: its package, name, preview image url and designer. Serializable so the detail
 * screen gets it through its intent.
 */
public class Item implements Serializable {
    /**
     * Gson maps by field name, so these must match the server's JSON keys.
     */
    public String pkgName;
    public String name;
    public String image;
    public Designer designer;
}
