package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Brightness of the lock window: its listeners get the value to apply (0..1, or -1 for the
 * system setting). Also holds the wake locks for auto-wake and for a running wallpaper change.
 */
public class BrightnessController {

    public interface ProgressListener {
        void setProgress(float progress);
    }

    private static BrightnessController instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    private PowerManager.WakeLock wallpaperLock;

    private final Runnable restore = new Runnable() {
        @Override
        public void run() {
            notifyProgress(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    };

    public static void init(Context context) {
        instance = new BrightnessController(context.getApplicationContext());
    }

    public static BrightnessController getInstance() {
        return instance;
    }

    private BrightnessController(Context context) {
        this.context = context;
    }

    public void addListener(ProgressListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The system brightness setting, 0..255. */
    public int getBrightness() {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    /**
     * Auto-wake: turns the screen on at full lock-window brightness for duration ms, then hands
     * the brightness back to the system setting.
     */
    public void wakeScreen(long duration) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "lockscreen:autowake").acquire(duration);
        handler.removeCallbacks(restore);
        notifyProgress(1f);
        handler.postDelayed(restore, duration);
    }

    /** Keeps the CPU awake while the daily wallpaper is fetched and saved. */
    public synchronized void beginWallpaperChange() {
        if (wallpaperLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wallpaperLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "lockscreen:wallpaper");
            wallpaperLock.acquire(60 * 1000L);
        }
    }

    public synchronized void endWallpaperChange() {
        if (wallpaperLock != null) {
            if (wallpaperLock.isHeld()) {
                wallpaperLock.release();
            }
            wallpaperLock = null;
        }
    }

    private void notifyProgress(float progress) {
        for (ProgressListener listener : listeners) {
            listener.setProgress(progress);
        }
    }
}
