/*
 * Flower theme clock that, after the base update, rewrites the date view as an abbreviated
 * weekday, month and two-digit day in the default locale.
 */
package com.jalmelor.lockscreen.theme.flower;

import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Theme Flower Time Shower
 * Customized for the flower theme
 */
public class ThemeFlowerTimeShower extends TimeShower {

    public ThemeFlowerTimeShower(Context context) {
        this(context, null);
    }

    public ThemeFlowerTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        // LLL is the standalone month form, and dd pads the day, so the fifth shows as 05.
        simpleDateFormat.applyPattern("EEE, LLL dd");
        dateView.setText(simpleDateFormat.format(calendar.getTime()));
    }
}
