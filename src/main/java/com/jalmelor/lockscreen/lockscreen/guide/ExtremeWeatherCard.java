/*
 * Card describing one forecast hour of bad weather, which the user cannot dismiss;
 * ExtremeWeatherHelper fills its public fields. Its id is the creation time in milliseconds.
 * Opening sends a go-to-extreme-weather event that carries the forecast hour, and every path
 * reports a result under code 523.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.log.Event;

import java.util.Calendar;

public class ExtremeWeatherCard extends GuideInfo {
    /**
     * Holds the weather text string resource chosen for the condition, not a raw condition value.
     * The helper's tip and icon mappings key on it.
     */
    public int weatherCode;

    public int day;    // day of month, today or tomorrow
    public int hour;
    public int tipTextRes;
    public int iconRes;
    public int tipIconRes;
    public String location;

    /**
     * Each card made in a different millisecond gets a different id.
     */
    public ExtremeWeatherCard() {
        this.type = GuideType.TYPE_EXTREME_WEATHER;
        this.dismissible = false;
        this.id = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onOpen() {
        super.onOpen();
        Event event = new Event();
        event.put("NOTIFICATION_GOTO_EXTREME_WEATHER_HOUR", hour);
        EventManager.sendEvent("NOTIFICATION_GOTO_EXTREME_WEATHER", event);

        ResultReporter.report(523, "Open", true);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

        ResultReporter.report(523, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();

        ResultReporter.report(523, "AutoDismiss", true);
    }
}
