/*
 * Extends the shared time display with a month-and-day date and an uppercase weekday name, both
 * formatted from the current time in the default time zone and locale each time updateTime runs.
 */
package com.jalmelor.lockscreen.theme.industry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.theme.TimeShower;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeIndustryTimeShower extends TimeShower {
    private TextView weekView;

    public ThemeIndustryTimeShower(Context context) {
        this(context, null);
    }

    public ThemeIndustryTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Looked up before updateTime below, which writes the weekday into this view.
        weekView = (TextView) findViewById(R.id.week);

        updateTime();
    }


    @Override
    public void updateTime() {
        super.updateTime();

        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat format = new SimpleDateFormat();
        // LLL is the standalone short month and dd a two-digit day, giving text such as "Mar 05"
        // in an English locale.
        format.applyPattern("LLL dd");
        setTextSafely(dateView, format.format(calendar.getTime()));
        format.applyPattern("EEEE");
        // Full weekday name, uppercased in the default locale, e.g. "MONDAY".
        setTextSafely(weekView, format.format(calendar.getTime()).toUpperCase());
    }
}
