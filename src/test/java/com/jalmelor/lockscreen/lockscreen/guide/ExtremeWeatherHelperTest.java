package com.jalmelor.lockscreen.lockscreen.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.res.Resources;

import com.jalmelor.lockscreen.WeatherManager;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtremeWeatherHelperTest {

    private void storeWeather(String hourly) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.delete(WeatherDataProvider.CONTENT_URI, null, null);
        resolver.insert(WeatherDataProvider.CONTENT_URI, new WeatherCity(WeatherInfo.fromJson(
                "{\"queryId\":\"paris-fr\",\"name\":\"Paris\",\"displayName\":\"Paris, France\",\"condition\":\"CLOUDY\","
                        + "\"temperature\":18,\"hourly\":" + hourly + "}"), true).toContentValues());
        WeatherManager.getInstance().refreshWeather();
    }

    @Test
    public void stormHourInTheForecastRaisesTheCard() {
        storeWeather("[{\"hour\":14,\"condition\":\"CLOUDY\"},{\"hour\":15,\"condition\":\"STORM\"}]");

        ExtremeWeatherCard card = ExtremeWeatherHelper.findExtremeWeather();

        assertNotNull(card);
        assertEquals(15, card.hour);
        assertEquals(R.string.storm, card.weatherCode);
        assertEquals(R.string.weather_tip_storm, card.tipTextRes);
        assertEquals(R.drawable.notification_badweather_storm, card.iconRes);
        assertEquals("Paris", card.location);
    }

    @Test
    public void fogHourRaisesACardWithDrawableIcons() {
        storeWeather("[{\"hour\":15,\"condition\":\"FOG\"}]");

        ExtremeWeatherCard card = ExtremeWeatherHelper.findExtremeWeather();

        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("drawable", res.getResourceTypeName(card.iconRes));
        assertEquals("drawable", res.getResourceTypeName(card.tipIconRes));
    }

    @Test
    public void calmForecastRaisesNoCard() {
        storeWeather("[{\"hour\":14,\"condition\":\"CLOUDY\"},{\"hour\":15,\"condition\":\"RAIN\"}]");

        assertNull(ExtremeWeatherHelper.findExtremeWeather());
    }
}
