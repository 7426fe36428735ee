/*
 * Lays out one DailyForecastView per forecast, rebuilding its children on each update while
 * reusing views kept in forecastViews.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class DailyForecastListView extends LinearLayout {

    private LayoutInflater inflater;

    /**
     * The cache only grows. A first update with 5 forecasts inflates 5 views; a later one with 3
     * reuses the first 3 and keeps all 5.
     */
    private List<DailyForecastView> forecastViews = new ArrayList<>(10);

    public DailyForecastListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        inflater = LayoutInflater.from(context);
    }

    public void updateForecasts(List<com.ihs.d.DailyForecast> forecasts) {
        removeAllViews();

        // A null list leaves the layout empty.
        if (forecasts == null) {
            return;
        }

        int forecastViewsSize = forecasts.size();
        for (int i = 0; i < forecastViewsSize; i++) {
            DailyForecastView forecastView;
            if (forecastViews.size() <= i) {
                // The view is inflated against this layout for its layout params but not attached;
                // addView below attaches it.
                forecastView = (DailyForecastView) inflater.inflate(R.layout.weather_daily_forecast_item, this, false);
                forecastViews.add(forecastView);
            } else {
                forecastView = forecastViews.get(i);
            }
            // Only index 0 is bound as today.
            forecastView.bind(forecasts.get(i), i == 0);
            addView(forecastView);
        }

        requestLayout();
    }
}
