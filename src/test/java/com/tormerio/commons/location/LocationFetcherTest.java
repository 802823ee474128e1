package com.tormerio.commons.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.tormerio.weather.WeatherInfo;
import com.tormerio.weather.WeatherQueryTest;
import com.tormerio.weather.server.LocalWeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    @Test
    public void ipLocationIsFetchedFromTheConfiguredService() throws Exception {
        LocalWeatherServer server = WeatherQueryTest.startLocalServer();
        try {
            final Location[] location = new Location[1];
            final boolean[] fetched = new boolean[1];
            new LocationFetcher(RuntimeEnvironment.getApplication()).fetch(LocationFetcher.Mode.IP, new LocationFetcher.Callback() {
                @Override
                public void onLocationFetched(boolean hasLocation, LocationFetcher fetcher) {
                    location[0] = hasLocation ? fetcher.getLocation() : null;
                    fetched[0] = true;
                }

                @Override
                public void onGeoFetched(boolean hasLocation, LocationFetcher fetcher) {
                }
            });
            WeatherQueryTest.await(new WeatherInfo[1], fetched);
            assertEquals(48.86, location[0].getLatitude(), 1e-6);
        } finally {
            server.stop();
        }
    }
}
