/*
 * Runs the weather settings screen: two tap-to-flip unit toggles for temperature and distance, and
 * a vertical list of saved cities that ends in an add-city button. Each unit tap writes to
 * TemperatureUnitHelper, restyles the matching UnitToggleHolder and sends a display-unit event. On
 * exit, the current units are compared with those read in onCreate, so analytics logs a unit only
 * when it changed. City rows come from WeatherDataProvider, first through a direct query in
 * onCreate and then through a CursorLoader, and populateCities adds only rows not already shown.
 * Row swipe and click callbacks go through closeOpenItems so that opening one row closes the
 * others, and OtherCityTracker logs city taps and canceled deletes.
 */
package com.jalmelor.lockscreen.lockscreen.weather;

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

import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.tormerio.commons.event.EventManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeatherSettingsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, CityListItem.CityItemListener, DragListItemView.SwipeListener {

    // Container

    ScrollView scrollView;

    private View scrollableContent;

    // Header

    private View temperatureUnitView;
    private UnitToggleHolder temperatureToggle;

    private View distanceUnitView;
    private UnitToggleHolder distanceToggle;

    private LinearLayout cityList;

    private View addCityButton;

    // Footer

    private View bottomArea;

    /**
     * Holds the inflated city rows, but not the add button, in the order they were added.
     * closeOpenItems walks this list, and onCityDeleted removes rows from it.
     */
    private List<DragListItemView> cityItems = new ArrayList<DragListItemView>();
	/**
	 * True when the intent carries the "IsFromSettingOthersActivity" extra. In that case leaving
	 * only finishes; otherwise SettingMainActivity is started on the way out.
	 */
	private boolean fromOtherActivity;

    /**
     * Upper bound on city rows, checked only when the add button is tapped. It is set to 12 at the
     * end of onCreate.
     */
    private int maxCityCount;

    // Other city tracking

    private OtherCityTracker otherCityTracker = new OtherCityTracker();

    // Initial unit choices

    private boolean initialFahrenheit;
    /**
     * These snapshots are compared on exit, so flipping a unit twice and ending where it started
     * logs nothing.
     */
    private boolean initialMetric;

    // Loader id

    private static final int ID_CITY_LOADER = 0;

    // City projection

    public static final String[] PROJECTION = new String[]{
            "_id",
            "displayName",
            "isLocal"
    };

    // LifeCycle

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_setting_weather);
		fromOtherActivity = getIntent().getBooleanExtra("IsFromSettingOthersActivity",false);

        initialFahrenheit = !TemperatureUnitHelper.isCelsius();
        initialMetric = !TemperatureUnitHelper.isEnglish();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Log each unit only if it differs from the value seen on entry, using the same
                // event names and codes as onBackPressed.
                boolean temperatureIsFahrenheit = !TemperatureUnitHelper.isCelsius();
                if (temperatureIsFahrenheit != initialFahrenheit) {
                    EventLogger.logEvent("Setting_Weather_Temperature_Clicked", "Result", temperatureIsFahrenheit ? "Fahrenheit" : "Celsius");
                    GoogleAnalyticsUtils.trackEvent(340, temperatureIsFahrenheit ? "Fahrenheit" : "Celsius");
                }

                boolean distanceMetric = !TemperatureUnitHelper.isEnglish();
                if (distanceMetric != initialMetric) {
                    EventLogger.logEvent("Setting_Weather_Distance_Clicked", "Result", distanceMetric ? "Metric" : "English");
                    GoogleAnalyticsUtils.trackEvent(341, distanceMetric ? "Metric" : "English");
                }
				// Both branches finish this screen. Only when it was not opened from the other
				// settings screen is SettingMainActivity started, with a left-slide transition.
				if (fromOtherActivity) {
					finish();
				}else{
					finish();
					startActivity(new Intent(WeatherSettingsActivity.this, SettingMainActivity.class));
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
            }
        });

        int selectedTextColor = ContextCompat.getColor(this, R.color.weather_settings_active_text);
        int unselectedTextColor = ContextCompat.getColor(this, R.color.weather_settings_inactive_text);
        Typeface selectedTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNext-Medium.ttf");
        Typeface unselectedTextTypeface = Typeface.createFromAsset(getAssets(), "fonts/AvenirNext-Light.ttf");

        scrollView = ViewFinder.find(this, R.id.weather_settings_scrollable);
        scrollableContent = ViewFinder.find(this, R.id.weather_settings_scrollable_content);

        temperatureUnitView = ViewFinder.find(scrollView, R.id.weather_settings_temperature_unit_clickable);
        TextView temperatureUnitFirst = ViewFinder.find(temperatureUnitView, R.id.weather_settings_celsius);
        TextView temperatureUnitSecond = ViewFinder.find(temperatureUnitView, R.id.weather_settings_fahrenheit);
        // The Fahrenheit view is passed as the primary view, so setFirstSelected(true) highlights
        // Fahrenheit and dims Celsius.
        temperatureToggle = new UnitToggleHolder(temperatureUnitSecond, temperatureUnitFirst,
                        selectedTextColor, unselectedTextColor, selectedTextTypeface, unselectedTextTypeface);

        distanceUnitView = ViewFinder.find(scrollView, R.id.weather_settings_distance_unit_clickable);
        TextView distanceUnitFirst = ViewFinder.find(distanceUnitView, R.id.weather_settings_kilometer);
        TextView distanceUnitSecond = ViewFinder.find(distanceUnitView, R.id.weather_settings_mile);
        // Here the mile view is the primary, so setFirstSelected(true) highlights miles, which is
        // the English setting.
        distanceToggle = new UnitToggleHolder(distanceUnitSecond, distanceUnitFirst,
                        selectedTextColor, unselectedTextColor, selectedTextTypeface, unselectedTextTypeface);

        cityList = ViewFinder.find(scrollView, R.id.weather_settings_city_list);
        // The add button is itself a child of cityList. Both the city limit check and the insert
        // position in populateCities account for that extra child.
        addCityButton = ViewFinder.find(cityList, R.id.weather_settings_add_city);

        bottomArea = ViewFinder.find(this, R.id.weather_settings_bottom_area);

        refreshUnitToggles();

        // The scroll content and bottom area do nothing of their own in onClick. Registering them
        // still routes their taps through closeOpenItems, so tapping empty space closes an open
        // row.
        scrollableContent.setOnClickListener(this);
        addCityButton.setOnClickListener(this);
        temperatureUnitView.setOnClickListener(this);
        distanceUnitView.setOnClickListener(this);
        bottomArea.setOnClickListener(this);
        // Animates rows as they are added to or removed from the city list.
        cityList.setLayoutTransition(new LayoutTransition());

        // Query synchronously so that rows exist as soon as onCreate returns, and close the cursor
        // in finally even if populating throws. The loader started next delivers the same rows
        // again, and populateCities skips those already shown.
        Cursor cursor = getContentResolver().query(WeatherDataProvider.CONTENT_URI, PROJECTION, null, null, null);
        try {
            populateCities(null, cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        getLoaderManager().initLoader(ID_CITY_LOADER, null, this);

        maxCityCount = 12;
    }

    // Units

    private void refreshUnitToggles() {
        // Because the primary views are Fahrenheit and mile, the arguments are true for Fahrenheit
        // and for English units.
        temperatureToggle.setFirstSelected(!TemperatureUnitHelper.isCelsius());
        distanceToggle.setFirstSelected(TemperatureUnitHelper.isEnglish());
    }

    @Override
    public void onClick(View v) {
        // When any row was open, this tap only closes it and is otherwise ignored.
        if (closeOpenItems(null)) {
            return;
        }
        if (v == addCityButton) {
            EventLogger.logEvent("Setting_Weather_AddCity_Clicked", null, "");
            GoogleAnalyticsUtils.trackEvent(345, "");
            // Subtract one for the add button. With 12 cities there are 13 children, 12 < 12
            // fails, and the search screen is not opened.
            if (cityList.getChildCount() - 1 < maxCityCount) {
                startActivity(new Intent(this, CitySearchActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else if (v == temperatureUnitView) {
            boolean fahrenheit = TemperatureUnitHelper.isCelsius(); // the flipped unit: Celsius now -> Fahrenheit
            TemperatureUnitHelper.setFahrenheit(fahrenheit);
            temperatureToggle.setFirstSelected(fahrenheit);
            EventManager.sendEvent("weather.display.unit.changed");
        } else if (v == distanceUnitView) {
            // This passes the current metric flag to setEnglish, which flips the setting. If the
            // unit is English now, the value is false: units switch to metric and kilometers are
            // highlighted. If it is metric now, the value is true: units switch to English and
            // miles are highlighted.
            boolean metric = !TemperatureUnitHelper.isEnglish();
            TemperatureUnitHelper.setEnglish(metric);
            distanceToggle.setFirstSelected(metric);
            EventManager.sendEvent("weather.display.unit.changed");
        } else if (v == scrollableContent) {
            // nothing
        } else if (v == bottomArea) {
            // nothing
        }
    }

    // Populate list

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;
        switch (id) {
            case ID_CITY_LOADER: {
                // Only ID_CITY_LOADER is handled; any other id makes this return null.
                loader = new CursorLoader(this, WeatherDataProvider.CONTENT_URI, PROJECTION, null, null, null);
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Loader results take the same de-duplicating path as the query in onCreate.
        populateCities(loader, (Cursor) o);
    }

    public void populateCities(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null) {

            // Filter already existing items.
            List<WeatherCity> newCities = new ArrayList<WeatherCity>(cursor.getCount());
            // Each provider row becomes a WeatherCity, and every current child of cityList,
            // including the add button, is checked for a tag equal to it. A match means the city
            // is already shown and is skipped.
            while (cursor.moveToNext()) {
                WeatherCity city = new WeatherCity(cursor);
                boolean newCity = true;
                int childCount = cityList.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = cityList.getChildAt(i);
                    Object tag = child.getTag();
                    if (city.equals(tag)) {
                        newCity = false;
                    }
                }
                if (newCity) {
                    newCities.add(city);
                }
            }

            // Sort
            Collections.sort(newCities);

            // Add new items
            for (WeatherCity city : newCities) {
                CityListItem cityItem = (CityListItem) getLayoutInflater().inflate(R.layout.weather_settings_city_item, cityList, false);
                cityItem.bind(city);
                cityItem.setOnViewClickListener(this);
                cityItem.setOnSwipeChangeListener(this);
                cityItems.add(cityItem);
                // Inserting at childCount - 1 places the row just before the add button, which
                // keeps the button last.
                cityList.addView(cityItem, cityList.getChildCount() - 1);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onStartOpen(DragListItemView cityItem) {
        otherCityTracker.onCityTapped(cityItem);
        // Passing the row that is opening leaves it open while every other open row closes.
        closeOpenItems(cityItem);
    }

    @Override
    public void onClose(DragListItemView cityItem) {
        otherCityTracker.cancelDelete(cityItem);
    }

    @Override
    public void onOpen(DragListItemView cityItem) {
    }

    @Override
    public void onStartClose(DragListItemView cityItem) {
        closeOpenItems(cityItem);
    }

    @Override
    public void onHandRelease(DragListItemView cityItem) {
    }

    @Override
    public void onBackPressed() {
        // When a row is open, the first back press only closes it and the screen stays.
        if (closeOpenItems(null)) {
            return;
        }

        boolean temperatureIsFahrenheit = !TemperatureUnitHelper.isCelsius();
        if (temperatureIsFahrenheit != initialFahrenheit) {
            EventLogger.logEvent("Setting_Weather_Temperature_Clicked", "Result", temperatureIsFahrenheit ? "Fahrenheit" : "Celsius");
            GoogleAnalyticsUtils.trackEvent(340, temperatureIsFahrenheit ? "Fahrenheit" : "Celsius");
        }

        boolean distanceMetric = !TemperatureUnitHelper.isEnglish();
        if (distanceMetric != initialMetric) {
            EventLogger.logEvent("Setting_Weather_Distance_Clicked", "Result", distanceMetric ? "Metric" : "English");
            GoogleAnalyticsUtils.trackEvent(341, distanceMetric ? "Metric" : "English");
        }
		if (fromOtherActivity) {
			finish();
		}else{
			finish();
			startActivity(new Intent(WeatherSettingsActivity.this, SettingMainActivity.class));
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
        // This runs after the explicit finish() and startActivity calls above, in both branches.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including home, finishes the screen without the unit logging done on back
        // press.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // Every finish, whether from navigation, back or a menu item, gets the slide-out
        // animation.
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    // Close open items other than the given one; returns whether any was closed
    private boolean closeOpenItems(DragListItemView exception) {
        boolean hasOpenItem = false;
        if (exception == null) {
            for (DragListItemView cityItem : cityItems) {
                if (cityItem.getStatus() == DragListItemView.SwipeStatus.OPEN) {
                    hasOpenItem = true;
                    cityItem.close();
                }
            }
        } else {
            // Rows are matched by their tagged WeatherCity rather than by view identity. The row
            // passed in must carry a non-null WeatherCity tag, because equals is called on it.
            WeatherCity city = (WeatherCity) exception.getTag();
            for (DragListItemView cityItem : cityItems) {
                if (cityItem.getStatus() == DragListItemView.SwipeStatus.OPEN && !city.equals(cityItem.getTag())) {
                    hasOpenItem = true;
                    cityItem.close();
                }
            }
        }
        return hasOpenItem;
    }

    @Override
    public void onCityClicked(DragListItemView cityItem) {
        // A plain row click closes every open row, including the clicked one if it is open.
        closeOpenItems(null);
    }

    @Override
    public void onCityIconClicked(DragListItemView cityItem) {
        otherCityTracker.selectCity(cityItem);
    }

    @Override
    public void onCityDeleted(DragListItemView cityItem) {
        EventManager.sendEvent("weather.display.city.changed");
        // Only the tracking list is updated here. The event announces that the set of cities
        // changed.
        cityItems.remove(cityItem);
    }

    // City Item Tracking

    private static class OtherCityTracker {

        /**
         * The row last chosen through its icon. It is cleared when that same row closes.
         */
        DragListItemView openItem;

        public void onCityTapped(DragListItemView cityItem) {
            // A tap on the row already chosen through its icon is not logged a second time.
            if (openItem != cityItem) {
                EventLogger.logEvent("Setting_Weather_OtherCity_Clicked", null, "");
                GoogleAnalyticsUtils.trackEvent(342, "");
            }
        }

        public void selectCity(DragListItemView cityItem) {
            EventLogger.logEvent("Setting_Weather_OtherCity_Clicked", null, "");
            GoogleAnalyticsUtils.trackEvent(342, "");
            openItem = cityItem;
        }

        public void cancelDelete(DragListItemView cityItem) {
            EventLogger.logEvent("Setting_Weather_DeleteCity_Canceled", null, "");
            GoogleAnalyticsUtils.trackEvent(344, "");
            // Clear the selection only if the row that closed is the selected one; closing other
            // rows keeps it.
            if (openItem == cityItem) {
                openItem = null;
            }
        }
    }

    // Toggle Unit Holder

    private static class UnitToggleHolder {

        private TextView primaryView;
        private TextView secondaryView;
        private int selectedColor;
        private int unselectedColor;
        private Typeface selectedTypeface;
        private Typeface unselectedTypeface;

        UnitToggleHolder(TextView primaryView, TextView secondaryView, int selectedColor, int unselectedColor, Typeface selectedTypeface, Typeface unselectedTypeface) {
            this.primaryView = primaryView;
            this.secondaryView = secondaryView;
            this.selectedColor = selectedColor;
            this.unselectedColor = unselectedColor;
            this.selectedTypeface = selectedTypeface;
            this.unselectedTypeface = unselectedTypeface;
        }

        /**
         * True styles the primary view as selected and the secondary as unselected, and false does
         * the reverse, so exactly one of the two looks selected.
         */
        void setFirstSelected(boolean firstView) {

            if (firstView) {
                primaryView.setTextColor(selectedColor);
                primaryView.setTypeface(selectedTypeface);

                secondaryView.setTextColor(unselectedColor);
                secondaryView.setTypeface(unselectedTypeface);
            } else {
                primaryView.setTextColor(unselectedColor);
                primaryView.setTypeface(unselectedTypeface);

                secondaryView.setTextColor(selectedColor);
                secondaryView.setTypeface(selectedTypeface);
            }
        }

    }
}
