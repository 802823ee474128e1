package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalmelor.lockscreen.WeatherManager;
import com.tormerio.weather.HourlyForecast;
import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * One city's page on the weather screen: the current weather in the chosen units, the hourly
 * forecast and the daily forecast list.
 */
public class WeatherDetailPage extends ScrollView {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_SHOWN = 1;
    /**
     * An hour of the forecast was brought into view; the page keeps it until shown anew.
     */
    public static final int STATE_HOUR_SHOWN = 3;

    private ImageView conditionIcon;
    private TextView temperatureView;
    private TextView conditionView;
    private TextView windView;
    private TextView humidityView;
    private TextView lastUpdateView;
    private LinearLayout hourlyList;
    private DailyForecastListView dailyList;

    private WeatherInfo weather;
    private long lastUpdateTime = -1;
    private int state = STATE_EMPTY;
    private ScrollListener scrollListener;

    public WeatherDetailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        conditionIcon = ViewFinder.find(this, R.id.weather_detail_condition_icon);
        temperatureView = ViewFinder.find(this, R.id.weather_detail_temperature);
        conditionView = ViewFinder.find(this, R.id.weather_detail_condition);
        windView = ViewFinder.find(this, R.id.weather_detail_wind);
        humidityView = ViewFinder.find(this, R.id.weather_detail_humidity);
        lastUpdateView = ViewFinder.find(this, R.id.weather_detail_last_update);
        hourlyList = ViewFinder.find(this, R.id.weather_detail_hourly);
        dailyList = ViewFinder.find(this, R.id.weather_detail_daily);
    }

    public int getState() {
        return state;
    }

    public void setLastUpdateTime(long time) {
        lastUpdateTime = time;
    }

    public void setWeather(WeatherInfo weather) {
        this.weather = weather;
        state = weather == null ? STATE_EMPTY : STATE_SHOWN;
        refreshPage();
    }

    /**
     * Shows the held weather anew, dropping a highlighted hour.
     */
    public void refreshWeather() {
        setWeather(weather);
    }

    /**
     * Redraws the held weather in the current units.
     */
    public void refreshPage() {
        if (weather == null) {
            return;
        }
        Context context = getContext();
        boolean celsius = TemperatureUnitHelper.isCelsius();
        conditionIcon.setImageResource(WeatherBitmaps.getConditionIcon(weather.getCondition(), false));
        temperatureView.setText(WeatherBitmaps.formatTemperature(celsius ? weather.getCelsius() : weather.getFahrenheit()));
        conditionView.setText(WeatherManager.getInstance().getWeatherTextRes(weather.getCondition()));
        windView.setText(TemperatureUnitHelper.isEnglish()
                ? context.getString(R.string.weather_wind_mph, weather.getWindMph())
                : context.getString(R.string.weather_wind_kph, weather.getWindKph()));
        humidityView.setText(context.getString(R.string.weather_humidity, weather.getHumidity()));
        lastUpdateView.setText(lastUpdateTime > 0
                ? context.getString(R.string.weather_last_update, DateFormat.getTimeFormat(context).format(lastUpdateTime))
                : "");
        hourlyList.removeAllViews();
        for (HourlyForecast forecast : weather.getHourlyForecasts()) {
            TextView row = new TextView(context);
            row.setTextAppearance(context, R.style.WeatherDetailText);
            row.setText(context.getString(R.string.weather_hourly_row, forecast.getHour(),
                    context.getString(WeatherManager.getInstance().getWeatherTextRes(forecast.getCondition())),
                    WeatherBitmaps.formatTemperature(celsius ? forecast.getCelsius() : forecast.getFahrenheit())));
            row.setTag(forecast.getHour());
            hourlyList.addView(row);
        }
        dailyList.setForecasts(weather.getDailyForecasts());
    }

    /**
     * Highlights the forecast row of the given hour and scrolls it into view.
     */
    public void showHour(int hour) {
        for (int i = 0; i < hourlyList.getChildCount(); i++) {
            final View row = hourlyList.getChildAt(i);
            boolean match = Integer.valueOf(hour).equals(row.getTag());
            row.setBackgroundResource(match ? R.drawable.weather_hour_highlight : 0);
            if (match) {
                state = STATE_HOUR_SHOWN;
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(0, hourlyList.getTop() + row.getTop());
                    }
                });
            }
        }
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }
}
