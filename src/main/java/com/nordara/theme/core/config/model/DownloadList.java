package com.nordara.theme.core.config.model;

import java.util.List;

/**
 * The keyboard download list that the store server returns (parsed by Gson, so the JSON field names
 * are the field names below), e.g. the "data" of the keyboard info answer:
 * <pre>
 * {
 *   "downloadList": [
 *     {"packageName": "com.qisiemoji.inputmethod", "countries": ["US", "GB"]},
 *     {"packageName": "com.emoji.ikeyboard", "countries": ["all"]}
 *   ]
 * }
 * </pre>
 * downloadList: the keyboards in the server's order of preference.
 * packageName: the keyboard's package name, the one its store page is opened for.
 * countries: ISO 3166 country codes (case does not matter) where this keyboard is the main one;
 * the single entry "all" marks the keyboard for every other country.
 */
public class DownloadList {
    /**
     * Null when the answer has no "downloadList" field.
     */
    public List<Item> downloadList;

    public static class Item {
        public String packageName;
        /**
         * Compared to the device's country ignoring case; null means the entry never matches.
         */
        public List<String> countries;
    }
}
