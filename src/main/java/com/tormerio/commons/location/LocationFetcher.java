package com.tormerio.commons.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;
import com.tormerio.weather.WeatherQuery;

import org.json.JSONObject;

/**
 * Finds where the device is. DEVICE mode asks the LocationManager (last known fix, else one
 * update); IP mode asks the location service at config Application/Location/IpLocationUrl, which
 * answers {"lat":..,"lon":..}. The callback runs on the main thread.
 */
public class LocationFetcher {
    private static final long DEVICE_TIMEOUT_MS = 30000;

    public enum Mode {IP, DEVICE}

    public interface Callback {
        void onLocationFetched(boolean hasLocation, LocationFetcher fetcher);

        void onGeoFetched(boolean hasLocation, LocationFetcher fetcher);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Location location;

    public LocationFetcher(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Location getLocation() {
        return location;
    }

    public void fetch(Mode mode, Callback callback) {
        if (mode == Mode.DEVICE) {
            fetchFromDevice(callback);
        } else {
            fetchFromIp(callback);
        }
    }

    private void deliver(final Location result, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    location = result;
                }
                callback.onLocationFetched(result != null, LocationFetcher.this);
            }
        });
    }

    private void fetchFromDevice(final Callback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            deliver(null, callback);
            return;
        }
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last, callback);
                    return;
                }
            }
            final String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!manager.isProviderEnabled(provider)) {
                deliver(null, callback);
                return;
            }
            final boolean[] done = {false};
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location fix) {
                    if (!done[0]) {
                        done[0] = true;
                        manager.removeUpdates(this);
                        deliver(fix, callback);
                    }
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            manager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!done[0]) {
                        done[0] = true;
                        manager.removeUpdates(listener);
                        callback.onLocationFetched(false, LocationFetcher.this);
                    }
                }
            }, DEVICE_TIMEOUT_MS);
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.warn("Location", "device location failed: " + e);
            deliver(null, callback);
        }
    }

    private void fetchFromIp(final Callback callback) {
        final String url = ConfigManager.getString("", "Application", "Location", "IpLocationUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Location result = null;
                try {
                    JSONObject json = new JSONObject(WeatherQuery.httpGet(url));
                    result = new Location("ip");
                    result.setLatitude(json.getDouble("lat"));
                    result.setLongitude(json.getDouble("lon"));
                } catch (Exception e) {
                    Logger.warn("Location", "ip location failed: " + e);
                    result = null;
                }
                deliver(result, callback);
            }
        }, "LocationFetcher").start();
    }
}
