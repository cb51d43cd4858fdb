package com.bralerix.plugin.utils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The list of theme packages that take part in a peer sync, stored and sent as JSON:
 * {"packages":["a.b","c.d"]}.
 */
@JsonObject
public class PackagesInstalled {
    /**
     * Null when the JSON has no "packages" field; readers check for it.
     */
    @JsonField
    public List<String> packages;
}
