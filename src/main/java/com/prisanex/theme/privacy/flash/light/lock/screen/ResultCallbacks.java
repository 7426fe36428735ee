/*
 * Holds ResultListener: callbacks for a result with status code, and for messages.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

public class ResultCallbacks {
    public interface ResultListener {
        void onStatusChanged(boolean result, int status);

        void onMessage(String msg);
    }
}
