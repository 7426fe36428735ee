/*
 * Shows one city's weather in a vertically scrolling page and forwards scroll offsets and touch
 * state to its owner. setWeather stores the result and redraws every section through refresh(),
 * which also reads the current unit preference and the last update time. A static counter numbers
 * each page at construction, and compareTo orders pages by that number. Touch state is set in
 * dispatchTouchEvent, before any child sees the event.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ihs.d.WeatherResult;
import com.ihs.d.HourlyForecast;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

import java.util.Calendar;
import java.util.List;

/**
 * A city's weather page: current temperature and condition, the hourly curve and icons, the daily
 * forecasts. Pages are pooled, so they order by creation.
 */
public class WeatherDetailPage extends ScrollView implements Comparable<WeatherDetailPage> {

    public static final int STATE_IDLE = 0;
    /** The user's finger is on the page; a reload does not reset it. */
    public static final int STATE_TOUCHED = 3;

    public interface ScrollChangeListener {
        void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY);
    }

    private static int created;
    /**
     * created is shared by all pages and only grows, so serial follows construction order and is
     * never reused.
     */
    private final int serial = created++;
    private int state = STATE_IDLE;
    private ScrollChangeListener scrollChangeListener;
    private WeatherResult weather;
    private long lastUpdateTime;

    public WeatherDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getState() {
        return state;
    }

    public void reset() {
        scrollTo(0, 0);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    /**
     * Call this before setWeather, which refreshes and formats this time straight away.
     */
    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public void setWeather(WeatherResult weather) {
        this.weather = weather;
        refresh();
    }

    /**
     * Shows the weather again, in the units now chosen.
     */
    public void refresh() {
        if (weather == null) {
            return;
        }
        boolean celsius = TemperatureUnit.isCelsius();
        List<HourlyForecast> hourly = weather.getHourlyForecasts();
        // The icon's day or night look uses the first hourly entry's hour, or the device clock
        // when there are no hourly entries.
        int hour = hourly.isEmpty() ? Calendar.getInstance().get(Calendar.HOUR_OF_DAY) : hourly.get(0).getHour();
        CityEntry.WeatherCondition condition = new CityEntry.WeatherCondition(weather);
        ((TextView) ViewFinder.find(this, R.id.weather_detail_temperature)).setText(
                BitmapLoader.formatTemperature(celsius ? weather.getCelsius() : weather.getFahrenheit()));
        ((ImageView) ViewFinder.find(this, R.id.weather_detail_condition_icon)).setImageResource(
                BitmapLoader.getConditionIconRes(weather.getCondition(), condition.isNight(hour)));
        ((TextView) ViewFinder.find(this, R.id.weather_detail_update_time)).setText(getContext().getString(
                R.string.weather_updated_at, DateFormat.getTimeFormat(getContext()).format(lastUpdateTime)));
        // With no hourly entries the curve and icons keep what they last showed; the daily list is
        // always replaced.
        if (!hourly.isEmpty()) {
            ((HourlyForecastCurve) ViewFinder.find(this, R.id.weather_detail_hourly_curve)).setData(hourly);
            ((HourlyForecastIcons) ViewFinder.find(this, R.id.weather_detail_hourly_icons)).setData(hourly, condition);
        }
        ((DailyForecastListView) ViewFinder.find(this, R.id.weather_detail_daily_list)).updateForecasts(weather.getDailyForecasts());
    }

    /**
     * Scrolls the hourly forecast to the column of that hour.
     */
    public void scrollToHour(int hour) {
        if (weather == null) {
            return;
        }
        List<HourlyForecast> hourly = weather.getHourlyForecasts();
        // Only the first 24 hourly entries are searched, and an hour not found leaves the scroll
        // where it is. Each column is 55 dp wide, so a match at index 3 scrolls to 165 dp.
        for (int k = 0; k < hourly.size() && k < 24; k++) {
            if (hourly.get(k).getHour() == hour) {
                ((HorizontalScrollView) ViewFinder.find(this, R.id.weather_detail_hourly_scroll))
                        .smoothScrollTo(k * DensityUtils.dpToPx(getContext(), 55.0f), 0);
                return;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Any action but up or cancel, including moves and extra pointers, marks the page touched;
        // the state is set before the children handle the event.
        state = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ? STATE_IDLE : STATE_TOUCHED;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public int compareTo(WeatherDetailPage other) {
        return serial < other.serial ? -1 : (serial == other.serial ? 0 : 1);
    }
}
