// Stand-in for the maker's analytics event builder com.bralerix.event.Tracker: its Extra holds an
// event's extra values (key -> text) for com.common.track.Tracker to send.
package com.bralerix.event;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    public static class Extra {

        private final Map<String, String> mValues = new LinkedHashMap<>();

        /**
         * Sets one value (a later put with the same key replaces it) and returns this Extra, so puts chain.
         */
        public Extra put(String key, String value) {
            mValues.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return mValues.toString();
        }
    }
}
