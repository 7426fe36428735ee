/*
 * Kinds of lock-screen item; TYPE_UNDEFINED is the starting value, and TYPE_COUNT is the number of
 * constants, read from values() at class load.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.notification;

public enum NotificationType {
    TYPE_UNDEFINED, // for init
    TYPE_NOTIFICATION,

    TYPE_DAILY_WALLPAPER_GUIDE,
    TYPE_CHARGE_GUIDE_VIEW,
    TYPE_CLOSE_SYS_LOCK_GUIDE,
    TYPE_AD_VIEW,
    TYPE_CHARGING_VIEW,
    TYPE_REMIND_THEME_GUIDE,
    TYPE_NEW_THEME_GUIDE,

    TYPE_EXTREME_WEATHER,
    TYPE_LIGHT_SCROLLER;

    public static final int TYPE_COUNT = NotificationType.values().length;
}
