package com.tormerio.util.task;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.commons.log.ErrorInfo;

/**
 * The work of a task. Subclasses start it in onStart() and end it with complete() or
 * fail(ErrorInfo), from any thread; the result reaches the owning AbstractTask on the Looper of
 * the thread that started the task (the main Looper when that thread has none).
 */
public abstract class TaskBase {

    /**
     * Set once the task has succeeded.
     */
    protected boolean finished;

    private volatile LoadState state = LoadState.INIT;
    private Handler handler;
    AbstractTask owner;

    protected abstract void onStart();

    /**
     * Only a task that has not ended yet is cancelled; a cancelled task reports nothing.
     */
    public void cancel() {
        if (state == LoadState.INIT || state == LoadState.RUNNING) {
            state = LoadState.CANCELED;
        }
    }

    public LoadState getState() {
        return state;
    }

    final void run() {
        if (state != LoadState.INIT) {
            return;
        }
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        state = LoadState.RUNNING;
        onStart();
    }

    protected void complete() {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (state == LoadState.RUNNING) {
                    state = LoadState.SUCCESS;
                    finished = true;
                    if (owner != null) {
                        owner.dispatchSucceeded();
                    }
                }
            }
        });
    }

    protected void fail(final ErrorInfo error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (state == LoadState.RUNNING) {
                    state = LoadState.FAILED;
                    if (owner != null) {
                        owner.dispatchFailed(error);
                    }
                }
            }
        });
    }

    /**
     * Reports progress from 0 to 1 while the task runs.
     */
    protected void onProgress(final float progress) {
        deliver(new Runnable() {
            @Override
            public void run() {
                if (state == LoadState.RUNNING && owner != null) {
                    owner.onProgress(progress);
                }
            }
        });
    }

    private void deliver(Runnable runnable) {
        if (handler == null || handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
