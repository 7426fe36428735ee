package com.ihs.d;

import org.json.JSONObject;

/**
 * Stand-in for the weather SDK's daily forecast: one day of a query result (i). Parsed from
 * {"weekday": "Mon", "condition": "RAIN", "lowC": 10, "lowF": 50, "highC": 18, "highF": 64}.
 */
public class c {

    private final i.a_2 condition;
    private final float lowF, lowC, highF, highC;
    private final String weekday;

    c(JSONObject json) {
        condition = i.a_2.a(json.optString("condition"));
        lowF = (float) json.optDouble("lowF");
        lowC = (float) json.optDouble("lowC");
        highF = (float) json.optDouble("highF");
        highC = (float) json.optDouble("highC");
        weekday = json.optString("weekday");
    }

    /** condition */
    public i.a_2 a() {
        return condition;
    }

    /** low, °F */
    public float b() {
        return lowF;
    }

    /** low, °C */
    public float c() {
        return lowC;
    }

    /** high, °F */
    public float d() {
        return highF;
    }

    /** high, °C */
    public float e() {
        return highC;
    }

    /** weekday name */
    public CharSequence f() {
        return weekday;
    }
}
