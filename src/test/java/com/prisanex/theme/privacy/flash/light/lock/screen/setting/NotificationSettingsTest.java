/*
 * Tests the notification settings screens. The first test grants listener access through the
 * secure setting, turns both switches off, picks an app in AppsSelectActivity and checks the
 * choice survives a fresh AppSelectionManager. It also checks that a reload after restart changes
 * the list only once its result is delivered on the main looper. The second test starts without
 * access: a guide dialog opens the system listener settings, a floating guide window then appears,
 * and one touch removes it. Both drive timing through the main looper's clock.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The views the shadow window manager holds; the guide test takes the last one as the newest
     * window.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * idleFor advances the clock, so delayed messages run. idle(0) runs only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void switchesAndChosenAppsAreStored() {
        // Listing this app's NotificationListeningService in enabled_notification_listeners is
        // what grants notification access here.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationListeningService.class).flattenToString());
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Each click flips its setting, and both are expected to end up off.
        settings.findViewById(R.id.notification_on_screen).performClick();
        settings.findViewById(R.id.notification_auto).performClick();
        assertFalse(AppSettings.isNotificationEnabled());
        assertFalse(AppSettings.isBrightnessEnabled());

        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Main";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), chat);
        // AsyncTasks run inline, so the apps list loads without waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        settings.findViewById(R.id.app_selection).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        ActivityController<AppsSelectActivity> appsScreen = Robolectric.buildActivity(AppsSelectActivity.class, opened).setup();
        AppsSelectActivity apps = appsScreen.get();
        idle(0);
        RecyclerView list = apps.findViewById(R.id.select_apps_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The only installed launcher app, com.example.chat, is the first row.
        list.getChildAt(0).performClick();
        assertTrue(AppSelectionManager.getInstance().isAppSelected("com.example.chat"));

        // Still chosen after a restart.
        ReflectionHelpers.setStaticField(AppSelectionManager.class, "instance", null);
        // A new instance can only know the chat app from the stored choice.
        assertTrue(AppSelectionManager.getInstance().isAppSelected("com.example.chat"));

        // The screen restarted while shown reloads off the main thread; the rows' list changes only
        // when the result is back on it.
        List<Runnable> background = new ArrayList<>();
        // From here AsyncTask work is only queued, so the test decides when the background part
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // Removing the chat app means the reload finds one app fewer.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.chat");
        int shown = list.getAdapter().getItemCount();
        appsScreen.pause().stop().restart();
        // The restart queued the reload; running its background part leaves the rows alone until
        // the looper delivers the result.
        background.get(0).run();
        assertEquals(shown, list.getAdapter().getItemCount());
        idle(0);
        assertEquals(shown - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutAccessGrantOpensSystemScreenUnderAGuideThatATouchCloses() {
        // No listener is listed, so access is off and the guide dialog appears after the 600 ms
        // idle.
        NotificationActivity settings = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        idle(600);
        ShadowDialog.getLatestDialog().findViewById(R.id.guide_notification_btn).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        idle(600);
        // Dismissed while access is still off: on-screen display is turned off.
        assertFalse(AppSettings.isNotificationEnabled());
        List<View> windows = windows();
        // The guide is expected to be the last window added.
        View guide = windows.get(windows.size() - 1);
        assertTrue(guide instanceof com.prisanex.theme.privacy.flash.light.lock.screen.view.NotificationGuideFloatingWindow);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough; after a further 600 ms the window is gone.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(600);
        assertFalse(windows().contains(guide));
    }
}
