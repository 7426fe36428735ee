/*
 * Singleton that registers one receiver on the application context at the first start call and
 * keeps a charging flag up to date from it; later start calls return at once. isCharging may be
 * read from any thread, so the flag is volatile. It stays false until start has run.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.charging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery broadcasts and keeps whether the device is charging.
 */
public class ChargingManager {
    private static final ChargingManager INSTANCE = new ChargingManager();
    private volatile boolean charging;
    private boolean started;

    public static ChargingManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // ACTION_BATTERY_CHANGED is sticky, so the current state comes back at once.
        Intent sticky = com.ihs.app.framework.HSApplication.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update(intent);
            }
        }, filter);
        // Applies the sticky battery state at once, so isCharging is correct before the next
        // broadcast arrives.
        if (sticky != null) {
            update(sticky);
        }
    }

    private void update(Intent intent) {
        // The connect and disconnect broadcasts set the flag directly; battery-changed broadcasts
        // derive it from EXTRA_STATUS instead.
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
            charging = true;
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
            charging = false;
        } else {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging. A missing status (-1), discharging or not
            // charging all give false.
            charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
    }

    public boolean isCharging() {
        return charging;
    }
}
