/*
 * Scans apps for their memory use, leaving out keepPackages and keepProcesses, and reports each
 * app with a running size total through notifyProgress, then the full list through
 * notifyCompleted. runLocal takes the in-process path: scanMemory starts a RunningAppMemoryTask
 * whose listener adds each reported app to the shared boosts list and totalSize before passing it
 * on. start takes the service path instead. It pushes both keep lists to cleanManager and relays
 * its callbacks unchanged, and cancel tells cleanManager to stop. deepScanRunnable is a per-app
 * variant that starts one ProcessMemoryTask per filtered app and sorts the collected results
 * before completing.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask.TaskListener;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.task.ProcessMemoryTask;
import com.tormerio.clean.task.RunningAppMemoryTask;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Memory scan task: runs the in-process scan through RunningAppMemoryTask, or hands the scan to
 * cleanManager when started in multi-process mode.
 */
public class MemoryScanTask extends CleanTaskBase {

    @Override
    protected void runLocal() {
        scanMemory();
    }

    /**
     * Starts one ProcessMemoryTask per filtered app and merges each completion into boosts,
     * totalSize and progress; the runnable itself returns as soon as every task has been started,
     * not when they finish.
     */
    private Runnable deepScanRunnable = new Runnable() {

        @Override
        public void run() {
            // scan memory and compute sum size
            final List<HSBoost> scanMemoryResult = AppUtils
                    .getBoostAppsFiltered(keepPackages, keepProcesses);
            // Each ProcessMemoryTask reports back through onCompleted, and the final completion
            // fires only when progress reaches this total.
            final int total = scanMemoryResult.size();
            try {
                // With no apps there is no task to call back, so completion is reported here
                // directly with an empty list and zero size.
                if (scanMemoryResult.size() >= 1) {
                    for (final HSBoost boost : scanMemoryResult) {
                        // Checked before each app is queued, so stopping partway leaves the apps
                        // already queued to finish, but the final completion never fires, since
                        // progress cannot reach total.
                        if (!running) {
                            return;
                        }
                        ProcessMemoryTask memoryTask = new ProcessMemoryTask(
                                new TaskListener() {

                                    @Override
                                    public void onStarted() {
                                    }

                                    @Override
                                    public void onProgress(
                                            TaskProgress progress) {
                                    }

                                    @Override
                                    public void onCompleted(
                                            List<HSBoost> scanMemoryResult) {
                                        // The list handed to this callback is ignored; the size
                                        // added is the one on the app captured from the loop. For
                                        // example, apps of sizes 30 and 50 completing in either
                                        // order leave totalSize at 80 and progress at 2.
                                        totalSize += boost.getApp().getSize();
                                        progress++;
                                        boosts.add(boost);
                                        
                                        MemoryScanTask.this.notifyProgress(progress, total, boost);
                                        DebugLog.log(progress + "/" + total + " pkg:"
                                                + boost.getApp().getPackageName() + " size:"
                                                + totalSize);
                                        // Only the completion that brings progress up to total
                                        // sorts and reports, so notifyCompleted fires once per
                                        // full run.
                                        if (progress == total) {
                                            // Largest first, e.g. sizes 10, 50, 20 end up as 50,
                                            // 20, 10; Long.compare with the arguments swapped
                                            // avoids the overflow a subtraction of longs could
                                            // hit.
                                            Collections.sort(boosts,
                                                    new Comparator() {
                                                        @Override
                                                        public int compare(
                                                                Object lhs,
                                                                Object rhs) {
                                                            // larger sizes first
                                                            return Long.compare(((HSBoost) rhs)
                                                                    .getApp()
                                                                    .getSize(), ((HSBoost) lhs)
                                                                    .getApp()
                                                                    .getSize());
                                                        }
                                                    });
                                            DebugLog.end("deep Scan Memory onCompleted");
                                            MemoryScanTask.this.notifyCompleted(boosts, totalSize);
                                        }
                                    }
                                }, boost);
                        memoryTask.start();
                        tasks.add(memoryTask);
                    }
                } else {
                    notifyCompleted(new ArrayList<HSBoost>(), 0);
                }
            } catch (Exception e) {
                // An exception here stops queuing further apps and is only printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns silently when canceled, sending neither progress nor completion; otherwise the new
     * task is kept in task so the base class can reach it.
     */
    public void scanMemory() {
        if (isCanceled()) {
            return;
        }
        DebugLog.begin("scan Memory");
        task = new RunningAppMemoryTask(keepPackages, keepProcesses,
                new TaskListener() {

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onProgress(TaskProgress progress) {
                        // totalSize grows by each reported app's size, so the log shows the
                        // running sum, e.g. 12 and then 12 + 8 = 20.
                        totalSize += progress.boost.getApp().getSize();
                        // Takes the index reported by the task instead of counting up, so
                        // progress follows the task's own numbering.
                        MemoryScanTask.this.progress = progress.progress;
                        boosts.add(progress.boost);
                        MemoryScanTask.this.notifyProgress(progress.progress, progress.total,
                                progress.boost);
                        DebugLog.log(MemoryScanTask.this.progress + "/" + progress.total + " pkg:"
                                + progress.boost.getApp().getPackageName() + " size:"
                                + totalSize);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results) {
                        DebugLog.end("scan Memory onCompleted");
                        // Sends boosts as built up in onProgress, with the sum from totalSize,
                        // instead of the results list given to this callback.
                        MemoryScanTask.this.notifyCompleted(MemoryScanTask.this.boosts, totalSize);
                    }
                });
        task.start();
    }

    @Override
    public void start() {
        // super.start() runs first; without a cleanManager the method returns after it, with no
        // scan and no completion.
        super.start();
        DebugLog.log("start");
        if (cleanManager == null) {
            DebugLog.log("iBoostService:" + cleanManager);
            return;
        }
        if (isCanceled()) {
            return;
        }
        try {
            // Both keep lists are sent before deepScanMemory so the service scan leaves out the
            // same packages and processes as the in-process path.
            cleanManager.setScanMemoryKeepPackages(keepPackages);
            cleanManager.setScanMemoryKeepProcesses(keepProcesses);
            cleanManager.deepScanMemory(new CleanCallback.ScanCallback() {

                @Override
                public void onProgress(int index, int total, HSBoost boost) {
                    // Service values pass straight through; boosts and totalSize on this object
                    // are not touched on this path.
                    MemoryScanTask.this.notifyProgress(index, total, boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts, long size) {
                    MemoryScanTask.this.notifyCompleted(boosts, size);
                }
            });
        } catch (Exception e) {
            DebugLog.log("err:" + e.getMessage());
            // A failing service call still ends the scan, reporting an empty list and zero size.
            notifyCompleted(new ArrayList<HSBoost>(), 0);
        }
    }

    @Override
    public void cancel() {
        // After the base cancel the service is told to stop; a failure there is logged and
        // otherwise ignored.
        super.cancel();
        if (cleanManager != null) {
            try {
                cleanManager.stopScanMemory();
            } catch (Exception e) {
                DebugLog.log("err:" + e.getMessage());
            }
        }
    }
}
