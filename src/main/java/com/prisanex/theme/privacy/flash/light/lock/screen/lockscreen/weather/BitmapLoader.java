/*
 * Static helpers for the weather pages. They choose animation layers from a city's condition and
 * whether it is night there, look up condition icons by building drawable names at run time, and
 * format temperatures. Names are turned into ids with Resources.getIdentifier, so a name with no
 * matching drawable gives id 0. The icon lookup therefore falls back from the night form to the
 * day form, and then to "unknown".
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ihs.d.WeatherResult;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.AnimLayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.NightStarsLayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.OvercastLayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.SnowLayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.SunnyWeatherRenderer;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.WindWeatherRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Weather bitmaps, icons, animation layers and temperature text. Icons are the drawables
 * weather_<condition> and, by night, weather_<condition>_night where one exists.
 */
public class BitmapLoader {

    public static final int VARIANT_DAY = 0;
    public static final int VARIANT_NIGHT = 1;

    /**
     * Every resource lookup goes through the application context.
     */
    private static Context context() {
        return com.ihs.app.framework.HSApplication.getContext();
    }

    public static Bitmap loadBitmap(int resId) {
        return BitmapFactory.decodeResource(context().getResources(), resId);
    }

    /**
     * The layers that draw the city's current weather behind its page.
     */
    public static List<AnimLayer> loadLayers(CityEntry city, WeatherAnimView view) {
        List<AnimLayer> layers = new ArrayList<>();
        WeatherResult weather = city.getWeather();
        // With no weather yet, the result is an empty list rather than null.
        if (weather == null) {
            return layers;
        }
        // The hour of the first hourly forecast decides day or night; with no forecasts, the
        // device's local hour is used.
        int hour = weather.getHourlyForecasts().isEmpty() ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : weather.getHourlyForecasts().get(0).getHour();
        boolean night = new CityEntry.WeatherCondition(weather).isNight(hour);
        // SUNNY gets one layer, stars by night. CLOUDY adds stars over its overcast layer by
        // night. RAIN shares OVERCAST's single layer. Any condition not listed leaves the list
        // empty.
        switch (weather.getCondition()) {
            case SUNNY:
                layers.add(night ? new NightStarsLayer(view) : new SunnyWeatherRenderer(view));
                break;
            case CLOUDY:
                layers.add(new OvercastLayer(view));
                if (night) {
                    layers.add(new NightStarsLayer(view));
                }
                break;
            case OVERCAST:
            case RAIN:
                layers.add(new OvercastLayer(view));
                break;
            case SNOW:
                layers.add(new OvercastLayer(view));
                layers.add(new SnowLayer(view));
                break;
            case WIND:
                layers.add(new WindWeatherRenderer(view));
                break;
            default:
                break;
        }
        return layers;
    }

    /**
     * Icon name after "weather_": the night form when asked for and drawn, else the day form.
     */
    public static String getIconName(WeatherResult.Condition type, int variant) {
        // A null condition is treated as UNKNOWN. Locale.US keeps the lower-casing the same in
        // every locale, so SUNNY becomes sunny even under Turkish.
        String name = (type == null ? WeatherResult.Condition.UNKNOWN : type).name().toLowerCase(Locale.US);
        // The night form is used only when asked for and present: SUNNY by night gives sunny_night
        // if weather_sunny_night exists, otherwise sunny.
        if (variant == VARIANT_NIGHT && drawableId(name + "_night") != 0) {
            return name + "_night";
        }
        // The final "unknown" is returned without a check, so getIconResId gives 0 if
        // weather_unknown is absent.
        return drawableId(name) != 0 ? name : "unknown";
    }

    public static int getIconResId(WeatherResult.Condition type, int variant) {
        return drawableId(getIconName(type, variant));
    }

    /**
     * VARIANT_NIGHT for hours outside the city's day, defaultVariant when the city's day is unknown.
     */
    public static int getIconVariant(CityEntry.WeatherCondition condition, int hour, int defaultVariant) {
        // A null condition means the city's day is unknown.
        if (condition == null) {
            return defaultVariant;
        }
        return condition.isNight(hour) ? VARIANT_NIGHT : VARIANT_DAY;
    }

    public static int getConditionIconRes(WeatherResult.Condition type, boolean night) {
        return getIconResId(type, night ? VARIANT_NIGHT : VARIANT_DAY);
    }

    public static String formatTemperature(float temperature) {
        // Rounds to the nearest whole degree, using the device locale's digits: 21.5 gives 22° and
        // -0.4 gives 0°.
        return String.format(Locale.getDefault(), "%d°", Math.round(temperature));
    }

    private static int drawableId(String name) {
        // Gives 0 when this package has no drawable of that name.
        return context().getResources().getIdentifier("weather_" + name, "drawable", context().getPackageName());
    }
}
