/*
 * Receives notification posted and removed callbacks and turns them into LockNotificationManager
 * refreshes, throttled on a Handler. An update with no throttle window pending runs at once and
 * opens a 2 second window, marked by message 101. Updates arriving during that window are delayed
 * by 2 seconds. System bindings get the framework binder; any other binding gets
 * NotificationBinder, which reads and cancels notifications through the service.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockNotificationManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListeningService extends NotificationListenerService {
    private final String tag = "NotifyListeningService";
    private final IBinder binder = new NotificationBinder();
    private Handler messageHandler;

    public NotificationListeningService() {
        // Message 101 marks a 2 second window during which further updates are delayed
        messageHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 100) {
                    // Drops every queued update, so a burst collapses into this single refresh,
                    // with its type taken from this message. Example: a post at 0 ms refreshes ADD
                    // and sets 101 for 2000. A post at 700 ms and a removal at 900 ms are queued
                    // for 2700 and 2900. At 2700 the post runs ADD and drops the 2900 removal.
                    removeMessages(100);
                    messageHandler.sendEmptyMessageDelayed(101, 2000L);
                    // arg1 is 1 only for posts; Message.obtain leaves it 0 for removals.
                    if (msg.arg1 == 1) {
                        LockNotificationManager.getInstance().refreshNotifications(LockNotificationManager.UpdateType.ADD);
                    } else {
                        LockNotificationManager.getInstance().refreshNotifications(LockNotificationManager.UpdateType.REMOVE);
                    }
                }
            }
        };
    }

    public IBinder onBind(Intent intent) {
        com.ihs.commons.utils.HSLog.i(tag, "onBind(), intent action = " + intent.getAction());
        // The system binds with this action and must receive the framework binder to deliver
        // callbacks.
        if ("android.service.notification.NotificationListenerService".equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }
    public void onNotificationPosted(final StatusBarNotification statusBarNotification) {
        // Posting to the handler keeps the hasMessages check and the send on the handler's thread.
        messageHandler.post(new Runnable() {
            public void run() {
                com.ihs.commons.utils.HSLog.i(tag, "onNotificationPosted()");
                android.os.Message msg = android.os.Message.obtain();
                msg.what = 100;
                msg.arg1 = 1;
                if (messageHandler.hasMessages(101)) {
                    messageHandler.sendMessageDelayed(msg, 2000L);
                } else {
                    messageHandler.sendMessage(msg);
                }
            }
        });


    }

    public void onNotificationRemoved(final StatusBarNotification statusBarNotification) {
        messageHandler.post(new Runnable() {
            public void run() {
                com.ihs.commons.utils.HSLog.i(tag, "onNotificationRemoved()");
                android.os.Message msg = android.os.Message.obtain();
                msg.what = 100;
                if (messageHandler.hasMessages(101)) {
                    messageHandler.sendMessageDelayed(msg, 2000L);
                } else {
                    messageHandler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Every call swallows exceptions. getActiveNotifications then returns null, so callers must
     * handle null.
     */
    public class NotificationBinder extends Binder {
        public StatusBarNotification[] getActiveNotifications() {
            try {
                return NotificationListeningService.super.getActiveNotifications();
            } catch (Exception e) {
                return null;
            }
        }

        public void cancelNotificationWithTag(String pkg, String tag, int id) {
            try {
                NotificationListeningService.super.cancelNotification(pkg, tag, id);
            } catch (Exception e) {
            }
        }

        public void cancelNotification(String key) {
            try {
                NotificationListeningService.super.cancelNotification(key);
            } catch (Exception e) {
            }
        }
    }
}
