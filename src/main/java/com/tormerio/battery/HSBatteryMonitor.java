package com.tormerio.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.tormerio.app.framework.AppContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the sticky ACTION_BATTERY_CHANGED broadcast: battery level, charging state and an
 * estimate of the minutes left until full, measured from the observed charging speed.
 */
public class HSBatteryMonitor {

    /** Ordered: every state after STATE_DISCHARGING is a charging state. */
    public enum ChargingState {
        STATE_DISCHARGING,
        STATE_CHARGING_SPEED,
        STATE_CHARGING_CONTINUOUS,
        STATE_CHARGING_FULL
    }

    public interface HSBatteryChangeListener {
        void onBatteryLevelChanged(int previousLevel, int currentLevel);

        void onBatteryStateChanged(ChargingState previousState, ChargingState currentState);

        void onChargingRemainingTimeChanged(int remainingMinutes);
    }

    private static final int SPEED_LIMIT = 80;

    private static HSBatteryMonitor instance;

    private final List<HSBatteryChangeListener> listeners = new CopyOnWriteArrayList<>();
    private int batteryLevel = -1;
    /** Null until the first battery broadcast, so that first reading is reported as a change. */
    private ChargingState chargingState;
    private int remainingMinutes = 0;
    private long levelTime = 0;
    private float minutesPerPercent = 0;
    private Context registeredContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBatteryChanged(intent);
        }
    };

    public static synchronized HSBatteryMonitor getInstance() {
        if (instance == null) {
            instance = new HSBatteryMonitor();
        }
        return instance;
    }

    /** Registers once per application context; the sticky broadcast gives the current state. */
    public synchronized void start() {
        Context context = AppContext.getContext();
        if (registeredContext == context) {
            return;
        }
        registeredContext = context;
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            onBatteryChanged(sticky);
        }
    }

    public void addListener(HSBatteryChangeListener listener) {
        listeners.add(listener);
    }

    public int getBatteryLevel() {
        return batteryLevel < 0 ? 0 : batteryLevel;
    }

    public ChargingState getChargingState() {
        return chargingState == null ? ChargingState.STATE_DISCHARGING : chargingState;
    }

    public int getChargingRemainingMinutes() {
        return remainingMinutes;
    }

    void onBatteryChanged(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level >= 0 && scale > 0) {
            level = level * 100 / scale;
        } else {
            level = batteryLevel;
        }
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);

        ChargingState state;
        if (plugged == 0) {
            state = ChargingState.STATE_DISCHARGING;
        } else if (status == BatteryManager.BATTERY_STATUS_FULL || level >= 100) {
            state = ChargingState.STATE_CHARGING_FULL;
        } else if (level < SPEED_LIMIT) {
            state = ChargingState.STATE_CHARGING_SPEED;
        } else {
            state = ChargingState.STATE_CHARGING_CONTINUOUS;
        }

        int previousLevel = batteryLevel;
        ChargingState previousState = chargingState;
        long now = SystemClock.elapsedRealtime();
        if (state == ChargingState.STATE_DISCHARGING || previousState == null || previousState == ChargingState.STATE_DISCHARGING) {
            levelTime = now;
        } else if (previousLevel >= 0 && level > previousLevel) {
            // The speed is measured between two level rises while charging.
            minutesPerPercent = (now - levelTime) / 60000f / (level - previousLevel);
            levelTime = now;
        }
        batteryLevel = level;
        chargingState = state;

        if (previousLevel != level) {
            for (HSBatteryChangeListener listener : listeners) {
                listener.onBatteryLevelChanged(previousLevel, level);
            }
        }
        if (previousState != state) {
            for (HSBatteryChangeListener listener : listeners) {
                listener.onBatteryStateChanged(previousState == null ? ChargingState.STATE_DISCHARGING : previousState, state);
            }
        }
        int minutes = state.compareTo(ChargingState.STATE_DISCHARGING) > 0 && state != ChargingState.STATE_CHARGING_FULL
                ? Math.round(minutesPerPercent * (100 - level)) : 0;
        if (minutes != remainingMinutes) {
            remainingMinutes = minutes;
            for (HSBatteryChangeListener listener : listeners) {
                listener.onChargingRemainingTimeChanged(minutes);
            }
        }
    }
}
