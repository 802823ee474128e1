/*
 * Frees storage for a list of apps through FreeStorageTask and reports each processed app with the
 * sum of their app sizes. cleanJunkItems and runLocal take the local path, which is the one
 * CleanManager's deepCleanJunk uses. start and startJunkClean instead hand the list to
 * cleanManager's deepCleanJunk and relay its callbacks. junkItems remembers the last list so
 * runLocal and start can repeat it.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.FreeStorageTask;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.DebugLog;

import java.util.List;

public class JunkCleaner extends AsyncCleanTask {

    List<HSBoost> junkItems;

    public void cleanJunk(List<HSBoost> runningBoostApps) {

        // Stored first, even when canceled, so a later runLocal or start repeats this list.
        junkItems = runningBoostApps;

        if(!isCanceled()){

            DebugLog.taskStart("clean Junk");

            task = new FreeStorageTask(runningBoostApps, new BaseTask.TaskListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(TaskProgress progress) {

                    // Totals use getApp().getSize(), the same size JunkScanner sums, rather than a
                    // cache-only size.
                    totalSize += progress.boost.getApp().getSize();
                    JunkCleaner.this.progress = progress.progress;
                    boosts.add(progress.boost);

                    notifyProgress(progress.progress, progress.total, progress.boost);

                    DebugLog.debug(JunkCleaner.this.progress + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + totalSize);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts) {
                    DebugLog.taskDone("clean Junk onCompleted");
                    // Completes with the items and size gathered from progress events, not the
                    // task's list.
                    notifyCompleted(JunkCleaner.this.boosts, totalSize);
                }

            });
            task.start();
        }
    }

    @Override
    protected void runLocal() {
        cleanJunk(junkItems);
    }

    protected void cleanJunkItems(List<HSBoost> runningBoostApps) {
        junkItems = runningBoostApps;
        cleanJunk(runningBoostApps);
    }

    /**
     * With no argument, start reuses the last stored list, which is null until one has been set.
     */
    @Override
    public void start() {
        startJunkClean(junkItems);
    }

    public void startJunkClean(List<HSBoost> boosts) {

        junkItems = boosts;

        super.start();

        if(cleanManager != null && !isCanceled()){
            try {
                cleanManager.deepCleanJunk(boosts, new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        JunkCleaner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        JunkCleaner.this.notifyCompleted(results,dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                // this.boosts is needed here because the parameter named boosts shadows the field.
                notifyCompleted(this.boosts, totalSize);
            }
        }
    }

    @Override
    public void cancel() {

        super.cancel();

        if(cleanManager != null) {
            try {
                cleanManager.stopCleanJunk();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }

    }

}
