/*
 * Scans external storage for residual junk and passes progress and results on to listeners.
 * runLocal queues deepScanRunnable on a ScanThread, and the runnable starts an
 * ExternalStorageScanTask and relays its callbacks. start instead asks cleanManager to run the
 * scan and relays its callbacks, and cancel stops that service scan.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask.TaskListener;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.task.ExternalStorageScanTask;
import com.tormerio.clean.utils.DebugLog;
import com.tormerio.clean.utils.ScanThread;

import java.util.List;

public class ResidualScanTask extends CleanTaskBase {

    @Override
    protected void runLocal() {
        if (isCanceled()) {
            return;
        }
        DebugLog.begin("Scan Residual Junk");
        // The scan thread is created on first use and kept, so later runs are enqueued on the same
        // thread.
        if (scanThread == null) {
            scanThread = new ScanThread("ResidualJunkScanThread");
        }
        scanThread.enqueue(deepScanRunnable);
    }

    private Runnable deepScanRunnable = new Runnable() {

        @Override
        public void run() {
            ExternalStorageScanTask scanTask = new ExternalStorageScanTask(
                    new TaskListener() {

                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onProgress(TaskProgress progress) {
                            ResidualScanTask.this.notifyProgress(progress.progress, progress.total,
                                    progress.boost);
                        }

                        @Override
                        public void onCompleted(List<HSBoost> result) {
                            DebugLog.end("deep Scan Junk onCompleted");
                            // Size is reported as 0 because this path keeps no size total.
                            ResidualScanTask.this.notifyCompleted(result, 0);
                        }
                    });
            scanTask.start();
            // The task is added only after start(), so a stop that runs in between will not find
            // it in tasks.
            tasks.add(scanTask);
        }
    };

    @Override
    public void start() {
        super.start();
        // Without cleanManager, start returns after super.start() with no scan and no completion.
        if (cleanManager == null)
            return;
        if (isCanceled()) {
            return;
        }
        try {
            cleanManager.deepScanResidual(new CleanCallback.ScanCallback() {

                @Override
                public void onProgress(int index, int total, HSBoost boost) {
                    ResidualScanTask.this.notifyProgress(index, total, boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts, long size) {
                    ResidualScanTask.this.notifyCompleted(boosts, size);
                }
            });
        } catch (Exception e) {
            DebugLog.log("err:" + e.getMessage());
            // A failed service call still reports completion, using this object's boosts and
            // totalSize.
            notifyCompleted(boosts, totalSize);
        }
    }

    @Override
    public void cancel() {
        // The base cancel runs first; the stop request to the service is best effort, with
        // failures logged.
        super.cancel();
        if (cleanManager != null) {
            try {
                cleanManager.stopScanResidual();
            } catch (Exception e) {
                DebugLog.log("err:" + e.getMessage());
            }
        }
    }
}
