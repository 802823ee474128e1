package com.tormerio.weather;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One request to the weather service, by coordinates or by a city's query id (a city name also
 * matches), or a search for the cities whose name contains a text. The service URL comes from
 * config Application/Weather/ServerUrl. The request runs on its own thread; the listener is called
 * on the main thread.
 */
public class WeatherQuery {
    private final String path;
    private final WeatherQueryListener listener;
    private final CitySearchListener searchListener;

    /**
     * Called on the main thread with the cities a search found, each with its weather; null when
     * the search failed.
     */
    public interface CitySearchListener {
        void onCitiesFound(List<WeatherInfo> cities);
    }

    public WeatherQuery(double latitude, double longitude, WeatherQueryListener listener) {
        this.path = "/weather?lat=" + latitude + "&lon=" + longitude;
        this.listener = listener;
        this.searchListener = null;
    }

    public WeatherQuery(String queryId, WeatherQueryListener listener) {
        this.path = "/weather?id=" + encode(queryId);
        this.listener = listener;
        this.searchListener = null;
    }

    public WeatherQuery(String text, CitySearchListener searchListener) {
        this.path = "/search?q=" + encode(text);
        this.listener = null;
        this.searchListener = searchListener;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public void start() {
        final String url = ConfigManager.getString("", "Application", "Weather", "ServerUrl") + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = httpGet(url);
                } catch (IOException e) {
                    Logger.warn("Weather.Query", url + ": " + e);
                }
                final WeatherInfo result = searchListener == null ? WeatherInfo.fromJson(body) : null;
                final List<WeatherInfo> cities = searchListener == null ? null : parseCities(body);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchListener != null) {
                            searchListener.onCitiesFound(cities);
                        } else if (listener != null) {
                            listener.onQueryFinished(result != null, result);
                        }
                    }
                });
            }
        }, "WeatherQuery").start();
    }

    /**
     * The cities of a search answer, a JSON array of weathers; null for missing or malformed text.
     */
    private static List<WeatherInfo> parseCities(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            List<WeatherInfo> cities = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                WeatherInfo city = WeatherInfo.fromJson(array.getJSONObject(i).toString());
                if (city != null) {
                    cities.add(city);
                }
            }
            return cities;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Body of a GET answered with 200; IOException otherwise.
     */
    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
