package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.util.Log;

/**
 * Numbered events. Nothing is sent anywhere: each event goes to the log.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void logEvent(int id, String value, boolean send) {
        Log.d(TAG, id + " " + value);
    }

    public static void logEvent(int id, String key, String value, boolean send) {
        Log.d(TAG, id + " " + key + "=" + value);
    }
}
