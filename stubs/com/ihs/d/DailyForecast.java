package com.ihs.d;

import org.json.JSONObject;

/**
 * Stand-in for the weather SDK's daily forecast: one day of a query result (WeatherResult). Parsed from
 * {"weekday": "Mon", "condition": "RAIN", "lowC": 10, "lowF": 50, "highC": 18, "highF": 64}.
 */
public class DailyForecast {

    private final WeatherResult.Condition condition;
    private final float lowF, lowC, highF, highC;
    private final String weekday;

    DailyForecast(JSONObject json) {
        condition = WeatherResult.Condition.fromName(json.optString("condition"));
        lowF = (float) json.optDouble("lowF");
        lowC = (float) json.optDouble("lowC");
        highF = (float) json.optDouble("highF");
        highC = (float) json.optDouble("highC");
        weekday = json.optString("weekday");
    }

    /** condition */
    public WeatherResult.Condition getCondition() {
        return condition;
    }

    /** low, °F */
    public float getLowFahrenheit() {
        return lowF;
    }

    /** low, °C */
    public float getLowCelsius() {
        return lowC;
    }

    /** high, °F */
    public float getHighFahrenheit() {
        return highF;
    }

    /** high, °C */
    public float getHighCelsius() {
        return highC;
    }

    /** weekday name */
    public CharSequence getWeekday() {
        return weekday;
    }
}
