package com.bralerix.plugin.request.model;

import java.util.List;

/**
 * One page of store themes; an empty list means the page is past the end of the catalogue.
 */
public class ThemeList {
    /**
     * This is null when the answer lacks the key, which differs from an empty page past the end.
     */
    public List<Item> themeList;
}
