package com.ihs.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the weather SDK's query result: a city with its current weather, hourly and daily
 * forecasts. It is the JSON object the weather source answers (see WeatherQuery), kept as text so it can be
 * stored and read back (toString / fromText):
 * {"id": "paris", "name": "Paris", "condition": "SUNNY", "c": 21, "f": 70, "sunrise": 6,
 *  "sunset": 20, "hourly": [HourlyForecast, ...], "daily": [DailyForecast, ...]}
 */
public class WeatherResult {

    /** Stand-in for the SDK's weather condition type. */
    public enum Condition {
        SUNNY, CLOUDY, OVERCAST, RAIN, SNOW, WIND, UNKNOWN;

        /** The condition of that name, UNKNOWN for any other. */
        public static Condition fromName(String name) {
            for (Condition type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private final String json;
    private final String id;
    private final String name;
    private final Condition condition;
    private final float celsius, fahrenheit;
    private final int sunrise, sunset;
    private final List<HourlyForecast> hourly = new ArrayList<>();
    private final List<DailyForecast> daily = new ArrayList<>();

    private WeatherResult(String text) throws JSONException {
        JSONObject object = new JSONObject(text);
        json = text;
        id = object.getString("id");
        name = object.optString("name", id);
        condition = Condition.fromName(object.optString("condition"));
        celsius = (float) object.optDouble("c");
        fahrenheit = (float) object.optDouble("f");
        sunrise = object.optInt("sunrise", 6);
        sunset = object.optInt("sunset", 18);
        JSONArray hours = object.optJSONArray("hourly");
        for (int k = 0; hours != null && k < hours.length(); k++) {
            hourly.add(new HourlyForecast(hours.getJSONObject(k)));
        }
        JSONArray days = object.optJSONArray("daily");
        for (int k = 0; days != null && k < days.length(); k++) {
            daily.add(new DailyForecast(days.getJSONObject(k)));
        }
    }

    /** Reads a result back from its text; null when the text is not one. */
    public static WeatherResult fromText(String text) {
        try {
            return text == null ? null : new WeatherResult(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** query id of the city (what WeatherQuery(String, WeatherQueryListener) takes) */
    public String getQueryId() {
        return id;
    }

    /** city name to show */
    public String getCityName() {
        return name;
    }

    /** current condition */
    public Condition getCondition() {
        return condition;
    }

    /** current temperature, °C */
    public float getCelsius() {
        return celsius;
    }

    /** current temperature, °F */
    public float getFahrenheit() {
        return fahrenheit;
    }

    /** hourly forecasts, from the current hour on */
    public List<HourlyForecast> getHourlyForecasts() {
        return Collections.unmodifiableList(hourly);
    }

    /** daily forecasts, from today on */
    public List<DailyForecast> getDailyForecasts() {
        return Collections.unmodifiableList(daily);
    }

    /** sunrise hour at the city */
    public int getSunriseHour() {
        return sunrise;
    }

    /** sunset hour at the city */
    public int getSunsetHour() {
        return sunset;
    }

    @Override
    public String toString() {
        return json;
    }
}
