/*
 * Counts wrong unlock patterns and, once the remotely configured limit is hit, schedules an alarm
 * that ends the suspension after the configured number of seconds. The alarm's broadcast reaches a
 * receiver registered in the constructor, which clears the count and calls the listener. init must
 * run before getInstance, which returns null until then. Repeated init calls keep the first
 * instance.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.UUID;

public class UnlockTimeoutManager {
    private static final String ACTION_DISABLE_UNLOCK_TIMEOUT = "action_disable_unlock_timeout";

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private final String timeoutAction;
    private int wrongPatternCount = 0;
    private OnUnlockTimeoutListener listener;

    public interface OnUnlockTimeoutListener {
        void onUnlockTimeout();
    }

    private static UnlockTimeoutManager instance;

    public static void init(Context context) {
        if (instance == null) {
            instance = new UnlockTimeoutManager(context);
        }
    }

    public static UnlockTimeoutManager getInstance() {
        return instance;
    }

    private UnlockTimeoutManager(final Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The random suffix gives each instance its own action, so the receiver reacts only to
        // this instance's alarm.
        timeoutAction = ACTION_DISABLE_UNLOCK_TIMEOUT + "." + UUID.randomUUID().toString();
        Intent intent = new Intent(timeoutAction);
        intent.setPackage(context.getPackageName());
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(alarmIntent);

        IntentFilter timeoutIntentFilter = new IntentFilter();
        timeoutIntentFilter.addAction(timeoutAction);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!timeoutAction.equals(intent.getAction()))
                    return;
                wrongPatternCount = 0;
                if (listener != null) {
                    listener.onUnlockTimeout();
                }
            }
        }, timeoutIntentFilter);
    }

    public void setListener(OnUnlockTimeoutListener listener) {
        this.listener = listener;
    }

    // Returns true once the configured number of wrong patterns is reached; the suspend alarm is then scheduled.
    public boolean registerWrongPattern() {
        boolean limitReached = false;
        // With a limit of 5, calls one to four return false and the fifth schedules the alarm and
        // returns true. Later calls return true without rescheduling, until the alarm or
        // resetWrongCount clears the count.
        if (wrongPatternCount >= com.ihs.commons.config.RemoteConfig.getInteger(new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"})) {
            limitReached = true;
        } else {
            wrongPatternCount++;
            if (wrongPatternCount >= com.ihs.commons.config.RemoteConfig.getInteger(new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"})) {
                // Cancelling first leaves a single pending alarm. SuspendDuration is in seconds,
                // so 30 becomes 30000 ms past the current elapsed realtime, which counts sleep
                // time and wakes the device.
                alarmManager.cancel(alarmIntent);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                        + com.ihs.commons.config.RemoteConfig.getInteger(new String[]{"Application", "UnlockPatternSuspend", "SuspendDuration"}) * 1000, alarmIntent);
                limitReached = true;
            }
        }
        return limitReached;
    }

    /**
     * Only the count is cleared; a pending alarm still fires and calls the listener.
     */
    public void resetWrongCount() {
        wrongPatternCount = 0;
    }
}
