/*
 * Shows one day's forecast: the weekday or a localized today label, a condition icon, and high and
 * low temperatures in the unit TemperatureUnit currently reports. onFinishInflate finds the three
 * child views, so bind works only after inflation.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

public class DailyForecastView extends RelativeLayout {

    private TextView weekdayView;
    private ImageView conditionIcon;
    private TextView temperatureView;

    public DailyForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These ids must exist in the inflated item layout, since they are looked up in this view.
        weekdayView = ViewFinder.find(this, R.id.weather_daily_forecast_weekday);
        conditionIcon = ViewFinder.find(this, R.id.weather_daily_forecast_condition_icon);
        temperatureView = ViewFinder.find(this, R.id.weather_daily_forecast_temperature);
    }

    public void bind(com.ihs.d.DailyForecast forecast, boolean isToday) {
        // The today flag replaces the forecast's own weekday with the weather_today string.
        if (isToday) {
            weekdayView.setText(getContext().getString(R.string.weather_today));
        } else {
            weekdayView.setText(forecast.getWeekday());
        }

        conditionIcon.setImageResource(BitmapLoader.getConditionIconRes(forecast.getCondition(), false));

        // The unit is checked on every bind, so rebinding after a unit change shows the new unit.
        // Both values go into one weather_high_low_temperature string, high first.
        if (TemperatureUnit.isCelsius()) {
            temperatureView.setText(getContext().getString(R.string.weather_high_low_temperature,
                    BitmapLoader.formatTemperature(forecast.getHighCelsius()),
                    BitmapLoader.formatTemperature(forecast.getLowCelsius())));
        } else {
            temperatureView.setText(getContext().getString(R.string.weather_high_low_temperature,
                    BitmapLoader.formatTemperature(forecast.getHighFahrenheit()),
                    BitmapLoader.formatTemperature(forecast.getLowFahrenheit())));
        }
    }
}
