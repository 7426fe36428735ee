/*
 * Exposes a bound service through which another component can select a theme and read the current
 * one, record local theme names, read weather values and turn the locker on. Themes cross the
 * binder as JSON strings, parsed or built by ThemeInfo. Work that touches the lock screen or
 * triggers a weather update is posted to a handler on the main looper. Calls from another process
 * arrive on binder threads, so the methods that are not posted run on those threads.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.json.JSONException;

public class CustomizeInterfaceService extends Service {

    /**
     * One stub instance serves every client; onBind returns this same object each time.
     */
    private IBinder binder = new ICustomizeInterface.CustomizeInterfaceStub() {


        @Override
        public void setTheme(String info) {
            ThemeInfo themeInfo = null;
            try {
                // Malformed JSON is only logged, so themeInfo stays null and the call has no
                // effect.
                themeInfo = ThemeInfo.fromJson(info);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if(themeInfo != null){
                ThemeManager.getInstance().selectTheme(themeInfo);
                // The reset runs on the main thread 500 ms after the selection and then clears the
                // refresh flag. The caller returns before either step happens.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LockScreenManager.getInstance().reset();
                        AppSettings.setNeedRefresh(false);
                    }
                },500);
            }
        }

        @Override
        public void addLocalTheme(String name) {
            com.ihs.commons.utils.HSLog.e("local theme add " + name);
            ThemeManager.getInstance().addLocalThemeName(name);
        }

        @Override
        public String getCurrentTheme() {
            // Returns null both when no theme is set and when serialization fails, so callers
            // cannot tell these two cases apart.
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            String info = null;
            if(theme != null){
                try {
                    info = theme.toJson().toString();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            com.ihs.commons.utils.HSLog.e("bind info == " + info);
            return info;
        }

        @Override
        public void updateWeatherIfNeed() {
            // The weather update is only queued here, so the caller does not wait for it to
            // finish.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LockScreenConfig.getInstance().updateWeather();
                    com.ihs.commons.utils.HSLog.e("bind updateWeatherIfNeed");
                }
            });
        }

        @Override
        public String getWeatherTemp() {
            com.ihs.commons.utils.HSLog.e("bind getWeatherTemp");
            // This is read directly on the calling thread and returns whatever value
            // LockScreenConfig holds right now, even if a queued update has not run yet.
            return LockScreenConfig.getInstance().getTemp();
        }

        @Override
        public String getWeatherText(int type) {
            com.ihs.commons.utils.HSLog.e("bind getWeatherText");
            return  LockScreenConfig.getInstance().getWeatherText(type);
        }

        @Override
        public void enableLocker() {
            AppSettings.setLockerEnabled(true);
        }

        @Override
        public boolean isLockerEnable() {
            return AppSettings.isLockerEnabled();
        }
    };

    /**
     * Assigned in onCreate. Android calls onCreate before onBind, so the handler exists before any
     * client can reach the stub.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        com.ihs.commons.utils.HSLog.e("bind onBind");
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.ihs.commons.utils.HSLog.e("bind onCreate");
        handler = new Handler(getMainLooper());
    }
}
