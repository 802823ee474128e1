/*
 * Fills the scenery theme's separate day, month and weekday labels from the current time, on top
 * of what the base TimeShower.updateTime sets. The labels are looked up once after inflation, and
 * an immediate updateTime call gives them text before any later refresh.
 */
package com.jalmelor.lockscreen.theme.scenery;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalmelor.lockscreen.theme.TimeShower;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ThemeSceneryTimeShower extends TimeShower {

    private TextView dayText;
    private TextView monthText;
    private TextView weekText;

    public ThemeSceneryTimeShower(Context context) {
        this(context, null);
    }

    public ThemeSceneryTimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayText = (TextView) findViewById(R.id.date_day);
        monthText = (TextView) findViewById(R.id.date_month);
        weekText = (TextView) findViewById(R.id.week);
        // Called only after the three labels are assigned, since updateTime writes to them.
        updateTime();
    }

    @Override
    public void updateTime() {
        super.updateTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // One formatter is reused by re-applying patterns and uses the default locale: "dd" gives
        // a two-digit day such as 05, "LLL" a standalone short month that is uppercased (MAR), and
        // "EEE" a short weekday.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
        simpleDateFormat.applyPattern("dd");
        setTextSafely(dayText, simpleDateFormat.format(calendar.getTime()));
        simpleDateFormat.applyPattern("LLL");
        setTextSafely(monthText, simpleDateFormat.format(calendar.getTime()).toUpperCase());
        simpleDateFormat.applyPattern("EEE");
        setTextSafely(weekText, simpleDateFormat.format(calendar.getTime()));

        // Only in 12-hour mode is the AM/PM marker written and the meridiem view made visible; in
        // 24-hour mode this method leaves that view as it is.
        if (!DateFormat.is24HourFormat(getContext())) {
            simpleDateFormat.applyPattern("aa");
            setTextSafely(meridiemView, simpleDateFormat.format(calendar.getTime()));
            if (meridiemView != null) {
                meridiemView.setVisibility(VISIBLE);
            }
        }
    }

}
