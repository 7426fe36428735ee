/*
 * Tests the weather settings screens against a WeatherSource server, reusing WeatherFrameTest's
 * helpers. The lock screen first shows the located Paris and the saved Oslo; the window is then
 * detached, standing for an unlock. In WeatherSettingsActivity Rome is added through
 * CitySearchActivity, Oslo is deleted and the unit is switched to Fahrenheit. Re-attaching the
 * window and sending screen-on must then show two pages, with Rome in °F.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.WeatherFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: cities added and removed, and the unit switched, in the weather settings. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsTest {

    private final WeatherSource source = new WeatherSource();
    private WeatherFrame frame;

    @Before
    public void setUp() throws Exception {
        source.start();
    }

    @After
    public void tearDown() {
        WeatherFrameTest.close(frame);
        source.stop();
    }

    /**
     * Page count of the weather city pager in the current frame.
     */
    private int pages() {
        return WeatherFrameTest.pager(frame).getAdapter().getCount();
    }

    @Test
    public void addRemoveCitiesAndSwitchToFahrenheit() throws Exception {
        // No GPS fix is set, so the app's coordinates come from /location, and Paris is served at
        // exactly those coordinates.
        source.answers.put("/location", "{\"lat\":48.5,\"lon\":2.25}");
        source.city("paris", "Paris", "SUNNY", 21, 70, "lat=48.5&lon=2.25");
        source.city("oslo", "Oslo", "SNOW", -4, 25, null);
        source.city("rome", "Rome", "CLOUDY", 17, 63, null);
        WeatherSource.saveCity(RuntimeEnvironment.getApplication(), "oslo", "Oslo", 1);
        frame = WeatherFrameTest.showFrame();
        // Two pages (located Paris and saved Oslo), and proof the weather was asked for at the
        // served coordinates.
        assertTrue(WeatherSource.await(() -> pages() == 2 && source.asked("/weather?lat=48.5&lon=2.25")));
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("ACTION_SCREEN_ON");
        // Screen-on makes the app fetch the saved city, after which a page tagged "oslo" exists.
        assertTrue(WeatherSource.await(() -> WeatherFrameTest.pager(frame).findViewWithTag("oslo") != null));
        // Unlocked: the lock screen window is off the screen while the settings are changed.
        View window = frame;
        while (!(window instanceof LockScreenWindow)) {
            window = (View) window.getParent();
        }
        ViewGroup screen = (ViewGroup) window.getParent();
        screen.removeView(window);

        // The activity is opened with the extra IsFromSettingOthersActivity set to true.
        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class,
                new Intent().putExtra("IsFromSettingOthersActivity", true)).setup().get();
        ViewGroup cityList = settings.findViewById(R.id.weather_settings_city_list);
        // The list has three rows here; the search below picks Oslo's row by its CityEntry tag.
        assertEquals(3, cityList.getChildCount());
        // The active text color marks the chosen unit; Celsius has it at first.
        int active = ContextCompat.getColor(settings, R.color.weather_settings_active_text);
        assertEquals(active, ((TextView) settings.findViewById(R.id.weather_settings_celsius)).getCurrentTextColor());

        // Add Rome through the search screen.
        settings.findViewById(R.id.weather_settings_add_city).performClick();
        // The add button starts CitySearchActivity, and the test builds that screen from the
        // intent the click produced.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(CitySearchActivity.class.getName(), next.getComponent().getClassName());
        CitySearchActivity search = Robolectric.buildActivity(CitySearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.weather_city_search_input)).setText("rome");
        search.findViewById(R.id.weather_city_search_button).performClick();
        View result = search.findViewById(R.id.weather_city_search_result);
        // The result row only becomes visible once an answer arrives, so the test polls for it.
        assertTrue(WeatherSource.await(() -> result.getVisibility() == View.VISIBLE));
        result.performClick();
        // Choosing the result finishes the search screen.
        assertTrue(search.isFinishing());

        // Remove Oslo: open its row, then delete.
        View oslo = null;
        // Takes the row tagged with Oslo's CityEntry; if several match, the last one wins.
        for (int k = 0; k < cityList.getChildCount(); k++) {
            Object tag = cityList.getChildAt(k).getTag();
            if (tag instanceof CityEntry && "Oslo".equals(((CityEntry) tag).getDisplayName())) {
                oslo = cityList.getChildAt(k);
            }
        }
        // Tapping the row's icon comes before the delete, and after delete the row is out of the
        // list.
        oslo.findViewById(R.id.weather_settings_city_icon).performClick();
        oslo.findViewById(R.id.weather_settings_city_delete).performClick();
        assertNull(oslo.getParent());

        // °F: the highlighted unit follows.
        settings.findViewById(R.id.weather_settings_temperature_unit_clickable).performClick();
        // After one tap on the unit switch, Fahrenheit carries the active color.
        assertEquals(active, ((TextView) settings.findViewById(R.id.weather_settings_fahrenheit)).getCurrentTextColor());

        // The next lock: the weather pages are the stored cities, in the new unit.
        shadowOf(Looper.getMainLooper()).idle();
        // Re-adding the window and sending screen-on stands for the next lock.
        screen.addView(window);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("ACTION_SCREEN_ON");
        // Two pages: Paris and the added Rome, with Oslo removed.
        assertTrue(WeatherSource.await(() -> pages() == 2));
        assertTrue(WeatherSource.await(() -> {
            try {
                // Rome sits at position 1, and 63° is the Fahrenheit value served for it.
                WeatherDetailPage rome = WeatherFrameTest.page(frame, 1, "rome");
                return rome != null && "63°".equals(WeatherFrameTest.temperature(rome));
            } catch (Exception e) {
                return false;
            }
        }));
    }
}
