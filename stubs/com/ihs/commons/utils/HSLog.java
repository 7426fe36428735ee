package com.ihs.commons.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ihs.app.framework.HSApplication;

/**
 * Stand-in for the SDK's log (HSLog): v, d, i, w and e to logcat; isDebugging() is true when the
 * app is debuggable.
 */
public class HSLog {

    private static final String TAG = "HSLog";

    public static boolean isDebugging() {
        return HSApplication.getContext() != null && (HSApplication.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
