package com.jalmelor.lockscreen.lockscreen.weather;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once at the specified time or later. If postAfter is
 * called again before the callback runs, the deadline is moved instead of
 * posting another message. cancel() drops a pending run.
 */
public class DelayedRunner implements Runnable {

    /**
     * Zero means cancelled; run() then exits without rescheduling or calling back.
     */
    private long deadline;
    /**
     * True while a message is posted, so repeated postAfter calls only move the deadline.
     */
    private boolean scheduled;
    private boolean pending = false;
    private Handler handler;
    private DelayedCallback callback;

    public DelayedRunner() {
        // Threads without a looper fall back to the main looper so callbacks still run somewhere.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
	    handler = new Handler(looper);
        } else {
            handler = new Handler();
        }
    }

    public void setCallback(DelayedCallback callback) {
        this.callback = callback;
    }

    public void postAfter(long delayMs) {
        long now = System.currentTimeMillis();
        pending = true;
        deadline = now + delayMs;
        if (!scheduled) {
            // Posted relative to the current time, so the first delay equals delayMs.
            handler.postDelayed(this, deadline - now);
            scheduled = true;
        }
    }

    public void cancel() {
        // Does not remove the posted message; run() sees zero and stops.
        deadline = 0;
        pending = false;
    }

    @Override
    public void run() {
        scheduled = false;
        if (deadline == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        // Deadline moved later since posting: repost for the remaining time, e.g. deadline 500 ms
        // ahead reposts 500 ms.
        if (deadline > now) {
            handler.postDelayed(this, Math.max(0, deadline - now));
            scheduled = true;
        } else {
            // Cleared before the callback so it can call postAfter again and be pending anew.
            pending = false;
            if (callback != null) {
                callback.onTimeout(this);
            }
        }
    }

    public boolean isPending() {
        return pending;
    }
}
