/*
 * Walks the directories under the external storage root, asks the residual database whether each
 * one is leftover junk, and returns every match. scanDirectory recurses depth first over
 * directories only, skips a few fixed paths, and posts progress for each match. The database is
 * closed once the walk ends, even after an exception.
 */
package com.tormerio.clean.task;

import android.os.Environment;

import com.tormerio.clean.HSBoost;
import com.tormerio.clean.scan.ResidualDatabase;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the directories of the external storage for residual junk.
 */
public class ExternalStorageScanTask extends BaseTask {

    /**
     * Root path with a trailing separator, built once when the class loads; removing it from an
     * absolute path gives the relative path used by the skip and depth checks.
     */
    private static final String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    private List<HSBoost> junkResults;
    private ResidualDatabase scanner;
    private int counter = 0;
    /**
     * Set when a directory four levels below the root is met; the next scanDirectory call clears
     * it and returns without listing its directory.
     */
    private boolean stopped;

    public ExternalStorageScanTask(TaskListener listener) {
        super(listener);
        scanner = ResidualDatabase.getInstance();
    }

    @Override
    protected List<HSBoost> runInBackground(Void... arg0) {

        File externalRoot = Environment.getExternalStorageDirectory();

        junkResults = new ArrayList<>();

        try {
            scanDirectory(externalRoot);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(scanner != null){
                try {
                    scanner.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return junkResults;
    }

    private void scanDirectory(File parentDir) {
        if (stopped || shouldStop()) {
            stopped = false;
            return;
        }

        // check parentDir itself
        if (parentDir == null || parentDir.listFiles() == null) return;

        // start to check sub directories of parentDir
        for (File file : parentDir.listFiles()) {

            if (!file.isDirectory()) continue;

            // For the root /storage/emulated/0/ and the directory /storage/emulated/0/a/b, this
            // yields a/b.
            String relativePath = file.getAbsolutePath().substring(file.getAbsolutePath().indexOf(externalRootPath) + externalRootPath.length());

            // dont need to check these directories
            if (relativePath.contains("Android/data")
                    || relativePath.equalsIgnoreCase("libs")
                    || relativePath.equalsIgnoreCase("system")
                    || relativePath.equalsIgnoreCase("baidu/tempdata")
                    )
                continue;

            DebugLog.logPath(relativePath);
            // nesting limit reached
            if (relativePath.split(File.separator).length >= 4) {
                stopped = true;
                return;
            }

            DebugLog.logStart("====start====");
            HSBoost boost = scanner.getBoostForFile(file);
            DebugLog.logEnd("====end====");

            if (boost != null) {
                junkResults.add(boost);
                // The number of matches is not known in advance, so the total passed is
                // Integer.MAX_VALUE.
                postProgress(new TaskProgress(++this.counter, Integer.MAX_VALUE, boost));
            }

            scanDirectory(file);

        }
    }
}
