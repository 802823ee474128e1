package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tormerio.weather.DailyForecast;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of daily forecasts that reuses item views across setForecasts calls.
 */
public class DailyForecastListView extends LinearLayout {
    private LayoutInflater inflater;

    private List<DailyForecastView> forecastViews = new ArrayList<>(10);

    public DailyForecastListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            inflater = LayoutInflater.from(context);
        }
    }

    public void setForecasts(List<DailyForecast> forecasts) {
        // Views are detached but kept in forecastViews, so later calls inflate only rows beyond
        // the largest count seen.
        removeAllViews();
        // A null list leaves the view empty.
        if (forecasts != null) {
            int count = forecasts.size();
            for (int i = 0; i < count; i++) {
                DailyForecastView forecastView;
                if (forecastViews.size() <= i) {
                    forecastView = (DailyForecastView) inflater.inflate(R.layout.weather_daily_forecast_item, this, false);
                    forecastViews.add(forecastView);
                } else {
                    forecastView = forecastViews.get(i);
                }
                // Only the first entry is labelled as today.
                forecastView.bind(forecasts.get(i), i == 0);
                addView(forecastView);
            }
            requestLayout();
        }
    }
}
