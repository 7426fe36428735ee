package com.ihs.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ihs.app.framework.HSApplication;

/**
 * Stand-in for the SDK's preferences store, on SharedPreferences: the default file or a named one.
 */
public class PreferenceStore {

    private final SharedPreferences prefs;

    private PreferenceStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static PreferenceStore getDefault() {
        return new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(HSApplication.getContext()));
    }

    public static PreferenceStore create(Context context, String name) {
        return new PreferenceStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return prefs.getBoolean(key, fallback);
    }

    public int getInt(String key, int fallback) {
        return prefs.getInt(key, fallback);
    }

    public long getLong(String key, long fallback) {
        return prefs.getLong(key, fallback);
    }

    public float getFloat(String key, float fallback) {
        return prefs.getFloat(key, fallback);
    }

    public String getString(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
