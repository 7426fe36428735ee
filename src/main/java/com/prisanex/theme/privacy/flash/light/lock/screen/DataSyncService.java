/*
 * Gives other components one bound binder for shared app state: wallpaper and theme as JSON
 * strings, typed preference reads and writes, remote config lookups, weather values, event
 * logging, local theme names and lock screen actions. Most methods pass straight through to a
 * singleton or store and run on the calling binder thread. Lock screen resets and delayed process
 * kills instead go through a handler on the main looper, created in onCreate. scheduleProcessKill
 * and the handler share message codes: a message queued with what 300 or 400 kills the process
 * whose id is in arg1 once its delay expires, unless it is removed first.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockNotificationManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.charging.ChargingManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;

import java.util.List;

import org.json.JSONException;

public class DataSyncService extends Service {


    /**
     * One stub instance serves every client; onBind returns it for every intent.
     */
    private IBinder binder = new IDataSyncInterface.Stub() {


        @Override
        public void setCurrentWallpaper(String info) {
            WallpaperInfo wallpaperInfo = null;
            try {
                // On a parse failure wallpaperInfo stays null, so the call is logged and then
                // ignored.
                wallpaperInfo = WallpaperInfo.fromJson(info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            com.ihs.commons.utils.HSLog.i("setWallpaper info == " + wallpaperInfo);
            if(wallpaperInfo != null){
                // The second argument is passed as false for every wallpaper set through this
                // binder.
                WallpaperManager.getInstance().setCurrentWallpaper(wallpaperInfo,false);
            }
        }

        @Override
        public String getCurrentWallpaper() {
            // Returns null when no wallpaper is set or when toJson fails.
            WallpaperInfo wallpaper = WallpaperManager.getInstance().getCurrentWallpaperInfo();
            String info = null;
            if(wallpaper != null){
                try {
                    info = wallpaper.toJson().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            com.ihs.commons.utils.HSLog.i("bind info == " + info);
            return info;
        }

        @Override
        public boolean hasPreference(String key) {
            // Reports whether the key exists at all, so a caller can tell a stored value from a
            // getter's fallback.
            return com.ihs.commons.utils.PreferenceStore.getDefault().contains(key);
        }

        @Override
        public void updateWeather() {
            // A new Handler is created per call instead of reusing the field, but it posts to the
            // same main looper.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LockScreenConfig.getInstance().updateWeather();
                }
            });
        }

        @Override
        public List getConfigList(String[] keys) {
            // The remote config calls take a key path as an array and return what RemoteConfig
            // resolves for it; the opt variants supply the default used when the path has no
            // value.
            return com.ihs.commons.config.RemoteConfig.getList(keys);
        }

        @Override
        public int getConfigInt(int defaultValue, String[] keys) {
            return com.ihs.commons.config.RemoteConfig.optInteger(defaultValue, keys);
        }

        @Override
        public boolean getConfigBoolean(boolean defaultValue, String[] keys) {
            return com.ihs.commons.config.RemoteConfig.optBoolean(defaultValue, keys);
        }

        @Override
        public String getConfigString(String[] keys) {
            return com.ihs.commons.config.RemoteConfig.getString(keys);
        }

        @Override
        public void setCurrentTheme(String info) {
            ThemeInfo themeInfo = null;
            try {
                // Invalid JSON leaves themeInfo null and the current theme unchanged.
                themeInfo = ThemeInfo.fromJson(info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            com.ihs.commons.utils.HSLog.i("setTheme info == " + themeInfo);
            if(themeInfo != null){
                // This sets the theme directly and schedules no lock screen reset, unlike setTheme
                // in CustomizeInterfaceService.
                ThemeManager.getInstance().setCurrentTheme(themeInfo);
            }
        }

        @Override
        public String getCurrentTheme() {
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            String info = null;
            if(theme != null){
                try {
                    info = theme.toJson().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            com.ihs.commons.utils.HSLog.i("bind info == " + info);
            return info;
        }

        @Override
        public int getCurrentThemeLayoutId() {
            // The layout id is resolved from the theme that is current at the moment of the call.
            return ThemeManager.getInstance().getThemeLayoutId(ThemeManager.getInstance().getCurrentTheme());
        }

        @Override
        public int getWeatherType() {
            return LockScreenConfig.getInstance().getWeatherType();
        }

        @Override
        public String getWeatherTemp() {
            return LockScreenConfig.getInstance().getTemp();
        }

        @Override
        public String getWeatherText(int type) {
            return LockScreenConfig.getInstance().getWeatherText(type);
        }

        @Override
        public boolean getBoolean(String key, boolean fallback) {
            // The getters and putters below read and write the default PreferenceStore. The
            // fallback argument is what comes back when the key is absent, which lets another
            // process share this app's preferences.
            return com.ihs.commons.utils.PreferenceStore.getDefault().getBoolean(key,fallback);
        }

        @Override
        public int getInt(String key, int fallback) {
            return com.ihs.commons.utils.PreferenceStore.getDefault().getInt(key,fallback);
        }

        @Override
        public long getLong(String key, long fallback) {
            return com.ihs.commons.utils.PreferenceStore.getDefault().getLong(key,fallback);
        }

        @Override
        public float getFloat(String key, float fallback) {
            return com.ihs.commons.utils.PreferenceStore.getDefault().getFloat(key,fallback);
        }

        @Override
        public String getString(String key, String fallback) {
            return com.ihs.commons.utils.PreferenceStore.getDefault().getString(key,fallback);
        }


        @Override
        public void putBoolean(String key, boolean value) {
            com.ihs.commons.utils.PreferenceStore.getDefault().putBoolean(key,value);
        }

        @Override
        public void putInt(String key, int value) {
            com.ihs.commons.utils.PreferenceStore.getDefault().putInt(key,value);
        }

        @Override
        public void putLong(String key, long value) {
            com.ihs.commons.utils.PreferenceStore.getDefault().putLong(key,value);
        }

        @Override
        public void putFloat(String key, float value) {
            com.ihs.commons.utils.PreferenceStore.getDefault().putFloat(key,value);
        }

        @Override
        public void putString(String key, String value) {
            com.ihs.commons.utils.PreferenceStore.getDefault().putString(key,value);
        }

        @Override
        public String getWallpaperPath() {
            // The synced wallpaper path is kept in AppSettings, apart from the WallpaperInfo
            // handled above.
            return AppSettings.getSyncedWallpaperPath();
        }

        @Override
        public void setWallpaperPath(String path) {
            AppSettings.setSyncedWallpaperPath(path);
        }

        @Override
        public void logEvent(int eventId, String eventName, String key, String value) {
            // Every event goes to both loggers: EventTracker by name, EventLogger by numeric id.
            // The single-value form passes only value, not key, to EventLogger.
            EventTracker.logEvent(eventName,key,value);
            EventLogger.logEvent(eventId,value);
        }

        @Override
        public void logEventValues(int eventId, String eventName, List keyValues) {
            EventTracker.logEvent(eventName,keyValues);
            EventLogger.logEvent(eventId,keyValues);
        }

        @Override
        public void scheduleProcessKill(boolean schedule, int what, int pid, long delay) {
            if (schedule) {
                // Message.obtain reuses a pooled message; the handler in onCreate reads what to
                // choose the action and arg1 as the process id. For example, what 300, pid 1234
                // and delay 5000 kills process 1234 after five seconds.
                Message message = Message.obtain();
                message.what = what;
                message.arg1 = pid;
                handler.sendMessageDelayed(message, delay);
            } else {
                // Cancelling removes every pending message with that what code, whatever pid each
                // one carries.
                handler.removeMessages(what);
            }
        }

        @Override
        public void openAppOrStore(String targetPackage) {
            PackageInfo packageInfo = null;
            try {
                // A NameNotFoundException means the package is not installed; packageInfo then
                // stays null and the store page is opened instead.
                packageInfo = com.ihs.app.framework.HSApplication.getContext().getPackageManager().getPackageInfo(targetPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo == null) {
                com.ihs.app.c.Market.browseApp(targetPackage);
            } else {
                com.ihs.commons.utils.HSLog.i("packageNme == " + targetPackage);
                // The query finds the launcher activities of the installed package; the first
                // match is started in a new task, since the context here is not an activity.
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(packageInfo.packageName);

                List<ResolveInfo> resolveInfoList = com.ihs.app.framework.HSApplication.getContext().getPackageManager()
                        .queryIntentActivities(resolveIntent, 0);

                // When the package has no launcher activity, nothing is opened and the store is
                // not shown either.
                ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName component = new ComponentName(packageName, className);
                    launchIntent.setComponent(component);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivitySafely(com.ihs.app.framework.HSApplication.getContext(), launchIntent);
                }
            }
        }

        @Override
        public void openStorePage() {
            com.ihs.app.c.Market.browseThisApp();
        }

        @Override
        public void setNotificationHideMode(int mode) {
            // The mode is passed through unchanged to LockNotificationManager.
            LockNotificationManager.getInstance().setHideMode(mode);
        }

        @Override
        public void resetLockScreen() {
            // Posted so the lock screen reset runs on the main thread rather than the binder
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockScreenManager.getInstance().reset();
                }
            });
        }

        @Override
        public int getThemeLayoutId(String info) {
            ThemeInfo theme = null;
            try {
                // If the JSON fails to parse, the layout id returned is 0.
                theme = ThemeInfo.fromJson(info);
                return ThemeManager.getInstance().getThemeLayoutId(theme);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return 0;
            }
        }

        @Override
        public void addLocalThemeName(String name) {
            ThemeManager.getInstance().addLocalThemeName(name);
        }

        @Override
        public void removeLocalThemeName(String name) {
            ThemeManager.getInstance().removeLocalThemeName(name);
        }

        @Override
        public List<String> getLocalThemeNames() {
            return ThemeManager.getInstance().getLocalThemeNames();
        }

        @Override
        public void setSpeedChargingEnabled(boolean enabled) {
            // The flag is passed on only while the device is charging; when it is not charging,
            // the call is dropped and nothing is stored.
            if (ChargingManager.getInstance().isCharging()) {
                LockNotificationManager.getInstance().setCharging(enabled);
            }
        }
    };


    private Handler handler;
    /**
     * An explicit intent aimed at this service class and limited to this app's package, for
     * binding from inside the app.
     */
    public static Intent getSyncIntent(){
        Intent intent = new Intent(com.ihs.app.framework.HSApplication.getContext(), DataSyncService.class);
        intent.setPackage(com.ihs.app.framework.HSApplication.getContext().getPackageName());
        return intent;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The handler runs on the main looper. Codes other than 300 and 400 are passed to the base
        // handler and otherwise ignored.
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both message codes carry the process id to kill in arg1.
                switch (msg.what) {
                    case 300:
                    case 400:
                        killProcess(msg.arg1);
                        break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        com.ihs.commons.utils.HSLog.i("bind onBind intent == " + intent);

        return binder;
    }

    /**
     * Android only lets an app kill processes it is allowed to kill, typically its own app's
     * processes, so other pids are left alone.
     */
    private void killProcess(int pid) {
        android.os.Process.killProcess(pid);
    }

}
