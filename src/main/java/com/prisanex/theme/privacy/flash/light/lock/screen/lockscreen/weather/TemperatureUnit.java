package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.SharedPreferences;

/**
 * The units the weather is shown in, kept in the preferences: °C or °F, kilometres or miles.
 * Both are metric until changed.
 */
public class TemperatureUnit {

    private static SharedPreferences prefs() {
        return com.ihs.app.framework.HSApplication.getContext().getSharedPreferences("weather_units", 0);
    }

    public static boolean isCelsius() {
        return prefs().getBoolean("celsius", true);
    }

    public static void setCelsius(boolean celsius) {
        prefs().edit().putBoolean("celsius", celsius).apply();
    }

    public static boolean isMetric() {
        return prefs().getBoolean("metric", true);
    }

    public static void setMetric(boolean metric) {
        prefs().edit().putBoolean("metric", metric).apply();
    }
}
