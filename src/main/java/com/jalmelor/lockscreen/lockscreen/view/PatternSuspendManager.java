package com.jalmelor.lockscreen.lockscreen.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.security.SecureRandom;

import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

/**
 * Counts wrong pattern attempts and, once the configured limit is reached, arms a wake-up alarm
 * for the configured duration; when it fires, the count is cleared and the listener notified.
 */
public class PatternSuspendManager {

    private static PatternSuspendManager instance;
    private PendingIntent suspendIntent;
    private AlarmManager alarmManager;
    private int wrongCount = 0;
    private OnSuspendListener listener;
    /**
     * Random per-instance token carried in the broadcast; the receiver ignores timeout broadcasts
     * that lack this exact value.
     */
    private final String suspendToken = Long.toString(new SecureRandom().nextLong());

    private PatternSuspendManager(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent timeoutIntent = new Intent("action_disable_unlock_timeout");
        timeoutIntent.setPackage(context.getPackageName());
        timeoutIntent.putExtra("suspend_token", suspendToken);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, so cancel and set
        // always act on the same alarm.
        suspendIntent = PendingIntent.getBroadcast(context, 0, timeoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any alarm left from an earlier instance, whose token this receiver would not
        // accept anyway.
        alarmManager.cancel(suspendIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_disable_unlock_timeout");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action_disable_unlock_timeout".equals(intent.getAction())
                        && suspendToken.equals(intent.getStringExtra("suspend_token"))) {
                    wrongCount = 0;
                    if (listener != null) {
                        listener.onSuspend();
                    }
                }
            }
        }, filter);
    }

    /**
     * Only the first call creates the instance; later contexts are ignored. getInstance returns
     * null until this runs.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            instance = new PatternSuspendManager(context);
        }
    }

    public static PatternSuspendManager getInstance() {
        return instance;
    }

    public void setSuspendListener(OnSuspendListener listener) {
        this.listener = listener;
    }

    // Returns true when the allowed number of wrong attempts has been reached.
    public boolean registerWrongAttempt() {
        // The limit is read from config on every call, so a changed value applies to the next
        // attempt.
        if (wrongCount < ConfigManager.getInt(new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"})) {
            wrongCount++;
            if (wrongCount >= ConfigManager.getInt(new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"})) {
                // Cancel first so repeated triggers restart the suspend period instead of stacking
                // alarms.
                alarmManager.cancel(suspendIntent);
                // SuspendDuration is in seconds; e.g. 30 gives an alarm 30000 ms of elapsed
                // realtime from now, counting time asleep.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ConfigManager.getInt(new String[]{"Application", "UnlockPatternSuspend", "SuspendDuration"}) * 1000, suspendIntent);
                return true;
            } else {
                return false;
            }

        } else {
            // Already at or past the limit: stays suspended without re-arming the alarm.
            return true;
        }
    }

    public void resetWrongCount() {
        wrongCount = 0;
    }

    public int getWrongCount() {
        Logger.e(" catch " + wrongCount);
        return wrongCount;
    }

    public interface OnSuspendListener {
        void onSuspend();
    }
}
