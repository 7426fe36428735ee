/*
 * Briefly enters the foreground with notification id 1, then leaves the foreground, removes the
 * notification and stops itself. Any exception from those steps is swallowed, and the service is
 * not restarted by the system.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LockServicePhantom extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, ForegroundNotifier.getInstance().getNotification());
        try {
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
        }
        return Service.START_NOT_STICKY;
    }
}
