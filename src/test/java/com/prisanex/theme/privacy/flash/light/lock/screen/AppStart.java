/*
 * A Robolectric run that starts the app the way a launcher would and prints the visible text on
 * each screen. start follows the launch intent and then the activity that one starts. It then
 * switches the locker on with overlay permission, starts LockService, sends screen-off and prints
 * every view the WindowManager shadow holds. show builds and sets up an activity from an intent's
 * component, and printTexts walks a view tree depth first.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in its host the way Android does and prints what is on screen:
 * the Application, the launcher activity and the screen it opens, then LockService and
 * the lock screen on screen-off. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Application: " + app.getClass().getName());

        // The launch intent comes from the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        show(launch, app);
        // This is the intent the launcher activity started during setup. If that activity started
        // none, it is null and show fails on it.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity main = show(next, app);
        printTexts(main.getWindow().getDecorView(), "  ");

        // The user turns the lock screen on and lets it draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.setLockerEnabled(true);
        // 0 and 1 are the flags and start id passed to onStartCommand.
        Robolectric.buildService(LockService.class, LockService.getLockIntent()).create().startCommand(0, 1);
        System.out.println("== LockService started; screen off");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper runs the screen-off receiver and any work it posted, so the lock
        // window is added before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow keeps every view added through the WindowManager, so overlay windows appear
        // here even though no activity shows them.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            System.out.println("== Window: " + view.getClass().getName());
            printTexts(view, "  ");
        }
    }

    private static Activity show(Intent intent, Application app) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== Activity: " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view, String indent) {
        // Hidden views are skipped together with their whole subtree, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. indent is passed on unchanged, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
