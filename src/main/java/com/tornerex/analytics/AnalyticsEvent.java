/*
 * A mutable event record. The name is fixed at construction, while properties accumulate through
 * put, putAll and the two wrappers over putAll. getFields flattens both into a single map for
 * sending.
 */
package com.tornerex.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * A named event with its properties. It is sent to the backend as its fields: the name under
 * "event" next to the properties.
 */
public class AnalyticsEvent {

    private final String mName;
    private final Map<String, Object> mProperties = new HashMap<>();

    public AnalyticsEvent(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public Map<String, Object> getProperties() {
        // Returns the live map, not a copy, so changing it changes the event.
        return mProperties;
    }

    /**
     * A new map each call: "event" with the name, then every property.
     */
    public Map<String, Object> getFields() {
        // Copying first keeps the name out of mProperties; a property keyed "event" is overwritten
        // by the name in the result.
        Map<String, Object> fields = new HashMap<>(mProperties);
        fields.put("event", mName);
        return fields;
    }

    public void put(String key, Object value) {
        mProperties.put(key, value);
    }

    public void putAll(Map<String, Object> properties) {
        // Later values replace earlier ones for the same key. A null map throws here, unlike
        // addProperties.
        mProperties.putAll(properties);
    }

    public void mergeProperties(Map<String, Object> properties) {
        putAll(properties);
    }

    /**
     * Null adds nothing (bid events whose slot carried no analytics properties).
     */
    public void addProperties(Map<String, Object> properties) {
        if (properties != null) {
            putAll(properties);
        }
    }
}
