/*
 * Lets the user type a city name and runs a WeatherQuery for it. On success it shows the match
 * with its temperature. A tap on that match stores it as a non-local city and closes the screen.
 * found holds the last successful result, and it is what a tap on the result view inserts.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ihs.d.WeatherQuery;
import com.ihs.d.WeatherQueryListener;
import com.ihs.d.WeatherResult;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;

/**
 * Looks a city up by name through the weather query and adds the city found, with its weather,
 * to WeatherDataProvider. The caller keeps the list at 12 cities at most.
 */
public class CitySearchActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText input;
    private TextView status;
    private TextView result;
    private WeatherResult found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_city_search);
        input = ViewFinder.findView(this, R.id.weather_city_search_input);
        status = ViewFinder.findView(this, R.id.weather_city_search_status);
        result = ViewFinder.findView(this, R.id.weather_city_search_result);
        ViewFinder.findView(this, R.id.weather_city_search_button).setOnClickListener(this);
        result.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap on the result row does nothing unless a search has succeeded; after inserting, the
        // notification tells listeners the displayed cities changed, then the screen closes.
        if (v == result) {
            if (found != null) {
                getContentResolver().insert(WeatherDataProvider.CONTENT_URI, new CityEntry(found, false).toContentValues());
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("weather.display.city.changed");
                finish();
            }
            return;
        }
        String name = input.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Clearing found and hiding the result before the new query means a tap cannot add the
        // previous city while this search runs.
        found = null;
        result.setVisibility(View.GONE);
        status.setText(R.string.weather_city_searching);
        new WeatherQuery(name, new WeatherQueryListener() {
            @Override
            public void onQueryFinished(boolean ok, WeatherResult weather) {
                // The query can finish after the screen has started closing; its views are left
                // alone then.
                if (isFinishing()) {
                    return;
                }
                if (ok) {
                    found = weather;
                    status.setText("");
                    // The temperature is shown in whichever unit TemperatureUnit holds at this
                    // moment.
                    result.setText(getString(R.string.weather_city_search_result, weather.getCityName(),
                            BitmapLoader.formatTemperature(TemperatureUnit.isCelsius() ? weather.getCelsius() : weather.getFahrenheit())));
                    result.setVisibility(View.VISIBLE);
                } else {
                    status.setText(R.string.weather_city_not_found);
                }
            }
        }).start();
    }
}
