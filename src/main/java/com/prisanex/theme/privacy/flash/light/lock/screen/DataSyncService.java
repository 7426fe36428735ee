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


    private IBinder binder = new IDataSyncInterface.Stub() {


        @Override
        public void setAccountName(String info) {
            WallpaperInfo wallpaperInfo = null;
            try {
                wallpaperInfo = WallpaperInfo.fromJson(info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            com.ihs.commons.f.e.c("setWallpaper info == " + wallpaperInfo);
            if(wallpaperInfo != null){
                WallpaperManager.getInstance().setCurrentWallpaper(wallpaperInfo,false);
            }
        }

        @Override
        public String getAccountName() {
            WallpaperInfo inf = WallpaperManager.getInstance().getCurrentWallpaperInfo();
            String info = null;
            if(inf != null){
                try {
                    info = inf.toJson().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            com.ihs.commons.f.e.c("bind info == " + info);
            return info;
        }

        @Override
        public boolean hasKey(String key) {
            return com.ihs.commons.f.i.a().a(key);
        }

        @Override
        public void resetData() {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LockScreenConfig.getInstance().updateWeather();
                }
            });
        }

        @Override
        public List queryEntries(String[] keys) {
            return com.ihs.commons.config.a_2.d(keys);
        }

        @Override
        public int countMatching(int totalCount, String[] keys) {
            return com.ihs.commons.config.a_2.a(totalCount, keys);
        }

        @Override
        public boolean matchesAny(boolean sync, String[] keys) {
            return com.ihs.commons.config.a_2.a(sync, keys);
        }

        @Override
        public String exportData(String[] keys) {
            return com.ihs.commons.config.a_2.c(keys);
        }

        @Override
        public void removeKey(String info) {
            ThemeInfo themeInfo = null;
            try {
                themeInfo = ThemeInfo.fromJson(info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            com.ihs.commons.f.e.c("setTheme info == " + themeInfo);
            if(themeInfo != null){
                ThemeManager.getInstance().setCurrentTheme(themeInfo);
            }
        }

        @Override
        public String getSessionToken() {
            ThemeInfo inf = ThemeManager.getInstance().getCurrentTheme();
            String info = null;
            if(inf != null){
                try {
                    info = inf.toJson().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            com.ihs.commons.f.e.c("bind info == " + info);
            return info;
        }

        @Override
        public int getRecordCount() {
            return ThemeManager.getInstance().getThemeLayoutId(ThemeManager.getInstance().getCurrentTheme());
        }

        @Override
        public int getPendingCount() {
            return LockScreenConfig.getInstance().getWeatherType();
        }

        @Override
        public String getLastSyncTime() {
            return LockScreenConfig.getInstance().getTemp();
        }

        @Override
        public String getKeyAt(int index) {
            return LockScreenConfig.getInstance().getWeatherText(index);
        }

        @Override
        public boolean getBoolean(String key, boolean fallback) {
            return com.ihs.commons.f.i.a().a(key,fallback);
        }

        @Override
        public int getInt(String key, int fallback) {
            return com.ihs.commons.f.i.a().a(key,fallback);
        }

        @Override
        public long getLong(String key, long fallback) {
            return com.ihs.commons.f.i.a().a(key,fallback);
        }

        @Override
        public float getFloat(String key, float fallback) {
            return com.ihs.commons.f.i.a().a(key,fallback);
        }

        @Override
        public String getString(String key, String fallback) {
            return com.ihs.commons.f.i.a().a(key,fallback);
        }


        @Override
        public void putBoolean(String key, boolean value) {
            com.ihs.commons.f.i.a().c(key,value);
        }

        @Override
        public void putInt(String key, int value) {
            com.ihs.commons.f.i.a().c(key,value);
        }

        @Override
        public void putLong(String key, long value) {
            com.ihs.commons.f.i.a().c(key,value);
        }

        @Override
        public void putFloat(String key, float value) {
            com.ihs.commons.f.i.a().c(key,value);
        }

        @Override
        public void putString(String key, String value) {
            com.ihs.commons.f.i.a().c(key,value);
        }

        @Override
        public String getSyncState() {
            return AppSettings.getStringSetting();
        }

        @Override
        public void invalidateKey(String key) {
            AppSettings.removeSetting(key);
        }

        @Override
        public void writeRecord(int totalCount, String table, String key, String value) {
            EventTracker.logEvent(table,key,value);
            EventLogger.logEvent(totalCount,value);
        }

        @Override
        public void writeRecords(int totalCount, String table, List records) {
            EventTracker.logEvent(table,records);
            EventLogger.logEvent(totalCount,records);
        }

        @Override
        public void scheduleSync(boolean sync, int immediate, int param, long delay) {
            if (sync) {
                Message message = Message.obtain();
                message.what = immediate;
                message.arg1 = param;
                handler.sendMessageDelayed(message, delay);
            } else {
                handler.removeMessages(immediate);
            }
        }

        @Override
        public void requestSync(String targetPackage) {
            PackageInfo pInfo = null;
            try {
                pInfo = com.ihs.app.framework.b_2.a().getPackageManager().getPackageInfo(targetPackage, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (pInfo == null) {
                com.ihs.app.c.b_2.a(targetPackage);
            } else {
                com.ihs.commons.f.e.c("packageNme == " + targetPackage);
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pInfo.packageName);

                List<ResolveInfo> resolveInfoList = com.ihs.app.framework.b_2.a().getPackageManager()
                        .queryIntentActivities(resolveIntent, 0);

                ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    Intent subchannelIntent = new Intent(Intent.ACTION_MAIN);
                    subchannelIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    ComponentName cn = new ComponentName(packageName, className);
                    subchannelIntent.setComponent(cn);
                    subchannelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityUtils.startActivitySafely(com.ihs.app.framework.b_2.a(), subchannelIntent);
                }
            }
        }

        @Override
        public void flush() {
            com.ihs.app.c.b_2.b();
        }

        @Override
        public void setSyncInterval(int duration) {
            LockNotificationManager.getInstance().setHideMode(duration);
        }

        @Override
        public void stopSync() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockScreenManager.getInstance().reset();
                }
            });
        }

        @Override
        public int getKeyVersion(String info) {
            ThemeInfo inf = null;
            try {
                inf = ThemeInfo.fromJson(info);
                return ThemeManager.getInstance().getThemeLayoutId(inf);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return 0;
            }
        }

        @Override
        public void lockKey(String key) {
            ThemeManager.getInstance().addLocalThemeName(key);
        }

        @Override
        public void touchKey(String key) {
            ThemeManager.getInstance().removeLocalThemeName(key);
        }

        @Override
        public List<String> listAll() {
            return ThemeManager.getInstance().getLocalThemeNames();
        }

        @Override
        public void setSyncEnabled(boolean sync) {
            if (ChargingManager.getInstance().isCharging()) {
                LockNotificationManager.getInstance().setCharging(sync);
            }
        }
    };


    private Handler handler;
    public static Intent getSyncIntent(){
        Intent intent = new Intent(com.ihs.app.framework.b_2.a(), DataSyncService.class);
        intent.setPackage(com.ihs.app.framework.b_2.a().getPackageName());
        return intent;
    }


    @Override
    public void onCreate() {
        super.onCreate();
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
        com.ihs.commons.f.e.c("bind onBind intent == " + intent);

        return binder;
    }

    private void killProcess(int packageName) {
        android.os.Process.killProcess(packageName);
    }

}
