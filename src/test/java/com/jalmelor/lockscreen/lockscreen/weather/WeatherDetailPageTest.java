package com.jalmelor.lockscreen.lockscreen.weather;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDetailPageTest {
    static final String PARIS = "{\"queryId\":\"paris-fr\",\"name\":\"Paris\",\"displayName\":\"Paris, France\","
            + "\"condition\":\"SUNNY\",\"temperature\":21,\"windKph\":16,\"humidity\":40,"
            + "\"hourly\":[{\"hour\":15,\"condition\":\"STORM\",\"temperature\":18}],"
            + "\"daily\":[{\"weekday\":\"Mon\",\"condition\":\"SUNNY\",\"high\":22,\"low\":12}]}";

    @Test
    public void pageShowsSavedCityTemperatureInTheChosenUnit() {
        TemperatureUnitHelper.setFahrenheit(false);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(WeatherDataProvider.CONTENT_URI, new WeatherCity(WeatherInfo.fromJson(PARIS), true).toContentValues());
        WeatherCity city;
        try (Cursor c = resolver.query(WeatherDataProvider.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            city = new WeatherCity(c).loadWeather();
        }

        WeatherDetailPage page = (WeatherDetailPage) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.weather_city_detail, null);
        page.setWeather(city.getWeather());
        TextView temperature = page.findViewById(R.id.weather_detail_temperature);
        TextView daily = page.findViewById(R.id.weather_daily_forecast_temperature);
        assertEquals("21\u00b0", temperature.getText().toString());
        assertEquals("22\u00b0 / 12\u00b0", daily.getText().toString());

        TemperatureUnitHelper.setFahrenheit(true);
        page.refreshPage();
        assertEquals("70\u00b0", temperature.getText().toString());
        assertEquals("72\u00b0 / 54\u00b0", daily.getText().toString());
    }
}
