package com.tormerio.clean.task.base;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs runInBackground on a worker thread and reports start, progress and the result to the
 * listener on the main thread, as an AsyncTask does.
 */
public abstract class BaseTask {

    public interface TaskListener {
        default void onStarted() {
        }

        void onProgress(TaskProgress progress);

        void onCompleted(List<HSBoost> results);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TaskListener listener;
    private volatile boolean stopped;
    private List<HSBoost> results;

    protected PackageManager packageManager;

    public BaseTask(TaskListener listener) {
        this.listener = listener;
        packageManager = AppContext.getContext().getPackageManager();
    }

    protected abstract List<HSBoost> runInBackground(Void... params);

    public void start() {
        if (listener != null) {
            listener.onStarted();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<HSBoost> list;
                try {
                    list = runInBackground();
                } catch (Throwable e) {
                    Logger.error("BaseTask", "task failed: " + e);
                    list = new ArrayList<HSBoost>();
                }
                final List<HSBoost> done = list;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        results = done;
                        finishTask();
                    }
                });
            }
        });
    }

    /** Asks runInBackground to stop at its next shouldStop() check. */
    public void cancel() {
        stopped = true;
    }

    protected boolean shouldStop() {
        return stopped;
    }

    protected void postProgress(final TaskProgress progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        });
    }

    /** Runs on the main thread once runInBackground has returned. */
    protected void finishTask() {
        if (listener != null) {
            listener.onCompleted(results);
        }
    }
}
