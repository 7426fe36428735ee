package com.prisanex.theme.privacy.flash.light.lock.screen;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;

/**
 * The one-argument form of EventTracker.logEvent.
 */
public class StatsLogger {
    public static void logEvent(String name) {
        EventTracker.logEvent(name, null, null);
    }
}
