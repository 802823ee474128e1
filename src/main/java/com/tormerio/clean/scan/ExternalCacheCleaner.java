/*
 * Deletes apps' external cache files and reports each cleaned app together with the summed
 * external cache size. Two paths share the inherited progress, totalSize and boosts state. The
 * local path, runLocal or startExternalCacheClean, builds a DeleteJunkFilesTask and relays its
 * events. start instead hands the item list to cleanManager's deepCleanExternalCache and relays
 * the callbacks it gets back. CleanManager's deepCleanExternalCache calls startExternalCacheClean,
 * so the local path is what runs behind that call.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.DeleteJunkFilesTask;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ExternalCacheCleaner extends AsyncCleanTask {

    /**
     * Last item list handed in, which runLocal and start reuse. It may be null.
     */
    private List<HSBoost> pendingItems;

    public void cleanExternalCache(List<HSBoost> runningBoostApps) {

        // Stored before the null fallback below, so pendingItems stays null and a later runLocal
        // looks the apps up again.
        pendingItems = runningBoostApps;

        if(runningBoostApps == null){
            // Null means every boost app that is found, with empty package and process keep lists.
            runningBoostApps = AppUtils.getBoostAppsExcluding(new ArrayList<String>(), new ArrayList<String>());
        }

        if(!isCanceled()){

            DebugLog.taskStart("clean External Cache");

            task = new DeleteJunkFilesTask(runningBoostApps, new BaseTask.TaskListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(TaskProgress progress) {

                    // Each progress event adds that app's external cache size. For example, apps
                    // with cache sizes 2000 and 500 give a totalSize of 2500.
                    totalSize += progress.boost.getApp().getExternalCacheSize();
                    ExternalCacheCleaner.this.progress = progress.progress;
                    boosts.add(progress.boost);

                    notifyProgress(progress.progress,progress.total,progress.boost);
                    DebugLog.debug(ExternalCacheCleaner.this.progress + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + totalSize);

                }

                @Override
                public void onCompleted(List<HSBoost> boosts) {
                    DebugLog.taskDone("clean External Cache onCompleted");

                    // Reports the items and size gathered from progress events, not the list the
                    // task passes in.
                    notifyCompleted(ExternalCacheCleaner.this.boosts, totalSize);
                }

            });
            task.start();
        }
    }

    @Override
    protected void runLocal() {
        cleanExternalCache(pendingItems);
    }

    protected void startExternalCacheClean(List<HSBoost> cacheItems) {
        pendingItems = cacheItems;
        cleanExternalCache(cacheItems);
    }

    @Override
    public void start() {

        scanExternalCache(pendingItems);
    }

    public void scanExternalCache(List<HSBoost> runningBoostApps){

        pendingItems = runningBoostApps;

        super.start();

        if(cleanManager != null && !isCanceled()){
            try {
                cleanManager.deepCleanExternalCache(runningBoostApps, new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        ExternalCacheCleaner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        ExternalCacheCleaner.this.notifyCompleted(results,dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                // On failure the callback receives an empty list and size 0, not what was gathered
                // so far.
                notifyCompleted(new ArrayList<HSBoost>(), 0);
            }
        }

    }

    @Override
    public void cancel() {

        super.cancel();

        // After the base cancel, the delegated run is stopped through cleanManager. Any exception
        // from that call is only logged.
        if(cleanManager != null) {
            try {
                cleanManager.stopCleanExternalCache();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }
    }
}
