/*
 * Scans files under a path, to a given depth and for a list of extensions, through FileScanTask,
 * and reports each found item and the summed size. configureScan stores the three settings and
 * starts the local task right away, which is what CleanManager's deepScanFile calls. start
 * forwards the same three values to cleanManager's deepScanFile and relays its callbacks. Missing
 * settings are logged as errors but stop neither path.
 */
package com.tormerio.clean.scan;

import android.text.TextUtils;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.FileScanTask;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.DebugLog;

import java.util.List;

public class FileScanner extends AsyncCleanTask {

    private String scanPath;
    /**
     * Depth used when configureScan has not run; start would send 4 in that case.
     */
    private int scanDepth = 4;
    private List<String> extensions;

    public void scanFiles() {

        if(!isCanceled()){

            // An empty or null path is only logged, and the scan task is still created with it.
            if(TextUtils.isEmpty(scanPath)){
                DebugLog.error("need set scanPath");
            }

            // Missing extensions are only logged; a null list is logged as "null" in the log line
            // below.
            if(extensions == null || extensions.size() == 0){
                DebugLog.error("need set extensions");
            }

            DebugLog.taskStart("scan File - scanPath:" + scanPath + " scanDepth:" + scanDepth + " extensions:"
                    + extensions);

            task = new FileScanTask(scanPath, scanDepth, extensions, new BaseTask.TaskListener() {

                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(TaskProgress progress) {
                    // Running totals: each found file adds its size, and progress takes the task's
                    // own count rather than counting events here.
                    totalSize += progress.boost.getFileInfo().getSize();
                    FileScanner.this.progress = progress.progress;
                    boosts.add(progress.boost);
                    notifyProgress(progress.progress, progress.total, progress.boost);
                }

                @Override
                public void onCompleted(List<HSBoost> boosts) {
                    DebugLog.taskDone("scan File onCompleted");

                    // Reports the accumulated items and size, ignoring the list the task passes
                    // in.
                    notifyCompleted(FileScanner.this.boosts, totalSize);

                }
            });
            task.start();

        }
    }

    /**
     * Calling this is enough to run a scan. The values persist, so a later runLocal or start
     * reuses them.
     */
    public void configureScan(String path, int depth, List<String> exts){

        scanPath = path;
        scanDepth = depth;
        extensions = exts;
        runLocal();
    }

    @Override
    protected void runLocal() {
        scanFiles();
    }

    @Override
    public void start() {

        if(TextUtils.isEmpty(scanPath)){
            DebugLog.error("need set scanPath");
        }

        if(extensions == null || extensions.size() == 0){
            DebugLog.error("need set extensions");
        }

        super.start();

        if(cleanManager != null && !isCanceled()) {
            try {
                // All three settings are sent together on each call, so the delegated scan uses
                // exactly what this object holds.
                cleanManager.deepScanFile(scanPath, scanDepth, extensions, new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        FileScanner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        FileScanner.this.notifyCompleted(results,dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                // On failure the callback still gets a completion, with whatever boosts and
                // totalSize currently hold.
                notifyCompleted(boosts, totalSize);
            }
        }

    }

    @Override
    public void cancel() {

        super.cancel();

        if(cleanManager != null) {
            try {
                cleanManager.stopScanFile();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }
    }

}
