/*
 * Process-wide holder of boost items and a memory cleaner; notifyLowBattery logs RAM usage and
 * brightness and switches the current type to the light scroller.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.notification;

import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.BrightnessController;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost.BoostItem;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost.MemoryManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter {
    protected List<BoostItem> items = new ArrayList<BoostItem>();
    protected com.ihs.clean.MemoryCleaner cleaner = com.ihs.clean.MemoryCleaner.getInstance();

    private NotificationType currentType = NotificationType.TYPE_UNDEFINED;

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily under the JVM's class-init locking.
     */
    private static class InstanceHolder {
        private static final NotificationCenter INSTANCE = new NotificationCenter();
    }

    public static NotificationCenter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void notifyLowBattery() {
        HSLog.d("notify low battery and ram usage is " + MemoryManager.getInstance().getRamUsage() + " & current brightness is "
                + BrightnessController.getInstance().getBrightness());
        // Only the type is changed here; nothing is shown or cleaned in this method.
        currentType = NotificationType.TYPE_LIGHT_SCROLLER;
    }
}
