/*
 * Serves the current weather to the theme and other apps. Init registers three triggers: the
 * WEATHER_REQUEST broadcast, changes anywhere under the weather provider's URI, and the global
 * "weather.display.unit.changed" notification. Each trigger calls sendWeather, which reads the top
 * provider row and broadcasts WEATHER_CHANGE with the temperature and icon. updateWeather fetches
 * a location and then the weather, and replaces the local row; that provider change fires the
 * observer, which sends the broadcast. release undoes all three registrations, after which init
 * can create a fresh instance.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.ihs.d.WeatherResult;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.CityEntry;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.TemperatureUnit;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherDataProvider;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;

/**
 * The current weather for the theme and for other apps: the local city's row of
 * WeatherDataProvider (the first city when none is local). Answers the theme's WEATHER_REQUEST
 * broadcast, and sends WEATHER_CHANGE whenever the weather or the unit changes.
 */
public class LockScreenConfig implements com.ihs.commons.notificationcenter.INotificationObserver {

    public static final String ACTION_WEATHER_REQUEST = "com.prisanex.theme.privacy.flash.light.lock.screen.WEATHER_REQUEST";
    public static final String ACTION_WEATHER_CHANGE = "com.prisanex.theme.privacy.flash.light.lock.screen.WEATHER_CHANGE";

    private static LockScreenConfig instance;

