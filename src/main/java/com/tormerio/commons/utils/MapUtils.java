package com.tormerio.commons.utils;

import java.util.List;
import java.util.Map;

/**
 * Walks nested maps by a key path: path "A","B" reads map.A.B. The get* forms without a default
 * give null (0 for numbers) when the path is missing; the forms with a default give the default.
 */
public class MapUtils {

    /**
     * The value at the path, or null when a step is missing or is not a map.
     */
    public static Object getValue(Map<String, ?> map, String... path) {
        Object current = map;
        if (path == null) {
            return current;
        }
        for (String key : path) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }

    public static String getString(Map<String, ?> map, String... path) {
        return optString(map, null, path);
    }

    public static String optString(Map<String, ?> map, String defaultValue, String... path) {
        Object value = getValue(map, path);
        return value == null || value instanceof Map || value instanceof List ? defaultValue : value.toString();
    }

    public static int getInt(Map<String, ?> map, String... path) {
        return optInt(map, 0, path);
    }

    public static int getInt(Map<String, ?> map, int defaultValue, String... path) {
        return optInt(map, defaultValue, path);
    }

    public static int optInt(Map<String, ?> map, int defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int optInteger(Map<String, ?> map, int defaultValue, String... path) {
        return optInt(map, defaultValue, path);
    }

    public static float getFloat(Map<String, ?> map, float defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static boolean getBoolean(Map<String, ?> map, boolean defaultValue, String... path) {
        return optBoolean(map, defaultValue, path);
    }

    public static boolean optBoolean(Map<String, ?> map, boolean defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * Null when the path is missing or does not hold a map.
     */
    @SuppressWarnings("rawtypes")
    public static Map getMap(Map<String, ?> map, String... path) {
        Object value = getValue(map, path);
        return value instanceof Map ? (Map) value : null;
    }

    /**
     * Null when the path is missing or does not hold a list.
     */
    @SuppressWarnings("rawtypes")
    public static List getList(Map<String, ?> map, String... path) {
        Object value = getValue(map, path);
        return value instanceof List ? (List) value : null;
    }
}
