package com.tormerio.clean.scan;

import android.os.Handler;

import com.tormerio.clean.CleanListeners;
import com.tormerio.clean.CleanService;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.utils.ScanThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the clean workers. In the service a worker runs in this process (runLocal / startScan,
 * stopLocal); on the client side start / startInMultiProcess and cancel / stopInMultiProcess hand
 * the work to the bound cleanManager. Results go to the listener set with setListener.
 */
public abstract class CleanTaskBase {

    protected BaseTask task;
    protected List<BaseTask> tasks = new ArrayList<>();
    protected List<HSBoost> boosts = new ArrayList<>();
    protected int progress;
    protected long totalSize;
    protected volatile boolean running;
    protected List<String> keepPackages;
    protected List<String> keepProcesses;
    protected CleanService.CleanManagerBase cleanManager;
    protected ScanThread scanThread;

    private CleanListeners.CleanItemListener listener;
    private Handler listenerHandler;

    /**
     * Sets who hears the next run (on the handler's thread, or on the caller's when null) and
     * starts that run afresh.
     */
    public void setListener(CleanListeners.CleanItemListener listener, Handler handler) {
        this.listener = listener;
        this.listenerHandler = handler;
        reset();
    }

    public void setKeepPackages(List<String> keepPackages) {
        this.keepPackages = keepPackages;
    }

    public void setKeepProcesses(List<String> keepProcesses) {
        this.keepProcesses = keepProcesses;
    }

    public void setCleanManager(CleanService.CleanManagerBase cleanManager) {
        this.cleanManager = cleanManager;
    }

    protected void runLocal() {
    }

    public void stopLocal() {
        running = false;
        if (task != null) {
            task.cancel();
        }
        for (BaseTask t : tasks) {
            t.cancel();
        }
    }

    public void start() {
        reset();
    }

    public void cancel() {
        stopLocal();
    }

    public boolean isCanceled() {
        return !running;
    }

    protected void notifyProgress(final int progress, final int total, final HSBoost item) {
        final CleanListeners.CleanItemListener l = listener;
        if (l != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.onProgress(progress, total, item);
                }
            });
        }
    }

    protected void notifyCompleted(final List<HSBoost> items, final long dataSize) {
        final CleanListeners.CleanItemListener l = listener;
        if (l != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    l.onCompleted(items, dataSize);
                }
            });
        }
    }

    /** Runs on the listener's handler, or at once when it has none. */
    private void deliver(Runnable callback) {
        if (listenerHandler == null) {
            callback.run();
        } else {
            listenerHandler.post(callback);
        }
    }

    private void reset() {
        running = true;
        progress = 0;
        totalSize = 0;
        boosts = new ArrayList<>();
        tasks = new ArrayList<>();
    }
}
