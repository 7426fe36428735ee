package com.ihs.d;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the weather SDK's query result: a city with its current weather, hourly and daily
 * forecasts. It is the JSON object the weather source answers (see g), kept as text so it can be
 * stored and read back (toString / a(String)):
 * {"id": "paris", "name": "Paris", "condition": "SUNNY", "c": 21, "f": 70, "sunrise": 6,
 *  "sunset": 20, "hourly": [j, ...], "daily": [c, ...]}
 */
public class i {

    /** Stand-in for the SDK's weather condition type. */
    public enum a_2 {
        SUNNY, CLOUDY, OVERCAST, RAIN, SNOW, WIND, UNKNOWN;

        /** The condition of that name, UNKNOWN for any other. */
        public static a_2 a(String name) {
            for (a_2 type : values()) {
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
    private final a_2 condition;
    private final float celsius, fahrenheit;
    private final int sunrise, sunset;
    private final List<j> hourly = new ArrayList<>();
    private final List<c> daily = new ArrayList<>();

    private i(String text) throws JSONException {
        JSONObject object = new JSONObject(text);
        json = text;
        id = object.getString("id");
        name = object.optString("name", id);
        condition = a_2.a(object.optString("condition"));
        celsius = (float) object.optDouble("c");
        fahrenheit = (float) object.optDouble("f");
        sunrise = object.optInt("sunrise", 6);
        sunset = object.optInt("sunset", 18);
        JSONArray hours = object.optJSONArray("hourly");
        for (int k = 0; hours != null && k < hours.length(); k++) {
            hourly.add(new j(hours.getJSONObject(k)));
        }
        JSONArray days = object.optJSONArray("daily");
        for (int k = 0; days != null && k < days.length(); k++) {
            daily.add(new c(days.getJSONObject(k)));
        }
    }

    /** Reads a result back from its text; null when the text is not one. */
    public static i a(String text) {
        try {
            return text == null ? null : new i(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** query id of the city (what g(String, h) takes) */
    public String b() {
        return id;
    }

    /** city name to show */
    public String c() {
        return name;
    }

    /** current condition */
    public a_2 d() {
        return condition;
    }

    /** current temperature, °C */
    public float e() {
        return celsius;
    }

    /** current temperature, °F */
    public float f() {
        return fahrenheit;
    }

    /** hourly forecasts, from the current hour on */
    public List<j> g() {
        return Collections.unmodifiableList(hourly);
    }

    /** daily forecasts, from today on */
    public List<c> h() {
        return Collections.unmodifiableList(daily);
    }

    /** sunrise hour at the city */
    public int j() {
        return sunrise;
    }

    /** sunset hour at the city */
    public int k() {
        return sunset;
    }

    @Override
    public String toString() {
        return json;
    }
}
