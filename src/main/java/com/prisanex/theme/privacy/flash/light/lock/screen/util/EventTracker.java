package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.util.Log;

import java.util.List;

/**
 * Named events, with one key and value or a list of alternating keys and values. Nothing is sent
 * anywhere: each event goes to the log.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void logEvent(String name) {
        Log.d(TAG, name);
    }

    public static void logEvent(String name, String key, String value) {
        Log.d(TAG, name + " " + key + "=" + value);
    }

    public static void logEvent(String name, List<String> keyValues) {
        Log.d(TAG, name + " " + keyValues);
    }
}
