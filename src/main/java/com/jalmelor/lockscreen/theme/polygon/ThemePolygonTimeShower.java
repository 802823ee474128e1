/*
 * Extends the base time display by replacing the date text with a two-line label: abbreviated
 * month and two-digit day, then the weekday abbreviation drawn smaller.
 */
package com.jalmelor.lockscreen.theme.polygon;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.TimeShower;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemePolygonTimeShower extends TimeShower {

    public ThemePolygonTimeShower(Context context) {
        this(context, null);
    }

    public ThemePolygonTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTime() {
        super.updateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat();

        // The pattern uses the default locale; 'LLL' is the stand-alone month form, and the
        // newline splits the label into two lines.
        format.applyPattern("LLL dd\nEEE");

        SpannableString dateString = new SpannableString(format.format(calendar.getTime()));

        // Shrink the trailing weekday abbreviation
        dateString.setSpan(new RelativeSizeSpan(0.85f), dateString.toString().lastIndexOf('\n') + 1, dateString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        dateView.setText(dateString);
    }
}
