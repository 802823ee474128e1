package com.tormerio.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormerio.weather.server.LocalWeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WeatherQueryTest {
    private LocalWeatherServer server;

    @Before
    public void startServer() throws Exception {
        server = startLocalServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The stand-in weather service on the port the shipped config names, answering from the test
     * weather data file.
     */
    public static LocalWeatherServer startLocalServer() throws Exception {
        File data = new File(WeatherQueryTest.class.getResource("/weather/weather_data.json").toURI());
        LocalWeatherServer server = new LocalWeatherServer(47311, data);
        server.start();
        return server;
    }

    /**
     * Runs the main looper until the query's answer has arrived.
     */
    public static WeatherInfo await(final WeatherInfo[] result, final boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("query answered", done[0]);
        return result[0];
    }

    @Test
    public void unknownCityFails() throws Exception {
        final boolean[] failed = new boolean[1];
        final boolean[] done = new boolean[1];
        new WeatherQuery("atlantis", new WeatherQueryListener() {
            @Override
            public void onQueryFinished(boolean success, WeatherInfo info) {
                failed[0] = !success && info == null;
                done[0] = true;
            }
        }).start();
        await(new WeatherInfo[1], done);
        assertTrue(failed[0]);
    }
}
