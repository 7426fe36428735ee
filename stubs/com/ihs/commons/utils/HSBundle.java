package com.ihs.commons.utils;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the SDK's event payload (HSBundle): a map of key to value. */
public class HSBundle {

    private final Map<String, Object> values = new HashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putObject(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
