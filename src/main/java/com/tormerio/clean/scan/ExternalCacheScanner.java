package com.tormerio.clean.scan;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures each app's external cache folder (Android/data/&lt;pkg&gt;/cache) and reports the apps
 * that have something in it, either locally or through the remote manager.
 */
public class ExternalCacheScanner extends AsyncCleanTask {

    public void scanExternalCache() {

        if (!isCanceled()) {

            DebugLog.taskStart("scan External Cache");

            task = new BaseTask(new BaseTask.TaskListener() {
                @Override
                public void onProgress(TaskProgress progress) {
                    totalSize += progress.boost.getApp().getExternalCacheSize();
                    ExternalCacheScanner.this.progress = progress.progress;
                    boosts.add(progress.boost);
                    notifyProgress(progress.progress, progress.total, progress.boost);
                }

                @Override
                public void onCompleted(List<HSBoost> results) {
                    DebugLog.taskDone("scan External Cache onCompleted");
                    notifyCompleted(ExternalCacheScanner.this.boosts, totalSize);
                }
            }) {
                @Override
                protected List<HSBoost> runInBackground(Void... params) {
                    List<HSBoost> results = new ArrayList<HSBoost>();
                    List<HSBoost> apps = AppUtils.getBoostAppsExcluding(keepPackages, keepProcesses);
                    int counter = 0;
                    for (HSBoost boost : apps) {
                        if (shouldStop())
                            return results;
                        counter++;
                        long size = AppUtils.getFileStats(AppUtils.getCacheDir(boost.getApp().getPackageName()))[0];
                        if (size > 0) {
                            boost.getApp().setExternalCacheSize(size);
                            results.add(boost);
                            postProgress(new TaskProgress(counter, apps.size(), boost));
                        }
                    }
                    return results;
                }
            };
            task.start();
        }
    }

    @Override
    protected void runLocal() {
        scanExternalCache();
    }

    @Override
    public void start() {

        super.start();

        if (cleanManager != null && !isCanceled()) {
            try {
                cleanManager.deepScanExternalCache(new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        ExternalCacheScanner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        ExternalCacheScanner.this.notifyCompleted(results, dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                notifyCompleted(new ArrayList<HSBoost>(), 0);
            }
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (cleanManager != null) {
            try {
                cleanManager.stopScanExternalCache();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }
    }
}
