package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

/**
 * The lock screen is active while notifications are listed on it; the main frame then keeps its
 * dimmed look.
 */
public class LockScreenState {

    private static final LockScreenState INSTANCE = new LockScreenState();

    public static LockScreenState getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return NotificationController.getInstance().hasNotifications();
    }
}
