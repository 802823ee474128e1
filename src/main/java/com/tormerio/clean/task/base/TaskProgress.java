package com.tormerio.clean.task.base;

import com.tormerio.clean.HSBoost;

/**
 * One progress step of a BaseTask: item number n of total, and the item.
 */
public class TaskProgress {

    public int progress;
    public int total;
    public HSBoost boost;

    public TaskProgress(int n, int total, HSBoost boost) {
        this.progress = n;
        this.total = total;
        this.boost = boost;
    }
}
