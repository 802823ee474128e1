package com.jalmelor.lockscreen.lockscreen.weather;

import com.tormerio.commons.log.ProcessPreferences;

/**
 * The units the weather is shown in: Celsius or Fahrenheit, metric or English distances.
 * Defaults: Celsius, metric.
 */
public class TemperatureUnitHelper {
    private static final String PREF_KEY_FAHRENHEIT = "weather_unit_fahrenheit";
    private static final String PREF_KEY_ENGLISH = "weather_unit_english";

    public static boolean isCelsius() {
        return !ProcessPreferences.getDefault().getBoolean(PREF_KEY_FAHRENHEIT, false);
    }

    public static void setFahrenheit(boolean fahrenheit) {
        ProcessPreferences.getDefault().putBoolean(PREF_KEY_FAHRENHEIT, fahrenheit);
    }

    public static boolean isEnglish() {
        return ProcessPreferences.getDefault().getBoolean(PREF_KEY_ENGLISH, false);
    }

    public static void setEnglish(boolean english) {
        ProcessPreferences.getDefault().putBoolean(PREF_KEY_ENGLISH, english);
    }
}
