package com.tormerio.commons.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Data carried by a bus event: plain key/value pairs.
 */
public class Event {

    private final Map<String, Object> values = new HashMap<>();

    public Event put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Null when absent; other value types are turned into their string form.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * 0 when absent or not a number.
     */
    public int getInt(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Event" + values;
    }
}
