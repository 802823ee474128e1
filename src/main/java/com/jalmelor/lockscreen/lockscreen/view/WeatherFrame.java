/*
 * Shows one pager page per stored city's weather, with a toolbar title, a page indicator and an
 * animated background that follows the pager. On inflate it builds the pager and adapter, then
 * fetches the local city's weather by device or IP location, replaces the rows with isLocal=1 in
 * the content provider and reloads. refreshCities reads the provider, and the adapter posts work
 * to the main handler that rebuilds the animation strategies, swaps its city list and then updates
 * the indicator and toolbar. Per-city refreshes query by location or by query id and write the
 * result, or a needsUpdate flag, back through storeWeatherResult, which reloads again. Event bus
 * observers are registered only while the frame is attached.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.Manifest;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.WeatherManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.lockscreen.weather.PageIndicator;
import com.jalmelor.lockscreen.lockscreen.weather.ViewFinder;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDetailPage;
import com.jalmelor.lockscreen.lockscreen.weather.anim.AnimElement;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.location.LocationFetcher;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.Logger;
import com.tormerio.weather.WeatherInfo;
import com.tormerio.weather.WeatherQuery;
import com.tormerio.weather.WeatherQueryListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * Acts as its own pager listener, click listener and event bus listener, so page changes, refresh
 * clicks and posted events all arrive on the same instance.
 */
public class WeatherFrame extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, Listener {
    /**
     * Columns requested whenever refreshCities queries the provider; the cursor handed to
     * loadCities carries only these.
     */
    public static final String[] projection = {"_id", "queryId", "displayName", "weather", "lastQueryTime", "needsUpdate", "isLocal"};
    private CityPagerAdapter cityAdapter;
    private ViewPager viewPager;
    private View backgroundView;
    private PageIndicator pageIndicator;
    private TextView toolbarTitle;
    /**
     * Bound to the pager in onFinishInflate; its vertical alpha follows the scroll of the detail
     * pages, and it holds one animation strategy per city index.
     */
    WeatherAnimView animView;
    /**
     * Main-looper handler; provider writes after a query, the adapter's list swap and detail page
     * refreshes are posted here so view and adapter changes happen on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created anew in each refreshCities callback, so it is null until the first load completes.
     */
    private PageSlideTracker slideTracker;
    private boolean initialized;
    /**
     * Set by the refresh button in onClick and cleared as soon as storeWeatherResult is called for
     * any city.
     */
    private boolean refreshRequested;

    private WeatherSettingListener settingListener;
    /**
     * Scroll distance, 100 dp in pixels, over which the background animation fades out as a detail
     * page is scrolled down.
     */
    private int scrollThresholdPx;
    /**
     * Limits the switch from DEVICE to IP location to one attempt; reset to false whenever a fetch
     * starts with fine location permission granted.
     */
    private boolean usedIpFallback = false;

    /**
     * Last pager item the scroll settled on, updated only when the scroll state becomes idle on a
     * different item.
     */
    private int currentPage;
    private LockScreenWindow lockScreenWindow;
    /**
     * Built in onFinishInflate and used only by fetchLocationWeather for the local city result.
     */
    private WeatherQueryListener weatherCallback;

    public WeatherFrame(Context context) {
        super(context);
        scrollThresholdPx = DisplayUtils.dpToPx(context, 100f);
    }

