package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormerio.weather.WeatherQueryTest;
import com.tormerio.weather.server.LocalWeatherServer;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CitySearchActivityTest {
    private LocalWeatherServer server;
    private CitySearchActivity activity;

    @Before
    public void openSearch() throws Exception {
        server = WeatherQueryTest.startLocalServer();
        activity = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Types the text and runs the main looper until the search's answer is shown.
     */
    private TextView search(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.weather_city_search_input)).setText(text);
        TextView status = activity.findViewById(R.id.weather_city_search_status);
        String searching = activity.getString(R.string.weather_city_searching);
        for (int i = 0; i < 200 && searching.contentEquals(status.getText()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status;
    }

    @Test
    public void tappingAFoundCityAddsItAndTheWeatherPageShowsIt() throws Exception {
        search("rey");
        ListView results = activity.findViewById(R.id.weather_city_search_results);
        assertEquals(1, results.getCount());
        assertEquals("Reykjavik, Iceland", results.getItemAtPosition(0));

        shadowOf(results).performItemClick(0);

        assertTrue(activity.isFinishing());
        try (Cursor c = activity.getContentResolver().query(WeatherDataProvider.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("reykjavik-is", new WeatherCity(c).getQueryId());
        }
        assertEquals("-2\u00b0", WeatherSettingsActivityTest.shownTemperature(WeatherSettingsActivityTest.showWeatherFrame()));
    }

    @Test
    public void noMatchSaysSoAndClearEmptiesTheField() throws Exception {
        assertEquals(activity.getString(R.string.weather_city_not_found), search("zzz").getText().toString());

        activity.findViewById(R.id.weather_city_search_clear).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.weather_city_search_input)).getText().toString());
    }
}
