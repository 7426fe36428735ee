package com.ihs.commons.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ihs.app.framework.b_2;

/**
 * Stand-in for the SDK's preferences store, on SharedPreferences: a() = the default file,
 * a(Context, name) = a named file; a(key) = has key, a(key, fallback) = read, c(key, value) = write.
 */
public class i {

    private final SharedPreferences prefs;

    private i(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static i a() {
        return new i(PreferenceManager.getDefaultSharedPreferences(b_2.a()));
    }

    public static i a(Context context, String name) {
        return new i(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean a(String key) {
        return prefs.contains(key);
    }

    public boolean a(String key, boolean fallback) {
        return prefs.getBoolean(key, fallback);
    }

    public int a(String key, int fallback) {
        return prefs.getInt(key, fallback);
    }

    public long a(String key, long fallback) {
        return prefs.getLong(key, fallback);
    }

    public float a(String key, float fallback) {
        return prefs.getFloat(key, fallback);
    }

    public String a(String key, String fallback) {
        return prefs.getString(key, fallback);
    }

    public void c(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void c(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void c(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void c(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public void c(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
