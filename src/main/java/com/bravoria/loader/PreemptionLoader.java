/*
 * Loads, in rounds, ads priced above the pool's current best cpm. startLoad records that cpm and,
 * if the top configured cpm exceeds it, schedules the first round after the start delay. Each
 * round queues one task per config priced above the threshold on a single-concurrency scheduler,
 * and the first success cancels the rest. Another round follows after the round gap unless the
 * retry limit is reached, the best returned cpm reaches the top configured cpm, or stopLoad was
 * called.
 */
package com.bravoria.loader;

import android.content.Context;
import android.os.Handler;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdConfig;
import com.bravoria.commonutils.timer.HandlerTimer;
import com.bravoria.commonutils.utils.DebugLog;
import com.bravoria.placement.PlacementConfig;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;
import com.tormerio.util.task.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责抢占式的load
 */
public class PreemptionLoader extends AdLoaderBase {
    /**
     * Most recent task error across all rounds of the run; reported when the run ends and may be
     * null.
     */
    private ErrorInfo lastError;

    private TaskScheduler dispatcher;
    private LoadStatus status;
    private PlacementConfig.PoolConfig config;
    private PlacementConfig.PreemptionConfig preemptionConfig;

    private Context context;
    /**
     * Threshold a config's cpm must exceed to be loaded; changed only by startLoad.
     */
    private float maxCpm;
    private int roundCount;

    /**
     * Set by stopLoad and cleared when a run starts; checked before each round and after each
     * round finishes.
     */
    private boolean stopped;
    private HandlerTimer roundTimer;

    public PreemptionLoader(Context context, PlacementConfig.PoolConfig poolConfig, PlacementConfig.PreemptionConfig preemptionConfig) {
        this.context = context;
        this.dispatcher = new TaskScheduler(1);
        this.config = poolConfig;
        this.preemptionConfig = preemptionConfig;
        this.status = LoadStatus.IDLE;
        stopped = true;
    }

