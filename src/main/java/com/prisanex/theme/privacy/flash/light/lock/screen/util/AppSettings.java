/*
 * Static getters and setters over one private SharedPreferences file, reached through the
 * application context on each call. Every write goes through a typed put helper or a single editor
 * and ends in apply(), which updates memory at once and saves to disk in the background. Each
 * getter supplies its own default for a key that was never written, so a fresh install reads those
 * defaults. Counters are kept by reading the current value and writing it back plus one.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings, in one preference file. Screens use different names for the same setting; such
 * names share one key here, so a value written under one name is read under the others.
 */
public class AppSettings {

    /**
     * Changing this name starts every setting over from its default, because the old file is no
     * longer read.
     */
    private static final String PREFS_NAME = "app_settings";
    // Part of every stored PIN hash: changing it invalidates stored PINs.
    private static final String PASSWORD_SALT = "screen_lock_pin";

    /**
     * These strings are the keys on disk; renaming one loses the value already stored under the
     * old key.
     */
    private static final String KEY_LOCKER_ENABLED = "locker_enabled";
    private static final String KEY_PASSWORD_TYPE = "password_type";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PASSWORD_CHANGE_PENDING = "password_change_pending";
    private static final String KEY_PASSWORD_CHANGED = "password_changed";
    private static final String KEY_UNLOCK_MOTION = "unlock_motion";
    private static final String KEY_VIBRATE_INPUT = "vibrate_input";
    private static final String KEY_PATTERN_VISIBLE = "pattern_visible";
    private static final String KEY_DAILY_WALLPAPER_TYPE = "daily_wallpaper_type";
    private static final String KEY_DAILY_HEADER_DISMISSED = "daily_header_dismissed";
    private static final String KEY_DAILY_HEADER_SHOW_COUNT = "daily_header_show_count";
    private static final String KEY_LAST_TRY_TIME = "last_try_time";
    private static final String KEY_TRY_COUNT = "try_count";
    private static final String KEY_LAST_WALLPAPER_TIME = "last_wallpaper_time";
    private static final String KEY_DAILY_CHANGE_COUNT = "daily_change_count";
    private static final String KEY_WALLPAPER_CHANGE_COUNT = "wallpaper_change_count";
    private static final String KEY_LOCKER_TYPE = "locker_type";
    private static final String KEY_AUTO_WAKE = "auto_wake";
    private static final String KEY_NOTIFICATION_ON_SCREEN = "notification_on_screen";
    private static final String KEY_NOTIFICATION_PRIVACY = "notification_privacy";
    private static final String KEY_NOTIFICATION_ACCESS = "notification_access";
    private static final String KEY_NOTIFICATION_GUIDE_TYPE = "notification_guide_type";
    private static final String KEY_LOCK_START_TIME = "lock_start_time";
    private static final String KEY_LAST_UNLOCK_TIME = "last_unlock_time";
    private static final String KEY_LOCK_SCREEN_DISMISSED = "lock_screen_dismissed";
    private static final String KEY_INTRUDER_ENABLED = "intruder_enabled";
    private static final String KEY_INTRUDER_TIMES = "intruder_times";
    private static final String KEY_WEATHER_LOADED = "weather_loaded";
    private static final String KEY_WEATHER_DETAIL_SHOWN = "weather_detail_shown";
    private static final String KEY_SCREEN_OFF_OCCURRED = "screen_off_occurred";
    private static final String KEY_GUIDE_ARROW_SHOWN = "guide_arrow_shown";
    private static final String KEY_LONG_PRESS_TIP_SHOWN = "long_press_tip_shown";
    private static final String KEY_SETTING_BADGE_CLICKED = "setting_badge_clicked";
    private static final String KEY_SPEED_CHARGING = "speed_charging";
    private static final String KEY_CURRENT_THEME = "current_theme";
    private static final String KEY_CURRENT_THEME_NAME = "current_theme_name";
    private static final String KEY_SHUT_DOWN = "shut_down";
    private static final String KEY_NEED_REFRESH = "need_refresh";
    private static final String KEY_CLOSE_SYSTEM_LOCK_TIME = "close_system_lock_time";
    private static final String KEY_SYNC_STATE = "sync_state";

