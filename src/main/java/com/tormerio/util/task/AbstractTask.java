package com.tormerio.util.task;

import com.tormerio.commons.log.ErrorInfo;

/**
 * A task as callers and schedulers see it: wraps a TaskBase and hears its result in
 * onSucceeded / onFailed / onProgress. A scheduled task has left its scheduler's count before
 * these run.
 */
public abstract class AbstractTask {

    protected final TaskBase task;
    private String tag;
    TaskScheduler scheduler;

    protected AbstractTask(TaskBase task) {
        this.task = task;
        task.owner = this;
    }

    public TaskBase getTask() {
        return task;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Runs the task at once, without a scheduler.
     */
    public void execute() {
        task.run();
    }

    public void cancel() {
        task.cancel();
        if (scheduler != null) {
            scheduler.onTaskDone(this);
        }
    }

    /**
     * Cancels the task; subclasses also drop their listeners.
     */
    public void release() {
        cancel();
    }

    public boolean isSameTask(AbstractTask task) {
        return this == task;
    }

    protected void onSucceeded() {
    }

    protected void onFailed(ErrorInfo error) {
    }

    protected void onProgress(float progress) {
    }

    final void dispatchSucceeded() {
        TaskScheduler owner = leaveScheduler();
        onSucceeded();
        if (owner != null) {
            owner.startPending();
        }
    }

    final void dispatchFailed(ErrorInfo error) {
        TaskScheduler owner = leaveScheduler();
        onFailed(error);
        if (owner != null) {
            owner.startPending();
        }
    }

    private TaskScheduler leaveScheduler() {
        TaskScheduler owner = scheduler;
        if (owner != null) {
            owner.remove(this);
        }
        return owner;
    }
}
