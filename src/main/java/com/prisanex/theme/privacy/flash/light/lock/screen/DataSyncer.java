/*
 * Keeps one process-wide binding to DataSyncService and forwards reads and writes of wallpaper,
 * theme, config values, events and settings to the IDataSyncInterface binder. The
 * ServiceConnection sets or clears the service field and tells each registered listener. Every
 * forwarding method first checks that field, so while unbound it falls back to a default (null,
 * "", the given default or a layout id) or drops the call, and a RemoteException is printed with
 * the same fallback returned. init must run before getInstance yields anything but null, and since
 * binding completes asynchronously, calls made right after init take the unbound path.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DataSyncer {

    /**
     * Created by the first init call and never replaced.
     */
    private static DataSyncer instance = null;

    // Never assigned; only shown in the log lines
    private String bindKey;

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice, and removeListener
     * takes out one occurrence per call.
     */
    private List<ConnectionListener> listeners = new ArrayList<>();

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            com.ihs.commons.utils.HSLog.e("bind onServiceDisconnected");
            // Clearing the binder sends every forwarding method down its unbound fallback until
            // the next onServiceConnected.
            service = null;
            if (listeners != null) {
                for (ConnectionListener connectionListener : listeners) {
                    com.ihs.commons.utils.HSLog.e("listener == " + connectionListener);
                    if (connectionListener != null) {
                        connectionListener.onDisconnected();
                    }
                }
            }
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            com.ihs.commons.utils.HSLog.e("bind onServiceConnected binder == " + binder);
            // Wraps the binder in the generated interface; this field is the one every method
            // tests for null.
            service = IDataSyncInterface.Stub.asInterface(binder);
            if (listeners != null) {
                for (ConnectionListener connectionListener : listeners) {
                    com.ihs.commons.utils.HSLog.e("listener == " + connectionListener);
                    if (connectionListener != null) {
                        connectionListener.onConnected();
                    }
                }
            }
        }
    };
    private Context context;

    private IDataSyncInterface service;

    /**
     * bindService returns before the connection exists, so service stays null until
     * onServiceConnected runs.
     */
    private DataSyncer(Context context) {
        this.context = context;
        this.context.bindService(DataSyncService.getSyncIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        com.ihs.commons.utils.HSLog.e("bind init");
    }

    /**
     * Only the first call creates the instance; the context passed to later calls is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new DataSyncer(context);
        }
    }

    public static DataSyncer getInstance() {
        return instance;
    }

    /**
     * When already connected, onConnected is called at once inside this method, so a late listener
     * still learns of a connection made before it registered. A null listener is ignored.
     */
    public void addListener(ConnectionListener connectionListener) {
        com.ihs.commons.utils.HSLog.d("add listener == " + connectionListener);
        if (connectionListener != null) {
            listeners.add(connectionListener);
            if (service != null) {
                connectionListener.onConnected();
            }
        }
    }

    public void removeListener(ConnectionListener connectionListener) {
        listeners.remove(connectionListener);
    }

    /**
     * Hands the string to setCurrentWallpaper; the call is dropped with a log line when not bound.
     */
    public void setWallpaper(String wallpaperJson) {
        if (service != null) {
            try {
                // The string is passed on unchanged; no parsing or validation happens here.
                service.setCurrentWallpaper(wallpaperJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("setWallpaper failed");
        }
    }

    public String getCurrentWallpaper() {
        if (service != null) {
            try {
                return service.getCurrentWallpaper();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("syncCurrentWallpaperInfo failed");
        }
        return null;
    }

    /**
     * Null when unbound or on a RemoteException; otherwise the service's list, typed as a raw
     * List.
     */
    public List<?> queryList(String... path) {
        List list = null;
        if (service != null) {
            try {
                list = service.getConfigList(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        com.ihs.commons.utils.HSLog.e("bind key == " + bindKey + "  ret == " + (list != null ? list.size() : "null"));
        return list;
    }

    /**
     * The default is both passed to the service and used as the fallback, so for example
     * queryInt(5, "a") returns 5 while unbound.
     */
    public int queryInt(int defaultNumber, String... path) {
        int ret = defaultNumber;
        if (service != null) {
            try {
                ret = service.getConfigInt(defaultNumber, path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        com.ihs.commons.utils.HSLog.e("bind key == " + bindKey + "  ret == " + ret);
        return ret;
    }

    /**
     * Gives "" when unbound or on failure; when bound, returns whatever getConfigString returns.
     */
    public String queryString(String... path) {
        String ret = "";
        if (service != null) {
            try {
                ret = service.getConfigString(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        com.ihs.commons.utils.HSLog.e("bind key == " + bindKey + "  ret == " + ret);
        return ret;
    }

    public void setTheme(String themeJson) {
        if (service != null) {
            try {
                service.setCurrentTheme(themeJson);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("setTheme failed");
        }
    }

    /**
     * Null when unbound, on a RemoteException, or when the JSON from getCurrentTheme does not
     * parse.
     */
    public ThemeInfo getCurrentTheme() {
        ThemeInfo ret = null;
        if (service != null) {
            try {
                ret = ThemeInfo.fromJson(service.getCurrentTheme());
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        com.ihs.commons.utils.HSLog.e("bind getWeatherIconResID == " + ret);
        return ret;
    }

    /**
     * Falls back to R.layout.frame_theme_universal; otherwise it returns the service's
     * getCurrentThemeLayoutId as is.
     */
    public int getCurrentThemeLayoutId() {
        int ret = R.layout.frame_theme_universal;
        if (service != null) {
            try {
                ret = service.getCurrentThemeLayoutId();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        com.ihs.commons.utils.HSLog.e("bind getWeatherIconResID == " + ret);
        return ret;
    }

    /**
     * Empty string when unbound or on failure.
     */
    public String getWallpaperPath() {
        com.ihs.commons.utils.HSLog.e("setWallpaper binder == " + service);
        String wallpaper = "";
        if (service != null) {
            try {
                wallpaper = service.getWallpaperPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return wallpaper;
    }

    /**
     * Dropped without a failure log when unbound, unlike setWallpaper.
     */
    public void setWallpaperPath(String path) {
        com.ihs.commons.utils.HSLog.e("setWallpaper binder == " + service);
        if (service != null) {
            try {
                service.setWallpaperPath(path);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards to logEvent. When unbound, the event is lost and only its id is logged.
     */
    public void recordGAEvent(int eventId, String eventName, String key, String value) {
        if (service != null) {
            try {
                service.logEvent(eventId, eventName, key, value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("recordGAEvent binder == null, keyID == " + eventId);
        }
    }

    /**
     * Same as recordGAEvent but with a list of values, forwarded to logEventValues.
     */
    public void recordEvent(int eventId, String eventName, List<String> keyValues) {
        if (service != null) {
            try {
                service.logEventValues(eventId, eventName, keyValues);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("recordEvent binder == null, keyID == " + eventId);
        }
    }

    public void browseOrOpenApp(String packageName) {
        if (service != null) {
            try {
                service.openAppOrStore(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("browseOrOpenApp failed");
        }

    }

    public void openStorePage() {
        if (service != null) {
            try {
                service.openStorePage();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The mode value is forwarded unchanged. When unbound, only a log line is written.
     */
    public void setNotificationHideMode(int mode) {
        if (service != null) {
            try {
                service.setNotificationHideMode(mode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            com.ihs.commons.utils.HSLog.e("setNotificationAccess failed");
        }
    }

    /**
     * Like openStorePage, removeLocalThemeName and setSpeedChargingEnabled, this is silently
     * skipped when unbound.
     */
    public void addLocalThemeName(String name) {
        if (service != null) {
            try {
                service.addLocalThemeName(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeLocalThemeName(String name) {
        if (service != null) {
            try {
                service.removeLocalThemeName(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when unbound or on a RemoteException, so callers must handle null.
     */
    public List<String> getLocalThemeNames() {
        if (service != null) {
            try {
                return service.getLocalThemeNames();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setSpeedChargingEnabled(boolean enabled) {
        if (service != null) {
            try {
                service.setSpeedChargingEnabled(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the ServiceConnection callbacks, and from addListener when a binding already
     * exists.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

}
