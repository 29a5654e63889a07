// Stand-in for the UT analytics SDK's hit builders: a hit is its properties plus, for a custom
// hit, the event id under "event_id".
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {

    public static class UTHitBuilder {
        protected final Map<String, String> hit = new HashMap<String, String>();

        public UTHitBuilder setProperties(Map<String, String> properties) {
            if (properties != null) {
                hit.putAll(properties);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {

        public UTCustomHitBuilder(String eventId) {
            hit.put("event_id", eventId);
        }
    }
}
