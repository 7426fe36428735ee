package com.ihs.commons.f;

import java.util.Map;

/** Stand-in for the SDK's map utilities: b = read an int, e = read a String, from a config map. */
public class f {

    public static int b(Map map, String key) {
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

    public static String e(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
