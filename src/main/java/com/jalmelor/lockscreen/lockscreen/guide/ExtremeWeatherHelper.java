/*
 * Scans the weather forecast for a bad condition and turns the first one found into an
 * ExtremeWeatherCard. findExtremeWeather walks the forecast list, tests each condition with
 * isBadWeather and fills the card from the matching entry. It then passes the card's weather text
 * resource through three private mappers to get a tip string, an icon and a tip icon. A text
 * resource outside the six that the mappers know falls back to an unknown resource.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.WeatherManager;
import com.tormerio.weather.Condition;
import com.tormerio.weather.HourlyForecast;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ExtremeWeatherHelper {
    // Builds a card for the first bad weather among the first 12 forecast entries, or returns null
    public static ExtremeWeatherCard findExtremeWeather() {
        List<HourlyForecast> dailyForeCast = WeatherManager.getInstance().getForecasts();
        if (dailyForeCast != null) {
            final int listSize = dailyForeCast.size();
            // The scan stops after at most 12 entries even if more exist. An empty list, or one
            // with no bad condition in range, returns null.
            for (int i = 0; i < listSize && i < 12; i++) {
                HourlyForecast data = dailyForeCast.get(i);
                if (isBadWeather(data.getCondition())) {
                    ExtremeWeatherCard card = new ExtremeWeatherCard();

                    // The condition is turned into its text resource id once, and that id, not the
                    // Condition, drives the three mappers below.
                    card.weatherCode = WeatherManager.getInstance().getWeatherTextRes(data.getCondition());
                    card.hour = data.getHour();

                    // A forecast hour at or after the current hour counts as today, and an earlier
                    // hour as tomorrow. At 15:00, for example, hour 18 gives today's day of month
                    // and hour 9 gives tomorrow's.
                    boolean today = card.hour >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                    Calendar c2 = Calendar.getInstance();
                    // Adding one day in milliseconds lets Calendar roll over the end of the month,
                    // so on the 31st this yields the 1st.
                    c2.setTimeInMillis(Calendar.getInstance().getTimeInMillis() + TimeUnit.DAYS.toMillis(1));

                    card.day = today ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : c2.get(Calendar.DAY_OF_MONTH);

                    card.tipTextRes = tipTextRes(card.weatherCode);
                    card.iconRes = iconRes(card.weatherCode);
                    card.tipIconRes = tipIconRes(card.weatherCode);

                    card.location = WeatherManager.getInstance().getLocationName();
                    return card;
                }
            }
        }
        return null;
    }


    /**
     * A null condition counts as good weather. Storm, snow, flurries, sleet, haze, smoke, fog,
     * mist, dust and thunderstorm conditions, including their chance-of forms, count as bad; every
     * other value does not.
     */
    private static boolean isBadWeather(Condition type) {
        if (type == null) {
            return false;
        }

        switch (type) {
            case STORM:
            case CHANCE_OF_STORM:

            case SNOW:
            case CHANCE_OF_SNOW:
            case FLURRIES:
            case CHANCE_OF_FLURRY:

            case SLEET:
            case RAIN_SNOW:
            case CHANCE_OF_SLEET:

            case HAZY:
            case SMOKE:
            case FOG:
            case MIST:
            case DUST:

            case THUNDERSTORM:
            case CHANCE_OF_THUNDERSTORM:
            case SCATTERED_THUNDERSTORM:
                return true;
            default:
                return false;
        }
    }

    /**
     * Matches on the string resource id, so a bad condition whose text resource is not one of
     * these six gets R.string.unknown as its tip.
     */
    private static int tipTextRes(int resID) {
        switch (resID) {
            case R.string.storm:
                return R.string.weather_tip_storm;

            case R.string.thunderstorm:
                return R.string.weather_tip_thunderstorm;

            case R.string.snow:
                return R.string.weather_tip_snow;

            case R.string.sleet:
                return R.string.weather_tip_sleet;

            case R.string.hazy:
                return R.string.weather_tip_hazy;

            case R.string.dust:
                return R.string.weather_tip_dust;

            default:
                return R.string.unknown;
        }
    }


    /**
     * Unmatched conditions, such as fog, get the unknown weather drawable.
     */
    private static int iconRes(int resID) {
        switch (resID) {
            case R.string.storm:
                return R.drawable.notification_badweather_storm;

            case R.string.thunderstorm:
                return R.drawable.notification_badweather_thunderstorm;

            case R.string.snow:
                return R.drawable.notification_badweather_snow;

            case R.string.sleet:
                return R.drawable.notification_badweather_sleet;

            case R.string.hazy:
                return R.drawable.notification_badweather_hazy;

            case R.string.dust:
                return R.drawable.notification_badweather_dust;

            default:
                return R.drawable.weather_unknown;
        }
    }


    /**
     * Storm, snow and sleet share one tip icon; unmatched conditions again get the unknown weather
     * drawable.
     */
    private static int tipIconRes(int resID) {
        switch (resID) {
            case R.string.storm:
            case R.string.snow:
            case R.string.sleet:
                return R.drawable.notification_badweather_tip_storm_snow_sleet;

            case R.string.hazy:
                return R.drawable.notification_badweather_tip_hazy;

            case R.string.dust:
                return R.drawable.notification_badweather_tip_dust;

            case R.string.thunderstorm:
                return R.drawable.notification_badweather_tip_thunderstorm;

            default:
                return R.drawable.weather_unknown;
        }
    }
}
