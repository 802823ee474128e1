package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.lockscreen.view.WeatherFrame;
import com.jalmelor.lockscreen.lockscreen.view.WeatherFrameTest;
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

    private static void saveCity(String json) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(WeatherDataProvider.CONTENT_URI,
                new WeatherCity(WeatherInfo.fromJson(json), false).toContentValues());
    }

    @Test
    public void switchingTheTemperatureUnitChangesWhatThePageShows() {
        TemperatureUnitHelper.setFahrenheit(false);
        saveCity(WeatherFrameTest.PARIS);
        WeatherFrame frame = WeatherFrameTest.showWeatherFrame();
        assertEquals("21\u00b0", WeatherFrameTest.shownTemperature(frame));

        WeatherSettingsActivity settings = Robolectric.buildActivity(WeatherSettingsActivity.class).setup().get();
        settings.findViewById(R.id.weather_settings_temperature_unit_clickable).performClick();
        assertFalse(TemperatureUnitHelper.isCelsius());

        // What the lock screen does when it is shown again.
        frame.refreshDetailPages();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("70\u00b0", WeatherFrameTest.shownTemperature(frame));
    }

    @Test
    public void deletingACityFromTheListRemovesItFromTheProvider() throws Exception {
        saveCity(WeatherFrameTest.PARIS);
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
