package com.jalmelor.lockscreen.lockscreen.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The lock screen's own status line (the window hides the system one): the time and the battery
 * level, kept current while attached.
 */
public class StatusBar extends TextView {

    private int batteryLevel = -1;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                batteryLevel = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
            }
            update();
        }
    };

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        Intent battery = getContext().registerReceiver(receiver, filter);
        if (battery != null) {
            receiver.onReceive(getContext(), battery);
        }
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }

    private void update() {
        String time = DateFormat.getTimeFormat(getContext()).format(System.currentTimeMillis());
        setText(batteryLevel < 0 ? time : time + "   " + batteryLevel + "%");
    }
}
