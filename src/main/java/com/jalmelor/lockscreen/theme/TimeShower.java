/*
 * Shows the current hour, minute, AM/PM marker and date in child text views found by id. It
 * refreshes them on inflation, on attach and whenever the time, time zone or system settings
 * change. updateTime formats one moment several times with a reused SimpleDateFormat. The receiver
 * and observer are registered and removed together, guarded by the registered flag, and since any
 * child view may be absent, text and visibility updates are null-checked.
 */
package com.jalmelor.lockscreen.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeShower extends RelativeLayout {

    public TextView hourView;
    public TextView minuteView;
    public TextView meridiemView;
    public TextView colonView;

    protected Handler handler = new Handler(Looper.getMainLooper());

    public TextView dateView;

    public TimeShower(Context context) {
        this(context, null);
    }

    public TimeShower(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hourView = (TextView) findViewById(R.id.time_hour);
        minuteView = (TextView) findViewById(R.id.time_minute);
        colonView = (TextView) findViewById(R.id.time_colon);
        meridiemView = (TextView) findViewById(R.id.time_meri);
        dateView = (TextView) findViewById(R.id.date);
        // When DisplayUtils reports a width of 540 or less, the four time views get text size 60,
        // which setTextSize reads as sp.
        if (DisplayUtils.getScreenWidth(getContext()) <= 540) {
            setTextSizeSafely(hourView, 60);
            setTextSizeSafely(minuteView, 60);
            setTextSizeSafely(meridiemView, 60);
            setTextSizeSafely(colonView, 60);
        }
        updateTime();
    }

    /**
     * Refreshes on attach, as the shown time may be stale after the view was detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTime();
    }

    public void updateTime() {
        Calendar mCalendar;
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // The no-argument constructor uses the default locale, so day and month names and the
        // AM/PM marker follow it.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.applyPattern("HH");
        setTextSafely(hourView, dateFormat.format(mCalendar.getTime()));
        dateFormat.applyPattern("mm");
        setTextSafely(minuteView, dateFormat.format(mCalendar.getTime()));
        dateFormat.applyPattern("EEE, LLL dd");
        setTextSafely(dateView, dateFormat.format(mCalendar.getTime()));
        // In 24-hour mode the HH hour written above stays and the marker is hidden. Otherwise the
        // hour is rewritten with hh, so 14:05 shows 02, 05 and PM instead of 14 and 05.
        if (DateFormat.is24HourFormat(getContext())) {
            dateFormat.applyPattern("HH");
            if (meridiemView != null) {
                meridiemView.setVisibility(GONE);
            }
        } else {
            dateFormat.applyPattern("hh");
            setTextSafely(hourView, dateFormat.format(mCalendar.getTime()));
            dateFormat.applyPattern("aa");
            String str = dateFormat.format(mCalendar.getTime());
            // Upper-cases the locale's marker, so any lowercase form appears in capitals.
            if (!TextUtils.isEmpty(str))
                str = str.toUpperCase();
            setTextSafely(meridiemView, str);
            if (meridiemView != null) {
                meridiemView.setVisibility(VISIBLE);
            }
        }

    }

    public void setTextSafely(TextView view, String str) {
        if (view != null) {
            view.setText(str);
        }
    }

    public void setTextSizeSafely(TextView view, float size) {
        if (view != null) {
            view.setTextSize(size);
        }
    }

    private boolean registered = false;

    /**
     * Receives minute ticks, clock changes and time zone changes, each triggering a full refresh.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * Runs on the main thread through handler, which must already be set. Field initialisers run
     * in textual order, and handler is declared above.
     */
    private ContentObserver settingsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            updateTime();
        }
    };

    /**
     * ACTION_TIME_TICK reaches only receivers registered in code, as here. The observer watches
     * Settings.System and its descendants, which covers a switch between 12 and 24 hour display.
     */
    public void registerReceivers() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            getContext().registerReceiver(timeChangeReceiver, filter);
            getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
                    true, settingsObserver);
            registered = true;
        }
    }

    /**
     * Each registerReceivers needs a matching call here, and the flag makes repeat calls on either
     * side do nothing.
     */
    public void unregisterReceivers() {
        if (registered) {
            getContext().unregisterReceiver(timeChangeReceiver);
            getContext().getContentResolver().unregisterContentObserver(settingsObserver);
            registered = false;
        }
    }

}
