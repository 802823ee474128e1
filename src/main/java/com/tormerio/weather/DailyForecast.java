package com.tormerio.weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forecast for one day: weekday name, condition and high/low temperatures.
 */
public class DailyForecast {
    private final String weekday;
    private final Condition condition;
    private final int highCelsius;
    private final int lowCelsius;

    DailyForecast(JSONObject json) {
        weekday = json.optString("weekday");
        condition = Condition.parse(json.optString("condition", null));
        highCelsius = json.optInt("high");
        lowCelsius = json.optInt("low");
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("weekday", weekday).put("condition", condition.name())
                .put("high", highCelsius).put("low", lowCelsius);
    }

    public String getWeekday() {
        return weekday;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getHighCelsius() {
        return highCelsius;
    }

    public int getLowCelsius() {
        return lowCelsius;
    }

    public int getHighFahrenheit() {
        return WeatherInfo.toFahrenheit(highCelsius);
    }

    public int getLowFahrenheit() {
        return WeatherInfo.toFahrenheit(lowCelsius);
    }
}
