/*
 * Receives scan, clean, force-stop and cache-clear requests and routes each one to a long-lived
 * worker object held in a field. Along the way it wraps the caller's CleanCallback or
 * PackageOpCallback in the listener type those workers report to. Each request follows the same
 * order: install a fresh forwarding listener on the worker, then hand the worker its input, which
 * starts the worker's local run at once. The matching stop method calls that worker's stopLocal.
 * Keep lists for memory and junk reach the workers through separate setters, so callers set them
 * before starting a run. One shared instance comes from getInstance, so workers persist across
 * requests.
 */
package com.tormerio.clean.scan;

import android.os.IBinder;
import android.os.RemoteException;

import com.tormerio.clean.CleanCallback;
import com.tormerio.clean.CleanListeners;
import com.tormerio.clean.CleanService;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.PackageOpCallback;
import com.tormerio.clean.utils.ScanThread;
import com.tormerio.clean.utils.DebugLog;
import com.tormerio.commons.log.Logger;

import java.util.List;

public class CleanManager extends CleanService.CleanManagerBase {

    /**
     * Shared instance created lazily by getInstance. The synchronized getter keeps two threads
     * from creating separate managers, each with its own set of workers.
     */
    private static CleanManager instance = null;

    /**
     * Assigned on the ScanThread by setBinder. It is used only there, to register a death
     * recipient.
     */
    private IBinder binder = null;

    /**
     * Each worker below is created once with the manager and reused for every request of its kind.
     * Anything a worker keeps between runs, such as its keep lists or last item list, therefore
     * carries over between calls.
     */
    private MemoryScanTask memoryScanner = new MemoryScanTask();
    private MemoryCleaner memoryCleaner = new MemoryCleaner();

    private JunkCleaner junkCleaner = new JunkCleaner();
    private ExternalCacheCleaner externalCacheCleaner = new ExternalCacheCleaner();
    private ResidualCleanTask residualCleaner = new ResidualCleanTask();

    private ExternalCacheScanner externalCacheScanner = new ExternalCacheScanner();
    private JunkScanner junkScanner = new JunkScanner();
    private ResidualScanTask residualScanner = new ResidualScanTask();

    private FileScanner fileScanner = new FileScanner();
    private FileCleaner fileCleaner = new FileCleaner();

