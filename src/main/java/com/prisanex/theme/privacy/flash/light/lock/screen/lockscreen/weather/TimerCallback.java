package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

/**
 * Told when a DelayedTask reaches its due time.
 */
public interface TimerCallback {
    void onTimerFinished(DelayedTask task);
}
