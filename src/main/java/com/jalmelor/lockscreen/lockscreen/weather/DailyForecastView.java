package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.weather.DailyForecast;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * One forecast row: weekday label, condition icon, and high/low temperature.
 */
public class DailyForecastView extends RelativeLayout {
    private TextView weekdayView;
    private ImageView conditionIcon;
    private TextView temperatureView;

    public DailyForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        weekdayView = (TextView) ViewFinder.findView(this, R.id.weather_daily_forecast_weekday);
        conditionIcon = (ImageView) ViewFinder.findView(this, R.id.weather_daily_forecast_condition_icon);
        temperatureView = (TextView) ViewFinder.findView(this, R.id.weather_daily_forecast_temperature);
    }

    public void bind(DailyForecast forecast, boolean isToday) {
        // Shows the localized "today" string in place of the weekday name for the first row.
        if (isToday) {
            weekdayView.setText(getContext().getString(R.string.weather_today));
        } else {
            weekdayView.setText(forecast.getWeekday());
        }
        conditionIcon.setImageResource(WeatherBitmaps.getConditionIcon(forecast.getCondition(), false));
        // Unit is read at bind time, so rows bound before a unit switch show the old unit until
        // rebound.
        if (TemperatureUnitHelper.isCelsius()) {
            // The format string takes high then low, both formatted by WeatherBitmaps.
            temperatureView.setText(getContext().getString(R.string.weather_high_low_temperature, WeatherBitmaps.formatTemperature(forecast.getHighCelsius()), WeatherBitmaps.formatTemperature(forecast.getLowCelsius())));
        } else {
            temperatureView.setText(getContext().getString(R.string.weather_high_low_temperature, WeatherBitmaps.formatTemperature(forecast.getHighFahrenheit()), WeatherBitmaps.formatTemperature(forecast.getLowFahrenheit())));
        }
    }
}
