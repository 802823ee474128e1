package com.jalmelor.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.jalmelor.lockscreen.lockscreen.weather.TemperatureUnitHelper;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.weather.Condition;
import com.tormerio.weather.HourlyForecast;
import com.tormerio.weather.WeatherInfo;
import com.tormerio.weather.WeatherQuery;
import com.tormerio.weather.WeatherQueryListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The weather of the first stored city (the current location when known), for the lock screen's
 * theme weather views and the extreme-weather card. Themes ask with a WEATHER_REQUEST broadcast
 * and get a WEATHER_CHANGE broadcast; one is also sent whenever the weather or its unit changes.
 */
public class WeatherManager implements Listener {
    public static final String ACTION_WEATHER_CHANGE = "com.jalmelor.lockscreen.WEATHER_CHANGE";
    public static final String ACTION_WEATHER_REQUEST = "com.jalmelor.lockscreen.WEATHER_REQUEST";

    private static WeatherManager instance;

    private final Context context;
    private WeatherCity city;

    public static synchronized WeatherManager getInstance() {
        if (instance == null) {
            instance = new WeatherManager(AppContext.getContext());
        }
        return instance;
    }

    private WeatherManager(Context context) {
        this.context = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                refreshWeather();
            }
        }, new IntentFilter(ACTION_WEATHER_REQUEST));
        // The weather page stores the weather it fetches in the provider, which notifies its URI.
        context.getContentResolver().registerContentObserver(WeatherDataProvider.CONTENT_URI, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                refreshWeather();
            }
        });
        EventManager.addObserver("weather.display.unit.changed", this);
        EventManager.addObserver("weather.display.city.changed", this);
        loadCity();
    }

    private void loadCity() {
        List<WeatherCity> cities = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(WeatherDataProvider.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    cities.add(new WeatherCity(cursor).loadWeather());
                }
            } finally {
                cursor.close();
            }
        }
        Collections.sort(cities);
        city = cities.isEmpty() ? null : cities.get(0);
    }

    private WeatherInfo getWeather() {
        return city == null ? null : city.getWeather();
    }

    /**
     * The hourly forecast of the first city; null before any weather is stored.
     */
    public List<HourlyForecast> getForecasts() {
        WeatherInfo weather = getWeather();
        return weather == null ? null : weather.getHourlyForecasts();
    }

    public String getLocationName() {
        return city == null ? "" : city.getName();
    }

    /**
     * The string resource naming the condition.
     */
    public int getWeatherTextRes(Condition condition) {
        if (condition == null) {
            return R.string.unknown;
        }
        switch (condition) {
            case SUNNY:
                return R.string.weather_condition_sunny;
            case CLEAR:
                return R.string.weather_condition_clear;
            case PARTLY_CLOUDY:
            case MOSTLY_CLOUDY:
                return R.string.weather_condition_partly_cloudy;
            case CLOUDY:
            case OVERCAST:
                return R.string.weather_condition_cloudy;
            case WINDY:
                return R.string.weather_condition_windy;
            case DRIZZLE:
            case RAIN:
            case CHANCE_OF_RAIN:
            case SHOWERS:
                return R.string.weather_condition_rain;
            case STORM:
            case CHANCE_OF_STORM:
                return R.string.storm;
            case SNOW:
            case CHANCE_OF_SNOW:
            case FLURRIES:
            case CHANCE_OF_FLURRY:
                return R.string.snow;
            case SLEET:
            case RAIN_SNOW:
            case CHANCE_OF_SLEET:
                return R.string.sleet;
            case HAZY:
            case SMOKE:
                return R.string.hazy;
            case FOG:
            case MIST:
                return R.string.weather_condition_fog;
            case DUST:
                return R.string.dust;
            case THUNDERSTORM:
            case CHANCE_OF_THUNDERSTORM:
            case SCATTERED_THUNDERSTORM:
                return R.string.thunderstorm;
            default:
                return R.string.unknown;
        }
    }

    /**
     * Reloads the first city from the provider and tells the theme weather views.
     */
    public void refreshWeather() {
        loadCity();
        sendWeatherChange();
    }

    /**
     * Queries the weather service for the first city, stores the answer and refreshes.
     */
    public void updateWeather() {
        final WeatherCity current = city;
        if (current == null) {
            refreshWeather();
            return;
        }
        new WeatherQuery(current.getQueryId(), new WeatherQueryListener() {
            @Override
            public void onQueryFinished(boolean success, WeatherInfo info) {
                if (success && info != null) {
                    context.getContentResolver().update(WeatherDataProvider.CONTENT_URI,
                            new WeatherCity(info, current.isLocal()).toContentValues(),
                            "_id=?", new String[]{String.valueOf(current.getId())});
                }
                refreshWeather();
            }
        }).start();
    }

    private void sendWeatherChange() {
        WeatherInfo weather = getWeather();
        if (weather == null) {
            return;
        }
        int icon = WeatherBitmaps.getConditionIcon(weather.getCondition(), false);
        Intent intent = new Intent(ACTION_WEATHER_CHANGE);
        intent.putExtra("temperature_int", TemperatureUnitHelper.isCelsius() ? weather.getCelsius() : weather.getFahrenheit());
        intent.putExtra("temperature_format", "%d\u00b0");
        intent.putExtra("weather_icon_name", context.getResources().getResourceEntryName(icon).substring("weather_".length()));
        intent.putExtra("weather_icon_id", icon);
        intent.putExtra("weather_description", context.getString(getWeatherTextRes(weather.getCondition())));
        context.sendBroadcast(intent);
    }

    @Override
    public void onEvent(String eventName, Event event) {
        refreshWeather();
    }
}
