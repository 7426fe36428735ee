package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * The system's own screen lock (not this app's lock screen).
 */
public class LockStateManager {

    // True while the system lock asks for a PIN, pattern or password.
    public static boolean isSystemLockEnabled() {
        KeyguardManager km = (KeyguardManager) com.ihs.app.framework.HSApplication.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    // The settings tab shows a "new" badge until it has been clicked once.
    public static boolean hasNewSettings() {
        return true;
    }
}
