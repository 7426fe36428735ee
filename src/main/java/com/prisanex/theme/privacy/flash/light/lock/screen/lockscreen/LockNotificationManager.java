/*
 * Keeps a filtered copy of the active status bar notifications for the lock screen and tells a
 * listener when it changes. getInstance(Context) creates the single instance. Its constructor
 * binds to NotificationListeningService when notification access is granted. It also watches
 * secure settings, so it can bind later or, once access is granted, open the screen that hideMode
 * asks for. After the binder connects, refreshNotifications rebuilds the cache through
 * shouldShowNotification, and clearNotifications cancels the cached notifications through the same
 * binder before emptying the cache.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.ihs.commons.notificationcenter.HSGlobalNotificationCenter;
import com.ihs.commons.notificationcenter.INotificationObserver;
import com.ihs.commons.utils.HSBundle;
import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.BrightnessController;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.notification.NotificationInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.FirstLaunchActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.NotificationActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.NotificationListeningService;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.SettingMainActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lint's API-level warnings are suppressed, so calls to newer APIs depend on the SDK_INT checks
 * written around them.
 */
@SuppressLint("NewApi")
public class LockNotificationManager implements INotificationObserver {

    /**
     * Tells refreshNotifications why it runs. Any type notifies when a newer post time appears,
     * and REMOVE also notifies when the filtered list got shorter.
     */
    public enum UpdateType {ADD, REMOVE, SYNC}


    private Context context;
    /**
     * A CopyOnWriteArrayList that also serves as the lock, so a rebuild and a clear never run at
     * the same time.
     */
    private List<NotificationInfo> cachedNotifications;
    /**
     * Null until the service connects and set back to null on disconnect; while it is null,
     * refreshNotifications returns early and clearNotifications cancels nothing.
     */
    private NotificationListeningService.NotificationBinder serviceBinder;
    /**
     * Set in the constructor to the NotificationController instance.
     */
    private ChangeListener listener;
    /**
     * The newest post time seen by any refresh so far; it only grows and clearNotifications does
     * not reset it, so a notification triggers the listener at most once.
     */
    private long lastPostTime = 0;
    private boolean charging = false;
    private boolean showCharging = true;
    private boolean flagPending = false;
    private int hideMode = 0; // 0: nothing pending, 2: return to settings, other: return to first launch

    /**
     * isAdd is true from refreshNotifications when the cache is non-empty after the rebuild, and
     * always false from clearNotifications.
     */
    public interface ChangeListener {
        void onNotificationsChanged(boolean isAdd);
    }

    private static LockNotificationManager instance;
    private Handler handler;
    private ContentObserver settingsObserver, listenerObserver;
    private ServiceConnection serviceConnection;

    @Override public void onReceive(String eventName, HSBundle data) {
        TextUtils.equals(eventName, "notification_event_hide_lock_screen");
    }

    private LockNotificationManager(Context context) {
        // A Handler built without a Looper binds to the calling thread's looper, so the
        // constructor must run on a looper thread, and the settings observer's callbacks arrive
        // there.
        handler = new Handler();
        settingsObserver = new ContentObserver(handler) {
            @Override
            @SuppressLint("InflateParams")
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // The stored access flag is updated on every change to any watched key, before
                // hideMode is checked.
                AppSettings.setNotificationAccessGranted(ActivityUtils.isNotificationAccessGranted(LockNotificationManager.this.context));
                if (hideMode != 0 && ActivityUtils.isNotificationAccessGranted(LockNotificationManager.this.context)) {
                    // Mode 2 opens the main settings and then NotificationActivity, which is
                    // started second so it sits on top; every other non-zero mode opens the
                    // first-launch screen.
                    if (2 == hideMode) {
                        Intent intent = new Intent(LockNotificationManager.this.context, SettingMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        ActivityUtils.startActivitySafely(LockNotificationManager.this.context, intent);
                        Intent intentPara = new Intent(LockNotificationManager.this.context, NotificationActivity.class);
                        intentPara.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityUtils.startActivitySafely(LockNotificationManager.this.context, intentPara);
                        Analytics.logEvent(236, "FROM", "Grant", true);
                    } else {
                        Intent intent = new Intent(LockNotificationManager.this.context, FirstLaunchActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        ActivityUtils.startActivitySafely(LockNotificationManager.this.context, intent);
                        Analytics.logEvent(236, "FROM", "FirstOpen", true);
                    }
                    // This observer is registered for every settings key, so unregistering ends
                    // all of its callbacks after it has handled one pending hideMode.
                    LockNotificationManager.this.context.getContentResolver().unregisterContentObserver(this);
                    // Clearing the mode means a later grant does nothing until setHideMode is
                    // called again.
                    hideMode = 0;
                }
            }
        };

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                HSLog.i("NotificationMgrTag", "onServiceDisconnected");
                // Dropping the binder lets listenerObserver bind again on the next change to the
                // enabled listeners setting.
                serviceBinder = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Binders of any other type are ignored, and serviceBinder stays null.
                if (service instanceof NotificationListeningService.NotificationBinder) {
                    serviceBinder = (NotificationListeningService.NotificationBinder) service;
                    // Fills the cache once as soon as the service is reachable.
                    refreshNotifications(UpdateType.SYNC);
                }
            }
        };

