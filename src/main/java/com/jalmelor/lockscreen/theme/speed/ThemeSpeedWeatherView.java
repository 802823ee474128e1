/*
 * Rewrites the temperature label as "description, temperature" from the weather intent, after the
 * base class has handled that intent.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.WeatherView;

public class ThemeSpeedWeatherView extends WeatherView {

    public ThemeSpeedWeatherView(Context context) {
        super(context);
    }

    public ThemeSpeedWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void updateWeather(Intent intent) {
        super.updateWeather(intent);
        int temperatureValue = intent.getIntExtra("temperature_int", 0);
        String temperatureFormat = intent.getStringExtra("temperature_format");
        String weatherDescription = intent.getStringExtra("weather_description");
        // With no description or no format string, whatever the base class put in the label stays.
        if (TextUtils.isEmpty(weatherDescription) || temperatureFormat == null) {
            return;
        }

        // The format receives the integer temperature, e.g. "%d°" with 21 gives "21°", and the
        // label becomes "Sunny, 21°".
        String result = String.format(temperatureFormat, temperatureValue).trim();
        result = weatherDescription + ", " + result;
        setTextSafely(temperatureView, result);
    }

}
