package com.prisanex.theme.privacy.flash.light.lock.screen;

/**
 * Counts the times the lock window was added and logs each one.
 */
public class LockScreenTracker {
    private static final LockScreenTracker INSTANCE = new LockScreenTracker();
    private int shownCount;

    public static LockScreenTracker getInstance() {
        return INSTANCE;
    }

    public void onLockScreenShown() {
        shownCount++;
        com.ihs.commons.utils.HSLog.d("lock screen shown " + shownCount + " times");
    }
}
