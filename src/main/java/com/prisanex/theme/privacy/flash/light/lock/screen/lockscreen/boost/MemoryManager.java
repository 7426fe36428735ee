/*
 * Singleton that turns ActivityManager's memory snapshot into a whole-number percentage of RAM in
 * use.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Reads the device's memory use.
 */
public class MemoryManager {
    private static final MemoryManager INSTANCE = new MemoryManager();

    public static MemoryManager getInstance() {
        return INSTANCE;
    }

    /** Percent of RAM in use. */
    public int getRamUsage() {
        ActivityManager am = (ActivityManager) com.ihs.app.framework.HSApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Multiplies before dividing, in long arithmetic, so little precision is lost: 4 GB total
        // with 1 GB free gives 75. A zero total returns 0 instead of dividing by zero.
        return info.totalMem == 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
