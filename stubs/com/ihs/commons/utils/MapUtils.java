package com.ihs.commons.utils;

import java.util.Map;

/** Stand-in for the SDK's map utilities: read an int or a String from a config map. */
public class MapUtils {

    public static int getInteger(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public static String getString(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
