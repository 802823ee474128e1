package com.tormerio.weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast for one hour of the day.
 */
public class HourlyForecast {
    private final int hour;
    private final Condition condition;
    private final int temperatureCelsius;

    HourlyForecast(JSONObject json) {
        hour = json.optInt("hour");
        condition = Condition.parse(json.optString("condition", null));
        temperatureCelsius = json.optInt("temperature");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("hour", hour).put("condition", condition.name())
                .put("temperature", temperatureCelsius);
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Hour of the day, 0-23.
     */
    public int getHour() {
        return hour;
    }

    public int getCelsius() {
        return temperatureCelsius;
    }

    public int getFahrenheit() {
        return WeatherInfo.toFahrenheit(temperatureCelsius);
    }
}
