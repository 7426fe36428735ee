package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.WeatherView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: the theme's weather view asks for the weather and shows what LockScreenConfig answers. */
@RunWith(RobolectricTestRunner.class)
public class ThemeWeatherTest {

    @Test
    public void weatherViewGetsTemperatureAndIcon() throws Exception {
        WeatherSource.pointConfigAt("http://127.0.0.1:1");
        Application app = RuntimeEnvironment.getApplication();
        ContentValues local = new ContentValues();
        local.put("queryId", "paris");
        local.put("displayName", "Paris");
        local.put("weather", WeatherSource.json("paris", "Paris", "SUNNY", 21, 70));
        // lastQueryTime is the current time, so the row is as recent as a stored reading can be.
        local.put("lastQueryTime", System.currentTimeMillis());
        local.put("isLocal", 1);
        app.getContentResolver().insert(WeatherDataProvider.CONTENT_URI, local);

        // The lock screen window's theme (a ThemeContainer2) registers its weather view when attached.
        View window = WeatherFrameTest.showFrame().getRootView();
        // Idling runs the work posted while the window was attached, so the view has registered
        // and drawn its data before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        WeatherView view = window.findViewById(R.id.weather_view);
        TextView text = view.findViewById(R.id.weather_text);
        assertEquals("21°", text.getText().toString());
        ImageView icon = view.findViewById(R.id.weather_image);
        assertEquals(R.drawable.weather_sunny, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The setting change alone is not asserted; the notification plus the idle below are what
        // bring the 70° into the text.
        TemperatureUnit.setCelsius(false);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("weather.display.unit.changed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("70°", text.getText().toString());
        WeatherFrameTest.close(view);
    }
}
