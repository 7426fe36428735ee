/*
 * Stores one boolean consent switch in its own private preference file. The enabled, crash-report
 * and consent queries all read that one value, so switching it off answers false to all three.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's consent to analytics and crash reports: one switch, on by default.
 */
public class AnalyticsPrefs {

    private static final String PREFS_NAME = "analytics_prefs";
    private static final String KEY_ENABLED = "analytics_enabled";

    private static SharedPreferences prefs() {
        return com.ihs.app.framework.HSApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled() {
        // A switch that was never written reads as true, so a fresh install reports consent as
        // given.
        return prefs().getBoolean(KEY_ENABLED, true);
    }

    public static void setEnabled(boolean enabled) {
        // apply() saves to disk in the background, and reads in this process see the new value at
        // once.
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static boolean isCrashReportAllowed() {
        return isEnabled();
    }

    public static boolean isConsentAccepted() {
        return isEnabled();
    }
}
