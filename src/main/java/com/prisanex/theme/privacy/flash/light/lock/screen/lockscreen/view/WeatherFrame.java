/*
 * Shows a swipeable pager of per-city weather detail pages on the lock screen, backed by rows in
 * the weather content provider. reloadCities reads the rows, CityPagerAdapter.loadCities turns
 * them into CityEntry objects, and the list is published to the pager on the main thread, after
 * which the toolbar title and page indicator are rebuilt. updateWeather refreshes stale or flagged
 * cities, either by resolving the device or IP location for the local city or by querying the
 * city's query id. Each result is written back to the provider and triggers another reload. Global
 * notifications, the refresh button and page changes all feed into these same reload and update
 * paths.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ihs.commons.d.LocationFetcher;
import com.ihs.commons.utils.HSLog;
import com.ihs.d.WeatherQuery;
import com.ihs.d.WeatherQueryListener;
import com.ihs.d.WeatherResult;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.BitmapLoader;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.CityEntry;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.PageIndicator;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.ViewFinder;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherAnimView;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherDataProvider;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherDetailPage;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.AnimLayer;
import com.prisanex.theme.privacy.flash.light.lock.screen.LockScreenConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

public class WeatherFrame extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, com.ihs.commons.notificationcenter.INotificationObserver {
    /**
     * Columns that reloadCities requests for each stored city row.
     */
    public static final String[] PROJECTION = new String[]{"_id", "queryId", "displayName", "weather", "lastQueryTime", "needsUpdate", "isLocal"};
    /**
     * Bound to the main looper, so results arriving on query or worker threads can post view and
     * provider work back to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private View backgroundView;
    private ViewPager cityPager;
    private CityPagerAdapter pagerAdapter;
    private boolean pendingLoad;
    private TextView titleView;
    /**
     * Set when the refresh button is pressed, and cleared whenever any weather result reaches
     * applyWeatherResult.
     */
    private boolean forceUpdate;
    private PageIndicator pageIndicator;
    /**
     * Handles the result of the startup location lookup by replacing the stored local city. It is
     * assigned in onFinishInflate before requestLocation runs, because the location listener calls
     * it.
     */
    private WeatherQueryListener weatherCallback;
    /**
     * Shared by requestLocation and requestLocationWeather. It is set once a device lookup has
     * fallen back to IP, so a second failure does not retry again, and it is cleared each time a
     * device lookup starts.
     */
    private boolean usedIpFallback = false;
    /**
     * Scroll distance in pixels over which a detail page fades the background animation from full
     * alpha to zero.
     */
    private int scrollThreshold;
    private WeatherSettingListener weatherSettingListener;
    /**
     * Recreated on every completed reload with the new page count; it logs the swipe direction.
     */
    private CityPageTracker cityPageTracker;
    /**
     * Adapter position of the page the pager last settled on, compared in
     * onPageScrollStateChanged.
     */
    private int currentPage;
    WeatherAnimView animView;
    private LockScreenWindow lockScreenWindow;


    public WeatherFrame(Context context) {
        super(context);
        // 100 dp converted to pixels for the current display density; the second constructor does
        // the same.
        scrollThreshold = DensityUtils.dpToPx(context, 100.0F);
    }

    public WeatherFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollThreshold = DensityUtils.dpToPx(context, 100.0F);
    }

    public void setLockScreenWindow(LockScreenWindow lockScreenWindow) {
        this.lockScreenWindow = lockScreenWindow;
    }


    @Override
    protected void onFinishInflate() {


        // The pager, background and animation view must be found before the adapter or toolbar
        // code uses them.
        cityPager = ViewFinder.find(this, R.id.weather_city_pager);
        backgroundView = ViewFinder.find(this, R.id.weather_background);
        animView = ViewFinder.find(backgroundView, R.id.weather_anim);

        // Must run before updateTitle, because it creates titleView and pageIndicator.
        setupToolbar();

        ViewFinder.find(this, R.id.weather_root).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The adapter starts empty, so getCount returns 1 and only the placeholder page is built.
        pagerAdapter = new CityPagerAdapter(this);
        cityPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        animView.setViewPager(cityPager);
        cityPager.addOnPageChangeListener(this);

        pendingLoad = false;
        // With no cities yet, getCity(0) is null, so this makes no request. updateTitle then finds
        // page 0 equal to the last index (1 - 1 = 0) and shows the generic weather title.
        onPageSelectedInternal(0);
        updateTitle(0, false);

        weatherCallback = new WeatherQueryListener() {
            @Override
            public void onQueryFinished(boolean success, final WeatherResult weatherInfo) {

                // A null result is dropped. requestLocation always passes true as the success
                // flag, so this null check is what filters out failed queries.
                if (weatherInfo == null) {
                    return;
                }

                if (success) {
                    // Provider writes run off the main thread. reloadCities then hands the rows to
                    // the adapter, which posts the UI changes to the main handler.
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ContentValues values = new CityEntry(weatherInfo, true).toContentValues();
                                    ContentResolver resolver = getContext().getContentResolver();

                                    ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
                                    // Delete and insert go in one batch, so every row flagged
                                    // local is removed before the fresh local city is inserted and
                                    // the old local city is replaced rather than duplicated.
                                    operations.add(ContentProviderOperation.newDelete(WeatherDataProvider.CONTENT_URI)
                                            .withSelection("isLocal=?", new String[] {"1"})
                                            .build());
                                    operations.add(ContentProviderOperation.newInsert(WeatherDataProvider.CONTENT_URI)
                                            .withValues(values)
                                            .build());
                                    try {
                                        // If the batch fails, the trace is printed and the reload
                                        // and loaded flag still follow.
                                        resolver.applyBatch("com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather", operations);
                                    } catch (RemoteException | OperationApplicationException e) {
                                        e.printStackTrace();
                                    }

                                    reloadCities();
                                    // Records that weather data exists, which instantiateItem uses
                                    // to choose between the loading spinner and the failure page.
                                    AppSettings.setWeatherLoaded(true);
                                }
                            }
                    ).start();
                }
            }
        };

        // Depends on weatherCallback being assigned above.
        requestLocation();
        // Shows the stored cities at once, also when no location comes.
        reloadCities();

        super.onFinishInflate();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The names subscribed here are exactly the cases handled in a(String, ...).
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("UPDATE_CURRENT_PAGE_WEATHER", this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("NOTIFICATION_GOTO_EXTREME_WEATHER", this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("notification_event_get_network", this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("weather.display.unit.changed", this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("weather.display.city.changed", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    /**
     * Looks up the device position when fine location permission is granted, or an IP-based
     * position otherwise. It then queries weather for those coordinates and passes the result to
     * weatherCallback. A failed device lookup retries once by IP through the same listener; any
     * other failure ends without a result.
     */
    private void requestLocation() {
        boolean hasFineLocationPermission = false;
        LocationFetcher.LocationSource requestedProvider;
        if (ActivityUtils.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            hasFineLocationPermission = true;
        }

        if (hasFineLocationPermission) {
            HSLog.d("Weather.Update", "Fine location permission OK");
            usedIpFallback = false;
            requestedProvider = LocationFetcher.LocationSource.DEVICE;
        } else {
            requestedProvider = LocationFetcher.LocationSource.IP;
        }
        final LocationFetcher locator = new LocationFetcher(getContext());
        locator.fetchLocation(requestedProvider, new LocationFetcher.LocationListener() {
            @Override
            public void onLocationFetched(boolean success, LocationFetcher locationManager) {
                if (success) {
                    Location location = locationManager.getLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // The query's own success flag is not forwarded; weatherCallback decides by
                    // whether the result is null.
                    WeatherQuery weatherRequest = new WeatherQuery(latitude, longitude, new WeatherQueryListener() {
                        @Override
                        public void onQueryFinished(boolean success, WeatherResult weatherData) {
                            weatherCallback.onQueryFinished(true, weatherData);
                        }
                    });
                    weatherRequest.start();
                } else if (requestedProvider == LocationFetcher.LocationSource.DEVICE && !usedIpFallback) {
                    // Device location failed, retry once by IP.
                    usedIpFallback = true;
                    locator.fetchLocation(LocationFetcher.LocationSource.IP, this);
                }
            }

            @Override
            public void onGeographyInfoFetched(boolean success, LocationFetcher locationManager) {

            }
        });
    }

    /**
     * Queries all stored cities and rebuilds the pager from them. loadCities consumes the cursor
     * synchronously, but the UI refresh in the callback runs later on the main thread, once the
     * adapter has swapped in the new list.
     */
    public void reloadCities() {
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(WeatherDataProvider.CONTENT_URI,
                PROJECTION,
                null, null, null);
        if (cursor == null) {
            HSLog.w("Weather.Update", "no city queried...");
            return;
        }
        pagerAdapter.loadCities(cursor, new Runnable() {
            @Override
            public void run() {
                int currentPage = cityPager.getCurrentItem();
                // Reset all the shown pages.
                int childCount = cityPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = cityPager.getChildAt(i);
                    if (child instanceof WeatherDetailPage) {
                        // Detail pages in state 3 are left as they are; every other shown detail
                        // page is reset before the pager rebuilds.
                        if (((WeatherDetailPage) child).getState() != 3) {
                            ((WeatherDetailPage) child).reset();
                        }
                    }
                }

                // Markers are rebuilt from scratch to match the new page count. Position 0 gets
                // the pair of location drawables and the rest use default markers, so 3 cities
                // give one location marker followed by two plain ones.
                pageIndicator.removeAllMarkers(true);
                ArrayList<PageIndicator.MarkerSpec> markers = new ArrayList<>();
                final int citiesCount = pagerAdapter.getCount();
                for (int i = 0; i < citiesCount; i++) {
                    if (i == 0) {
                        markers.add(new PageIndicator.MarkerSpec(R.drawable.weather_detail_city_location_firstpage, R.drawable.weather_detail_city_location_otherpage));
                    } else {
                        markers.add(new PageIndicator.MarkerSpec());
                    }
                }

                pagerAdapter.onCitiesCleared();

                pageIndicator.addMarkers(markers, true);
                // currentPage was read before the reset, so the indicator and title stay on the
                // page the user was viewing.
                pageIndicator.setActiveMarker(currentPage);
                pageIndicator.setVisibility(VISIBLE);

                updateTitle(currentPage, false);

                cityPageTracker = new CityPageTracker(citiesCount);
            }
        });
        // loadCities has read every row.
        cursor.close();
    }

    /**
     * Wires the back button, hides the settings button, and centres the title and page indicator,
     * inflated from a separate layout, in the action bar. The inflate uses actionBar only for
     * layout parameters; the view is attached explicitly with addView after its own centred
     * parameters are set.
     */
    private void setupToolbar() {
        ImageView backButton = ViewFinder.find(this, R.id.action_bar_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.logEvent("Weather_Detail_Back_Clicked", null, "");
                EventLogger.logEvent(329,"");

                // Leaves the weather view by switching the lock screen window's page, with
                // animation.
                lockScreenWindow.setPage(1, true);
            }
        });

        ImageView settingButton = ViewFinder.find(this, R.id.action_bar_setting);
        settingButton.setVisibility(GONE);

        RelativeLayout actionBar = findViewById(R.id.action_bar);
        ViewGroup contentLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.weather_toolbar_content, actionBar, false);
        titleView = ViewFinder.find(contentLayout, R.id.weather_toolbar_title);
        pageIndicator = ViewFinder.find(contentLayout, R.id.weather_toolbar_page_indicator);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(layoutParams);

        actionBar.addView(contentLayout);

    }

    /**
     * Reached from the refresh button on a failure page when that page has a city. It requests the
     * current page's weather, notifies the lock screen config and broadcasts that the weather
     * condition changed. The result arrives later through applyWeatherResult.
     */
    @Override
    public void onClick(View v) {
        // Set force update by clicking here.
        if (v.getId() == R.id.weather_city_refresh_btn) {
            forceUpdate = true;
        }
        if (v.getId() == R.id.weather_city_refresh_btn) {
            updateWeather(cityPager.getCurrentItem(), false);

            LockScreenConfig.getInstance().onWeatherRefresh();
            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("NOTIFICATION_WEATHER_CONDITION_CHANGED");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Refreshes the newly selected city if it is stale, updates the title and indicator, then logs
     * the swipe direction.
     */
    @Override
    public void onPageSelected(int position) {
        onPageSelectedInternal(position);
        updateTitle(position, true);

        cityPageTracker.onPageChanged(position);
    }

    /**
     * Acts only when a swipe has settled on a different page than last time, so the other pages
     * are scrolled back to the top once per page change rather than during the drag.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE && currentPage != cityPager.getCurrentItem()) {
            currentPage = cityPager.getCurrentItem();
            scrollNonCurrentPagesToTop();
        }
    }

    /**
     * Walks the pager's child views and resets the scroll of each detail page except the child
     * whose index equals currentPage. The type check skips loading and failure pages.
     */
    private void scrollNonCurrentPagesToTop() {
        for (int i = 0; i < cityPager.getChildCount(); i++) {
            View page = cityPager.getChildAt(i);
            if (page == null || i == currentPage) {
                continue;
            }
            if (page instanceof WeatherDetailPage) {
                page.scrollTo(0, 0);
            }
        }
    }

    /**
     * A city is refreshed when its row is flagged needsUpdate or its last query is older than the
     * remote interval, which defaults to 3 * 60 * 60 = 10800 seconds. A city queried four hours
     * ago gives 14400 s, which exceeds 10800, so updateWeather runs; one queried an hour ago (3600
     * s) is left alone. Positions without a city do nothing.
     */
    private void onPageSelectedInternal(int position) {
        CityEntry city = pagerAdapter.getCity(position);
        if (city != null) {
            if (city.needsUpdate()) {
                updateWeather(position, false);
            } else {
                long timeInterval = (System.currentTimeMillis() - city.getLastQueryTime()) / 1000;
                HSLog.d("Weather.Update", city.getDisplayName() + ", time since last query: " + timeInterval + " s");
                if (timeInterval > com.ihs.commons.config.RemoteConfig.optInteger(3 * 60 * 60, new String[]{"Application", "Weather", "WeatherUpdateInterval"})) {
                    updateWeather(position, false);
                }
            }
        }
    }

    /**
     * Applies the same staleness check to every position. With no cities getCount still returns 1,
     * but getCity(0) is null, so the loop does nothing.
     */
    public void updateAllCities() {
        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
            return;
        }
        for (int position = 0; position < pagerAdapter.getCount(); position++) {
            onPageSelectedInternal(position);
        }
    }

    /**
     * Chooses the request path by the city's local flag: the local city is looked up by current
     * position, any other by its stored query id. Both paths end in applyWeatherResult.
     */
    private void updateWeather(int pos, final boolean force) {

        final CityEntry city = pagerAdapter.getCity(pos);
        if (city == null) {
            return;
        }
        String queryId = city.getQueryId();
        final boolean isLocalCity = city.isLocal();
        HSLog.d("Weather.Update", "Update weather: " + queryId + ", isLocal: " + isLocalCity);
        if (isLocalCity) {
            requestLocationWeather(city, force);
        } else {
            requestCityWeather(city, queryId);
        }
    }

    /**
     * Uses the same device-then-IP lookup as requestLocation, but the result updates the given
     * city's row. A final location failure still reaches applyWeatherResult with null, so the row
     * gets marked for update.
     */
    private void requestLocationWeather(final CityEntry city, boolean force) {
        boolean hasFineLocationPermission = false;
        LocationFetcher.LocationSource requestedProvider;
        if (ActivityUtils.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            hasFineLocationPermission = true;
        }

        if (hasFineLocationPermission) {
            HSLog.d("Weather.Update", "Fine location permission OK");
            usedIpFallback = false;
            requestedProvider = LocationFetcher.LocationSource.DEVICE;
        } else {
            requestedProvider = LocationFetcher.LocationSource.IP;
        }
        final LocationFetcher locator = new LocationFetcher(getContext());
        locator.fetchLocation(requestedProvider, new LocationFetcher.LocationListener() {
            @Override
            public void onLocationFetched(boolean success, LocationFetcher locationManager) {
                if (success) {
                    Location location = locationManager.getLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    WeatherQuery weatherRequest = new WeatherQuery(latitude, longitude, new WeatherQueryListener() {
                        @Override
                        public void onQueryFinished(boolean success, WeatherResult weatherData) {
                            // The query's success flag is ignored; a null result is treated as
                            // failure downstream.
                            applyWeatherResult(city, weatherData);
                        }
                    });
                    weatherRequest.start();
                } else if (requestedProvider == LocationFetcher.LocationSource.DEVICE && !usedIpFallback) {
                    usedIpFallback = true;
                    locator.fetchLocation(LocationFetcher.LocationSource.IP, this);
                } else {
                    applyWeatherResult(city, null);
                }
            }

            @Override
            public void onGeographyInfoFetched(boolean success, LocationFetcher locationManager) {

            }
        });
    }

    private void requestCityWeather(final CityEntry city, String queryId) {
        WeatherQuery weatherRequest = new WeatherQuery(queryId, new WeatherQueryListener() {
            @Override
            public void onQueryFinished(boolean success, WeatherResult weatherData) {
                applyWeatherResult(city, weatherData);
            }
        });
        weatherRequest.start();
    }

    /**
     * Writes the outcome back to the city's row, matched by _id, on the main thread, then reloads.
     * On success it stores a new entry built from the result, keeping the same local flag. On
     * failure it rewrites the old values with needsUpdate set to 1, so the next selection or
     * updateAllCities retries, and a city with no stored weather gets the failure page.
     */
    private void applyWeatherResult(final CityEntry city, final WeatherResult result) {
        final boolean succeeded = result != null;
        // Cleared on the calling thread as soon as any result arrives, before the posted work
        // runs.
        forceUpdate = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    ContentValues values = new CityEntry(result, city.isLocal()).toContentValues();
                    getContext().getContentResolver().update(WeatherDataProvider.CONTENT_URI,
                            values, "_id=?", new String[] {String.valueOf(city.getId())});
                    reloadCities();
                } else {
                    // Keep the old data but mark the city for a later update.
                    ContentValues values = city.toContentValues();
                    values.put("needsUpdate", 1);
                    getContext().getContentResolver().update(WeatherDataProvider.CONTENT_URI,
                            values, "_id=?", new String[] {String.valueOf(city.getId())});
                    reloadCities();
                }
            }
        });
    }

    /**
     * Shows the city name when the page has a city. Otherwise cityCount is decremented before the
     * comparison, so the generic title appears only on the last page; with no cities getCount is 1
     * and page 0 matches 0. Any other page without a city clears the title and hides the
     * indicator.
     */
    @SuppressLint("SimpleDateFormat")
    private void updateTitle(int page, boolean additionalNoCityPage) {
        CityEntry city = pagerAdapter.getCity(page);
        int cityCount = pagerAdapter.getCount();
        pageIndicator.setActiveMarker(page);
        if (city != null) {
            titleView.setText(city.getDisplayName());
            pageIndicator.setVisibility(VISIBLE);
        } else if (page == --cityCount) {
            titleView.setText(getContext().getString(R.string.weather_title));
            pageIndicator.setVisibility(VISIBLE);
        } else {
            titleView.setText("");
            pageIndicator.setVisibility(INVISIBLE);
        }
    }

    /**
     * Posts the redraw to the main handler so the view work runs on the UI thread. Only pages
     * currently attached to the pager are refreshed; pages instantiated later get their data in
     * instantiateItem.
     */
    public void refreshDetailPages() {
        Runnable refreshWeatherPages = new Runnable() {
            @Override
            public void run() {
                int childCount = cityPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = cityPager.getChildAt(i);
                    if (child instanceof WeatherDetailPage) {
                        ((WeatherDetailPage) child).refresh();
                    }
                }
            }
        };
        mainHandler.post(refreshWeatherPages);
    }

    /**
     * Dispatches each subscribed notification to the matching update or reload path.
     */
    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle bundle) {
        switch (eventName) {
            case "UPDATE_CURRENT_PAGE_WEATHER":
                updateWeather(cityPager.getCurrentItem(), false);
                break;
            case "weather.display.unit.changed":
                refreshDetailPages();
                break;
            case "weather.display.city.changed":
                reloadCities();
                break;
            case "notification_event_get_network":
                // Before any weather has loaded, a network event restarts the local lookup;
                // afterwards it only refreshes stale cities.
                if (!AppSettings.isWeatherLoaded()) {
                    requestLocation();
                } else {
                    updateAllCities();
                }
                break;
            case "NOTIFICATION_GOTO_EXTREME_WEATHER":
                // Only child 0 is checked. When it is a detail page, the window switches page, the
                // pager jumps to the first position and that page scrolls to the hour carried in
                // the bundle.
                View view = cityPager.getChildAt(0);
                if (view instanceof WeatherDetailPage) {
                    lockScreenWindow.setPage(2, true);
                    cityPager.setCurrentItem(0);
                    int hour = bundle.getInt("NOTIFICATION_GOTO_EXTREME_WEATHER_HOUR");
                    ((WeatherDetailPage) view).scrollToHour(hour);
                }
            default:
                break;
        }
    }

    // Pager adapter that recycles the detail pages.
    private class CityPagerAdapter extends PagerAdapter {
        /**
         * Replaced as a whole on the main thread in loadCities; getCity and getCount read it
         * directly.
         */
        private final List<CityEntry> cities = new ArrayList<>();
        /**
         * Detail pages removed by destroyItem wait here for reuse by instantiateItem; 4 is only
         * the initial capacity.
         */
        private Queue<WeatherDetailPage> recycledPages = new ArrayDeque<>(4);
        private LayoutInflater inflater;
        private Context context;

        public CityPagerAdapter(View view) {
            context = view.getContext();
            inflater = LayoutInflater.from(view.getContext());
        }

        /**
         * Returns null for any position outside the list, including the placeholder page and
         * negative positions.
         */
        public CityEntry getCity(int position) {
            if (position >= 0 && position < cities.size()) {
                return cities.get(position);
            }

            return null;
        }

        @Override
        public int getCount() {
            // With no city, a single placeholder page is shown.
            return cities.isEmpty() ? 1 : cities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so each
         * page reflects the latest city entries; destroyed detail pages are recycled rather than
         * re-inflated.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Builds one of three views. A city with weather gets a detail page. A city whose row is
         * flagged needsUpdate, or any page while no weather has ever loaded, gets a failure page
         * with a refresh button. Anything else gets a spinning loading page; the placeholder
         * position past the list takes this loading branch with forceUpdate false.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            boolean showLoading = true;
            // Local flag, separate from the field of the same name.
            boolean forceUpdate = false;
            View child = null;
            if (position < cities.size()) {
                final CityEntry city = cities.get(position);
                WeatherResult weatherInfo = city.getWeather();
                if (weatherInfo != null) {
                    showLoading = false;
                    WeatherDetailPage page = recycledPages.poll();
                    child = page;
                    // Only freshly inflated pages get the scroll listener; recycled pages keep the
                    // one set when they were created.
                    if (child == null) {
                        page = (WeatherDetailPage) inflater.inflate(R.layout.weather_city_detail, container, false);
                        child = page;
                        page.setOnScrollChangeListener(new WeatherDetailPage.ScrollChangeListener() {
                            @Override
                            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                                float alpha = 1;
                                // Alpha falls linearly with scroll. With a 200 px threshold,
                                // scrollY 50 gives (200 - 50) / 200 = 0.75, anything past 200
                                // gives 0, and zero or negative scroll keeps 1.
                                if (0 < scrollY && scrollY <= scrollThreshold) {
                                    alpha = ((float) (scrollThreshold - scrollY)) / scrollThreshold;
                                } else if (scrollY > scrollThreshold) {
                                    alpha = 0;
                                }
                                animView.setVerticalAlpha(alpha);
                                animView.invalidate();
                            }
                        });
                    }
                    page.setLastUpdateTime(city.getLastQueryTime());
                    page.setWeather(weatherInfo);
                    page.setTag(city.getQueryId());
                } else {
                    forceUpdate = city.needsUpdate();
                }
            }
            if (showLoading) {
                if (forceUpdate || !AppSettings.isWeatherLoaded()) {
                    child = inflater.inflate(R.layout.weather_city_load_failure, container, false);
                    View refreshBtn = ViewFinder.find(child, R.id.weather_city_refresh_btn);
                    refreshBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no city at this position, as on the placeholder page, it
                            // restarts the local location lookup; else it forces a refresh.
                            CityEntry city = pagerAdapter.getCity(position);
                            if (city == null) {
                                requestLocation();
                            } else {
                                WeatherFrame.this.onClick(v);
                            }

                        }
                    });
                } else {
                    child = inflater.inflate(R.layout.weather_city_loading, container, false);
                    ImageView rotationIcon = ViewFinder.find(child, R.id.weather_city_loading_image_view);
                    rotationIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
                }
            }

            // The view itself serves as the page key, matching isViewFromObject.
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof WeatherDetailPage) {
                // Only detail pages are kept for reuse; loading and failure pages are discarded.
                recycledPages.offer((WeatherDetailPage) object);
            }
            container.removeView((View) object);
        }

        /**
         * Reads every cursor row into sorted CityEntry objects before returning, so the caller can
         * close the cursor straight after. For each city it posts a task that loads that city's
         * animation layers at its sorted index. That task posts another, which swaps the whole
         * list into the adapter, notifies the pager and runs onLoaded. With N cities the swap and
         * onLoaded run N times with the same list; with an empty cursor nothing is posted, so the
         * old list stays and onLoaded does not run.
         */
        public void loadCities(Cursor cursor, final Runnable onLoaded) {
            final List<CityEntry> cityList = new ArrayList<>(cursor.getCount());
            while (cursor != null && cursor.moveToNext()) {
                CityEntry city = new CityEntry(cursor).init();
                cityList.add(city);
            }
            Collections.sort(cityList);

            // Old animation lists are dropped before the new ones are added per index.
            animView.clearAnims();

            for (final CityEntry city : cityList) {
                if (city == null) {
                    continue;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AnimLayer> animLayers = BitmapLoader.loadLayers(city, animView);
                        animView.addAnimList(cityList.indexOf(city), animLayers);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (cities) {
                                    cities.clear();
                                    cities.addAll(cityList);
                                }
                                if (!cityList.isEmpty()) {
                                    AppSettings.setWeatherLoaded(true);
                                }
                                notifyDataSetChanged();

                                if (onLoaded != null) {
                                    onLoaded.run();
                                }
                            }
                        });

                    }
                });
            }
        }

        public void onCitiesCleared() {
        }
    }

    /**
     * Logs the direction of each page change relative to the previous page, starting from 0. Moves
     * 0 to 2 to 1 log Right then Left; a move to the same position counts as Left.
     */
    private static class CityPageTracker {
        private int lastPage;
        private int pageCount;

        CityPageTracker(int count) {
            this.pageCount = count;
        }

        public void onPageChanged(final int position) {
            EventTracker.logEvent("Weather_Detail_SlideToOtherCity", "Result", position > lastPage ? "Right" : "Left");
            EventLogger.logEvent(336, position > lastPage ? "Right" : "Left");
            lastPage = position;
        }
    }

    public interface WeatherSettingListener {
    }

    public void setOnWeatherSettingClickedListener(WeatherSettingListener listener) {
        weatherSettingListener = listener;
    }

    public void resumeAnim() {
        // Null-checked because animView is only set in onFinishInflate.
        if (animView != null) {
            animView.refreshCurrentPage();
        }
    }

    public void pauseAnim() {
        if (animView != null) {
            animView.pauseAnim();
        }
    }

    /**
     * On screen on: reloads the stored cities, refreshes stale ones and redraws the pages.
     */
    public void resume() {
        reloadCities();
        // Runs against the list the adapter already holds, because the reload above finishes later
        // on the main thread.
        updateAllCities();
        refreshDetailPages();
    }

    public void hide() {
        // INVISIBLE hides the frame but keeps its layout space.
        setVisibility(INVISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }


}
