package com.ihs.commons.f;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the SDK's event payload (HSBundle): a map of key to value. */
public class b_2 {

    private final Map<String, Object> values = new HashMap<>();

    public void a(String key, String value) {
        values.put(key, value);
    }

    public void a(String key, Object value) {
        values.put(key, value);
    }

    public String b(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public Object c(String key) {
        return values.get(key);
    }

    public int a(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