    /**
     * Android keeps one SharedPreferences instance per name within a process, so calling this on
     * each access does not reopen the file.
     */
    private static SharedPreferences prefs() {
        return com.ihs.app.framework.HSApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each put uses its own editor and apply(). Values that must change together, such as the try
     * time and try count, are written through one editor instead.
     */
    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // Lock screen on: off until the user turns it on.
    public static void setLockerEnabled(boolean enabled) { put(KEY_LOCKER_ENABLED, enabled); }
    /**
     * All six locker names here read or write the one KEY_LOCKER_ENABLED flag, which defaults to
     * false.
     */
    public static void setLockScreenEnabled(boolean enabled) { setLockerEnabled(enabled); }
    public static boolean isLockerEnabled() { return prefs().getBoolean(KEY_LOCKER_ENABLED, false); }
    public static boolean isLockScreenEnabled() { return isLockerEnabled(); }
    public static boolean isLockerSetupDone() { return isLockerEnabled(); }
    public static boolean shouldRestartService() { return isLockerEnabled(); }

    // Password type: 0 pattern, 1 PIN, 2 none. The pattern and the PIN are one secret; the type
    // says which it is.
    public static void setPasswordType(int type) { put(KEY_PASSWORD_TYPE, type); }
    /**
     * Defaults to 2, so a fresh install has no password.
     */
    public static int getPasswordType() { return prefs().getInt(KEY_PASSWORD_TYPE, 2); }
    public static int getLockType() { return getPasswordType(); }
    public static void setPassword(String password) { put(KEY_PASSWORD, password); }
    public static void setGesturePassword(String password) { setPassword(password); }
    /**
     * An empty string when nothing has been saved.
     */
    public static String getPassword() { return prefs().getString(KEY_PASSWORD, ""); }
    public static String getGesturePassword() { return getPassword(); }
    public static String getPasswordSalt() { return PASSWORD_SALT; }

    // Choosing "None" only sets type 2 and leaves the secret, so the type decides.
    public static boolean isPasswordEnabled() { return getPasswordType() != 2 && !getPassword().isEmpty(); }
    /**
     * Example: type 1 with an empty secret gives false, type 0 with a saved pattern gives true,
     * and type 2 with that same pattern gives false again. hasPassword, isPasswordSet and
     * isLockEnabled all return this value.
     */
    public static boolean hasPassword() { return isPasswordEnabled(); }
    public static boolean isPasswordSet() { return isPasswordEnabled(); }
    public static boolean isLockEnabled() { return isPasswordEnabled(); }

    public static void setPasswordChangePending(boolean pending) { put(KEY_PASSWORD_CHANGE_PENDING, pending); }
    /**
     * False when never set.
     */
    public static boolean isPasswordChangePending() { return prefs().getBoolean(KEY_PASSWORD_CHANGE_PENDING, false); }
    /**
     * Stored under its own key, apart from the pending flag.
     */
    public static void setPasswordChanged(boolean changed) { put(KEY_PASSWORD_CHANGED, changed); }

    // Index into setting_slide_unlock_motion_way; 1 = slide up.
    public static void setUnlockMotionIndex(int index) { put(KEY_UNLOCK_MOTION, index); }
    /**
     * Defaults to 0, the first entry of that list.
     */
    public static int getUnlockMotionIndex() { return prefs().getInt(KEY_UNLOCK_MOTION, 0); }
    public static int getUnlockMode() { return getUnlockMotionIndex(); }

    public static void setVibrateInputEnabled(boolean enabled) { put(KEY_VIBRATE_INPUT, enabled); }
    public static void setVibrateOnInput(boolean enabled) { setVibrateInputEnabled(enabled); }
    /**
     * On until the user turns it off; isVibrateOnInput and isVibrationEnabled read the same flag.
     */
    public static boolean isVibrateInputEnabled() { return prefs().getBoolean(KEY_VIBRATE_INPUT, true); }
    public static boolean isVibrateOnInput() { return isVibrateInputEnabled(); }
    public static boolean isVibrationEnabled() { return isVibrateInputEnabled(); }

    // One value; the "invisible" names read and write it in the opposite sense.
    public static void setPatternVisible(boolean visible) { put(KEY_PATTERN_VISIBLE, visible); }
    public static boolean isPatternVisible() { return prefs().getBoolean(KEY_PATTERN_VISIBLE, true); }
    /**
     * Example: setPatternInvisible(true) stores false, after which isPatternInvisible returns true
     * and isPatternVisible returns false.
     */
    public static void setPatternInvisible(boolean invisible) { setPatternVisible(!invisible); }
    public static boolean isPatternInvisible() { return !isPatternVisible(); }

    // Daily wallpaper: 0 any network, 1 Wi-Fi only, 2 off.
    public static void setDailyWallpaperType(int type) { put(KEY_DAILY_WALLPAPER_TYPE, type); }
    public static void setDailyWallpaperState(int type) { setDailyWallpaperType(type); }
    /**
     * Defaults to 2, so daily wallpaper stays off until a type is chosen.
     */
    public static int getDailyWallpaperType() { return prefs().getInt(KEY_DAILY_WALLPAPER_TYPE, 2); }
    public static int getDailyWallpaperState() { return getDailyWallpaperType(); }
    public static int getDailyWallpaperMode() { return getDailyWallpaperType(); }

    public static void setDailyHeaderDismissed() { put(KEY_DAILY_HEADER_DISMISSED, true); }
    public static boolean isDailyHeaderDismissed() { return prefs().getBoolean(KEY_DAILY_HEADER_DISMISSED, false); }
    /**
     * Reads the current count, default 0, and stores that count plus one.
     */
    public static void increaseDailyHeaderShowCount() { put(KEY_DAILY_HEADER_SHOW_COUNT, getDailyHeaderShowCount() + 1); }
    public static int getDailyHeaderShowCount() { return prefs().getInt(KEY_DAILY_HEADER_SHOW_COUNT, 0); }

    // Each daily change attempt is a try; a successful change clears the tries.
    public static void markDailyChangeStart() {
        // The time and the raised count go through one editor, so they are saved together.
        // Example: with 2 tries stored, this stores 3 and the current wall-clock time.
        prefs().edit().putLong(KEY_LAST_TRY_TIME, System.currentTimeMillis())
                .putInt(KEY_TRY_COUNT, prefs().getInt(KEY_TRY_COUNT, 0) + 1).apply();
    }

    public static void updateDailyChangeTime() {
        // Writes the change time and a zero try count in one commit, so a later isTryCountBelow
        // starts again from 0.
        prefs().edit().putLong(KEY_LAST_WALLPAPER_TIME, System.currentTimeMillis()).putInt(KEY_TRY_COUNT, 0).apply();
    }

    /**
     * A running total kept apart from the try count, so clearing the tries leaves it unchanged.
     */
    public static void increaseDailyChangeCount() { put(KEY_DAILY_CHANGE_COUNT, prefs().getInt(KEY_DAILY_CHANGE_COUNT, 0) + 1); }
    /**
     * 0 means no try has been recorded yet.
     */
    public static long getLastTryTime() { return prefs().getLong(KEY_LAST_TRY_TIME, 0); }
    public static long getLastWallpaperTime() { return prefs().getLong(KEY_LAST_WALLPAPER_TIME, 0); }
    public static void setLastWallpaperTime(long time) { put(KEY_LAST_WALLPAPER_TIME, time); }
    /**
     * Example with limit 3: stored counts 0, 1 and 2 give true, and 3 gives false.
     * markDailyChangeStart raises the count, while updateDailyChangeTime and resetTryCount clear
     * it.
     */
    public static boolean isTryCountBelow(int limit) { return prefs().getInt(KEY_TRY_COUNT, 0) < limit; }
    public static void resetTryCount() { put(KEY_TRY_COUNT, 0); }
    /**
     * Its own counter, untouched by the try count and the daily change count.
     */
    public static void recordWallpaperChange() { put(KEY_WALLPAPER_CHANGE_COUNT, prefs().getInt(KEY_WALLPAPER_CHANGE_COUNT, 0) + 1); }
    public static int getLockerType() { return prefs().getInt(KEY_LOCKER_TYPE, 0); }

    // Auto-wake lights the screen for a new notification.
    public static void setAutoWakeEnabled(boolean enabled) { put(KEY_AUTO_WAKE, enabled); }
    /**
     * On by default; isBrightnessEnabled reads the same flag.
     */
    public static boolean isAutoWakeEnabled() { return prefs().getBoolean(KEY_AUTO_WAKE, true); }
    public static boolean isBrightnessEnabled() { return isAutoWakeEnabled(); }

    public static void setShowNotificationOnScreen(boolean show) { put(KEY_NOTIFICATION_ON_SCREEN, show); }
    /**
     * On by default; isNotificationEnabled returns the same value.
     */
    public static boolean isShowNotificationOnScreen() { return prefs().getBoolean(KEY_NOTIFICATION_ON_SCREEN, true); }
    public static boolean isNotificationEnabled() { return isShowNotificationOnScreen(); }

    public static void setNotificationPrivacyEnabled(boolean enabled) { put(KEY_NOTIFICATION_PRIVACY, enabled); }
    /**
     * Off by default.
     */
    public static boolean isNotificationPrivacyEnabled() { return prefs().getBoolean(KEY_NOTIFICATION_PRIVACY, false); }
    /**
     * A stored flag, separate from ActivityUtils.isNotificationAccessGranted, which asks the
     * system each time, so the two can differ.
     */
    public static void setNotificationAccessGranted(boolean granted) { put(KEY_NOTIFICATION_ACCESS, granted); }
    public static int getNotificationGuideType() { return prefs().getInt(KEY_NOTIFICATION_GUIDE_TYPE, 0); }
    /**
     * 0 when no start time has been stored.
     */
    public static long getLockStartTime() { return prefs().getLong(KEY_LOCK_START_TIME, 0); }

    /**
     * Wall-clock milliseconds, so changing the device clock shifts any gap measured from this
     * value.
     */
    public static void saveLastUnlockTime() { put(KEY_LAST_UNLOCK_TIME, System.currentTimeMillis()); }
    public static long getLastUnlockTime() { return prefs().getLong(KEY_LAST_UNLOCK_TIME, 0); }
    public static void setLockScreenDismissed(boolean dismissed) { put(KEY_LOCK_SCREEN_DISMISSED, dismissed); }

    public static void setIntruderEnabled(boolean enabled) { put(KEY_INTRUDER_ENABLED, enabled); }
    /**
     * Off by default, and the stored count starts at 0.
     */
    public static boolean isIntruderEnabled() { return prefs().getBoolean(KEY_INTRUDER_ENABLED, false); }
    public static void setIntruderTimes(int times) { put(KEY_INTRUDER_TIMES, times); }
    public static int getIntruderTimes() { return prefs().getInt(KEY_INTRUDER_TIMES, 0); }

    public static void setWeatherLoaded(boolean loaded) { put(KEY_WEATHER_LOADED, loaded); }
    public static boolean isWeatherLoaded() { return prefs().getBoolean(KEY_WEATHER_LOADED, false); }
    // The weather hint goes away once the weather detail has been opened.
    public static void setWeatherDetailShown(boolean shown) { put(KEY_WEATHER_DETAIL_SHOWN, shown); }
    /**
     * False until setWeatherDetailShown(true) has been called.
     */
    public static boolean isWeatherHintDismissed() { return prefs().getBoolean(KEY_WEATHER_DETAIL_SHOWN, false); }

    public static void setScreenOffOccurred(boolean occurred) { put(KEY_SCREEN_OFF_OCCURRED, occurred); }
    /**
     * Only ever set to true in this class; no method here clears it.
     */
    public static void setGuideArrowShown() { put(KEY_GUIDE_ARROW_SHOWN, true); }
    public static boolean isGuideArrowShown() { return prefs().getBoolean(KEY_GUIDE_ARROW_SHOWN, false); }
    public static void setLongPressTipShown() { put(KEY_LONG_PRESS_TIP_SHOWN, true); }
    public static boolean isLongPressTipShown() { return prefs().getBoolean(KEY_LONG_PRESS_TIP_SHOWN, false); }
    public static void setSettingBadgeClicked(boolean clicked) { put(KEY_SETTING_BADGE_CLICKED, clicked); }
    public static boolean isSettingBadgeClicked() { return prefs().getBoolean(KEY_SETTING_BADGE_CLICKED, false); }
    public static void setSpeedChargingEnabled(boolean enabled) { put(KEY_SPEED_CHARGING, enabled); }
    public static boolean isSpeedChargingEnabled() { return prefs().getBoolean(KEY_SPEED_CHARGING, false); }

    public static void setCurrentTheme(String json, String name) {
        // The JSON and the name go through one editor, so they are saved together.
        prefs().edit().putString(KEY_CURRENT_THEME, json).putString(KEY_CURRENT_THEME_NAME, name).apply();
    }

    /**
     * An empty string when no theme has been stored.
     */
    public static String getCurrentThemeJson() { return prefs().getString(KEY_CURRENT_THEME, ""); }

    public static void setShutDown(boolean shutDown) { put(KEY_SHUT_DOWN, shutDown); }
    /**
     * False unless setShutDown(true) was called.
     */
    public static boolean isShutDown() { return prefs().getBoolean(KEY_SHUT_DOWN, false); }
    public static void setNeedRefresh(boolean needRefresh) { put(KEY_NEED_REFRESH, needRefresh); }
    public static void setCloseSystemLockTime(long time) { put(KEY_CLOSE_SYSTEM_LOCK_TIME, time); }

    // The synced wallpaper path: the service's setWallpaperPath stores it, getWallpaperPath returns it.
    public static void setSyncedWallpaperPath(String path) { put(KEY_SYNC_STATE, path); }
    /**
     * An empty string when no path has been stored; the key is named sync_state but holds the
     * path.
     */
    public static String getSyncedWallpaperPath() { return prefs().getString(KEY_SYNC_STATE, ""); }
}
