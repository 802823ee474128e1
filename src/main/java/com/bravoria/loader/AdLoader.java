/*
 * Loads a pool's ads from two configured lists. Parallel-list tasks run first on one scheduler,
 * whose concurrency is the configured parallel count for a manual load and 1 otherwise.
 * Serial-list tasks run on a second scheduler that starts once the first reports no tasks. Each
 * task owns a PendingLoad slot, and successes reach the listener as they are delivered, some held
 * back so earlier slots go first. When both schedulers report no tasks, the loader returns to IDLE
 * and reports the last error, or null.
 */
package com.bravoria.loader;

import android.content.Context;
import android.os.Handler;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.placement.PlacementConfig;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.utils.MapUtils;
import com.tormerio.util.task.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责串行和并行load的广告
 */
public class AdLoader extends AdLoaderBase {
    private PlacementConfig.PoolConfig config;
    /**
     * Most recent non-null task error of the current load; reset when a fresh load starts and
     * passed to the listener when the load finishes.
     */
    ErrorInfo lastError;

    TaskScheduler dispatcher;
    TaskScheduler fallbackDispatcher;
    private int concurrency;
    private boolean manualLoad;

    /**
     * One slot per created task, parallel tasks first and in list order; a slot leaves the list
     * when its result is delivered.
     */
    private List<AdLoader.PendingLoad> pendingLoads;
    private LoadStatus status;

    public AdLoader(PlacementConfig.PoolConfig config) {
        this.config = config;
        status = LoadStatus.IDLE;
        dispatcher = new TaskScheduler(1, false);
        fallbackDispatcher = new TaskScheduler(1, false);
        pendingLoads = new ArrayList<>();
    }

