package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.view.WeatherFrame;
import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeatherSettingsActivityTest {
    public static final String PARIS = "{\"queryId\":\"paris-fr\",\"name\":\"Paris\",\"displayName\":\"Paris, France\","
            + "\"condition\":\"SUNNY\",\"temperature\":21,"
            + "\"daily\":[{\"weekday\":\"Mon\",\"condition\":\"SUNNY\",\"high\":22,\"low\":12}]}";

    /**
     * The weather page as the lock screen builds it, after the city table has been (re)loaded.
     */
    public static WeatherFrame showWeatherFrame() {
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherFrame frame = (WeatherFrame) LayoutInflater.from(window).inflate(R.layout.layout_lock_screen_weather_frame, null);
        window.setContentView(frame);
        frame.refreshCities();
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    public static String shownTemperature(View frame) {
        return ((TextView) frame.findViewById(R.id.weather_detail_temperature)).getText().toString();
    }

    private static void saveCity(String json) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(WeatherDataProvider.CONTENT_URI,
                new WeatherCity(WeatherInfo.fromJson(json), false).toContentValues());
    }

    @Test
    public void switchingTheTemperatureUnitChangesWhatThePageShows() {
        TemperatureUnitHelper.setFahrenheit(false);
        saveCity(PARIS);
        WeatherFrame frame = showWeatherFrame();
        assertEquals("21\u00b0", shownTemperature(frame));

        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        settings.findViewById(R.id.weather_settings_temperature_unit_clickable).performClick();
        assertFalse(TemperatureUnitHelper.isCelsius());

        // What the lock screen does when it is shown again.
        frame.refreshDetailPages();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("70\u00b0", shownTemperature(frame));
        assertEquals("72\u00b0 / 54\u00b0", ((TextView) frame.findViewById(R.id.weather_daily_forecast_temperature)).getText().toString());
    }

    @Test
    public void deletingACityFromTheListRemovesItFromTheProvider() throws Exception {
        saveCity(PARIS);
        saveCity("{\"queryId\":\"oslo-no\",\"name\":\"Oslo\",\"displayName\":\"Oslo, Norway\",\"condition\":\"SNOW\",\"temperature\":-5}");
        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        ViewGroup cityList = settings.findViewById(R.id.weather_settings_city_list);
        assertEquals(3, cityList.getChildCount());

        CityListItem oslo = (CityListItem) cityList.getChildAt(1);
        oslo.findViewById(R.id.weather_settings_city_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        oslo.findViewById(R.id.weather_settings_city_delete).performClick();
        assertEquals(2, cityList.getChildCount());

        ContentResolver resolver = settings.getContentResolver();
        int count = 2;
        for (int i = 0; i < 200 && count != 1; i++) {
            Thread.sleep(25);
            try (Cursor c = resolver.query(WeatherDataProvider.CONTENT_URI, null, null, null, null)) {
                count = c.getCount();
            }
        }
        try (Cursor c = resolver.query(WeatherDataProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("paris-fr", new WeatherCity(c).getQueryId());
        }
    }
}
