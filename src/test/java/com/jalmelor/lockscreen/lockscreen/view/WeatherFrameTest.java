package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.weather.TemperatureUnitHelper;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherFrameTest {
    public static final String PARIS = "{\"queryId\":\"paris-fr\",\"name\":\"Paris\",\"displayName\":\"Paris, France\","
            + "\"condition\":\"SUNNY\",\"temperature\":21}";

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

    @Test
    public void pageShowsSavedCityTemperatureInTheChosenUnit() {
        Context context = RuntimeEnvironment.getApplication();
        TemperatureUnitHelper.setFahrenheit(true);
        context.getContentResolver().insert(WeatherDataProvider.CONTENT_URI,
                new WeatherCity(WeatherInfo.fromJson(PARIS), false).toContentValues());

        WeatherFrame frame = showWeatherFrame();

        assertEquals("70\u00b0", shownTemperature(frame));
        assertEquals("Paris, France", ((TextView) frame.findViewById(R.id.weather_toolbar_title)).getText().toString());
    }
}
