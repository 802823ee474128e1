/*
 * Singleton that connects the battery monitor to the charging UI. registerListeners starts the
 * monitor and subscribes to level, state and remaining-time callbacks. It must run before
 * addListener has any effect. Each callback is forwarded to whichever ChargingView and ChargedView
 * were handed in last. State changes are compared with the previously seen state to detect when
 * charging starts or stops. Each start or stop is reported and timed. When speed charging is
 * enabled, a lock screen that is not showing is dismissed and ChargingStateListeners such as
 * ChargingItemLayout are notified. Views set later are filled at once from the monitor's current
 * readings.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.lockscreen.guide.CleanGuideManager;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.battery.HSBatteryMonitor;
import com.tormerio.battery.HSBatteryMonitor.ChargingState;
import com.tormerio.battery.HSBatteryMonitor.HSBatteryChangeListener;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChargingManager {
    public static ChargingManager getInstance() {
        return ChargingManagerHolder.instance;
    }

    private static class ChargingManagerHolder {
        private static final ChargingManager instance = new ChargingManager();
    }

    /**
     * Null until registerListeners runs. Calling registerListeners again replaces the list and
     * drops the listeners added earlier.
     */
    private List<ChargingStateListener> listeners;
    private ChargingView chargingView;
    private ChargedView chargedView;

    /**
     * The last state seen in a callback. It stays null until the first callback, so that first
     * callback only records the state and detects neither a start nor a stop.
     */
    private ChargingState batteryState;
    /**
     * Holds the length in milliseconds of the last charging session, measured when it stops. It is
     * reset to 0 when charging starts.
     */
    private long remainingTime = 0;
    /**
     * Set at registration and again at each detected start. A stop seen without a detected start
     * is therefore measured from registration time.
     */
    private Calendar startTime;

    public void registerListeners() {
        listeners = new ArrayList<>();

        HSBatteryMonitor adHsBatteryMonitor = HSBatteryMonitor.getInstance();
        adHsBatteryMonitor.start();

        HSBatteryMonitor hsBatteryMonitor = HSBatteryMonitor.getInstance();
        hsBatteryMonitor.start();
        hsBatteryMonitor.addListener(new HSBatteryChangeListener() {
            @Override
            public void onBatteryLevelChanged(int previousLevel, int currentLevel) {
                // Fires only when the level crosses from above 20 to 20 or below. For example,
                // 21→20 triggers it, but 20→19 and 25→22 do not.
                if (previousLevel > 20 && 20 >= currentLevel) {
                    Logger.log("notify low battery & pre battery is " + previousLevel + " & cur battery is " + currentLevel);
                    CleanGuideManager.getInstance().prepareCleanOrLight();
                }
                ChargingManager.this.onBatteryLevelChanged(currentLevel);
            }

            @Override
            public void onBatteryStateChanged(ChargingState previousState, ChargingState currentState) {
                // These comparisons rely on ChargingState's ordering. Any state after
                // STATE_DISCHARGING counts as charging, and any state before STATE_CHARGING_SPEED
                // counts as not charging.
                if (currentState.compareTo(ChargingState.STATE_DISCHARGING) > 0) {
                    NotificationManager.getCurrentInstance().setChargingShown(true);
                }
                if (batteryState != null) {
                    // A start is detected when the previous state was before STATE_CHARGING_SPEED
                    // and the new state is after STATE_DISCHARGING.
                    if (batteryState.compareTo(ChargingState.STATE_CHARGING_SPEED) < 0 && currentState.compareTo(ChargingState.STATE_DISCHARGING) > 0) {
                        ResultReporter.report(358, "", true);
                        EventManager.sendEvent("notification_event_scroll_to_top");
                        NotificationManager.getCurrentInstance().setChargingSetShown(true);
                        startTime = Calendar.getInstance();
                        remainingTime = 0;
                        if (LockScreenPrefs.isSpeedCharging()) {
                            ChargingEventHandler.getInstance().onCharging();
                            ResultReporter.report(360, "Charging", true);
                            if (!LockScreenManager.getInstance().isShowing()) {
                                LockScreenManager.getInstance().dismiss();
                                LockScreenPrefs.setPasswordNeeded(false);
                            } else {
                                EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
                            }
                            // The ArrayList is iterated directly, so a listener must not add or
                            // remove listeners from inside these callbacks.
                            for (ChargingStateListener listener : listeners) {
                                listener.onChargingStarted();
                            }
                        }
                    }
                    if (batteryState.compareTo(ChargingState.STATE_DISCHARGING) > 0 && currentState.compareTo(ChargingState.STATE_CHARGING_SPEED) < 0) {
                        ResultReporter.report(359, "", true);
                        EventManager.sendEvent("notification_event_scroll_to_top");
                        // Elapsed time since the recorded start. For example, a start at
                        // 10:00:00.000 and a stop at 10:45:00.000 give 2,700,000 ms.
                        remainingTime = Calendar.getInstance().getTimeInMillis() - startTime.getTimeInMillis();
                        if (LockScreenPrefs.isSpeedCharging()) {
                            ResultReporter.report(360, "Remained", true);
                            if (!LockScreenManager.getInstance().isShowing()) {
                                LockScreenManager.getInstance().dismiss();
                                LockScreenPrefs.setPasswordNeeded(false);
                            }
                            for (ChargingStateListener listener : listeners) {
                                listener.onChargingStopped();
                            }
                        }
                    }
                }

                // Updated only after both checks, so the checks above compare against the previous
                // state. Moving this line earlier would stop start and stop detection from
                // working.
                batteryState = currentState;

                ChargingManager.this.onChargingStateChanged(currentState);
            }

            @Override
            public void onChargingRemainingTimeChanged(int remainingMinutes) {
                ChargingManager.this.onRemainingTimeChanged(remainingMinutes);
            }
        });
        // Gives startTime a base value, so a stop detected before any start can still compute a
        // duration.
        startTime = Calendar.getInstance();
    }

    public void setChargingView(ChargingView chargingView) {
        this.chargingView = chargingView;
        refreshViews();
    }

    public void setChargedView(ChargedView chargedView) {
        this.chargedView = chargedView;
        refreshViews();
    }

    /**
     * Pulls the monitor's current readings, so a newly set view is filled now instead of waiting
     * for the next callback.
     */
    private void refreshViews() {
        onBatteryLevelChanged(HSBatteryMonitor.getInstance().getBatteryLevel());
        onChargingStateChanged(HSBatteryMonitor.getInstance().getChargingState());
        onRemainingTimeChanged(HSBatteryMonitor.getInstance().getChargingRemainingMinutes());
    }

    private void onBatteryLevelChanged(int level) {
        Logger.e("charging onBatteryLevelChanged " + level);
        if (chargingView != null) {
            chargingView.updateBatteryLevel(level);
        }
        if (chargedView != null) {
            chargedView.updateBatteryLevel(level);
        }
    }

    private void onChargingStateChanged(ChargingState state) {
        Logger.e("charging onChargingStateChanged " + state);
        if (chargingView != null) {
            chargingView.updateChargingState(state);
        }
        if (chargedView != null) {
            // The charged view receives no state argument and refreshes itself.
            chargedView.updateChargingState();
        }
    }

    /**
     * Only the charging view shows remaining minutes.
     */
    private void onRemainingTimeChanged(int remainingMinutes) {
        Logger.e("charging onChargingRemainingTimeChanged " + remainingMinutes);
        if (chargingView != null) {
            chargingView.updateRemainingTime(remainingMinutes);
        }
    }

    /**
     * Silently ignored until registerListeners has created the list.
     */
    public void addListener(ChargingStateListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChargingStateListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public interface ChargingStateListener {
        void onChargingStarted();

        void onChargingStopped();
    }

    /**
     * Reads the monitor directly instead of batteryState, so this is valid even before any state
     * callback has arrived.
     */
    public boolean isCharging() {
        return HSBatteryMonitor.getInstance().getChargingState().compareTo(ChargingState.STATE_DISCHARGING) > 0;
    }

    public long getRemainingTime() {
        return remainingTime;
    }
}
