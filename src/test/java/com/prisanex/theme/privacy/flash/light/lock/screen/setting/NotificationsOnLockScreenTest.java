/*
 * Runs one lock-screen notification scenario end to end under Robolectric. The test first enables
 * the locker, starts LockService and sends a screen-off broadcast so the lock window is added,
 * then binds NotificationListeningService as the active notification listener. post() feeds
 * notifications through the listener's shadow, and the test checks NotificationController's state,
 * the latest wake lock and cover(), which reads the shade alpha from the first window the window
 * manager holds. The listener must be bound and stored in the service field before post() runs,
 * because post() extracts that object's shadow.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.LockService;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.NotificationController;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationsOnLockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set inside the test before the first post() call; post() and the removal steps both act on
     * this instance.
     */
    private NotificationListeningService service;

    @Test
    public void postedNotificationOfChosenAppShowsOnLockScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.setLockerEnabled(true);
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling runs the screen-off receiver, so the lock window exists before window() reads
        // view 0.
        shadowOf(Looper.getMainLooper()).idle();
        AppSelectionManager.getInstance().select("com.example.chat");

        // The user grants notification access: the system turns the listener on.
        ComponentName listener = new ComponentName(app, NotificationListeningService.class);
        service = Robolectric.buildService(NotificationListeningService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(listener, service.onBind(new Intent()));
        // Listing the component in enabled_notification_listeners and then calling notifyChange
        // lets observers of that setting see the listener as turned on.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor("enabled_notification_listeners"), null);

        // A notification from an app that was not selected and an ongoing one from the selected
        // app must both be ignored: no notifications, and no wake lock taken.
        post("com.example.other", 1, 0);
        post("com.example.chat", 2, Notification.FLAG_ONGOING_EVENT);
        assertFalse(NotificationController.getInstance().hasNotifications());
        assertNull(ShadowPowerManager.getLatestWakeLock());

        post("com.example.chat", 3, 0);
        assertTrue(NotificationController.getInstance().hasNotifications());
        // Auto-wake is on by default: the screen lights up for it.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(178, cover());

        // Read and removed: the next lock shows no cover, and the next notification fades in again.
        service.cancelAllNotifications();
        service.onNotificationRemoved(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(NotificationController.getInstance().hasNotifications());
        ((ViewPager) window().findViewById(R.id.lock_screen_pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, cover());
        // Id 1 is used again because the active list was emptied, so post() reads index 0.
        post("com.example.chat", 1, 0);
        assertTrue(NotificationController.getInstance().hasNotifications());
        assertEquals(178, cover());

        // Read, and a new one comes while the last still fades in: it appears after that.
        NotificationController.getInstance().onNotificationsChanged(false);
        NotificationController.getInstance().onNotificationsChanged(true);
        NotificationController.getInstance().onNotificationsChanged(false);
        NotificationController.getInstance().onNotificationsChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(NotificationController.getInstance().hasNotifications());
    }

    private View window() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Assumes the lock window is the first view added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
    }

    /** The alpha of the shade over the lock screen's wallpaper. */
    private int cover() {
        // Layer 1 of the pager's LayerDrawable background is the shade; its alpha is what the test
        // compares.
        return ((LayerDrawable) window().findViewById(R.id.lock_screen_pager).getBackground()).getDrawable(1).getAlpha();
    }

    /** The system adds the notification to the active ones, then tells the listener. */
    private void post(String packageName, int id, int flags) {
        Notification n = new Notification.Builder(app, "chat").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Message " + id).build();
        n.flags |= flags;
        ShadowNotificationListenerService system = Shadow.extract(service);
        system.addActiveNotification(packageName, id, n);
        // Relies on the id equalling the notification's 1-based position in the active list: ids
        // 1, 2 and 3 read indexes 0, 1 and 2.
        service.onNotificationPosted(service.getActiveNotifications()[id - 1]);
        // A 5 s idle lets delayed controller work and any fade finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
