package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a notification's time: the clock time for today, the date for other days.
 */
public class DateTimeView extends TextView {

    public DateTimeView(Context context) {
        super(context);
    }

    public DateTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long time) {
        int flags = DateUtils.isToday(time) ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        setText(DateUtils.formatDateTime(getContext(), time, flags));
    }
}
