package com.tormerio.util.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs added tasks, at most maxConcurrency at a time, in the order added. An auto-start scheduler
 * starts tasks as they are added; otherwise they wait for start(). A scheduler that has run out of
 * tasks, or was cancelled, waits for start() again.
 */
public class TaskScheduler {

    private final List<AbstractTask> pending = new ArrayList<>();
    private final List<AbstractTask> running = new ArrayList<>();
    private final boolean autoStart;
    private int maxConcurrency;
    private boolean started;

    public TaskScheduler(int maxConcurrency) {
        this(maxConcurrency, true);
    }

    public TaskScheduler(int maxConcurrency, boolean autoStart) {
        this.maxConcurrency = Math.max(1, maxConcurrency);
        this.autoStart = autoStart;
        this.started = autoStart;
    }

    public void addTask(AbstractTask task) {
        synchronized (this) {
            task.scheduler = this;
            pending.add(task);
        }
        startPending();
    }

    /**
     * Adds the task and, when start is true, starts the scheduler.
     */
    public void schedule(AbstractTask task, boolean start) {
        addTask(task);
        if (start) {
            start();
        }
    }

    public void start() {
        synchronized (this) {
            started = true;
        }
        startPending();
    }

    public void setMaxConcurrency(int maxConcurrency) {
        synchronized (this) {
            this.maxConcurrency = Math.max(1, maxConcurrency);
        }
        startPending();
    }

    /**
     * Tasks waiting plus tasks running.
     */
    public synchronized int getTaskCount() {
        return pending.size() + running.size();
    }

    public void cancelAll() {
        List<AbstractTask> all;
        synchronized (this) {
            all = new ArrayList<>(running);
            all.addAll(pending);
            running.clear();
            pending.clear();
            started = autoStart;
        }
        for (AbstractTask task : all) {
            task.scheduler = null;
            task.cancel();
        }
    }

    /**
     * Cancels the tasks carrying the given tag.
     */
    public void cancelTask(String tag) {
        List<AbstractTask> tagged = new ArrayList<>();
        synchronized (this) {
            for (AbstractTask task : running) {
                if (tag != null && tag.equals(task.getTag())) {
                    tagged.add(task);
                }
            }
            for (AbstractTask task : pending) {
                if (tag != null && tag.equals(task.getTag())) {
                    tagged.add(task);
                }
            }
        }
        for (AbstractTask task : tagged) {
            task.cancel();
        }
    }

    synchronized void remove(AbstractTask task) {
        running.remove(task);
        pending.remove(task);
        task.scheduler = null;
        if (running.isEmpty() && pending.isEmpty()) {
            started = autoStart;
        }
    }

    void onTaskDone(AbstractTask task) {
        remove(task);
        startPending();
    }

    void startPending() {
        while (true) {
            AbstractTask next;
            synchronized (this) {
                if (!started || pending.isEmpty() || running.size() >= maxConcurrency) {
                    return;
                }
                next = pending.remove(0);
                running.add(next);
            }
            next.execute();
        }
    }
}
