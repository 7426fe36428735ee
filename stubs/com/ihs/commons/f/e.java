package com.ihs.commons.f;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.ihs.app.framework.b_2;

/**
 * Stand-in for the SDK's log (HSLog): a = verbose, b = debug, c = info, d = warning, e = error,
 * to logcat; b() = isDebugging(), true when the app is debuggable.
 */
public class e {

    private static final String TAG = "HSLog";

    public static boolean b() {
        return b_2.a() != null && (b_2.a().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void a(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void b(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void b(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void c(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void c(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
