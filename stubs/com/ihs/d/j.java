package com.ihs.d;

import org.json.JSONObject;

/**
 * Stand-in for the weather SDK's hourly forecast: one hour of a query result (i). Parsed from
 * {"hour": 14, "condition": "SUNNY", "c": 21.5, "f": 70.7}.
 */
public class j {

    private final i.a_2 condition;
    private final float fahrenheit;
    private final float celsius;
    private final int hour;

    j(JSONObject json) {
        condition = i.a_2.a(json.optString("condition"));
        fahrenheit = (float) json.optDouble("f");
        celsius = (float) json.optDouble("c");
        hour = json.optInt("hour");
    }

    /** condition */
    public i.a_2 a() {
        return condition;
    }

    /** temperature, °F */
    public float b() {
        return fahrenheit;
    }

    /** temperature, °C */
    public float c() {
        return celsius;
    }

    /** hour of the day, 0-23 */
    public int d() {
        return hour;
    }
}
