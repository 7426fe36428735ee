package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Numbered events with a value or a list of alternating keys and values. Nothing is sent
 * anywhere: each event goes to the log.
 */
public class EventLogger {

    private static final String TAG = "EventLogger";

    // Nothing to set up while events only go to the log.
    public static void init(Context context) {
    }

    public static void logEvent(int id, String value) {
        Log.d(TAG, id + " " + value);
    }

    public static void logEvent(int id, List<String> keyValues) {
        Log.d(TAG, id + " " + keyValues);
    }
}