        this.context = context;
        cachedNotifications = new CopyOnWriteArrayList<>();
        listener = NotificationController.getInstance();
        /*
         * Register observers.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Binding right away covers the case where access was granted before this manager was
            // created.
            if (ActivityUtils.isNotificationAccessGranted(context)) {
                context.bindService(new Intent(context, NotificationListeningService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            }

            listenerObserver = new ContentObserver(new Handler()) {
                // Records whether this observer's last bindService call succeeded; an unbind is
                // attempted only in that case.
                private boolean bound;

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    HSLog.i("notify onChange " + selfChange);
                    // Already connected, so granting access again needs no new bind.
                    if (null != serviceBinder) {
                        return;
                    }
                    if (ActivityUtils.isNotificationAccessGranted(context)) {
                        bound = context.bindService(new Intent(context, NotificationListeningService.class), serviceConnection, Context.BIND_AUTO_CREATE);
                    } else if (bound) {
                        // Errors from unbinding, such as a connection that is no longer
                        // registered, are ignored.
                        try {
                            context.unbindService(serviceConnection);
                        } catch (Exception e) {
                            // Ignore
                        }
                    }
                }
            };
            // Granting or revoking notification access changes this setting, which triggers the
            // bind or unbind above.
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("enabled_notification_listeners"), false, listenerObserver);
        }
        // Registered for every key, whatever the API level, so hideMode can act once access is
        // granted.
        for (String key : ActivityUtils.getSettingKeys()) {
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(key), false, settingsObserver);
        }
        HSGlobalNotificationCenter.addObserver("notification_event_hide_lock_screen", this);
    }

    /**
     * Only the first context passed is kept; contexts passed in later calls are ignored.
     */
    public static synchronized LockNotificationManager getInstance(Context context) {
        if (null == instance) {
            instance = new LockNotificationManager(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static LockNotificationManager getInstance() {
        return instance;
    }

    public void clearNotifications() {
        // Holding the cache lock stops a refresh from rebuilding the list while it is cancelled
        // and cleared.
        synchronized (cachedNotifications) {
            /*
             * Clear notifications.
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                for (NotificationInfo info : cachedNotifications) {
                    // Without a binder, nothing is cancelled in the system, but the local cache is
                    // still cleared below.
                    if (null != serviceBinder) {
                        // On Lollipop and later, cancels by the key stored by refreshNotifications;
                        // otherwise falls back to the stored package, tag and id.
                        if (!TextUtils.isEmpty(info.key) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            serviceBinder.cancelNotification(info.key);
                        } else {
                            serviceBinder.cancelNotificationWithTag(info.packageName, info.tag, info.id);
                        }
                    }
                }
            }
            /*
             * Clear local notifications cache.
             */
            cachedNotifications.clear();
        }
        // Called even when the cache was already empty.
        if (null != listener) {
            listener.onNotificationsChanged(false);
        }
    }

    public void setCharging(boolean charging) {
        HSLog.i("charging set is show charging" + charging);
        // showCharging turns true only when charging goes from false to true, for example when the
        // charger is plugged in. A later call with true keeps whatever value setShowCharging left,
        // and unplugging sets it to false.
        if (charging && !this.charging) {
            showCharging = true;
        }
        if (!charging) {
            showCharging = false;
        }
        this.charging = charging;
    }

    public void setShowCharging(boolean showCharging) {
        this.showCharging = showCharging;
    }

    /**
     * settingsObserver reads this value once notification access is granted; the field comment
     * lists what each value means.
     */
    public void setHideMode(int mode) {
        hideMode = mode;
    }

    // Only clearable notifications of selected apps posted since the lock started are shown
    private boolean shouldShowNotification(String packageName, Notification notification) {
        // Ongoing, no-clear and foreground-service notifications are dropped. The package must be
        // selected or listed in UnlockRecorder.packages. One package's notifications are excluded
        // when their flags are exactly FLAG_AUTO_CANCEL. The notification's when must not be
        // earlier than the lock start time. Below API 18, the lock screen must also be running.
        return ((notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE)) == 0) && (AppSelectionManager.getInstance().isAppSelected(packageName) || UnlockRecorder.packages.contains(packageName))
                && !("com.google.android.gm".equals(packageName) && notification.flags == Notification.FLAG_AUTO_CANCEL)
                && notification.when >= AppSettings.getLockStartTime()
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 || LockScreenManager.getInstance().isRunning());
    }

    // refresh notifications from os, identify notifications that should display on the screen
    public void refreshNotifications(UpdateType updateType) {
        // Becomes true when any kept notification has a newer post time than lastPostTime.
        boolean shouldNotify = false;

        StatusBarNotification[] notifications;
        // Nothing is read and the cache is left unchanged until the service has connected.
        if (null == serviceBinder) {
            HSLog.w("NotificationMgrTag", " notification client is null");
            return;
        } else {
            notifications = serviceBinder.getActiveNotifications();
        }
        if (notifications == null) {
            HSLog.i("NotificationMgrTag", " status bar notifications is null");
            return;
        }
        HSLog.i("NotificationMgrTag", " status bar notifications size == " + notifications.length);

        synchronized (cachedNotifications) {
            // Record size before the change
            int sizeContentBeforeChange = cachedNotifications.size();

            // Clear remembered notifications
            cachedNotifications.clear();
            // Runs before every rebuild, even if no notification passes the filter.
            ActivityUtils.resetNotificationState(com.ihs.app.framework.HSApplication.getContext());

            for (StatusBarNotification notification : notifications) {
                if (notification == null) {
                    continue;
                }

                String packageName = notification.getPackageName();
                Notification n = notification.getNotification();
                // A missing Notification or one the system marks as not clearable is skipped
                // before the filter runs.
                if (n == null || !notification.isClearable() || !shouldShowNotification(packageName, n)) {
                    continue;
                }

                // Example: with lastPostTime at 1000 and posts at 900 and 1200, only the 1200 post
                // raises it to 1200 and sets shouldNotify. A later refresh that sees the same
                // posts does not notify.
                if (lastPostTime < notification.getPostTime()) {
                    lastPostTime = notification.getPostTime();
                    shouldNotify = true;
                }

                // Package, tag and id are stored so that clearNotifications can cancel this
                // notification without a key.
                NotificationInfo notificationInfo = new NotificationInfo(notification.getPackageName(), notification.getTag(), notification.getId(), n);
                notificationInfo.extractTitleAndText(n, notificationInfo);
                // getKey needs Lollipop; on older versions the key stays unset and cancelling uses
                // package, tag and id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationInfo.key = notification.getKey();
                }

                cachedNotifications.add(notificationInfo);
            }

            int sizeContentAfterChange = cachedNotifications.size();
            // The ADD case leaves shouldNotify as it was. In practice only REMOVE adds a reason:
            // for example, three cached before and two after.
            if ((UpdateType.REMOVE == updateType && sizeContentAfterChange < sizeContentBeforeChange) || (UpdateType.ADD == updateType && shouldNotify)) {
                shouldNotify = true;
            }
        }

        if (shouldNotify) {
            if (null != listener) {
                // The argument reports whether anything remains cached, not whether something was
                // added. For example, a REMOVE that takes the count from one to zero passes false.
                listener.onNotificationsChanged(!cachedNotifications.isEmpty());
            }
            if (AppSettings.isBrightnessEnabled()) {
                // Wakes the screen for 3000 ms, but only when the brightness setting is enabled.
                BrightnessController.getInstance().wakeScreen(3000L);
            }
        }
    }
}
