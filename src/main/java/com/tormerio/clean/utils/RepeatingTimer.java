/*
 * Runs a Runnable after a delay on a Handler's thread; the java.util.Timer only fires a post to
 * that handler. startOneShot is the only public factory and always builds a one-shot timer with a
 * Handler for the calling thread. cancel sets a flag and clears the task, so a post already queued
 * does nothing.
 */
package com.tormerio.clean.utils;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class RepeatingTimer {

	/**
	 * Read inside the posted Runnable on the handler thread, so a tick posted before cancel still
	 * skips the task.
	 */
	private boolean cancelled;
	private boolean repeating;
	private Handler handler;
	private Timer timer;
	private Runnable task;
	private long delay;
	private long period;

	private RepeatingTimer() {
		// Intentional NOP
	}

	private static RepeatingTimer create(final long delay, final long period, final boolean repeating, final Handler
			handler, final Runnable task) {
		final RepeatingTimer instance = new RepeatingTimer();
		instance.schedule(delay, period, repeating, handler, task);
		return instance;
	}

	private void schedule(final long delay, final long period, final boolean repeating, final Handler handler, final
	Runnable task) {
		this.period = period;
		this.delay = delay;
		this.task = task;
		this.repeating = repeating;
		this.handler = handler;
		cancelled = false;

		timer = new Timer();
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				RepeatingTimer.this.handler.post(new Runnable() {
					@Override
					public void run() {
						// Both checks are needed because cancel sets cancelled and also nulls
						// task; either one stops a queued run.
						if (cancelled || null == RepeatingTimer.this.task) {
							return;
						}
						RepeatingTimer.this.task.run();

						// A one-shot timer cancels itself after its single run, which stops the
						// Timer and drops the task reference.
						if (!RepeatingTimer.this.repeating) {
							RepeatingTimer.this.cancel();
						}
					}
				});
			}
		};

		if (this.repeating) {
			// A repeating timer uses fixed-delay scheduling: period ms between runs after the
			// first delay.
			timer.schedule(timerTask, delay, period);
		} else {
			timer.schedule(timerTask, delay);
		}
	}

	public void cancel() {
		cancelled = true;
		if (null != timer) {
			// purge clears cancelled tasks from the queue, and nulling timer makes a second cancel
			// skip this block.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		task = null;
	}

	public static RepeatingTimer startOneShot(final Runnable runnable, final long delay) {
		// new Handler() binds to the calling thread's Looper and throws if that thread has none.
		return RepeatingTimer.create(delay, 0L, false, new Handler(), runnable);
	}
}
