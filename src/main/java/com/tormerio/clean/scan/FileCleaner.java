/*
 * Deletes a given list of file paths and reports each deleted item together with the summed file
 * size. setFilePaths stores the list and runs a local DeleteFilePathsTask at once, which is how
 * CleanManager's deepCleanFile drives it. start instead sends the list to cleanManager's
 * deepCleanFile and relays the callbacks. The local path accumulates items and sizes in the
 * inherited boosts and totalSize fields.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.DeleteFilePathsTask;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.DebugLog;

import java.util.List;

public class FileCleaner extends AsyncCleanTask {

    /**
     * Last list of paths set, reused by runLocal and start.
     */
    List<String> filePaths;

    public void cleanFiles() {

        if(!isCanceled()){

            // A null or empty list is only logged as an error; the task is still built with it.
            if(filePaths == null || filePaths.size() == 0) {
                DebugLog.error("need set clean File Path list");
            }

            DebugLog.taskStart("clean File");

            task = new DeleteFilePathsTask(filePaths, new BaseTask.TaskListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(TaskProgress progress) {

                    // Sizes come from each item's file info rather than its app info.
                    totalSize += progress.boost.getFileInfo().getSize();
                    boosts.add(progress.boost);
                    FileCleaner.this.notifyProgress(progress.progress, progress.total, progress.boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts) {
                    DebugLog.taskDone("clean File onCompleted");

                    // The items and size gathered from the progress events are reported.
                    notifyCompleted(FileCleaner.this.boosts, totalSize);
                }

            });
            task.start();
        }
    }

    /**
     * Setting the paths starts the clean immediately. This path has no separate start call.
     */
    public void setFilePaths(List<String> paths){
        filePaths = paths;
        runLocal();
    }

    @Override
    protected void runLocal() {
        cleanFiles();
    }

    @Override
    public void start() {

        if(filePaths == null || filePaths.size() == 0) {
            DebugLog.error("need set clean File Path list");
        }

        super.start();

        if(cleanManager != null && !isCanceled()){
            try {
                cleanManager.deepCleanFile(filePaths, new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        FileCleaner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        FileCleaner.this.notifyCompleted(results,dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                // On failure, unlike ExternalCacheCleaner, the callback receives the items and
                // size already held in boosts and totalSize.
                notifyCompleted(boosts, totalSize);
            }
        }

    }

    @Override
    public void cancel() {

        super.cancel();

        if(cleanManager != null) {
            try {
                cleanManager.stopCleanFile();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }
    }
}