    public WeatherFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollThresholdPx = DisplayUtils.dpToPx(context, 100f);
    }

    /**
     * Must be set before the back button is clicked or an extreme-weather event arrives, since
     * both call setPage on it.
     */
    public void setLockScreenWindow(LockScreenWindow lockScreenWindow) {
        this.lockScreenWindow = lockScreenWindow;
    }

    @Override
    protected void onFinishInflate() {
        viewPager = (ViewPager) ViewFinder.find(this, R.id.weather_city_pager);
        backgroundView = ViewFinder.find(this, R.id.weather_background);
        animView = (WeatherAnimView) ViewFinder.find(backgroundView, R.id.weather_anim);
        // The toolbar is set up first because it creates pageIndicator and toolbarTitle, which
        // updateToolbar below already uses.
        setupToolbar();
        View content = ViewFinder.find(this, R.id.weather_root);
        // Lets the content lay out behind the status and navigation bars.
        content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        cityAdapter = new CityPagerAdapter(this);
        viewPager.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged();
        // Binding lets the background animation follow the pager's position.
        animView.bindViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        initialized = false;
        // The adapter has no cities yet, so getCity(0) is null and nothing is queried here; the
        // local weather comes from fetchLocationWeather below.
        refreshCityIfStale(0);
        // With no cities getCount is 1, so position 0 equals count - 1 and the toolbar shows the
        // generic weather title with the indicator visible.
        updateToolbar(0, false);
        // On a non-null, successful result a worker thread replaces the local row in the provider,
        // reloads the cities and records that first data has loaded; any other result is dropped.
        weatherCallback = new WeatherQueryListener() {
            @Override
            public void onQueryFinished(boolean success, final WeatherInfo weatherResult) {
                if (weatherResult != null && success) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The true flag marks the new row as the local city, which the delete
                            // below and updateCityWeather both rely on.
                            ContentValues values = new WeatherCity(weatherResult, true).toContentValues();

                            ContentResolver resolver = getContext().getContentResolver();
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>(2);
                            // The delete is listed before the insert so that after the batch
                            // exactly the freshly inserted row carries isLocal=1.
                            operations.add(
                                    ContentProviderOperation.newDelete(
                                            WeatherDataProvider.CONTENT_URI
                                    ).withSelection("isLocal=?", new String[]{"1"}).build());
                            operations.add(ContentProviderOperation.newInsert(
                                    WeatherDataProvider.CONTENT_URI
                            ).withValues(values).build());
                            try {
                                // applyBatch runs both operations in listed order; if it throws,
                                // the stack trace is printed and the reload below still runs.
                                resolver.applyBatch("com.wallpaper.theme.privacy.camera.lock.screen.lockscreen.weather", operations);
                            } catch (RemoteException | OperationApplicationException e) {
                                e.printStackTrace();
                            }
                            // Runs on this worker thread: the provider query happens here, while
                            // loadCities posts the view and list changes to the main handler.
                            refreshCities();
                            LockScreenPrefs.setWeatherFirstDataLoaded(true);
                        }
                    }).start();
                }
            }
        };
        fetchLocationWeather();

        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removeObserver in onDetachedFromWindow, so events reach the frame only while
        // it is in a window.
        EventManager.addObserver("UPDATE_CURRENT_PAGE_WEATHER", this);
        EventManager.addObserver("NOTIFICATION_GOTO_EXTREME_WEATHER", this);
        EventManager.addObserver("notification_event_get_network", this);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.removeObserver(this);
    }

    /**
     * Uses DEVICE location when fine location permission is held, otherwise IP location, and
     * passes any result to weatherCallback. A failed DEVICE fetch retries once with IP using the
     * same callback object; after that failure nothing happens and no row is written.
     */
    private void fetchLocationWeather() {
        LocationFetcher.Mode requestType;
        if (!SystemUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestType = LocationFetcher.Mode.IP;
        } else {
            Logger.debug("Weather.Update", "Fine location permission OK");
            requestType = LocationFetcher.Mode.DEVICE;
            // A fresh device attempt may fall back to IP once again.
            usedIpFallback = false;
        }
        final LocationFetcher helper = new LocationFetcher(getContext());
        final LocationFetcher.Mode finalRequestType = requestType;
        helper.fetch(requestType, new LocationFetcher.Callback() {
            @Override
            public void onLocationFetched(boolean hasLocation, final LocationFetcher locationManager) {
                if (hasLocation) {
                    Location location = locationManager.getLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    WeatherQuery weatherQuery = new WeatherQuery(latitude, longitude, new WeatherQueryListener() {
                        @Override
                        public void onQueryFinished(boolean b, WeatherInfo weatherResult) {
                            // The query's own success flag is ignored and true is passed, so
                            // weatherCallback only checks the result for null.
                            weatherCallback.onQueryFinished(true, weatherResult);
                        }
                    });
                    weatherQuery.start();
                } else if (finalRequestType == LocationFetcher.Mode.DEVICE && !usedIpFallback) {
                    usedIpFallback = true;
                    helper.fetch(LocationFetcher.Mode.IP, this);
                }
            }

            @Override
            public void onGeoFetched(boolean hasLocation, final LocationFetcher locationManager) {
            }
        });
    }

    /**
     * Reloads every city row from the provider; a null cursor is logged and nothing changes. After
     * the adapter has swapped in the new list, the callback refreshes attached detail pages whose
     * getState() is not 3, rebuilds one indicator marker per page, and updates the toolbar and
     * slide tracker.
     */
    public void refreshCities() {
        ContentResolver contentResolver = getContext().getContentResolver();
        Cursor c = contentResolver.query(WeatherDataProvider.CONTENT_URI, projection, null, null, null);
        if (c == null) {
            Logger.warn("Weather.Update", "no city queried...");
        } else {
            cityAdapter.loadCities(c, new Runnable() {
                @Override
                public void run() {
                    // Read before the markers are rebuilt so the same page is marked active
                    // afterwards.
                    int currentPage = viewPager.getCurrentItem();
                    // refresh every detail page whose state is not 3
                    int pageCount = viewPager.getChildCount();
                    // Only children currently attached to the pager are refreshed, not every city.
                    for (int i = 0; i < pageCount; i++) {
                        View view = viewPager.getChildAt(i);
                        if (view instanceof WeatherDetailPage
                                && ((WeatherDetailPage) view).getState() != 3) {
                            ((WeatherDetailPage) view).refreshWeather();
                        }
                    }
                    pageIndicator.removeAllMarkers(true);
                    List<PageIndicator.MarkerSkin> markerSkins = new ArrayList<>();
                    // getCount is at least 1, so one marker exists even with no cities; with three
                    // cities there are three markers and only the first uses the location skins.
                    int count = cityAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            markerSkins.add(new PageIndicator.MarkerSkin(R.drawable.weather_detail_city_location_firstpage,
                                    R.drawable.weather_detail_city_location_otherpage));
                        } else {
                            markerSkins.add(new PageIndicator.MarkerSkin());
                        }
                    }
                    cityAdapter.onCitiesLoaded();
                    pageIndicator.addMarkers(markerSkins, true);
                    pageIndicator.setActiveMarker(currentPage);
                    pageIndicator.setVisibility(View.VISIBLE);
                    updateToolbar(currentPage, false);
                    // The new tracker starts with lastPage 0, so the next slide direction is
                    // judged against page 0.
                    slideTracker = new PageSlideTracker(count);
                }
            });
        }
    }

    /**
     * Wires the back and settings buttons, then inflates the title and page indicator into the
     * action bar, centered. Settings clicks call settingListener, so it must be set before the
     * button can be clicked.
     */
    private void setupToolbar() {
        ImageView back = (ImageView) ViewFinder.find(this, R.id.action_bar_back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Weather_Detail_Back_Clicked", null, "");
                GoogleAnalyticsUtils.trackEvent(329, "");

                // Switches the lock screen window to page 1 and leaves the weather page.
                lockScreenWindow.setPage(1, true);

            }
        });
        ImageView setting = (ImageView) ViewFinder.find(this, R.id.action_bar_setting);
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Weather_Detail_Setting_Clicked", null, "");
                GoogleAnalyticsUtils.trackEvent(330, "");

                settingListener.onSettingClicked();
            }
        });
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.action_bar);
        // Inflated without attaching, so the centered wrap-content params set below replace the
        // parsed ones before the view is added.
        ViewGroup toolbarContent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.weather_toolbar_content, toolbar, false);
        toolbarTitle = (TextView) ViewFinder.find(toolbarContent, R.id.weather_toolbar_title);
        pageIndicator = (PageIndicator) ViewFinder.find(toolbarContent, R.id.weather_toolbar_page_indicator);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolbarContent.setLayoutParams(lp);
        toolbar.addView(toolbarContent);
    }

    /**
     * Only views with the id weather_city_refresh_btn have any effect: the current page's city is
     * queried again, a general weather update is requested and the condition-changed event is
     * broadcast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weather_city_refresh_btn) {
            refreshRequested = true;
        }

        if (v.getId() == R.id.weather_city_refresh_btn) {
            updateCityWeather(viewPager.getCurrentItem(), false);

            WeatherManager.getInstance().updateWeather();
            EventManager.sendEvent("NOTIFICATION_WEATHER_CONDITION_CHANGED");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page queries its city when flagged or stale, updates the title and
        // indicator, and logs the slide direction.
        refreshCityIfStale(position);
        updateToolbar(position, true);
        slideTracker.trackSlide(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Acts only once scrolling has settled on a page different from the last settled one, so a
        // drag that returns to the same page changes nothing.
        if (state == ViewPager.SCROLL_STATE_IDLE && currentPage != viewPager.getCurrentItem()) {
            currentPage = viewPager.getCurrentItem();
            resetOtherPagesScroll();
        }
    }

    /**
     * Every attached WeatherDetailPage child other than the one at index currentPage is scrolled
     * back to the top.
     */
    private void resetOtherPagesScroll() {
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View childView = viewPager.getChildAt(i);
            if (childView != null && i != currentPage) {
                if (childView instanceof WeatherDetailPage) {
                    childView.scrollTo(0, 0);
                }
            }
        }

    }

    /**
     * A flagged city is queried at once; otherwise seconds since the last query are compared with
     * the configured WeatherUpdateInterval, default 10800 s (3 h). A city last queried 4 h ago
     * gives 14400 > 10800 and is updated; exactly 10800 s is not. Positions without a city are
     * ignored.
     */
    private void refreshCityIfStale(int position) {
        WeatherCity city = cityAdapter.getCity(position);
        if (city != null) {
            if (city.needsUpdate()) {
                updateCityWeather(position, false);
            } else {
                long lastQueryTime = city.getLastQueryTime();
                long deltaTimeMillis = System.currentTimeMillis() - lastQueryTime;
                Logger.debug("Weather.Update", city.getDisplayName() + ", time since last query: " + (deltaTimeMillis / 1000) + " s");
                if (deltaTimeMillis / 1000 > ConfigManager.getInt(3 * 60 * 60,
                        new String[]{"Application", "Weather", "WeatherUpdateInterval"})) {
                    updateCityWeather(position, false);
                }
            }
        }
    }

    /**
     * With no cities getCount is still 1 and getCity(0) is null, so the loop does nothing for an
     * empty list.
     */
    public void refreshStaleCities() {
        if (cityAdapter == null || cityAdapter.getCount() == 0) {
            return;
        }
        for (int i = 0; i < cityAdapter.getCount(); i++) {
            refreshCityIfStale(i);
        }
    }

    /**
     * Positions without a city are ignored; local cities are queried by current location, all
     * others by their query id.
     */
    private void updateCityWeather(final int positionJustVisited, boolean isRetry) {
        final WeatherCity city = cityAdapter.getCity(positionJustVisited);
        if (city != null) {
            final String cityName = city.getQueryId();
            boolean isLocal = city.isLocal();
            Logger.debug("Weather.Update", "Update weather: " + cityName + ", isLocal: " + isLocal);
            if (isLocal) {
                fetchByLocation(city, isRetry);
            } else {
                fetchByName(city, cityName);
            }
        }
    }

    /**
     * Same DEVICE/IP choice and single IP fallback as fetchLocationWeather, but the result is
     * stored for this city's row, and a final failure stores null so the row is flagged
     * needsUpdate.
     */
    private void fetchByLocation(final WeatherCity city, final boolean isRetry) {
        boolean granted = false;
        if (SystemUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            Logger.debug("Weather.Update", "Fine location permission OK");
            granted = true;
            usedIpFallback = false;
        }
        LocationFetcher.Mode requestType;
        if (granted) {
            requestType = LocationFetcher.Mode.DEVICE;
        } else {
            requestType = LocationFetcher.Mode.IP;
        }
        final LocationFetcher helper = new LocationFetcher(getContext());
        final LocationFetcher.Mode finalRequestType = requestType;
        helper.fetch(requestType, new LocationFetcher.Callback() {
            @Override
            public void onLocationFetched(boolean hasLocation, final LocationFetcher locationManager) {
                if (hasLocation) {
                    Location location = locationManager.getLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    WeatherQuery weatherQuery = new WeatherQuery(latitude, longitude,
                            new WeatherQueryListener() {
                                @Override
                                public void onQueryFinished(boolean b, WeatherInfo weatherResult) {
                                    storeWeatherResult(city, weatherResult);
                                }
                            });
                    weatherQuery.start();
                } else if (finalRequestType == LocationFetcher.Mode.DEVICE && !usedIpFallback) {
                    usedIpFallback = true;
                    helper.fetch(LocationFetcher.Mode.IP, this);
                } else {
                    storeWeatherResult(city, null);
                }
            }

            @Override
            public void onGeoFetched(boolean hasLocation, final LocationFetcher locationManager) {
            }
        });
    }

    /**
     * The query's success flag is ignored; a null result is treated as failure by
     * storeWeatherResult.
     */
    private void fetchByName(final WeatherCity city, String cityName) {
        WeatherQuery weatherQuery = new WeatherQuery(cityName,
                new WeatherQueryListener() {
                    @Override
                    public void onQueryFinished(boolean b, WeatherInfo weatherResult) {
                        storeWeatherResult(city, weatherResult);
                    }
                });
        weatherQuery.start();
    }

    /**
     * Clears refreshRequested on the calling thread, then on the main thread updates the row
     * matching the city's _id. On success the values come from the new weather, keeping the city's
     * isLocal flag; on failure the city's existing values are written with needsUpdate=1. Both
     * branches reload all cities.
     */
    private void storeWeatherResult(final WeatherCity city, final WeatherInfo weatherResult) {
        final boolean succeeded = weatherResult != null;
        refreshRequested = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    ContentValues values = new WeatherCity(weatherResult, city.isLocal()).toContentValues();
                    ContentResolver resolver = getContext().getContentResolver();
                    resolver.update(WeatherDataProvider.CONTENT_URI,
                            values, "_id=?", new String[]{String.valueOf(city.getId())});
                    refreshCities();
                } else {
                    ContentValues values = city.toContentValues();
                    // The flag makes instantiateItem show the load-failure page for a city without
                    // weather, and makes refreshCityIfStale query it again on the next visit.
                    values.put("needsUpdate", 1);
                    ContentResolver resolver = getContext().getContentResolver();
                    resolver.update(WeatherDataProvider.CONTENT_URI,
                            values, "_id=?", new String[]{String.valueOf(city.getId())});
                    refreshCities();
                }
            }

        });
    }

    @SuppressLint("SimpleDateFormat")
    private void updateToolbar(int position, boolean pageChanged) {
        WeatherCity city = cityAdapter.getCity(position);
        int cityCount = cityAdapter.getCount();
        pageIndicator.setActiveMarker(position);
        if (city != null) {
            toolbarTitle.setText(city.getDisplayName());
            pageIndicator.setVisibility(View.VISIBLE);
        } else if (position == cityCount - 1) {
            toolbarTitle.setText(getContext().getString(R.string.weather_title));
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            toolbarTitle.setText("");
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posted to the main handler so it can be called from any thread; only pages currently
     * attached to the pager are refreshed.
     */
    public void refreshDetailPages() {
        Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                int pages = viewPager.getChildCount();
                for (int i = 0; i < pages; i++) {
                    View childView = viewPager.getChildAt(i);
                    if (childView instanceof WeatherDetailPage) {
                        ((WeatherDetailPage) childView).refreshPage();
                    }
                }
            }
        };
        mainHandler.post(refreshTask);
    }

    @Override
    public void onEvent(String eventID, Event event) {
        // The current-page event queries the visible city; the extreme-weather event jumps to item
        // 0 and its hour; the network event retries the local fetch until first data has loaded,
        // and afterwards refreshes stale cities.
        switch (eventID) {
            case "UPDATE_CURRENT_PAGE_WEATHER":
                int position = viewPager.getCurrentItem();
                updateCityWeather(position, false);
                break;
            case "NOTIFICATION_GOTO_EXTREME_WEATHER": {
                // Acts only when the pager's first attached child is a detail page, then switches
                // the lock screen to page 2 and the pager to item 0.
                final View v = viewPager.getChildAt(0);
                if (v instanceof WeatherDetailPage) {
                    lockScreenWindow.setPage(2, true);
                    viewPager.setCurrentItem(0);
                    // The hour comes from the event payload and is passed unchanged to showHour.
                    int hour = event.getInt("NOTIFICATION_GOTO_EXTREME_WEATHER_HOUR");
                    ((WeatherDetailPage) v).showHour(hour);
                }
            }
            break;
            case "notification_event_get_network":
                if (!LockScreenPrefs.isWeatherFirstDataLoaded()) {
                    fetchLocationWeather();
                } else {
                    refreshStaleCities();
                }
        }
    }

    public void setOnWeatherSettingClickedListener(WeatherSettingListener listener) {
        this.settingListener = listener;
    }

    public interface WeatherSettingListener {
        void onSettingClicked();
    }

    /**
     * Holds the sorted city list and reports at least one page, so an empty list still shows a
     * loading or failure page. Cities with weather get detail pages, which are queued on destroy
     * and reused.
     */
    private class CityPagerAdapter extends PagerAdapter {
        private final List<WeatherCity> cities = new ArrayList<>();

        private Context context;
        private LayoutInflater inflater;
        /**
         * The 4 is only the initial capacity; every destroyed detail page is queued, and
         * instantiateItem takes from the head.
         */
        private Queue<WeatherDetailPage> recycledPages = new ArrayDeque<>(4);

        public CityPagerAdapter(View v) {
            context = v.getContext();
            inflater = LayoutInflater.from(v.getContext());
        }

        /**
         * An out-of-range position returns null, which callers treat as a placeholder page with no
         * city.
         */
        public WeatherCity getCity(int position) {
            return position >= 0 && position < cities.size() ? cities.get(position) : null;
        }

        @Override
        public int getCount() {
            return cities.isEmpty() ? 1 : cities.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * A city with weather gets a detail page filled with its last query time, weather and
         * query id as tag. A city without weather only reports its needsUpdate flag, and a
         * position past the list counts as loading. Loading pages show the failure layout when
         * flagged or before first data has loaded, otherwise a rotating spinner.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View pageView = null;
            boolean isLoading = true, needsUpdate = false;

            if (position < cities.size()) {
                final WeatherCity city = cities.get(position);
                WeatherInfo weatherResult = city.getWeather();
                if (weatherResult != null) {
                    WeatherDetailPage page = recycledPages.poll();
                    if (page == null) {
                        page = (WeatherDetailPage) inflater.inflate(R.layout.weather_city_detail, container, false);
                        // Attached only when a page is inflated; recycled pages keep their
                        // listener. With a 300 px threshold, t = 150 gives alpha 0.5, t ≤ 0 gives
                        // 1, and t > 300 gives 0.
                        page.setOnScrollChangeListener(new WeatherDetailPage.ScrollListener() {
                            @Override
                            public void onScrolled(int l, int t, int oldl, int oldt) {
                                float f = 1;
                                if (t > 0 && t <= scrollThresholdPx) {
                                    f = 1 - (t) * 1f / scrollThresholdPx;
                                } else if (t > scrollThresholdPx) {
                                    f = 0f;
                                }
                                animView.setVerticalAlpha(f);
                                animView.invalidate();
                            }
                        });
                    }
                    page.setLastUpdateTime(city.getLastQueryTime());
                    page.setWeather(weatherResult);
                    page.setTag(city.getQueryId());
                    pageView = page;
                    isLoading = false;
                } else {
                    needsUpdate = city.needsUpdate();
                }
            }
            if (isLoading) {
                if (needsUpdate || !LockScreenPrefs.isWeatherFirstDataLoaded()) {
                    pageView = inflater.inflate(R.layout.weather_city_load_failure, container, false);
                    ViewFinder.find(pageView, R.id.weather_city_refresh_btn).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retrying fetches the local weather only when no city exists at this
                            // position; on a stored city's failure page this button does nothing
                            // here.
                            if (cityAdapter.getCity(position) == null) {
                                fetchLocationWeather();
                            }
                        }
                    });
                } else {
                    pageView = inflater.inflate(R.layout.weather_city_loading, container, false);
                    ImageView refreshView = (ImageView) ViewFinder.find(pageView, R.id.weather_city_loading_image_view);
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    refreshView.startAnimation(animation);
                }
            }

            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detail pages are queued for reuse before removal; loading and failure pages are
            // simply dropped.
            if (object instanceof WeatherDetailPage) {
                recycledPages.offer((WeatherDetailPage) object);
            }
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
            // so pages are rebuilt from the new list after each load.
            return POSITION_NONE;
        }

        public void onCitiesLoaded() {
        }

        /**
         * Reads every row into a WeatherCity with its weather loaded, closes the cursor and sorts.
         * It then posts a clear of the strategies and one strategy task per city, and each of
         * these posts a list swap, notify and callback, so with N cities the swap and callback run
         * N times. With an empty cursor only the clear is posted: the list stays unchanged and
         * callback never runs.
         */
        public void loadCities(Cursor cursor, final Runnable callback) {
            final List<WeatherCity> loaded = new ArrayList<>(cursor.getCount());
            while (cursor != null && cursor.moveToNext()) {
                loaded.add(new WeatherCity(cursor).loadWeather());
            }
            cursor.close();
            // Sorting happens before any index is taken, so each strategy index equals the city's
            // page position after the swap.
            Collections.sort(loaded);
            // Cleared on the main thread, which draws the strategies, ahead of the posts that add
            // the new ones.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    animView.clearStrategies();
                }
            });
            for (final WeatherCity city : loaded) {
                if (city != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            final List<AnimElement> elements =
                                    WeatherBitmaps.createElements(city, animView);
                            // The city's position in the sorted list becomes its animation
                            // strategy index.
                            animView.addStrategy(loaded.indexOf(city), elements);
                            // The swap is queued behind strategy tasks already posted: with cities
                            // A and B the queue runs clear, A's strategy, B's strategy, then both
                            // swaps, so every strategy exists before the first swap.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The clear and addAll run together under the list's lock.
                                    synchronized (cities) {
                                        cities.clear();
                                        cities.addAll(loaded);
                                    }
                                    if (!loaded.isEmpty()) {
                                        LockScreenPrefs.setWeatherFirstDataLoaded(true);
                                    }
                                    notifyDataSetChanged();
                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Logs the direction of each page selection compared with the previous one. From 0 to 2 logs
     * Right, then 2 to 1 logs Left; selecting the same page again also logs Left, since page >
     * lastPage is false.
     */
    private static class PageSlideTracker {
        private int lastPage;
        private int pageCount;

        PageSlideTracker(int pageCount) {
            this.pageCount = pageCount;
        }

        public void trackSlide(int page) {
            EventLogger.logEvent("Weather_Detail_SlideToOtherCity", "Result", page > lastPage ? "Right" : "Left");
            GoogleAnalyticsUtils.trackEvent(336, page > lastPage ? "Right" : "Left");
            lastPage = page;
        }
    }

    /**
     * Both pause and resume do nothing before inflation, when animView is still null.
     */
    public void pauseAnimation() {
        if (animView != null) {
            animView.stopAnimations();
        }
    }

    public void resumeAnimation() {
        if (animView != null) {
            animView.refreshCurrentPage();
        }
    }

}
