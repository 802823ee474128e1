package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * The charging card's front after unplugging: the battery level and how long the last charge ran.
 */
public class ChargedView extends LinearLayout {

    private TextView levelText;
    private TextView durationText;

    public ChargedView(Context context) {
        super(context);
    }

    public ChargedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        levelText = (TextView) findViewById(R.id.charged_level);
        durationText = (TextView) findViewById(R.id.charged_duration);
    }

    public void updateBatteryLevel(int level) {
        levelText.setText(getContext().getString(R.string.charging_level, level));
    }

    public void updateChargingState() {
        long minutes = ChargingManager.getInstance().getRemainingTime() / 60000;
        durationText.setText(getContext().getString(R.string.charged_duration, minutes / 60, minutes % 60));
    }
}
