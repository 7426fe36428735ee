/*
 * Drives the quick-app feature end to end in Robolectric. It installs six fake launcher apps,
 * picks and drops them in the quick-app editor, and checks that the choice survives a fresh
 * AppSelectionManager. Then it starts LockService, sends a screen-off broadcast and taps the first
 * quick app found in the added windows. The steps depend on each other in order: the editor fills
 * the stored selection, the reload reads it back, and the lock screen shows it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.prisanex.theme.privacy.flash.light.lock.screen.AppSelectionManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.LockService;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickAppsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each app's launcher activity is packageName + ".Main", so "com.example.app2" gets
     * "com.example.app2.Main", the component the last assertion expects to be started.
     */
    private void install(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * A fixed 1080x1920 layout with EXACTLY specs makes each RecyclerView create its item views,
     * so getChildAt returns real rows to click instead of null.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void editKeepsUpToFiveAppsAndTapLaunchesOne() {
        // Six apps: one more than the five the editor keeps, so the last tap has something to
        // refuse.
        for (int i = 1; i <= 6; i++) {
            install("com.example.app" + i);
        }
        // The apps were there when the app started.
        AppSelectionManager.getInstance().loadApps();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Edit: six taps in the app grid (child 0 is the letter header), the sixth is refused.
        QuickAppEditor editor = new QuickAppEditor(host);
        host.setContentView(editor);
        layOut(editor);
        // Clicking children 1 to 6 picks app1 to app6 in grid order; only app1 to app5 are kept.
        RecyclerView grid = editor.findViewById(R.id.select_panel);
        for (int i = 1; i <= 6; i++) {
            grid.getChildAt(i).performClick();
        }
        // A tap in the selected row takes that app out again.
        RecyclerView selected = editor.findViewById(R.id.selected_view);
        // Laid out again because the selected row has only now got items, and its children appear
        // only after another layout.
        layOut(editor);
        // Dropping child 0, app1, leaves app2 to app5, the four-entry list asserted next.
        selected.getChildAt(0).performClick();
        assertEquals(Arrays.asList("com.example.app2", "com.example.app3", "com.example.app4", "com.example.app5"),
                AppSelectionManager.getInstance().getSelectedPackages());

        // Kept across a restart.
        ReflectionHelpers.setStaticField(AppSelectionManager.class, "instance", null);
        // With the singleton cleared, this new instance can only get its four apps from what the
        // editor stored.
        AppSelectionManager.getInstance().loadApps();
        assertEquals(4, AppSelectionManager.getInstance().getSelectedApps().size());

        // On the lock screen, a tap on the first quick app launches it.
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.setLockerEnabled(true);
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        QuickAppDisplayView display = null;
        // Every window tree is searched, but the first match is kept because display is only
        // assigned while it is still null.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            display = display != null ? display : find(window);
        }
        layOut(display);
        // Child 0 is now app2, because app1 was taken out, so app2's Main activity is the one
        // expected to start.
        display.getChildAt(0).findViewById(R.id.shortcut_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName("com.example.app2", "com.example.app2.Main"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * Depth-first search that returns the view itself, the first match among its descendants, or
     * null. For a view that is not a ViewGroup the loop condition fails at once.
     */
    private static QuickAppDisplayView find(View view) {
        if (view instanceof QuickAppDisplayView) {
            return (QuickAppDisplayView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            QuickAppDisplayView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
