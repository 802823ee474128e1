/*
 * Runs KillRunningAppsTask over a list of apps while sparing keep-listed packages and processes,
 * and reports each handled app with the summed app sizes. The local path, cleanMemoryItems, is
 * reached from setMemoryItems, runLocal and startMemoryClean; CleanManager's deepCleanMemory runs
 * it. start and cleanMemoryWithCallback instead push the keep lists and items to cleanManager and
 * relay its callbacks. memoryItems keeps the last list so the no-argument entry points can repeat
 * it.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.KillRunningAppsTask;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.DebugLog;

import java.util.List;

public class MemoryCleaner extends CleanTaskBase {

    List<HSBoost> memoryItems;

    public void startMemoryClean() {
        cleanMemoryItems(memoryItems);
    }

    public void cleanMemoryItems(List<HSBoost> runningBoostApps){

        // Stored even when canceled, so a later run repeats this list.
        memoryItems = runningBoostApps;

        if(!isCanceled()){

            DebugLog.taskStart("clean Memory");

            task = new KillRunningAppsTask(runningBoostApps, new BaseTask.TaskListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(TaskProgress progress) {
                    // Each handled app adds its app size, and progress follows the task's own
                    // count.
                    totalSize += progress.boost.getApp().getSize();
                    MemoryCleaner.this.progress = progress.progress;
                    boosts.add(progress.boost);

                    notifyProgress(progress.progress, progress.total, progress.boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts) {
                    DebugLog.taskDone("clean Memory onCompleted");
                    notifyCompleted(MemoryCleaner.this.boosts, totalSize);

                }
            });
            ((KillRunningAppsTask)task).setKeepPackages(keepPackages);
            ((KillRunningAppsTask)task).setKeepProcesses(keepProcesses);
            // The keep lists are set on the task just before start, so they must already be on
            // this object when cleanMemoryItems is called. The cast holds because task was just
            // built as a KillRunningAppsTask.
            task.start();

        }
    }

    @Override
    protected void runLocal() {
        cleanMemoryItems(memoryItems);
    }

    /**
     * Stores the list and cleans at once; this is the entry point CleanManager uses.
     */
    protected void setMemoryItems(List<HSBoost> runningBoostApps){
        memoryItems = runningBoostApps;
        cleanMemoryItems(runningBoostApps);
    }

    @Override
    public void start() {
        cleanMemoryWithCallback(memoryItems);
    }

    public void cleanMemoryWithCallback(List<HSBoost> runningBoostApps){

        memoryItems = runningBoostApps;

        super.start();

        if(cleanManager != null && !isCanceled()){
            try {
                // Keep lists are sent before deepCleanMemory because, on the CleanManager side,
                // they are stored on its MemoryCleaner and read when the clean starts.
                cleanManager.setCleanMemoryKeepPackages(keepPackages);
                cleanManager.setCleanMemoryKeepProcesses(keepProcesses);
                cleanManager.deepCleanMemory(runningBoostApps, new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        MemoryCleaner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        DebugLog.debug("onCompleted");
                        MemoryCleaner.this.notifyCompleted(results,dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                // On failure it completes with the items and size already held locally.
                notifyCompleted(boosts, totalSize);
            }
        }

    }

    @Override
    public void cancel() {
        super.cancel();
        if(cleanManager != null) {
            try {
                cleanManager.stopCleanMemory();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }
    }
}
