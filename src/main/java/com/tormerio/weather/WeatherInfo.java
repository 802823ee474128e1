package com.tormerio.weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The weather of one place as the weather service returns it: current condition and temperature
 * (Celsius on the wire), wind, humidity, and the hourly and daily forecasts. It is kept as JSON
 * text, the same form the service sends.
 */
public class WeatherInfo {
    private final String queryId;
    private final String cityName;
    private final String displayName;
    private final Condition condition;
    private final int temperatureCelsius;
    private final int windKph;
    private final int humidity;
    private final List<HourlyForecast> hourlyForecasts = new ArrayList<>();
    private final List<DailyForecast> dailyForecasts = new ArrayList<>();

    private WeatherInfo(JSONObject json) {
        queryId = json.optString("queryId");
        cityName = json.optString("name");
        displayName = json.optString("displayName", cityName);
        condition = Condition.parse(json.optString("condition", null));
        temperatureCelsius = json.optInt("temperature");
        windKph = json.optInt("windKph");
        humidity = json.optInt("humidity");
        JSONArray hourly = json.optJSONArray("hourly");
        for (int i = 0; hourly != null && i < hourly.length(); i++) {
            hourlyForecasts.add(new HourlyForecast(hourly.optJSONObject(i)));
        }
        JSONArray daily = json.optJSONArray("daily");
        for (int i = 0; daily != null && i < daily.length(); i++) {
            dailyForecasts.add(new DailyForecast(daily.optJSONObject(i)));
        }
    }

    /**
     * Parses the service's JSON; null for missing or malformed text.
     */
    public static WeatherInfo fromJson(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new WeatherInfo(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            JSONArray hourly = new JSONArray();
            for (HourlyForecast forecast : hourlyForecasts) {
                hourly.put(forecast.toJson());
            }
            JSONArray daily = new JSONArray();
            for (DailyForecast forecast : dailyForecasts) {
                daily.put(forecast.toJson());
            }
            return new JSONObject().put("queryId", queryId).put("name", cityName)
                    .put("displayName", displayName).put("condition", condition.name())
                    .put("temperature", temperatureCelsius).put("windKph", windKph)
                    .put("humidity", humidity).put("hourly", hourly).put("daily", daily).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    static int toFahrenheit(int celsius) {
        return Math.round(celsius * 9f / 5f + 32f);
    }

    public String getQueryId() {
        return queryId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getCelsius() {
        return temperatureCelsius;
    }

    public int getFahrenheit() {
        return toFahrenheit(temperatureCelsius);
    }

    public int getWindKph() {
        return windKph;
    }

    public int getWindMph() {
        return Math.round(windKph / 1.609344f);
    }

    public int getHumidity() {
        return humidity;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return Collections.unmodifiableList(hourlyForecasts);
    }

    public List<DailyForecast> getDailyForecasts() {
        return Collections.unmodifiableList(dailyForecasts);
    }
}
