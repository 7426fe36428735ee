/*
 * Package lookups and launches through a Context. Installation is tested by asking the
 * PackageManager for the package's info, and a launch intent is started in a new task, with any
 * failure returned as false.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra detail. Only NameNotFoundException counts as absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Starts an app's launch intent from outside any activity task; false if it could not start.
    public static boolean launchApp(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        // This flag is needed when context is not an Activity, as in a service. It is added to the
        // caller's own intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Log.w("PackageUtils", "launchApp failed", e);
            return false;
        }
    }
}
