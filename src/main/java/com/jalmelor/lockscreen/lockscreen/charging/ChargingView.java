package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.battery.HSBatteryMonitor.ChargingState;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * The charging card's front while plugged in: battery level, charging stage, time left and the
 * turning disc, whose details show when the card is expanded.
 */
public class ChargingView extends LinearLayout {

    private TextView levelText;
    private TextView stateText;
    private TextView remainingText;
    private View detailLayout;
    private TurningDiscView discView;

    public ChargingView(Context context) {
        super(context);
    }

    public ChargingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        levelText = (TextView) findViewById(R.id.charging_level);
        stateText = (TextView) findViewById(R.id.charging_state);
        remainingText = (TextView) findViewById(R.id.charging_remaining);
        detailLayout = findViewById(R.id.charging_detail);
        discView = (TurningDiscView) findViewById(R.id.charging_disc);
    }

    public void updateBatteryLevel(int level) {
        levelText.setText(getContext().getString(R.string.charging_level, level));
    }

    public void updateChargingState(ChargingState state) {
        int res;
        switch (state) {
            case STATE_CHARGING_SPEED:
                res = R.string.charging_state_speed;
                break;
            case STATE_CHARGING_CONTINUOUS:
                res = R.string.charging_state_continuous;
                break;
            case STATE_CHARGING_FULL:
                res = R.string.charging_state_full;
                break;
            default:
                res = R.string.charging_state_discharging;
                break;
        }
        stateText.setText(res);
    }

    public void updateRemainingTime(int remainingMinutes) {
        if (remainingMinutes > 0) {
            remainingText.setText(getContext().getString(R.string.charging_remaining, remainingMinutes / 60, remainingMinutes % 60));
        } else {
            remainingText.setText("");
        }
    }

    public void pauseCharging() {
        discView.setIsRunning(false);
    }

    public void resumeCharging() {
        discView.setIsRunning(true);
    }

    public void expand() {
        detailLayout.setVisibility(VISIBLE);
    }

    public void collapse() {
        detailLayout.setVisibility(GONE);
    }
}
