package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jalmelor.lockscreen.lockscreen.weather.TemperatureUnitHelper;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.tormerio.commons.event.EventManager;
import com.tormerio.weather.WeatherInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    @Test
    public void themeWeatherRequestIsAnsweredInTheChosenUnit() throws Exception {
        // a fresh manager, so it listens on this test's application and the bus holds only it
        Field instance = WeatherManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        EventManager.removeObserver((WeatherManager) instance.get(null));
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        TemperatureUnitHelper.setFahrenheit(false);
        WeatherManager.getInstance();
        final List<Intent> received = new ArrayList<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.jalmelor.lockscreen.WEATHER_CHANGE"));

        // What a theme WeatherView sends when it starts listening: nothing is stored yet.
        context.sendBroadcast(new Intent("com.jalmelor.lockscreen.WEATHER_REQUEST"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, received.size());

        // What the weather page does with the first local weather it fetches.
        context.getContentResolver().insert(WeatherDataProvider.CONTENT_URI, new WeatherCity(WeatherInfo.fromJson(
                "{\"queryId\":\"oslo-no\",\"name\":\"Oslo\",\"condition\":\"SNOW\",\"temperature\":-5}"), true).toContentValues());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(-5, received.get(0).getIntExtra("temperature_int", 0));
        assertEquals("snow", received.get(0).getStringExtra("weather_icon_name"));
        assertEquals("Snow", received.get(0).getStringExtra("weather_description"));

        // What the weather settings screen does when the temperature unit is switched.
        TemperatureUnitHelper.setFahrenheit(true);
        EventManager.sendEvent("weather.display.unit.changed");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        assertEquals(23, received.get(1).getIntExtra("temperature_int", 0));
    }
}
