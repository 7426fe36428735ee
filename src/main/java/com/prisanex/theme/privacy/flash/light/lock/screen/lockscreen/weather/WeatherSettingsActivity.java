/*
 * Settings screen for the weather display, with two label pairs that flip the temperature and
 * distance units kept by TemperatureUnit, and a list of saved cities from WeatherDataProvider. The
 * list is filled first by a direct query in onCreate and then by a CursorLoader; both go through
 * loadCities, which adds only cities that have no row yet. City rows can be swiped open, and
 * clicks on the screen's own views or a back press first close any open row, doing nothing more if
 * one was closed. On leaving by back or toolbar navigation, unit choices that differ from those
 * seen at creation are logged. Unless the screen was opened from another settings screen,
 * SettingMainActivity is then started.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.animation.LayoutTransition;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.SettingMainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeatherSettingsActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        CityListItem.OnCityActionListener, DraggableItemView.SwipeListener {

    /**
     * Used by both the direct query and the loader, so loadCities always gets cursors of the same
     * shape.
     */
    public static final String[] PROJECTION = new String[] {
        "_id", "displayName", "isLocal"
    };

    private View scrollableContent;

    private View temperatureUnitArea;
    private UnitToggle temperatureToggle;
    private View distanceUnitArea;
    private UnitToggle distanceToggle;

    private LinearLayout cityList;
    private View addCityButton;
    /**
     * Rows added by loadCities, scanned by closeOpenedCities for open rows; onDeleteClicked drops
     * rows from here.
     */
    private List<DraggableItemView> cityItems = new ArrayList<>();
    private OpenedCityTracker openedCityTracker = new OpenedCityTracker();

    /**
     * Row limit for the add-city button, set at the end of onCreate.
     */
    private int maxCityCount;

    ScrollView scrollView;

    private View bottomArea;

    private boolean fromOtherSettings;

    /**
     * Unit states captured in onCreate, so leaving the screen logs a unit only if it was changed
     * here.
     */
    private boolean initialFahrenheit;

    private boolean initialEnglish;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        loadCities(loader, cursor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_weather);

        fromOtherSettings = getIntent().getBooleanExtra(
            "IsFromSettingOthersActivity",false);

        initialFahrenheit = !TemperatureUnit.isCelsius();
        initialEnglish = !TemperatureUnit.isMetric();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Up navigation repeats the back-press exit path (unit-change logging, finish, optional
        // return to SettingMainActivity) but does not first close swiped-open rows.
        toolbar.setNavigationOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean currentFahrenheit = !TemperatureUnit.isCelsius();
                    if(currentFahrenheit != initialFahrenheit) {
                        EventTracker.logEvent("Setting_Weather_Temperature_Clicked",
                         "Result", currentFahrenheit ? "Fahrenheit" : "Celsius");
                        EventLogger.logEvent(340,
                            currentFahrenheit ? "Fahrenheit" : "Celsius");
                    }

                    boolean currentEnglish = !TemperatureUnit.isMetric();
                    if(currentEnglish != initialEnglish ) {
                        EventTracker.logEvent("Setting_Weather_Distance_Clicked",
                            "Result", currentEnglish ? "English" : "Metric");
                        EventLogger.logEvent(341,
                            currentEnglish ? "English" : "Metric");
                    }

                    // Opened from another settings screen, the activity just closes; otherwise it
                    // also starts SettingMainActivity with a slide-in-from-left transition.
                    if(fromOtherSettings){
                        finish();
                    }
                    else{
                        finish();
                        ActivityUtils.startActivitySafely(WeatherSettingsActivity.this,
                            new Intent(
                                WeatherSettingsActivity.this,SettingMainActivity.class)
                        );
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            });

        int activeColor = ContextCompat.getColor(this, R.color.weather_settings_active_text);
        int inactiveColor = ContextCompat.getColor(this, R.color.weather_settings_inactive_text);
        // Medium and Light faces mark the selected and unselected label of each unit pair.
        Typeface activeTypeface = Typeface.createFromAsset(
            getAssets(), "fonts/AvenirNext-Medium.ttf");
        Typeface inactiveTypeface = Typeface.createFromAsset(
            getAssets(), "fonts/AvenirNext-Light.ttf");

        scrollView = ViewFinder.findView(this, R.id.weather_settings_scrollable);
        scrollableContent = ViewFinder.findView(
            this, R.id.weather_settings_scrollable_content);
        temperatureUnitArea = ViewFinder.findView(scrollView,
            R.id.weather_settings_temperature_unit_clickable);
        TextView celsiusText = ViewFinder.findView(
            temperatureUnitArea, R.id.weather_settings_celsius);
        TextView fahrenheitText = ViewFinder.findView(
            temperatureUnitArea, R.id.weather_settings_fahrenheit);
        temperatureToggle = new UnitToggle(celsiusText, fahrenheitText,
            activeColor, inactiveColor, activeTypeface,inactiveTypeface);
        distanceUnitArea = ViewFinder.findView(
            scrollView, R.id.weather_settings_distance_unit_clickable);
        TextView kilometerText = ViewFinder.findView(
            distanceUnitArea, R.id.weather_settings_kilometer);
        TextView mileText = ViewFinder.findView(
            distanceUnitArea, R.id.weather_settings_mile);
        distanceToggle = new UnitToggle(kilometerText, mileText,
            activeColor, inactiveColor, activeTypeface, inactiveTypeface);
        cityList = ViewFinder.findView(scrollView, R.id.weather_settings_city_list);
        addCityButton = ViewFinder.findView(cityList, R.id.weather_settings_add_city);
        bottomArea = ViewFinder.findView(this,R.id.weather_settings_bottom_area);

        // Labels are styled from the stored units before any click can change them.
        refreshUnitToggles();
        scrollableContent.setOnClickListener(this);
        addCityButton.setOnClickListener(this);
        temperatureUnitArea.setOnClickListener(this);
        distanceUnitArea.setOnClickListener(this);
        bottomArea.setOnClickListener(this);
        // Animates rows as loadCities inserts them.
        cityList.setLayoutTransition(new LayoutTransition());

        // This synchronous query fills the list at once, before the loader delivers; this code
        // owns this cursor, so it closes it here.
        Cursor cursor = getContentResolver().query(
            WeatherDataProvider.CONTENT_URI, PROJECTION, null, null, null);

        try {
            loadCities(null,cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Loader id 0 is the only id onCreateLoader handles; its results reach loadCities, where
        // cities already shown are skipped.
        getLoaderManager().initLoader(0, null, this);

        maxCityCount = 12;
    }

    private void refreshUnitToggles() {
        // highlight(true) marks the first label, so Celsius and kilometers appear selected when
        // those units are stored.
        temperatureToggle.highlight(TemperatureUnit.isCelsius());
        distanceToggle.highlight(TemperatureUnit.isMetric());
    }

    @Override
    public void onClick(View v) {
        // A click that closes a swiped-open row is consumed; taps on scrollableContent and
        // bottomArea have no other effect than this closing.
        if (!closeOpenedCities(null)) {
            if (v == addCityButton) {
                EventTracker.logEvent("Setting_Weather_AddCity_Clicked",
                    null, "");
                EventLogger.logEvent(345, "");
                // the add-city button itself is the last child of the list
                if (cityList.getChildCount() - 1 < maxCityCount) {
                    // Example: with 11 rows the list has 12 children and 11 < 12 opens the search;
                    // with 12 rows, 12 < 12 fails and nothing happens.
                    ActivityUtils.startActivitySafely(this,
                        new Intent(this, CitySearchActivity.class));

                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else if (v == temperatureUnitArea) {
                // setCelsius receives the current Fahrenheit state, so the unit flips: Celsius
                // stored gives setCelsius(false), and highlight(false) then marks the Fahrenheit
                // label.
                boolean fahrenheit = !TemperatureUnit.isCelsius();
                TemperatureUnit.setCelsius(fahrenheit);
                temperatureToggle.highlight(fahrenheit);

                // Broadcast so listeners registered for this name can redraw with the new unit.
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("weather.display.unit.changed");
            } else if (v == distanceUnitArea) {
                // Same flip as for temperature: metric stored gives setMetric(false), and the mile
                // label becomes the selected one.
                boolean english = !TemperatureUnit.isMetric();
                TemperatureUnit.setMetric(english);
                distanceToggle.highlight(english);

                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("weather.display.unit.changed");
            } else if (v == scrollableContent) {
            } else if (v == bottomArea) {
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 yields a loader; any other id returns null.
        switch (id) {
            case 0: {
                return new CursorLoader(this, WeatherDataProvider.CONTENT_URI,
                    PROJECTION, null, null, null);
            }
        }
        return null;
    }

    /**
     * Adds a row for each cursor entry whose CityEntry is not equal to any child's tag, sorts only
     * these new entries by CityEntry's ordering, and inserts each just before the add-city button.
     * The loader argument is not read; a null cursor adds nothing.
     */
    public void loadCities(Loader<Cursor> loader, Cursor data){
        if(data == null){
            return;
        }

        List<CityEntry> cityEntries = new ArrayList<>(data.getCount());
        while (data.moveToNext()) {

            CityEntry entry = new CityEntry(data);
            // skip cities that already have a view in the list
            boolean filtered = false;
            // The count includes the add-city button, so its tag is compared too.
            int childCount = cityList.getChildCount();
            for(int i=0; i < childCount; ++i) {
                if(entry.equals(cityList.getChildAt(i).getTag())) {
                    filtered = true;
                }
            }
            if(!filtered) {
                cityEntries.add(entry);
            }
        }

        Collections.sort(cityEntries);
        for(CityEntry entry: cityEntries) {
            CityListItem listItem = (CityListItem) getLayoutInflater().inflate(
                R.layout.weather_settings_city_item,
                cityList, false);
            // Listeners are attached per row so swipes and clicks come back to this activity.
            listItem.bind(entry);
            listItem.setOnViewClickListener(this);
            listItem.setOnSwipeChangeListener(this);
            cityItems.add(listItem);
            // insert before the add-city button
            cityList.addView(listItem, cityList.getChildCount() - 1);
        }
    }

    @Override
    public void onItemSwipeDone(DraggableItemView cityView) {

    }

    @Override
    public void onItemSwipeStart(DraggableItemView cityView) {
        // Logs the opening unless it is the row last recorded through its icon, then closes every
        // other open row so at most one stays open.
        openedCityTracker.onCityOpening(cityView);
        closeOpenedCities(cityView);
    }

    @Override
    public void onItemSwipeCancel(DraggableItemView cityView) {
        // A cancelled delete logs and clears the recorded row if it was this one.
        openedCityTracker.onCityDeleteCanceled(cityView);
    }

    @Override
    public void onItemSwipeEnd(DraggableItemView cityView) {

    }

    @Override
    public void onItemSwipeMove(DraggableItemView cityView) {
        // Other open rows also close while this one is being dragged.
        closeOpenedCities(cityView);
    }

    @Override
    public void onBackPressed() {
        // A back press that closes an open row is consumed; the screen stays.
        if (!closeOpenedCities(null)) {

            boolean currentFahrenheit = !TemperatureUnit.isCelsius();
            if(currentFahrenheit != initialFahrenheit) {
                EventTracker.logEvent("Setting_Weather_Temperature_Clicked",
                    "Result", currentFahrenheit ? "Fahrenheit" : "Celsius");
                EventLogger.logEvent(340,currentFahrenheit ? "Fahrenheit" : "Celsius");
            }

            boolean currentEnglish = !TemperatureUnit.isMetric();
            if(currentEnglish != initialEnglish) {
                EventTracker.logEvent("Setting_Weather_Distance_Clicked", "Result",
                    currentEnglish ? "English" : "Metric");
                EventLogger.logEvent(341,currentEnglish ? "English" : "Metric");
            }

            if(fromOtherSettings){
                finish();
            }
            else{
                finish();
                ActivityUtils.startActivitySafely(WeatherSettingsActivity.this,
                    new Intent(WeatherSettingsActivity.this,SettingMainActivity.class)
                );
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }

            // Runs after the screen's own exit handling above.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item finishes the activity before the default handling runs.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();

        // Because finish is overridden, every exit through it gets the slide-out-to-right
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Closes every swiped-open city item except the given one (all of them when null).
     * Returns whether any item was closed.
     */
    private boolean closeOpenedCities(DraggableItemView keptView) {
        boolean closed = false;
        if (keptView == null) {
            for (DraggableItemView cityView: cityItems) {
                if (cityView.getStatus() == DraggableItemView.SwipeState.OPEN) {
                    cityView.close();
                    closed = true;
                }
            }
        } else {
            // Rows are matched by equal CityEntry tags, not by view identity; a null tag on the
            // kept row would fail here.
            CityEntry keptCity = (CityEntry) keptView.getTag();
            for (DraggableItemView cityView: cityItems) {
                if (cityView.getStatus() == DraggableItemView.SwipeState.OPEN &&
                        !keptCity.equals(cityView.getTag())) {
                    cityView.close();
                    closed = true;
                }
            }
        }
        return closed;
    }

    @Override
    public void onNameClicked(DraggableItemView cityView) {
        // Tapping a city name only closes open rows.
        closeOpenedCities(null);
    }

    @Override
    public void onDeleteClicked(DraggableItemView cityView) {
        // CityListItem posts "weather.display.city.changed" once its delete has run.
        // This only drops the item from the tracked list. The view is not removed from cityList
        // here.
        cityItems.remove(cityView);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onIconClicked(DraggableItemView cityView) {
        // The icon click records this row as the opened city and logs the selection.
        openedCityTracker.setOpenedCity(cityView);
    }

    /**
     * Styles a pair of labels so one looks selected: highlight(true) gives the first label the
     * active color and typeface and the second the inactive ones, and false does the reverse.
     */
    private static class UnitToggle {
        private TextView firstLabel;
        private TextView secondLabel;
        private int activeColor;
        private int inactiveColor;
        private Typeface activeTypeface;
        private Typeface inactiveTypeface;

        UnitToggle(TextView firstLabel, TextView secondLabel, int activeColor,
                   int inactiveColor, Typeface activeTypeface, Typeface inactiveTypeface) {
            this.firstLabel = firstLabel;
            this.secondLabel = secondLabel;
            this.activeColor = activeColor;
            this.inactiveColor = inactiveColor;
            this.activeTypeface = activeTypeface;
            this.inactiveTypeface = inactiveTypeface;
        }

        void highlight(boolean enabled) {

            if (enabled) {
                firstLabel.setTextColor(activeColor);
                firstLabel.setTypeface(activeTypeface);
                secondLabel.setTextColor(inactiveColor);
                secondLabel.setTypeface(inactiveTypeface);
            } else {
                firstLabel.setTextColor(inactiveColor);
                firstLabel.setTypeface(inactiveTypeface);
                secondLabel.setTextColor(activeColor);
                secondLabel.setTypeface(activeTypeface);
            }
        }
    }

    /**
     * Remembers the row last opened through its icon, only to decide which city events to log; it
     * never changes the views.
     */
    private static class OpenedCityTracker {
        DraggableItemView openedCity;

        public void onCityOpening(DraggableItemView cityView) {
            // Opening the row already recorded logs nothing.
            if (openedCity == cityView) {
                return;
            }
            EventTracker.logEvent("Setting_Weather_OtherCity_Clicked",null, "");
            EventLogger.logEvent(342, "");
        }

        public void setOpenedCity(DraggableItemView cityView) {
            EventTracker.logEvent("Setting_Weather_OtherCity_Clicked",null, "");
            EventLogger.logEvent(342, "");
            openedCity = cityView;
        }

        public void onCityDeleteCanceled(DraggableItemView cityView) {
            EventTracker.logEvent("Setting_Weather_DeleteCity_Canceled", null, "");
            EventLogger.logEvent(344, "");
            // Only the recorded row's cancellation clears the record; other rows leave it
            // unchanged.
            if (openedCity == cityView) {
                openedCity = null;
            }
        }
    }
}
