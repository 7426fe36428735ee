/*
 * Applies the next daily wallpaper when the repeating alarm action or a date change is received,
 * subject to the network setting. When connectivity returns, it checks whether a change was
 * missed. scheduleDailyAlarm replaces a single repeating RTC_WAKEUP alarm, and negative codes
 * choose to cancel it, to retry, or to fire at the next midnight. refreshWallpaperIfNeeded reads
 * and adjusts the last wallpaper time and try state in AppSettings. It changes the wallpaper only
 * when no change happened today, fewer than 5 tries have been made and the last try is more than
 * half an hour away.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;

import java.util.Calendar;
import java.util.Date;

public class DailyWallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DAILY_WALLPAPER_CHANGE.equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
            com.ihs.commons.utils.HSLog.i("DailyWallpaper onReceive  " + action);
            WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().getNextDailyWallpaper();
            // With no next wallpaper nothing happens, and the alarm keeps its schedule.
            if (wallpaperInfo == null) {
                return;
            }
            // Type 1 needs Wi-Fi and type 0 needs any network, unless the image is already cached.
            // Any other type ignores the broadcast.
            int type = AppSettings.getDailyWallpaperType();
            if (type == 1) {
                if (ActivityUtils.isWifiConnected() || ActivityUtils.isImageCached(wallpaperInfo.getUrl())) {
                    WallpaperManager.getInstance().changeDailyWallpaper(wallpaperInfo);
                }
            } else if (type == 0) {
                if (ActivityUtils.isNetworkAvailable() || ActivityUtils.isImageCached(wallpaperInfo.getUrl())) {
                    WallpaperManager.getInstance().changeDailyWallpaper(wallpaperInfo);
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The boolean result of the refresh is ignored here. The global notification is sent
            // whenever the network is available, whether or not a change was made.
            if (ActivityUtils.isNetworkAvailable()) {
                com.ihs.commons.utils.HSLog.e("DailyWallpaper has network");
                DailyWallpaperReceiver.refreshWallpaperIfNeeded();
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("notification_event_get_network");
            } else {
                com.ihs.commons.utils.HSLog.e("DailyWallpaper NO network");
            }
        }
    }

    public static final String DAILY_WALLPAPER_CHANGE = "com.prisanex.theme.privacy.flash.light.lock.screen.DAILY_WALLPAPER_CHANGE";
    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000 fits in an int, so the int arithmetic does not
     * overflow before widening. HALF_HOUR_MILLIS is 1,800,000.
     */
    private static final long TWO_DAYS_MILLIS = 2 * 24 * 60 * 60 * 1000;
    private static final long HALF_HOUR_MILLIS = 30 * 60 * 1000;

    public static void scheduleDailyAlarm(long atTime) {
        AlarmManager alarmManager = (AlarmManager) com.ihs.app.framework.HSApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(DAILY_WALLPAPER_CHANGE);
        // The same action and request code 0 give an equal PendingIntent on each call, so cancel
        // removes any alarm set by an earlier call before a new one is set.
        PendingIntent operation = PendingIntent.getBroadcast(
                com.ihs.app.framework.HSApplication.getContext(), 0, intent, 0);
        alarmManager.cancel(operation);

        // -1 only cancels, -2 picks the next retry time, -3 schedules for the start of tomorrow
        if (atTime == -1L) {
            return;
        } else if (atTime == -2L) {
            long lastWallpaperTime = AppSettings.getLastWallpaperTime();
            long lastTryTime = AppSettings.getLastTryTime();
            long nowTime = System.currentTimeMillis();
            // With the last wallpaper today at 09:00 and the time now 15:00, the alarm goes to the
            // next midnight. Otherwise, if the last try was 10 minutes ago, it fires 20 minutes
            // from now, and if neither holds, it fires 200 ms from now.
            if (nowTime - lastWallpaperTime < DateUtils.DAY_IN_MILLIS && DateUtils.isToday(lastWallpaperTime)) {
                atTime = getTodayMidnightMillis() + DateUtils.DAY_IN_MILLIS;
            } else if (nowTime - lastTryTime < HALF_HOUR_MILLIS) {
                atTime = lastTryTime + HALF_HOUR_MILLIS;
            } else {
                atTime = nowTime + 200;
            }
        } else if (atTime == -3L) {
            atTime = getTodayMidnightMillis() + DateUtils.DAY_IN_MILLIS;
        }
        com.ihs.commons.utils.HSLog.i("DailyWallpaper time == " + new Date(atTime));
        // A positive atTime is used as given, and the alarm repeats every 24 hours from it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, atTime, DateUtils.DAY_IN_MILLIS, operation);
    }

    /**
     * clear() then set(year, month, day) leaves hours through milliseconds at zero, giving 00:00
     * today in the default time zone.
     */
    private static long getTodayMidnightMillis() {
        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }

    /**
     * Returns false only when a change was started here and returns true in every other case: type
     * 2, a missing network for the type, a change already made today, or a try limit.
     */
    public static boolean refreshWallpaperIfNeeded() {
        int type = AppSettings.getDailyWallpaperType();
        if (type == 2) {
            return true;
        } else if (type == 1 && !ActivityUtils.isWifiConnected()) {
            return true;
        } else if (type == 0 && !ActivityUtils.isNetworkAvailable()) {
            return true;
        }

        long nowTime = System.currentTimeMillis();
        long lastTime = AppSettings.getLastWallpaperTime();
        long subTime = nowTime - lastTime;
        // Moves a stale time forward to keep it between one and two days old. For example, 5.5
        // days gives 5 whole days, so lastTime advances 4 days and ends 1.5 days back; it is still
        // not today, and the try count is reset.
        if (subTime > TWO_DAYS_MILLIS) {
            AppSettings.resetTryCount();
            lastTime += (subTime / DateUtils.DAY_IN_MILLIS - 1) * DateUtils.DAY_IN_MILLIS;
            AppSettings.setLastWallpaperTime(lastTime);
        }
        long lastTryTime = AppSettings.getLastTryTime();
        com.ihs.commons.utils.HSLog.i("DailyWallpaper lastTime == " + new Date(lastTime));
        com.ihs.commons.utils.HSLog.i("DailyWallpaper lastTryTime == " + new Date(lastTryTime));
        if (!DateUtils.isToday(lastTime) && ActivityUtils.isNetworkAvailable()) {
            // Math.abs also lets a last try more than half an hour in the future pass, as after a
            // clock change.
            if (AppSettings.isTryCountBelow(5) && Math.abs(nowTime - lastTryTime) > HALF_HOUR_MILLIS) {
                WallpaperInfo wallpaperInfo = WallpaperManager.getInstance().getNextDailyWallpaper();
                WallpaperManager.getInstance().changeDailyWallpaper(wallpaperInfo);
                // After a change the alarm is moved to the next midnight.
                long atTime = getTodayMidnightMillis() + DateUtils.DAY_IN_MILLIS;
                scheduleDailyAlarm(atTime);
                return false;
            } else {
                // This branch only logs the reason no change was made.
                if (!AppSettings.isTryCountBelow(5)) {
                    com.ihs.commons.utils.HSLog.e("DailyWallpaper, larger than try count ");
                }
                if (nowTime - lastTryTime <= HALF_HOUR_MILLIS) {
                    com.ihs.commons.utils.HSLog.e("DailyWallpaper, smaller than try interval times ");
                }
            }
        } else {
            com.ihs.commons.utils.HSLog.e("DailyWallpaper, isToday ");
        }
        return true;
    }
}
