/*
 * Plays the lock screen cover animation when notifications are added. LockNotificationManager
 * reports changes through onNotificationsChanged. showNotification runs animateCoverIn on the
 * MainFrame's lock screen window after 300 ms on the main thread. hasNotification, appearing and
 * pending allow one appearance until the list is cleared and queue at most one repeat during an
 * animation. setMainFrame must be called first, or show requests are dropped.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.os.Handler;
import android.os.Looper;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.MainFrame;

public class NotificationController implements LockNotificationManager.ChangeListener {

    /**
     * The holder class is initialized on the first getInstance call, so the shared instance is
     * created then and only once.
     */
    public static NotificationController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final NotificationController INSTANCE = new NotificationController();
    }

    private MainFrame mainFrame;
    /**
     * Bound to the main looper, so the delayed cover animation runs on the main thread whatever
     * thread calls showNotification.
     */
    private Handler handler;
    private boolean hasNotification;
    private boolean appearing;
    /**
     * A flag, not a count: several calls during one appearance collapse into a single follow-up.
     */
    private boolean pending;


    public void setMainFrame(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        // Resetting here lets the next added notification appear on the new frame.
        this.hasNotification = false;
    }

    public NotificationController() {
        hasNotification = false;
        appearing = false;
        pending = false;
        handler = new Handler(Looper.getMainLooper());
    }


    /**
     * showAtOnce bypasses the already-shown check and skips the delayed appear animation. Either
     * way hasNotification becomes true, and a call while appearing sets pending, which runs once
     * the appear ends.
     */
    public void showNotification(boolean showAtOnce) {
        com.ihs.commons.utils.HSLog.e("notification appear start!");
        if (hasNotification && !showAtOnce) {
            com.ihs.commons.utils.HSLog.e("notification appear but already has notifications!");
            return;
        }

        if (mainFrame == null) {
            com.ihs.commons.utils.HSLog.e("notification appear but mainframe not initialized!");
            return;
        } else if (appearing) {
            this.pending = true;
            return;
        } else {
            if (!showAtOnce) {
                this.appearing = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainFrame.lockScreenWindow.animateCoverIn();
                        appearing = false;
                        if (pending) {
                            pending = false;
                            // The follow-up passes false, and hasNotification was already set when
                            // the first call ran. It therefore returns at the first check unless
                            // hasNotification was cleared in between.
                            showNotification(false);
                        }
                    }
                }, 300);
            }
            hasNotification = true;

        }
    }

    /**
     * Called by LockNotificationManager. Added notifications appear on the lock screen while the
     * on-screen setting is on; a cleared list lets the next one appear again.
     */
    @Override
    public void onNotificationsChanged(boolean isAdd) {
        if (!isAdd) {
            // A cleared list only resets the flag; nothing is animated out here.
            hasNotification = false;
        } else if (AppSettings.isNotificationEnabled()) {
            showNotification(false);
        }
    }

    public void onProgressChanged(float progress) {
        if (AppSettings.isNotificationEnabled()) {
            if (hasNotification) {
            }
        }
    }

    /**
     * Reports the flag, not how many notifications exist.
     */
    public boolean hasNotifications() {
        return hasNotification;
    }
}