    private ForceStopper forceStopper = new ForceStopper();
    private AppCacheCleaner appCacheCleaner = new AppCacheCleaner();

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager();
        }
        return instance;
    }

    /**
     * The listener is set first because configureScan stores the path, depth and extensions and
     * starts the scan immediately through runLocal. Events from that run then reach cp.
     */
    @Override
    public void deepScanFile(String scanPath, int scanDepth, List<String> extensions, CleanCallback cp){
        fileScanner.setListener(createCleanCallback(cp),null);
        fileScanner.configureScan(scanPath, scanDepth, extensions);
    }

    @Override
    public void stopScanFile(){
        fileScanner.stopLocal();
    }

    @Override
    public void deepCleanFile(List<String> filePaths, CleanCallback cp){
        fileCleaner.setListener(createCleanCallback(cp),null);
        fileCleaner.setFilePaths(filePaths);
    }

    @Override
    public void stopCleanFile(){
        fileCleaner.stopLocal();
    }

    @Override
    public void setScanMemoryKeepPackages(List<String> keepPackages){
        memoryScanner.setKeepPackages(keepPackages);
    }

    @Override
    public void setScanMemoryKeepProcesses(List<String> keepProcesses){
        memoryScanner.setKeepProcesses(keepProcesses);
    }

    /**
     * Stored on the cleaner and set on each KillRunningAppsTask that cleanMemoryItems builds. To
     * affect a run, they must be set before deepCleanMemory.
     */
    @Override
    public void setCleanMemoryKeepPackages(List<String> keepPackages){
        memoryCleaner.setKeepPackages(keepPackages);
    }

    @Override
    public void setCleanMemoryKeepProcesses(List<String> keepProcesses){
        memoryCleaner.setKeepProcesses(keepProcesses);
    }

    @Override
    public void deepScanMemory(CleanCallback cp) {
        memoryScanner.setListener(createCleanCallback(cp),null);
        // Unlike the clean requests, which start through a setter, the memory scan is started by
        // calling runLocal directly once the listener is set.
        memoryScanner.runLocal();
    }

    @Override
    public void stopScanMemory(){
        memoryScanner.stopLocal();
    }

    @Override
    public void deepCleanMemory(List<HSBoost> items, CleanCallback cp) {
        memoryCleaner.setListener(createCleanCallback(cp),null);
        // setMemoryItems stores the list and runs cleanMemoryItems at once, using whatever keep
        // lists were set earlier.
        memoryCleaner.setMemoryItems(items);
    }

    @Override
    public void stopCleanMemory() {
        memoryCleaner.stopLocal();
    }

    @Override
    public void deepScanExternalCache(CleanCallback cp) {
        externalCacheScanner.setListener(createCleanCallback(cp),null);
        externalCacheScanner.runLocal();
    }

    @Override
    public void stopScanExternalCache() {
        externalCacheScanner.stopLocal();
    }

    @Override
    public void setScanJunkKeepPackages(List<String> keepPkgs){
        junkScanner.setKeepPackages(keepPkgs);
    }

    @Override
    public void setScanJunkKeepProcesses(List<String> keepProcs){
        junkScanner.setKeepProcesses(keepProcs);
    }

    @Override
    public void deepScanJunk(CleanCallback cp) {
        junkScanner.setListener(createCleanCallback(cp),null);
        junkScanner.runLocal();
    }

    @Override
    public void deepScanResidual(CleanCallback cleanCallback) {
        residualScanner.setListener(createCleanCallback(cleanCallback),null);
        residualScanner.runLocal();
    }


    @Override
    public void stopScanJunk(){
        junkScanner.stopLocal();
    }

    @Override
    public void stopScanResidual(){
        residualScanner.stopLocal();
    }


    @Override
    public void deepCleanJunk(List<HSBoost> items, CleanCallback cp) {
        junkCleaner.setListener(createCleanCallback(cp),null);
        // cleanJunkItems records the items and runs a FreeStorageTask over them immediately.
        junkCleaner.cleanJunkItems(items);
    }

    @Override
    public void stopCleanJunk() {
        junkCleaner.stopLocal();
    }

    @Override
    public void deepCleanResidual(List<HSBoost> items, CleanCallback cleanCallback) {
        residualCleaner.setListener(createCleanCallback(cleanCallback),null);
        residualCleaner.resumeResidualClean(items);
    }

    @Override
    public void stopCleanResidual(){
        residualCleaner.stopLocal();
    }


    @Override
    public void deepCleanExternalCache(List<HSBoost> items, CleanCallback cp) {
        externalCacheCleaner.setListener(createCleanCallback(cp),null);
        // startExternalCacheClean stores the items and runs the deletion task. A null list makes
        // it clean every boost app that AppUtils finds.
        externalCacheCleaner.startExternalCacheClean(items);
    }

    @Override
    public void stopCleanExternalCache() {
        externalCacheCleaner.stopLocal();
    }

    @Override
    public void forceStopApps(List<String> packageNames, PackageOpCallback cp) {
        forceStopper.setOpListener(createForceStopCallback(cp));
        // packageNames is read for its size before launch, so it must not be null.
        DebugLog.debug("launchForceStopApps:" + packageNames.size());
        forceStopper.launch(packageNames);
    }

    @Override
    public void stopForceStopApps(){
        forceStopper.stopLocal();
    }

    @Override
    public void clearAppCache(List<String> packageNames, PackageOpCallback cp) {
        // Cache clearing reuses the force-stop forwarder, since both operations report through
        // PackageOpCallback with the same three events.
        appCacheCleaner.setOpListener(createForceStopCallback(cp));
        DebugLog.debug("launchClearCache" + packageNames.size());
        appCacheCleaner.launch(packageNames);
    }

    @Override
    public void stopClearAppCache(){
        appCacheCleaner.stopLocal();
    }

    // Forwards package operation events to the remote callback
    private CleanListeners.PackageOpListener createForceStopCallback(final PackageOpCallback cp){
        return new CleanListeners.PackageOpListener() {
            @Override
            public void onFailed(String reason) {
                DebugLog.debug("onFailed");
                // A null cp is allowed, and events are then only logged or dropped. Any exception
                // the callback throws is logged here, so it never propagates back into the worker
                // that reported the event.
                if(cp != null){
                    try {
                        cp.onFailed(reason);
                    } catch (Exception e) {
                        DebugLog.debug("err:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onProgress(int progress, int total, String pkg) {
                if(cp != null){
                    try {
                        cp.onProgress(progress,total,pkg);
                    } catch (Exception e) {
                        DebugLog.debug("err:" + e.getMessage());
                    }
                }
            }

            @Override
            public void onCompleted() {
                DebugLog.debug("onCompleted---------------------:" + cp);
                if(cp != null){
                    try {
                        cp.onCompleted();
                    } catch (Exception e) {
                        DebugLog.debug("err:" + e.getMessage());
                    }
                }
            }
        };
    }

    // Forwards scan/clean events to the remote callback
    private CleanListeners.CleanItemListener createCleanCallback(final CleanCallback cp){
        return new CleanListeners.CleanItemListener() {
            @Override
            public void onProgress(int progress, int total, HSBoost item) {
                if(cp != null){
                    try {
                        cp.onProgress(progress,total,item);
                    } catch (Exception e) {
                        // Progress failures are printed as a stack trace rather than logged, and
                        // the run goes on.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCompleted(List<HSBoost> items, long dataSize) {
                // items.size() is read before the null check on cp, so workers must always
                // complete with a non-null list.
                DebugLog.debug("onCompleted:" + items.size() + " dataSize:" + dataSize + " listener:" + cp);
                if(cp != null){
                    try {
                        cp.onCompleted(items,dataSize);
                    } catch (Exception e) {
                        DebugLog.debug("err:" + e.getMessage());
                    }
                }
            }

        };
    }

    @Override
    public void setBinder(final IBinder binder){
        // Posted to ScanThread, so the binder is stored and linked on that thread rather than the
        // caller's. setBinder returns before either step happens.
        ScanThread.post(new Runnable() {
            @Override
            public void run() {
                CleanManager.this.binder = binder;
                try {
                    // The death recipient only logs. The binder field is not cleared and no worker
                    // is stopped when the binder's process dies.
                    CleanManager.this.binder.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            Logger.debug("---------binderDied----------");
                        }
                    },0);
                } catch (RemoteException e) {
                    // linkToDeath throws RemoteException when the binder's process is already
                    // gone. The exception is printed and the binder stays stored.
                    e.printStackTrace();
                }
            }
        });
    }


}
