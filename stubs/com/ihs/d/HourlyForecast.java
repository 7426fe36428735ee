package com.ihs.d;

import org.json.JSONObject;

/**
 * Stand-in for the weather SDK's hourly forecast: one hour of a query result (WeatherResult). Parsed from
 * {"hour": 14, "condition": "SUNNY", "c": 21.5, "f": 70.7}.
 */
public class HourlyForecast {

    private final WeatherResult.Condition condition;
    private final float fahrenheit;
    private final float celsius;
    private final int hour;

    HourlyForecast(JSONObject json) {
        condition = WeatherResult.Condition.fromName(json.optString("condition"));
        fahrenheit = (float) json.optDouble("f");
        celsius = (float) json.optDouble("c");
        hour = json.optInt("hour");
    }

    /** condition */
    public WeatherResult.Condition getCondition() {
        return condition;
    }

    /** temperature, °F */
    public float getFahrenheit() {
        return fahrenheit;
    }

    /** temperature, °C */
    public float getCelsius() {
        return celsius;
    }

    /** hour of the day, 0-23 */
    public int getHour() {
        return hour;
    }
}
