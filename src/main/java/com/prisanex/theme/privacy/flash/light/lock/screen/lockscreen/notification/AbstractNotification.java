/*
 * Base type for lock-screen notification items, holding a type, a timestamp and a visibility flag,
 * plus fixed ID constants and name tables. Identity rests on the timestamp: hashCode and equals
 * both use only its low 32 bits.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.notification;

public abstract class AbstractNotification {
    protected static long ID_BASE;
    protected static long ID_BASE_SECONDARY;
    protected static long ID_BASE_TERTIARY;
    protected static long ID_OFFSET_1;
    protected static long ID_OFFSET_2;
    protected static long ID_OFFSET_3;
    protected static long ID_OFFSET_4;
    protected static long ID_OFFSET_5;
    protected static long ID_OFFSET_6;
    protected static long ID_OFFSET_7;
    protected static long ID_OFFSET_8;

    static {
        // The three bases sit 1000, 2000 and 3000 below Long.MAX_VALUE, and the eight offsets
        // count down one by one from the third base.
        ID_BASE = Long.MAX_VALUE - 1000;
        ID_BASE_SECONDARY = Long.MAX_VALUE - 2000;
        ID_BASE_TERTIARY = Long.MAX_VALUE - 3000;

        ID_OFFSET_1 = ID_BASE_TERTIARY - 1;
        ID_OFFSET_2 = ID_BASE_TERTIARY - 2;
        ID_OFFSET_3 = ID_BASE_TERTIARY - 3;
        ID_OFFSET_4 = ID_BASE_TERTIARY - 4;
        ID_OFFSET_5 = ID_BASE_TERTIARY - 5;
        ID_OFFSET_6 = ID_BASE_TERTIARY - 6;
        ID_OFFSET_7 = ID_BASE_TERTIARY - 7;
        ID_OFFSET_8 = ID_BASE_TERTIARY - 8;
    }

    public static final String[] TYPE_NAMES = new String[]{"Undefined", "Notification",
            "IntruderShot", "DailyWallpaper", "Charge", "CloseSysLock",
            "ADView", "ChargingView", "RemindTheme", "NewTheme", "MusicControl",
            "ExtremeWeather", "LightScroller", "CleanApps"
    };

    public static final String[] SETTING_NAMES = new String[]{"AppearCount", "AppearInterval",
            "ConflictDelayTimes", "InstallInterval", "UnlockTimes", "AutoDismissTimes"};

    protected NotificationType type;

    protected long timestamp = 0;

    protected boolean visible = true;

    @Override
    public int hashCode() {
        return (int) timestamp;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object with the same hash code counts as equal, so timestamps that agree in their
        // low 32 bits match.
        return obj != null && hashCode() == obj.hashCode();
    }
}