    private final Context context;
    /**
     * Set while a location or weather fetch runs, so repeated refresh calls do not start a second
     * fetch. It is cleared when the location fetch fails or the weather query finishes.
     */
    private boolean updating;

    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendWeather();
        }
    };

    /**
     * Bound to the main looper, so sendWeather runs on the main thread after provider changes.
     */
    private final ContentObserver cityObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            sendWeather();
        }
    };

    private LockScreenConfig(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(requestReceiver, new IntentFilter(ACTION_WEATHER_REQUEST));
        // True also watches URIs below CONTENT_URI, such as single rows.
        this.context.getContentResolver().registerContentObserver(WeatherDataProvider.CONTENT_URI, true, cityObserver);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("weather.display.unit.changed", this);
    }

    /**
     * Only the first call creates the instance; later calls do nothing until release clears it.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LockScreenConfig(context);
        }
    }

    public static LockScreenConfig getInstance() {
        return instance;
    }

    public void release() {
        context.unregisterReceiver(requestReceiver);
        context.getContentResolver().unregisterContentObserver(cityObserver);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
        // Clearing the field lets a later init register everything again.
        instance = null;
    }

    /**
     * On every lock-screen show: updates the weather if it is stale.
     */
    public void refresh() {
        updateWeather();
    }

    /**
     * The user asked for new weather on the weather page: the theme gets what is shown now.
     */
    public void onWeatherRefresh() {
        sendWeather();
    }

    /**
     * Queries the local weather when there is none, or when it is older than the configured
     * interval; the new row reaches the theme through the provider.
     */
    public void updateWeather() {
        // Checks only the local row, never the fallback first city.
        CityEntry local = queryCity("isLocal=1");
        // The interval is in seconds, 10800 (three hours) by default. A query made two hours ago
        // gives 7200 ≤ 10800, so nothing happens; four hours ago gives 14400, so a fetch starts.
        // With no local row a fetch always starts unless one is already running.
        if (updating || (local != null && !local.needsUpdate() && (System.currentTimeMillis() - local.getLastQueryTime()) / 1000
                <= com.ihs.commons.config.RemoteConfig.optInteger(3 * 60 * 60, new String[]{"Application", "Weather", "WeatherUpdateInterval"}))) {
            return;
        }
        updating = true;
        // With fine-location permission the device location is used; without it, an IP-based
        // location.
        new com.ihs.commons.d.LocationFetcher(context).fetchLocation(ActivityUtils.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                ? com.ihs.commons.d.LocationFetcher.LocationSource.DEVICE : com.ihs.commons.d.LocationFetcher.LocationSource.IP, new com.ihs.commons.d.LocationFetcher.LocationListener() {
            @Override
            public void onLocationFetched(boolean ok, com.ihs.commons.d.LocationFetcher manager) {
                // Clears the flag so the next refresh can try again.
                if (!ok) {
                    updating = false;
                    return;
                }
                Location location = manager.getLocation();
                new com.ihs.d.WeatherQuery(location.getLatitude(), location.getLongitude(), new com.ihs.d.WeatherQueryListener() {
                    @Override
                    public void onQueryFinished(boolean ok, WeatherResult weather) {
                        // Cleared whether or not the query succeeded.
                        updating = false;
                        if (ok) {
                            ContentValues values = new CityEntry(weather, true).toContentValues();
                            // The old local row is deleted before the insert, so at most one local
                            // row exists.
                            context.getContentResolver().delete(WeatherDataProvider.CONTENT_URI, "isLocal=?", new String[]{"1"});
                            context.getContentResolver().insert(WeatherDataProvider.CONTENT_URI, values);
                        }
                    }
                }).start();
            }

            // The listener requires this callback; geography info is not used here.
            @Override
            public void onGeographyInfoFetched(boolean ok, com.ihs.commons.d.LocationFetcher manager) {
            }
        });
    }

    /**
     * Current temperature in the chosen unit, e.g. "21°"; empty when unknown.
     */
    public String getTemp() {
        WeatherResult weather = currentWeather();
        // Empty string when no city row exists or the row has no weather.
        return weather == null ? "" : BitmapLoader.formatTemperature(temperature(weather));
    }

    /**
     * 0: the condition, 1: the city name; empty when unknown.
     */
    public String getWeatherText(int type) {
        CityEntry city = currentCity();
        if (city == null || city.getWeather() == null) {
            return "";
        }
        // Any type other than 1 gives the condition's enum name.
        return type == 1 ? city.getDisplayName() : city.getWeather().getCondition().name();
    }

    /**
     * The condition's ordinal in com.ihs.d.WeatherResult.Condition, -1 when unknown.
     */
    public int getWeatherType() {
        WeatherResult weather = currentWeather();
        return weather == null ? -1 : weather.getCondition().ordinal();
    }

    /**
     * Rebroadcasts the same weather in the new unit.
     */
    @Override
    public void onReceive(String name, com.ihs.commons.utils.HSBundle bundle) {
        sendWeather();
    }

    private void sendWeather() {
        WeatherResult weather = currentWeather();
        if (weather == null) {
            return;
        }
        // The hour comes from the first hourly forecast, or the device's current hour when there
        // are none. It chooses the icon variant, with VARIANT_DAY also passed in.
        int hour = weather.getHourlyForecasts().isEmpty() ? java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) : weather.getHourlyForecasts().get(0).getHour();
        int variant = BitmapLoader.getIconVariant(new CityEntry.WeatherCondition(weather), hour, BitmapLoader.VARIANT_DAY);
        Intent intent = new Intent(ACTION_WEATHER_CHANGE);
        // Math.round gives an int for the "%d°" format, so 21.5 becomes 22.
        intent.putExtra("temperature_int", Math.round(temperature(weather)));
        intent.putExtra("temperature_format", "%d°");
        intent.putExtra("weather_icon_name", BitmapLoader.getIconName(weather.getCondition(), variant));
        intent.putExtra("weather_icon_id", BitmapLoader.getIconResId(weather.getCondition(), variant));
        context.sendBroadcast(intent);
    }

    private float temperature(WeatherResult weather) {
        return TemperatureUnit.isCelsius() ? weather.getCelsius() : weather.getFahrenheit();
    }

    private WeatherResult currentWeather() {
        CityEntry city = currentCity();
        return city == null ? null : city.getWeather();
    }

    private CityEntry currentCity() {
        return queryCity(null);
    }

    private CityEntry queryCity(String selection) {
        // With a null selection every row is returned. Sorting local rows first, then by lowest
        // _id, makes the first row the local city, or the oldest city when none is local.
        Cursor cursor = context.getContentResolver().query(WeatherDataProvider.CONTENT_URI, null,
                selection, null, "isLocal DESC, _id ASC");
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read. The cursor is closed even if building the entry throws.
            return cursor.moveToFirst() ? new CityEntry(cursor).init() : null;
        } finally {
            cursor.close();
        }
    }
}
