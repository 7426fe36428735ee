/*
 * Tests the lock screen weather page against a WeatherSource HTTP server that starts before each
 * test and stops after it; tearDown first removes the window the test showed. showFrame inflates
 * the lock screen window into an activity, lays it out at 1080x1920 and picks its WeatherFrame
 * page. The static helpers pager, page, temperature and close are reused by ThemeWeatherTest and
 * WeatherSettingsTest. Cities come either as served answers or as rows stored straight in
 * WeatherDataProvider. Results arrive asynchronously, so the tests poll with WeatherSource.await,
 * which idles the main looper between checks.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.WeatherFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.AnimLayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** J16: the lock screen's weather page, fed by a weather source on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WeatherFrameTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server on its own
     * port.
     */
    private final WeatherSource source = new WeatherSource();
    /**
     * Set by each test so tearDown can remove its window. It stays null if a test fails before
     * showFrame, and close accepts null.
     */
    private WeatherFrame frame;

    @Before
    public void setUp() throws Exception {
        source.start();
    }

    @After
    public void tearDown() {
        // The window goes first, while the source is still up, and the source is stopped after it.
        close(frame);
        source.stop();
    }

    /** Takes the lock screen window down. */
    static void close(View frame) {
        // Climbs parents until it reaches the LockScreenWindow. A view outside such a window ends
        // up null here, and nothing is removed.
        while (frame != null && !(frame instanceof LockScreenWindow)) {
            frame = (View) frame.getParent();
        }
        // Removing the window from its parent detaches it; WeatherSettingsTest does the same to
        // stand for unlocking.
        if (frame != null) {
            ((ViewGroup) frame.getParent()).removeView(frame);
        }
    }

    /** The weather page of the lock screen window, built the way LockScreenController builds it. */
    static WeatherFrame showFrame() {
        // setupActivity brings the activity to resumed, and the ContextThemeWrapper gives the
        // inflated window AppTheme's attributes.
        Activity activity = Robolectric.setupActivity(Activity.class);
        LockScreenWindow window = (LockScreenWindow) LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AppTheme))
                .inflate(R.layout.layout_lock_screen_window, null);
        activity.setContentView(window);
        // Exact measure and layout make the lock screen pager build its pages; without them the
        // loop below finds no children.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        ViewGroup pages = window.findViewById(R.id.lock_screen_pager);
        // Returns the first WeatherFrame page, or null if the pager built none.
        for (int k = 0; k < pages.getChildCount(); k++) {
            if (pages.getChildAt(k) instanceof WeatherFrame) {
                return (WeatherFrame) pages.getChildAt(k);
            }
        }
        return null;
    }

    static ViewPager pager(WeatherFrame frame) {
        return frame.findViewById(R.id.weather_city_pager);
    }

    /** The shown page of a city after the pager settles on it. */
    static WeatherDetailPage page(WeatherFrame frame, int position, String queryId) throws Exception {
        // The page is looked up by tag, which is the city's queryId, after a jump without
        // scrolling and a new layout let the pager build pages around position. It is null while
        // that city's page does not exist yet.
        ViewPager pager = pager(frame);
        pager.setCurrentItem(position, false);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 1920);
        return pager.findViewWithTag(queryId);
    }

    static String temperature(WeatherDetailPage page) {
        return ((TextView) page.findViewById(R.id.weather_detail_temperature)).getText().toString();
    }

    @Test
    public void showsLocatedCityAndSavedCitiesWithServedWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permission plus a GPS fix at 48.5, 2.25. Paris is served at lat=48.5&lon=2.25, so the
        // located city resolves to Paris.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(2.25);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        source.city("paris", "Paris", "SUNNY", 21, 70, "lat=48.5&lon=2.25");
        source.city("oslo", "Oslo", "SNOW", -4, 25, null);
        source.city("rome", "Rome", "CLOUDY", 17, 63, null);
        // needsUpdate 1 marks the saved cities for fetching, which the screen-on below triggers.
        WeatherSource.saveCity(app, "oslo", "Oslo", 1);
        WeatherSource.saveCity(app, "rome", "Rome", 1);

        frame = showFrame();
        // Three pages: the located city plus the two saved ones.
        assertTrue(WeatherSource.await(() -> pager(frame).getAdapter().getCount() == 3));
        // On screen on the window resumes the page, which fetches the saved cities.
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("ACTION_SCREEN_ON");
        assertTrue(WeatherSource.await(() -> source.asked("/weather?id=oslo") && source.asked("/weather?id=rome")));

        // Each row is queryId, Celsius temperature and toolbar title, in page order: the located
        // city first, then the saved cities in the order they were inserted.
        String[][] expected = {{"paris", "21°", "Paris"}, {"oslo", "-4°", "Oslo"}, {"rome", "17°", "Rome"}};
        for (int k = 0; k < expected.length; k++) {
            final int position = k;
            final String id = expected[k][0];
            // A page can be missing or half built while data loads, so exceptions count as "not
            // yet" and polling goes on.
            assertTrue(id, WeatherSource.await(() -> {
                try {
                    return page(frame, position, id) != null;
                } catch (Exception e) {
                    return false;
                }
            }));
            WeatherDetailPage page = page(frame, position, id);
            assertEquals(expected[k][1], temperature(page));
            // Two daily rows, because WeatherSource.json always writes a Mon and a Tue entry.
            assertEquals(2, ((ViewGroup) page.findViewById(R.id.weather_detail_daily_list)).getChildCount());
            assertEquals(expected[k][2], ((TextView) frame.findViewById(R.id.weather_toolbar_title)).getText().toString());
        }
    }

    @Test
    public void deviceWithoutLocationFallsBackToIpLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        source.answers.put("/location", "{\"lat\":59.5,\"lon\":10.75}");
        source.city("oslo", "Oslo", "SNOW", -4, 25, "lat=59.5&lon=10.75");
        frame = showFrame();
        assertTrue(WeatherSource.await(() -> pager(frame).getAdapter().getCount() == 1
                && ((TextView) frame.findViewById(R.id.weather_toolbar_title)).getText().toString().equals("Oslo")));
    }

    @Test
    public void cityWhoseSourceDoesNotAnswerGoesFromLoadingToLoadFailure() throws Exception {
        // With the weather-loaded flag set and needsUpdate 0, the saved city has no stored weather
        // to show.
        AppSettings.setWeatherLoaded(true);
        WeatherSource.saveCity(RuntimeEnvironment.getApplication(), "oslo", "Oslo", 0);
        // The real server URL is kept so it can be put back for the retry.
        String sourceUrl = com.ihs.commons.config.RemoteConfig.getString("Application", "Weather", "SourceUrl");
        WeatherSource.pointConfigAt("http://127.0.0.1:1");
        frame = showFrame();
        // First the city shows its loading image. After screen-on triggers a fetch that gets no
        // answer, the failure page with its refresh button takes its place.
        assertTrue(WeatherSource.await(() -> shown(frame, R.id.weather_city_loading_image_view)));
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("ACTION_SCREEN_ON");
        assertTrue(WeatherSource.await(() -> shown(frame, R.id.weather_city_refresh_btn)));

        // The source answers again: Retry on the failure page loads the city.
        source.city("oslo", "Oslo", "SNOW", -4, 25, null);
        // Put back the real server URL before Retry so the refresh reaches a source that now
        // serves Oslo.
        WeatherSource.pointConfigAt(sourceUrl);
        frame.findViewById(R.id.weather_city_refresh_btn).performClick();
        assertTrue(WeatherSource.await(() -> source.asked("/weather?id=oslo") && !shown(frame, R.id.weather_city_refresh_btn)));
    }

    @Test
    public void eachCityPageDrawsItsOwnMovingBackgroundAndAFlatCurve() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sunny day at 21° every hour, a clear night and a snowy day, all stored fresh.
        store(app, "sun", WeatherSource.json("sun", "Sun", "SUNNY", 21, 70).replace("\"c\":23,\"f\":74", "\"c\":21,\"f\":70"));
        // Sunset moves from hour 24 to 6 with sunrise at 0, and this city is expected to get the
        // night star background.
        store(app, "star", WeatherSource.json("star", "Star", "SUNNY", 5, 41).replace("\"sunset\":24", "\"sunset\":6"));
        store(app, "snow", WeatherSource.json("snow", "Snow", "SNOW", -4, 25));
        frame = showFrame();
        assertTrue(WeatherSource.await(() -> pager(frame).getAdapter().getCount() == 3));
        ViewPager lockPages = frame.getRootView().findViewById(R.id.lock_screen_pager);

        WeatherDetailPage sun = page(frame, 0, "sun");
        // The lock pager's page 2 shows the weather page, with the sun city already chosen in the
        // city pager.
        lockPages.setCurrentItem(2, false);
        // The rays have turned away from their 50° resting pose.
        String drawn = background(frame);
        // The canvas description lists the bitmaps drawn and the rotations applied. Lacking
        // "rotate 50.0" after a second of animation means the rays moved.
        assertTrue(drawn, drawn.contains("sunny_bg_light") && !drawn.contains("rotate 50.0"));
        Canvas canvas = new Canvas();
        sun.findViewById(R.id.weather_detail_hourly_curve).draw(canvas);
        // With both hourly values the same, the first label the curve draws must still get a real
        // y, not NaN.
        assertFalse(Float.isNaN(shadowOf(canvas).getDrawnTextEvent(0).y));

        // The night page is picked while the weather page is away, then shown: its stars run.
        lockPages.setCurrentItem(1, false);
        page(frame, 1, "star");
        lockPages.setCurrentItem(2, false);
        // Reflection reaches the private animator of the first layer in the current strategy, to
        // check it started once the weather page came back.
        Field animator = AnimLayer.class.getDeclaredField("animator");
        animator.setAccessible(true);
        WeatherAnimView animView = frame.findViewById(R.id.weather_anim);
        assertTrue(((ValueAnimator) animator.get(animView.getCurrentAnimStrategy().get(0))).isStarted());
        drawn = background(frame);
        assertTrue(drawn, drawn.contains("night_bg_star"));

        // Swiping on and back destroys detail pages, which are kept for reuse.
        assertEquals("-4°", temperature(page(frame, 2, "snow")));
        assertEquals("21°", temperature(page(frame, 0, "sun")));
    }

    /**
     * Stores a fresh weather row directly, with displayName equal to id, so no fetch is needed.
     */
    private static void store(Application app, String id, String json) {
        ContentValues values = new ContentValues();
        values.put("queryId", id);
        values.put("displayName", id);
        values.put("weather", json);
        values.put("lastQueryTime", System.currentTimeMillis());
        app.getContentResolver().insert(WeatherDataProvider.CONTENT_URI, values);
    }

    /** The page background drawn once its animations have run. */
    private static String background(WeatherFrame frame) {
        // Advancing the clock a second lets the background animations run before the anim view is
        // drawn into a shadow canvas.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Canvas canvas = new Canvas();
        frame.findViewById(R.id.weather_anim).draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /**
     * Lays the frame out again so the current pages exist. The result says only whether a view
     * with this id is in the tree, not whether it is visible.
     */
    private static boolean shown(WeatherFrame frame, int id) {
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 1920);
        return frame.findViewById(id) != null;
    }
}