    public void startLoad(float maxCPMInPool) {
        DebugLog.debug(getClass().getName(), "startLoad is called with maxCPMInPool = " + maxCPMInPool);

        if (getStatus() == LoadStatus.DESTROYED) {
            return;
        }
        // A fresh run starts only from IDLE; these debug checks assert that no task or round timer
        // is left from an earlier run.
        if (getStatus() == LoadStatus.IDLE) {
            if (Logger.isDebugging()) {
                if (dispatcher.getTaskCount() != 0) {
                    throw new AssertionError("Dispatcher should be empty when status is Idle");
                } else if (roundTimer != null) {
                    throw new AssertionError("DelayStartRoundTimer when status is Idle");
                }
            }

            roundCount = 0;
            lastError = null;
            stopped = false;
            maxCpm = maxCPMInPool;

            if (preemptionConfig != null && preemptionConfig.isEnable()) {
                if (getHighestCpm() > maxCpm) {
                    status = LoadStatus.RUNNING;
                    scheduleRound(preemptionConfig.getStartDelayInSecond() * 1000);
                } else {
                    // Nothing configured beats the pool, so the run ends at once with a null
                    // error, posted so the listener is called after startLoad returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notifyError((ErrorInfo) null);
                        }
                    });
                }
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyError(new ErrorInfo(-1, "PreemptionConfig is null or is disabled"));
                    }
                });
            }
        } else {
            // While running, a call only replaces the threshold, which takes effect at the next
            // round's filtering.
            if (roundTimer != null && Logger.isDebugging() && dispatcher.getTaskCount() != 0) {
                throw new AssertionError("Dispatcher should be empty when delaying start round");
            }
            if (roundTimer == null && maxCPMInPool > maxCpm && dispatcher.getTaskCount() != 0) {
                DebugLog.error(getClass().getName(), "new minCPM > currentMaxCPMInPool, this should not happen");
            }
            maxCpm = maxCPMInPool;
        }
    }

    /**
     * Uses the cpm of the first parallel entry, or of the first serial entry when there are no
     * parallel ones, or 0 without a pool config; startLoad and onRoundFinished compare against it.
     */
    private float getHighestCpm() {
        if (config != null) {
            List<AdConfig> parallels = config.getParallelList();
            if (parallels != null && parallels.size() > 0) {
                return parallels.get(0).getCpm();
            }
            List<AdConfig> serials = config.getSerialList();
            if (serials != null && serials.size() > 0) {
                return serials.get(0).getCpm();
            }
        }
        return 0;
    }

    /**
     * Replaces any pending round timer, so at most one round is waiting to start at a time.
     */
    private void scheduleRound(int delayInMs) {

        if (roundTimer != null) {
            // 此处要有delayStartRoundTimer == null
            if (Logger.isDebugging()) {
                throw new AssertionError("DelayStartRoundTimer should be null in delayStartPreemptionRound");
            }
            roundTimer.cancel();
        }
        DebugLog.debug(getClass().getName(), "delyStartPreemptionRound in " + delayInMs + "ms");
        roundTimer = new HandlerTimer();
        roundTimer.schedule(new Runnable() {
            @Override
            public void run() {
                // Cleared before runRound, so a timer scheduled from inside the round is kept.
                roundTimer = null;
                runRound();
            }
        }, delayInMs);
    }

    private void runRound() {
        if (preemptionConfig == null || !preemptionConfig.isEnable()) {
            DebugLog.debug(getClass().getName(), "PreemptionConfig is null or is disabled");
            notifyError(new ErrorInfo(-1, "PreemptionConfig is null or is disabled"));
            return;
        }
        if (stopped) {
            if (Logger.isDebugging()) {
                throw new AssertionError("should not be stopped");
            }
            notifyError(new ErrorInfo(-1, "StopLoad has been called"));
            return;
        }
        // Parallel configs come before serial ones, and the analytics index below is a position in
        // this combined list.
        final List<AdConfig> all = new ArrayList<>();
        if (config == null) {
            DebugLog.debug(getClass().getName(), "PoolConfig is null");
            notifyError(new ErrorInfo(-1, "PoolConfig is null"));
            return;
        }

        // Counted before tasks are queued, so the first round is 1 when onRoundFinished compares
        // with the retry limit.
        roundCount++;
        DebugLog.debug(getClass().getName(), "Start one round : " + roundCount);
        if (config.getParallelList() != null) {
            all.addAll(config.getParallelList());
        }
        if (config.getSerialList() != null) {
            all.addAll(config.getSerialList());
        }
        for (final AdConfig adConfig : all) {
            if (adConfig.getCpm() > maxCpm) {
                VendorTask task = new VendorTask(context, adConfig);
                task.setListener(new VendorTask.ResultListener() {
                    @Override
                    public void onResult(List<Ad> ads, ErrorInfo error) {
                        if (error != null) {
                            lastError = error;
                        }
                        if (ads != null && ads.size() != 0) {
                            int index = all.indexOf(adConfig);
                            for (int i = 0; i < ads.size(); ++i) {
                                Analytics.logEvent("AcbAd_GetTopCPM", "index", String.valueOf(index));
                            }
                        }
                        if (ads != null && ads.size() != 0) {
                            // The first success wins: remaining tasks are cancelled, leaving the
                            // scheduler empty so the round finishes with this result.
                            dispatcher.cancelAll();
                            if (Logger.isDebugging()) {
                                if (dispatcher.getTaskCount() != 0) {
                                    throw new AssertionError("Dispatcher should be empty now");
                                }
                            }
                        }

                        // A failure finishes the round only when no other task remains, and then
                        // passes null ads.
                        if (dispatcher.getTaskCount() == 0) {
                            onRoundFinished(ads);
                        }
                    }
                });
                dispatcher.addTask(task);
            }
        }

        if (dispatcher.getTaskCount() == 0) {
            DebugLog.debug(getClass().getName(), "No load task started");

            status = LoadStatus.IDLE;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    notifyError(new ErrorInfo(-1, "No load task started"));
                }
            });
        }
    }

    /**
     * Returns 0 for null or empty lists, so a round without ads continues unless the top
     * configured cpm is 0 or less.
     */
    private float maxCpmOf(List<Ad> ads) {
        float maxCpm = 0;
        if (ads != null) {
            for (Ad ad : ads) {
                maxCpm = Math.max(ad.getCpm(), maxCpm);
            }
        }
        return maxCpm;
    }

    private void onRoundFinished(List<Ad> ads) {
        DebugLog.debug(getClass().getName(), "onRoundFinished");

        if (ads != null && ads.size() > 0) {
            notifySuccess(ads);
        }

        // Example: with a retry limit of 3 the run ends after round 3; it ends earlier when a
        // returned ad's cpm is at least the top configured cpm.
        if (preemptionConfig == null || roundCount >= preemptionConfig.getMaxRetryNumber() || maxCpmOf(ads) >= getHighestCpm()) {
            notifyError(lastError);
            return;
        }
        if (stopped) {
            notifyError(lastError);
            return;
        }
        // Otherwise the next round starts after the round gap, converted from seconds to
        // milliseconds; status stays RUNNING while waiting.
        scheduleRound(preemptionConfig.getRoundGapInSecond() * 1000);
    }

    @Override
    protected void notifyError(ErrorInfo error) {
        DebugLog.debug(getClass().getName(), "onAdLoadFinished : " + (error == null ? null : error.getMessage()));
        // Every end of a run, including the failures inside runRound, passes through here, so
        // status is IDLE before the listener is called.
        status = LoadStatus.IDLE;
        super.notifyError(error);
    }

    /**
     * Cancels queued tasks and any waiting round; status returns to IDLE only if the scheduler
     * reports no tasks afterwards.
     */
    public void stopLoad() {
        DebugLog.debug(getClass().getName(), "stopLoad");
        dispatcher.cancelAll();
        stopped = true;
        if (roundTimer != null) {
            roundTimer.cancel();
            roundTimer = null;
        }
        if (dispatcher.getTaskCount() == 0) {
            status = LoadStatus.IDLE;
        }
    }

    public LoadStatus getStatus() {
        return status;
    }
}
