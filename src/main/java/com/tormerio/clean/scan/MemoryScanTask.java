package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask.TaskListener;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.service.ScanCallback;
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
 * boostService when started in multi-process mode.
 */
public class MemoryScanTask extends CleanTaskBase {

    @Override
    protected void startScan() {
        scanMemory();
    }

    private Runnable deepScanRunnable = new Runnable() {

        @Override
        public void run() {
            // scan memory and compute sum size
            final List<HSBoost> scanMemoryResult = AppUtils
                    .getBoostAppsFiltered(packageNames, excludedPackages);
            // Each ProcessMemoryTask reports back through onCompleted, and the final completion
            // fires only when scannedCount reaches this total.
            final int total = scanMemoryResult.size();
            try {
                // An empty filtered list completes at once with no results and size 0, because no
                // per-app callback would ever fire.
                if (scanMemoryResult.size() >= 1) {
                    for (final HSBoost boost : scanMemoryResult) {
                        // Checked before each app is queued, so stopping partway leaves the apps
                        // already queued to finish, but the final completion never fires, since
                        // scannedCount cannot reach total.
                        if (!running) {
                            return;
                        }
                        ProcessMemoryTask memoryTask = new ProcessMemoryTask(
                                new TaskListener() {

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onProgress(
                                            TaskProgress progress) {
                                    }

                                    @Override
                                    public void onCompleted(
                                            List<HSBoost> scanMemoryResult) {
                                        // The enclosing boost is used here, not the callback's
                                        // list, so each completion adds exactly one app's size and
                                        // one entry.
                                        totalSize += boost.getApp().getSize();
                                        scannedCount++;
                                        results.add(boost);
                                        
                                        MemoryScanTask.this.onProgress(scannedCount, total, boost);
                                        DebugLog.log(scannedCount + "/" + total + " pkg:"
                                                + boost.getApp().getPackageName() + " size:"
                                                + totalSize);
                                        // Results are sorted and delivered only once, when the
                                        // last per-app task reports; a task that never completes
                                        // holds back delivery.
                                        if (scannedCount == total) {
                                            Collections.sort(results,
                                                    new Comparator() {
                                                        @Override
                                                        public int compare(
                                                                Object lhs,
                                                                Object rhs) {
                                                            // larger sizes first
                                                            return (int) (((HSBoost) rhs)
                                                                    .getApp()
                                                                    .getSize() - ((HSBoost) lhs)
                                                                    .getApp()
                                                                    .getSize());
                                                        }
                                                    });
                                            // The comparator casts the long difference to int, so
                                            // the order can only be trusted while any two sizes
                                            // differ by less than Integer.MAX_VALUE.
                                            DebugLog.end("deep Scan Memory onCompleted");
                                            MemoryScanTask.this.onCompleted(results, totalSize);
                                        }
                                    }
                                }, boost);
                        memoryTask.execute();
                        tasks.add(memoryTask);
                    }
                } else {
                    onCompleted(new ArrayList<HSBoost>(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void scanMemory() {
        if (isCancelled()) {
            return;
        }
        DebugLog.begin("scan Memory");
        currentTask = new RunningAppMemoryTask(packageNames, excludedPackages,
                new TaskListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(TaskProgress progress) {
                        totalSize += progress.boost.getApp().getSize();
                        // Takes the index reported by the task instead of counting up, so
                        // scannedCount follows the task's own numbering.
                        scannedCount = progress.index;
                        results.add(progress.boost);
                        MemoryScanTask.this.onProgress(progress.index, progress.total,
                                progress.boost);
                        DebugLog.log(scannedCount + "/" + progress.total + " pkg:"
                                + progress.boost.getApp().getPackageName() + " size:"
                                + totalSize);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results) {
                        DebugLog.end("scan Memory onCompleted");
                        // Passes the results gathered in onProgress, not the list this callback
                        // receives, so the delivered list only holds items that were reported as
                        // progress.
                        MemoryScanTask.this.onCompleted(MemoryScanTask.this.results, totalSize);
                    }
                });
        currentTask.execute();
    }

    @Override
    public void startInMultiProcess() {
        super.startInMultiProcess();
        DebugLog.log("startInMultiProcess");
        // With no service bound, multi-process start returns without ever calling onCompleted.
        if (boostService == null) {
            DebugLog.log("iBoostService:" + boostService);
            return;
        }
        if (isCancelled()) {
            return;
        }
        try {
            // Package filters have to reach the service before deepScanMemory, because that call
            // scans with whatever filters the service holds at that moment.
            boostService.setPackageNames(packageNames);
            boostService.setExcludedPackages(excludedPackages);
            boostService.deepScanMemory(new ScanCallback() {

                @Override
                public void onProgress(int index, int total, HSBoost boost) {
                    MemoryScanTask.this.onProgress(index, total, boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts, long size) {
                    MemoryScanTask.this.onCompleted(boosts, size);
                }
            });
        } catch (Exception e) {
            DebugLog.log("err:" + e.getMessage());
        }
    }

    @Override
    public void stopInMultiProcess() {
        super.stopInMultiProcess();
        if (boostService != null) {
            try {
                boostService.stopDeepScanMemory();
            } catch (Exception e) {
                DebugLog.log("err:" + e.getMessage());
            }
        }
    }
}
