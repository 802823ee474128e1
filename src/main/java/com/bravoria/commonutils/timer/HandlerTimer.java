package com.bravoria.commonutils.timer;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer which runs its task on the thread of the given handler.
 */
public class HandlerTimer {
    private Timer timer;
    private Runnable task;
    private Handler handler;
    private long delay;
    private long period;
    private boolean repeating;
    private boolean cancelled;

    /**
     * Sets the flag first so that a task already posted to the handler sees it and does nothing.
     */
    public void cancel() {
        cancelled = true;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        task = null;
    }

    /**
     * The new handler belongs to the calling thread, so that thread must have a looper; the task
     * then runs there after the delay in milliseconds.
     */
    public void schedule(Runnable runnable, long delay) {
        startTimer(delay, 0, false, new Handler(), runnable);
    }

    /**
     * Runs the task on the calling thread's looper as soon as possible, unless cancelled first.
     */
    public void post(Runnable runnable) {
        schedule(runnable, 0);
    }

    public void start(Runnable runnable) {
        schedule(runnable, 0);
    }

    private void startTimer(long delay, long period, boolean repeating, Handler handler, Runnable task) {
        cancel();
        this.period = period;
        this.delay = delay;
        this.task = task;
        this.repeating = repeating;
        this.handler = handler;
        cancelled = false;
        // Each call cancels the timer before it and drops any pending task, then makes a new one.
        timer = new Timer();
        final Timer owner = timer;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer threads are not the handler's thread, so the work is handed over rather
                // than run here.
                HandlerTimer.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && timer == owner && HandlerTimer.this.task != null) {
                            HandlerTimer.this.task.run();
                            // A one-shot task cancels itself after running, which also frees the
                            // timer thread.
                            if (!HandlerTimer.this.repeating && timer == owner) {
                                HandlerTimer.this.cancel();
                            }
                        }
                    }
                });
            }
        };
        if (repeating) {
            timer.schedule(timerTask, delay, period);
        } else {
            timer.schedule(timerTask, delay);
        }
    }
}
