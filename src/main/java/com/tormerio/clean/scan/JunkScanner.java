/*
 * Measures app cache junk per app, excluding keep-listed packages and processes, and reports the
 * apps with their summed sizes. scanJunk runs a local InstalledAppCacheTask and relays its
 * progress; CleanManager's deepScanJunk reaches it through runLocal. start sends the keep lists to
 * cleanManager and then calls its deepScanJunk, relaying the callbacks. deepScanTask is a separate
 * per-app path that starts one SingleAppCacheTask for each app. It counts completions in the
 * shared progress field, and only after the last one does it sort and report.
 */
package com.tormerio.clean.scan;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.task.InstalledAppCacheTask;
import com.tormerio.clean.task.SingleAppCacheTask;
import com.tormerio.clean.task.base.BaseTask;
import com.tormerio.clean.task.base.TaskProgress;
import com.tormerio.clean.utils.AppUtils;
import com.tormerio.clean.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class JunkScanner extends CleanTaskBase {

    // Scans each app's cache in its own task and reports the list sorted by size once all are done
    private Runnable deepScanTask = new Runnable() {
        @Override
        public void run() {

            // Apps are listed once up front, so total is fixed at the list size before any task
            // starts.
            final List<HSBoost> boostApps = AppUtils.getBoostAppsExcluding(keepPackages, keepProcesses);
            final int total = boostApps.size();
            try {


                // With no apps it completes at once with an empty list and size 0, since no task
                // would ever report.
                if(boostApps.size() < 1){
                    notifyCompleted(new ArrayList<HSBoost>(),0);
                }else {

                    for (final HSBoost boostApp : boostApps) {
                        // running is checked before each launch, and once it is false no further
                        // tasks start.
                        if (running) {
                            SingleAppCacheTask task = new SingleAppCacheTask(new BaseTask.TaskListener() {
                                @Override
                                public void onStarted() {

                                }

                                @Override
                                public void onProgress(TaskProgress progress) {

                                }

                                @Override
                                public void onCompleted(List<HSBoost> boosts) {

                                    // Each per-app completion adds the app's size, bumps the
                                    // shared count and records the app. The count is compared with
                                    // total below, so it must start at zero for the run.
                                    totalSize += boostApp.getApp().getSize();
                                    JunkScanner.this.progress++;
                                    JunkScanner.this.boosts.add(boostApp);

                                    JunkScanner.this.notifyProgress(JunkScanner.this.progress, total, boostApp);
                                    DebugLog.debug(JunkScanner.this.progress + "/" + total + " pkg:" + boostApp.getApp().getPackageName() + " size:" + totalSize);

                                    // Only the completion that brings the count to total sorts and
                                    // reports. With 3 apps, whichever callback finishes third does
                                    // it. If fewer than total tasks finish, nothing is reported
                                    // here.
                                    if (JunkScanner.this.progress == total) {
                                        Collections.sort(JunkScanner.this.boosts, new Comparator<HSBoost>() {
                                            @Override
                                            public int compare(HSBoost lhs, HSBoost rhs) {
                                                long lhsSize = lhs.getApp().getSize();
                                                long rhsSize = rhs.getApp().getSize();
                                                // Sorts descending by size without subtracting, so
                                                // large long values cannot overflow. For lhs 100 and
                                                // rhs 300 it returns 1, which places the 300 app
                                                // first.
                                                return rhsSize > lhsSize ? 1 : (rhsSize < lhsSize ? -1 : 0);
                                            }
                                        });
                                        DebugLog.taskDone("deep Scan Junk onCompleted");
                                        notifyCompleted(JunkScanner.this.boosts, totalSize);
                                    }

                                }
                            }, boostApp);
                            task.start();
                            tasks.add(task);
                        } else {
                            break;
                        }
                    }

                }

            }catch(Exception e){
                // An exception while listing or launching is only printed, and no completion is
                // sent for it.
                e.printStackTrace();
            }

        }
    };

    public void scanJunk() {

        if(!isCanceled()){

            DebugLog.taskStart("scan Junk");

            // The keep lists are handed to the task when it is built.
            task = new InstalledAppCacheTask(keepPackages, keepProcesses, new BaseTask.TaskListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onProgress(TaskProgress progress) {

                    totalSize += progress.boost.getApp().getSize();
                    // progress mirrors the task's count here; it is not incremented as in
                    // deepScanTask.
                    JunkScanner.this.progress = progress.progress;
                    boosts.add(progress.boost);

                    notifyProgress(progress.progress,progress.total, progress.boost);
                    DebugLog.debug(JunkScanner.this.progress + "/" + progress.total + " pkg:" + progress.boost.getApp().getPackageName() + " size:" + totalSize);

                }

                @Override
                public void onCompleted(List<HSBoost> boosts) {
                    DebugLog.taskDone("scan Junk onCompleted");
                    // Reports the gathered list in arrival order, without the size sort that
                    // deepScanTask applies.
                    notifyCompleted(JunkScanner.this.boosts, totalSize);
                }

            });
            task.start();
        }
    }

    @Override
    protected void runLocal() {
        scanJunk();
    }

    @Override
    public void start() {

        super.start();

        if(cleanManager != null && !isCanceled()){
            try {
                // Keep lists are sent first so the delegated scan excludes them. CleanManager
                // stores them on its own JunkScanner before deepScanJunk runs it.
                cleanManager.setScanJunkKeepPackages(keepPackages);
                cleanManager.setScanJunkKeepProcesses(keepProcesses);
                cleanManager.deepScanJunk(new CleanCallback.ScanCallback() {
                    @Override
                    public void onProgress(int progress, int total, HSBoost item) {
                        JunkScanner.this.notifyProgress(progress, total, item);
                    }

                    @Override
                    public void onCompleted(List<HSBoost> results, long dataSize) {
                        JunkScanner.this.notifyCompleted(results,dataSize);
                    }
                });
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
                // On failure it completes with an empty list and size 0.
                notifyCompleted(new ArrayList<HSBoost>(), 0);
            }
        }

    }

    @Override
    public void cancel() {
        super.cancel();
        if(cleanManager != null) {
            try {
                cleanManager.stopScanJunk();
            } catch (Exception e) {
                DebugLog.debug("err:" + e.getMessage());
            }
        }
    }
}
