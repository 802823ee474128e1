/*
 * Cleans a list of residual junk items and reports each cleaned item with a running size total.
 * runLocal and resumeResidualClean go through cleanResidualJunk, which runs a CleanItemsTask in
 * this process and folds its progress into boosts, totalSize and progress. start and
 * startMultiProcessScan hand the same list to cleanManager.deepCleanResidual and relay its
 * callbacks, and cancel asks the service to stop after the base cancel.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask.TaskListener;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.task.CleanItemsTask;
import com.tormerio.clean.utils.DebugLog;

import java.util.List;

/**
 * Cleans a given list of residual junk items, either in-process through CleanItemsTask or through
 * cleanManager.
 */
public class ResidualCleanTask extends AsyncCleanTask {

    /**
     * The list last passed to any entry point; null makes cleanResidualJunk return without
     * cleaning.
     */
    private List<HSBoost> residualJunk;

    public void cleanResidualJunk(List<HSBoost> residualJunk) {
        // The list is stored before the null and cancel checks, so a later runLocal or
        // start reuses it even when this call returns early.
        this.residualJunk = residualJunk;
        if (residualJunk == null || isCanceled()) {
            return;
        }
        DebugLog.begin("clean residual junk");
        task = new CleanItemsTask(residualJunk, new TaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onProgress(TaskProgress progress) {
                totalSize += progress.boost.getApp().getSize();
                // Copies the index reported by CleanItemsTask rather than counting, while
                // totalSize sums each item's size.
                ResidualCleanTask.this.progress = progress.progress;
                boosts.add(progress.boost);
                ResidualCleanTask.this.notifyProgress(progress.progress, progress.total, progress.boost);
                DebugLog.log(ResidualCleanTask.this.progress + "/" + progress.total + " pkg:"
                        + progress.boost.getApp().getPackageName() + " size:"
                        + totalSize);
            }

            @Override
            public void onCompleted(List<HSBoost> tasks) {
                DebugLog.end("clean residual junk onCompleted");
                // Reports the accumulated boosts and totalSize, not the list handed to this
                // callback.
                ResidualCleanTask.this.notifyCompleted(boosts, totalSize);
            }
        });
        task.start();
    }

    @Override
    protected void runLocal() {
        cleanResidualJunk(residualJunk);
    }
    
    /**
     * Replaces the stored list before cleaning, so a later runLocal repeats the clean on these
     * results.
     */
    protected void resumeResidualClean(List<HSBoost> results){
        this.residualJunk = results;
        cleanResidualJunk(residualJunk);
    }

    @Override
    public void start() {
        // Sends the list stored by the last entry point that was called.
        startMultiProcessScan(residualJunk);
    }
    
    public void startMultiProcessScan(List<HSBoost> cleanList) {
        // Stored before the service check, so a later cancel or restart sees the
        // latest list.
        residualJunk = cleanList;
        super.start();
        if (cleanManager == null) {
            return;
        }
        if (isCanceled()) {
            return;
        }
        try {
            cleanManager.deepCleanResidual(residualJunk, new CleanCallback.ScanCallback() {

                @Override
                public void onProgress(int index, int total, HSBoost boost) {
                    ResidualCleanTask.this.notifyProgress(index, total, boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts, long size) {
                    ResidualCleanTask.this.notifyCompleted(boosts, size);
                }
            });
        } catch (Exception e) {
            DebugLog.log("err:" + e.getMessage());
            // On a service error completion still fires, carrying this object's own boosts and
            // totalSize rather than service results.
            ResidualCleanTask.this.notifyCompleted(boosts, totalSize);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (cleanManager != null) {
            try {
                // Errors while stopping the service are logged only; the base cancel has already
                // run.
                cleanManager.stopCleanResidual();
            } catch (Exception e) {
                DebugLog.log("err:" + e.getMessage());
            }
        }
    }

}
