package com.jalmelor.lockscreen.lockscreen.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalmelor.lockscreen.lockscreen.weather.anim.AnimElement;
import com.jalmelor.lockscreen.lockscreen.weather.anim.SunnyWeatherAnimation;
import com.jalmelor.lockscreen.lockscreen.weather.anim.WindWeatherAnimation;
import com.tormerio.app.framework.AppContext;
import com.tormerio.weather.Condition;
import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather pictures: background animation elements, condition icons and temperature text.
 */
public class WeatherBitmaps {

    public static Bitmap loadBitmap(int res) {
        return BitmapFactory.decodeResource(AppContext.getContext().getResources(), res);
    }

    /**
     * The background animation for the city's current condition: the sun for sunny or clear
     * weather, the wind for windy weather, none otherwise.
     */
    public static List<AnimElement> createElements(WeatherCity city, WeatherAnimView animView) {
        List<AnimElement> elements = new ArrayList<>();
        WeatherInfo weather = city.getWeather();
        if (weather != null) {
            switch (weather.getCondition()) {
                case SUNNY:
                case CLEAR:
                    elements.add(new SunnyWeatherAnimation(animView));
                    break;
                case WINDY:
                    elements.add(new WindWeatherAnimation(animView));
                    break;
                default:
                    break;
            }
        }
        return elements;
    }

    /**
     * Rounded degrees, e.g. 21.6 gives "22°".
     */
    public static String formatTemperature(float temperature) {
        return Math.round(temperature) + "\u00b0";
    }

    public static int getConditionIcon(Condition condition, boolean night) {
        if (condition == null) {
            return R.drawable.weather_na;
        }
        switch (condition) {
            case SUNNY:
            case CLEAR:
                return night ? R.drawable.weather_clear_night : R.drawable.weather_sunny;
            case PARTLY_CLOUDY:
            case MOSTLY_CLOUDY:
            case CLOUDY:
            case OVERCAST:
                return R.drawable.weather_cloudy;
            case WINDY:
                return R.drawable.weather_wind;
            case DRIZZLE:
            case RAIN:
            case CHANCE_OF_RAIN:
            case SHOWERS:
                return R.drawable.weather_rain;
            case SNOW:
            case CHANCE_OF_SNOW:
            case FLURRIES:
            case CHANCE_OF_FLURRY:
                return R.drawable.weather_snow;
            case SLEET:
            case RAIN_SNOW:
            case CHANCE_OF_SLEET:
                return R.drawable.weather_sleet;
            case HAZY:
            case SMOKE:
            case FOG:
            case MIST:
            case DUST:
                return R.drawable.weather_fog;
            case STORM:
            case CHANCE_OF_STORM:
            case THUNDERSTORM:
            case CHANCE_OF_THUNDERSTORM:
            case SCATTERED_THUNDERSTORM:
                return R.drawable.weather_storm;
            default:
                return R.drawable.weather_na;
        }
    }
}