    /**
     * Only an IDLE loader starts a new load; while one runs, a call can only switch it from
     * automatic to manual, and a DESTROYED loader ignores it.
     */
    public void startLoad(Context context, boolean manualLoad) {
        if (getStatus() == LoadStatus.DESTROYED) {
            return;
        }
        if (getStatus() != LoadStatus.IDLE) {
            setManualLoad(manualLoad);
            return;
        }
        lastError = null;
        this.manualLoad = manualLoad;
        concurrency = this.manualLoad ? config.getParallelCount() : 1;

        Logger.debug("AcdAd-Test", "startLoad(isManual=" + manualLoad + ")");
        pendingLoads.clear();

        if (!config.getParallelList().isEmpty()) {
            dispatcher.setMaxConcurrency(concurrency);
            startTasks(context, dispatcher, true);
        }
        if (!config.getSerialList().isEmpty()) {
            startTasks(context, fallbackDispatcher, false);
        }

        // Only one scheduler starts here; when parallel tasks exist, the serial ones wait until a
        // parallel result finds the first scheduler empty.
        if (dispatcher.getTaskCount() != 0) {
            dispatcher.start();
            status = LoadStatus.RUNNING;
        } else if (fallbackDispatcher.getTaskCount() != 0) {
            fallbackDispatcher.start();
            status = LoadStatus.RUNNING;
        } else {
            status = LoadStatus.IDLE;
            // The failure is posted rather than reported inline, so the listener hears of it after
            // startLoad has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyError(new ErrorInfo(-1, "No load task started"));
                }
            });
        }
    }

    private synchronized void startTasks(final Context context, final TaskScheduler scheduler, final boolean isParallel) {
        scheduler.cancelAll();
        final List<AdConfig> all = isParallel ? config.getParallelList() : config.getSerialList();
        for (final AdConfig adConfig : all) {
            // getLoadCount copies of the same config are queued, each with its own slot; a count
            // of zero adds nothing.
            for (int k = 0; k < adConfig.getLoadCount(); ++k) {
                VendorTask loadTask = new VendorTask(context, adConfig);
                final AdLoader.PendingLoad pending = new AdLoader.PendingLoad(adConfig.getAdapterName());
                pendingLoads.add(pending);

                loadTask.setListener(new VendorTask.ResultListener() {
                    VendorTask.ResultListener self = this;
                    boolean retried = false;

                    @Override
                    public void onResult(final List<Ad> ads, final ErrorInfo error) {
                        if (Logger.isDebugging()) {
                            // While debugging, a positive autoTestNetworkDelay extra replays this
                            // result once after that many milliseconds; retried keeps the replay
                            // from being delayed again.
                            int delay = MapUtils.optInteger(adConfig.getExtras(), 0, "autoTestNetworkDelay");
                            if (delay > 0 && !retried) {
                                retried = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        self.onResult(ads, error);
                                    }
                                }, delay);
                                return;
                            }
                        }

                        // A failure leaves ads null on the slot, which is what scheduleResult and
                        // flushReady test for.
                        if (ads == null || ads.size() == 0) {
                            pending.error = error;
                            scheduleResult(pending, isParallel);
                        } else {
                            pending.ads = ads;
                            scheduleResult(pending, isParallel);
                        }

                        if (error != null) {
                            lastError = error;
                        }
                        // A parallel result that finds the first scheduler empty hands over to the
                        // serial scheduler.
                        if (isParallel && dispatcher.getTaskCount() == 0 && fallbackDispatcher.getTaskCount() != 0) {
                            fallbackDispatcher.start();
                        }
                        if (fallbackDispatcher.getTaskCount() == 0 && dispatcher.getTaskCount() == 0) {
                            onLoadFinished();
                        }
                    }
                });

                scheduler.addTask(loadTask);
            }
        }
    }

    /**
     * Holding applies only to parallel results with concurrency above 1 and a positive
     * tempInventoryTime; otherwise each result is delivered as it arrives. Example: slots A, B, C
     * with 500 ms, B succeeds first and is held; if A succeeds within 500 ms, flushReady(A)
     * delivers A then B and cancels B's timer, stopping at C; otherwise B's timer delivers B
     * alone.
     */
    private void scheduleResult(final PendingLoad pending, boolean isParallel) {
        int tempTime = config.getTempInventoryTime();
        if (!isParallel || concurrency <= 1 || tempTime <= 0) {
            deliverResult(pending);
            return;
        }
        if (pending == pendingLoads.get(0) || pending.ads == null) {
            flushReady(pending);
        } else {
            pending.delayHandler = new Handler();
            pending.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushReady(pending);
                }
            }, tempTime);
            if (Logger.isDebugging()) {
                Logger.debug("delay tempInventoryTime " + tempTime + "ms load Ad(" + pending.placementId + ") : " + pending.ads);
            }
        }
    }

    /**
     * Failures are only logged here; the listener learns of errors once, through onLoadFinished.
     */
    private void deliverResult(AdLoader.PendingLoad pending) {
        pendingLoads.remove(pending);
        if (pending.ads != null && pending.ads.size() > 0) {
            if (Logger.isDebugging()) {
                Logger.debug("load Ad(" + pending.placementId + ") : " + pending.ads);
            }
            notifySuccess(pending.ads);
        } else {
            if (Logger.isDebugging()) {
                Logger.debug("load Ad(" + pending.placementId + ") fail : " + pending.error);
            }
        }
    }

    /**
     * After the given slot, keeps delivering from the head while the head already has ads, so held
     * successes go out in order, stopping at the first slot still waiting.
     */
    private void flushReady(AdLoader.PendingLoad pending) {
        deliverResult(pending);
        while (pendingLoads.size() > 0) {
            AdLoader.PendingLoad next = pendingLoads.get(0);
            if (next.ads == null || next.ads.size() <= 0) {
                break;
            }
            deliverResult(next);
            // The held timer is cancelled so this slot is not delivered a second time.
            if (next.delayHandler != null) {
                next.delayHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    final void onLoadFinished() {
        if (Logger.isDebugging()) {
            Logger.debug("AcdAd-Test", "adLoadFinish : " + lastError);
        }
        status = LoadStatus.IDLE;
        notifyError(lastError);
    }

    /**
     * Raises the first scheduler's concurrency when an automatic load becomes manual; a manual
     * load is never lowered back.
     */
    private void setManualLoad(boolean manualLoad) {
        if (!this.manualLoad && manualLoad) {
            concurrency = config.getParallelCount();
            dispatcher.setMaxConcurrency(concurrency);
            this.manualLoad = manualLoad;
        }
    }

    public void cancelPendingTasks() {
        Logger.debug("AcdAd-Test", "cleanPendingTask");
        fallbackDispatcher.cancelAll();
        dispatcher.cancelAll();

        // Status stays RUNNING if either scheduler still reports tasks after cancelling.
        if (fallbackDispatcher.getTaskCount() == 0 && dispatcher.getTaskCount() == 0) {
            status = LoadStatus.IDLE;
        }
    }

    public LoadStatus getStatus() {
        return status;
    }

    /**
     * Result slot for one task: ads on success, error on failure, and delayHandler while a success
     * is held back.
     */
    class PendingLoad {
        List<Ad> ads;
        ErrorInfo error;
        String placementId;
        Handler delayHandler;

        public PendingLoad(String placementId) {
            this.placementId = placementId;
        }
    }
}
