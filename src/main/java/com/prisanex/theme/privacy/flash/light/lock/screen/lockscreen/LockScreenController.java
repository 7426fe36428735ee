package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

/**
 * Owner of the lock window. It shows the window when the screen goes off, posts the screen
 * changes as "ACTION_SCREEN_OFF" / "ACTION_SCREEN_ON", and passes LockScreenManager's calls on.
 */
public class LockScreenController {

    private final Context context;
    private LockScreenWindow window;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                start();
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("ACTION_SCREEN_OFF");
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("ACTION_SCREEN_ON");
            }
        }
    };

    public LockScreenController(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Inflates the window on first use, then shows it.
     */
    public void start() {
        if (window == null) {
            window = (LockScreenWindow) LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme))
                    .inflate(R.layout.layout_lock_screen_window, null);
        }
        window.show();
    }

    public void destroy() {
        context.unregisterReceiver(screenReceiver);
        unlock(true);
    }

    public void setProgress(float progress) {
        if (window != null) {
            window.setProgress(progress);
        }
    }

    public void reset() {
        if (window != null) {
            window.reset();
        }
    }

    /**
     * 1 keeps the lock screen on; 0 (verified) and 4 (closed from its menu) take it down.
     */
    public void setMode(int mode) {
        if (mode != 1) {
            unlock(false);
        }
    }

    public void unlock(boolean immediately) {
        if (window != null) {
            window.dismissWindow(immediately);
        }
    }

    /**
     * The slide already moved the frame away, so the window goes at once.
     */
    public void unlockBySlide() {
        unlock(true);
    }

    public boolean isRunning() {
        return window != null && window.isShown();
    }

    public boolean isReady() {
        return window != null;
    }
}
