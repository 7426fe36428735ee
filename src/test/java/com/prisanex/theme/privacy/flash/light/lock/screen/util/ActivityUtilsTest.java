/*
 * Checks two ActivityUtils helpers under Robolectric. Opening the screen-lock settings must start
 * the close-system-lock guide activity with the caller's label in START_FROM. Asking for the
 * overlay permission must follow whatever ShadowSettings sets for canDrawOverlays.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void systemLockGuideStartsWithWhereItCameFrom() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityUtils.openScreenLockSettings(app, "Password");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.CloseSysLockGuideActivity",
                started.getComponent().getClassName());
        assertEquals("Password", started.getStringExtra("START_FROM"));
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an Application context and
        // not from an Activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void overlayPermissionIsWhatTheSystemSays() {
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(ActivityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW"));
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(ActivityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW"));
    }
}
