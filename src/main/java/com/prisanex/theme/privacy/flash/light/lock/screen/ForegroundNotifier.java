/*
 * Builds the ongoing, minimum-priority notification that keeps the lock service in the foreground.
 * init must run before getInstance returns anything. It creates the single instance on the
 * application context and, on Android 8.0 and later, registers the channel every notification here
 * is posted to.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The notification the lock service runs in the foreground with.
 */
public class ForegroundNotifier {
    /**
     * The channel created in the constructor and the builder in getNotification must use this same
     * id.
     */
    private static final String CHANNEL_ID = "lock_service";
    private static ForegroundNotifier instance;

    private final Context context;

    public static void init(Context context) {
        instance = new ForegroundNotifier(context.getApplicationContext());
    }

    public static ForegroundNotifier getInstance() {
        return instance;
    }

    private ForegroundNotifier(Context context) {
        this.context = context;
        // Notification channels exist only from API 26. On older versions the channel id goes
        // unused and the builder's priority applies instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.foreground_channel_name), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Builds a new Notification on every call; nothing is cached.
     */
    public Notification getNotification() {
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.foreground_notification_text))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .build();
    }
}
