/*
 * Stores one saved city, built either from a database cursor or from a fresh weather query result,
 * and turns it back into ContentValues for storage. The weather is kept twice, as stored text and
 * as a parsed WeatherResult. The cursor constructor fills only the text, so init() must run before
 * getWeather() returns anything. Equality and hashing use only the row id, and sorting puts the
 * local city first. The nested WeatherCondition turns a result's sunrise and sunset hours into a
 * day or night test.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.ContentValues;
import android.database.Cursor;

import com.ihs.d.WeatherResult;

/**
 * One row of WeatherDataProvider's city table. The weather column holds the query result as text.
 * The local city sorts first, then the others by _id.
 */
public class CityEntry implements Comparable<CityEntry> {

    /**
     * -1 means the entry has no row id: the WeatherResult constructor never sets it, so two such
     * entries are equal and compare as 0.
     */
    private long id = -1;
    private String queryId;
    private String displayName;
    private String weatherText;
    private WeatherResult weather;
    private long lastQueryTime = -1;
    private boolean needsUpdate;
    private boolean isLocal;

    /**
     * Reads the columns the cursor has; WeatherSettingsActivity queries only some of them.
     */
    public CityEntry(Cursor cursor) {
        int column;
        // Each column is read only when getColumnIndex finds it, so fields left out of a partial
        // projection keep their defaults, such as id -1 and lastQueryTime -1.
        if ((column = cursor.getColumnIndex("_id")) >= 0) id = cursor.getLong(column);
        if ((column = cursor.getColumnIndex("queryId")) >= 0) queryId = cursor.getString(column);
        if ((column = cursor.getColumnIndex("displayName")) >= 0) displayName = cursor.getString(column);
        if ((column = cursor.getColumnIndex("weather")) >= 0) weatherText = cursor.getString(column);
        if ((column = cursor.getColumnIndex("lastQueryTime")) >= 0) lastQueryTime = cursor.getLong(column);
        if ((column = cursor.getColumnIndex("needsUpdate")) >= 0) needsUpdate = cursor.getInt(column) != 0;
        if ((column = cursor.getColumnIndex("isLocal")) >= 0) isLocal = cursor.getInt(column) != 0;
    }

    /**
     * A city just queried: its query id and name come from the result.
     */
    public CityEntry(WeatherResult weather, boolean isLocal) {
        this.weather = weather;
        this.weatherText = weather.toString();
        this.queryId = weather.getQueryId();
        this.displayName = weather.getCityName();
        // needsUpdate stays false here, and id stays -1 until the entry is read back from a row.
        this.lastQueryTime = System.currentTimeMillis();
        this.isLocal = isLocal;
    }

    /**
     * Reads the stored weather text.
     */
    public CityEntry init() {
        // Parses only once; an entry built from a WeatherResult already has weather set and skips
        // the parse.
        if (weather == null) {
            weather = WeatherResult.fromText(weatherText);
        }
        return this;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // No _id is put, and the weather column gets the stored text, not the parsed object;
        // booleans go in as 1 or 0 to match how the cursor constructor reads them back.
        values.put("queryId", queryId);
        values.put("displayName", displayName);
        values.put("weather", weatherText);
        values.put("lastQueryTime", lastQueryTime);
        values.put("needsUpdate", needsUpdate ? 1 : 0);
        values.put("isLocal", isLocal ? 1 : 0);
        return values;
    }

    public long getId() {
        return id;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public long getLastQueryTime() {
        return lastQueryTime;
    }

    public WeatherResult getWeather() {
        return weather;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CityEntry && ((CityEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones; for example id -1 gives 0xFFFFFFFF00000000
        // after the XOR, whose low int is 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int compareTo(CityEntry other) {
        if (isLocal != other.isLocal) {
            return isLocal ? -1 : 1;
        }
        return id < other.id ? -1 : (id == other.id ? 0 : 1);
    }

    /**
     * Day and night at the city: hours from sunrise up to sunset are day.
     */
    public static class WeatherCondition {
        private final int sunrise;
        private final int sunset;

        public WeatherCondition(WeatherResult weather) {
            sunrise = weather.getSunriseHour();
            sunset = weather.getSunsetHour();
        }

        public boolean isNight(int hour) {
            // Example with sunrise 6 and sunset 19: hours 0-5 and 19-23 are night, 6-18 are day.
            return hour < sunrise || hour >= sunset;
        }
    }
}
