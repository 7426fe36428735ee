package com.ihs.commons.config;

import com.ihs.app.framework.HSApplication;
import com.ihs.commons.utils.HSLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's config reader: reads assets/config.json (shipped with the app) once into
 * Maps and Lists, and answers path lookups such as getList("Application", "Theme").
 */
public class RemoteConfig {

    private static Map<String, Object> config;

    private static synchronized Map<String, Object> load() {
        if (config == null) {
            try {
                InputStream in = HSApplication.getContext().getAssets().open("config.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                config = toMap(new JSONObject(out.toString("UTF-8")));
            } catch (Exception ex) {
                HSLog.w("config.json not read: " + ex);
                config = new HashMap<>();
            }
        }
        return config;
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(json.get(key)));
        }
        return map;
    }

    private static Object convert(Object value) throws Exception {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int k = 0; k < array.length(); k++) {
                list.add(convert(array.get(k)));
            }
            return list;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            if (number == Math.rint(number) && number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                return (int) number;
            }
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object get(String... path) {
        Object value = load();
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map) value).get(key);
        }
        return value;
    }

    public static List getList(String... path) {
        Object value = get(path);
        return value instanceof List ? (List) value : new ArrayList();
    }

    public static int optInteger(int defaultValue, String... path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static boolean optBoolean(boolean defaultValue, String... path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public static String getString(String... path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public static int getInteger(String... path) {
        return optInteger(0, path);
    }
}
