package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.tormerio.weather.WeatherQueryTest;
import com.tormerio.weather.server.LocalWeatherServer;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitySearchActivityTest {

    @Test
    public void searchingACityAddsItToTheProvider() throws Exception {
        LocalWeatherServer server = WeatherQueryTest.startLocalServer();
        try {
            CitySearchActivity activity = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.weather_city_search_input)).setText("Oslo");
            activity.findViewById(R.id.weather_city_search_button).performClick();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertTrue(activity.isFinishing());
            try (Cursor c = activity.getContentResolver().query(WeatherDataProvider.CONTENT_URI, null, null, null, null)) {
                assertEquals(1, c.getCount());
                c.moveToFirst();
                WeatherCity city = new WeatherCity(c).loadWeather();
                assertEquals("oslo-no", city.getQueryId());
                assertEquals(5, city.getWeather().getCelsius());
            }
        } finally {
            server.stop();
        }
    }
}
