package com.tormerio.clean;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.tormerio.clean.scan.CleanManager;

import java.util.List;

/**
 * Hosts the clean operations (com.tormerio.clean.scan.CleanManager); clients bind to it and call
 * the CleanManagerBase they get back.
 */
public class CleanService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return CleanManager.getInstance();
    }

    /**
     * The operations a bound client may call.
     */
    public static abstract class CleanManagerBase extends Binder {

        public abstract void deepScanFile(String scanPath, int scanDepth, List<String> extensions, CleanCallback cp);

        public abstract void stopScanFile();

        public abstract void deepCleanFile(List<String> filePaths, CleanCallback cp);

        public abstract void stopCleanFile();

        public abstract void setScanMemoryKeepPackages(List<String> keepPackages);

        public abstract void setScanMemoryKeepProcesses(List<String> keepProcesses);

        public abstract void setCleanMemoryKeepPackages(List<String> keepPackages);

        public abstract void setCleanMemoryKeepProcesses(List<String> keepProcesses);

        public abstract void deepScanMemory(CleanCallback cp);

        public abstract void stopScanMemory();

        public abstract void deepCleanMemory(List<HSBoost> items, CleanCallback cp);

        public abstract void stopCleanMemory();

        public abstract void deepScanExternalCache(CleanCallback cp);

        public abstract void stopScanExternalCache();

        public abstract void setScanJunkKeepPackages(List<String> keepPkgs);

        public abstract void setScanJunkKeepProcesses(List<String> keepProcs);

        public abstract void deepScanJunk(CleanCallback cp);

        public abstract void deepScanResidual(CleanCallback cleanCallback);

        public abstract void stopScanJunk();

        public abstract void stopScanResidual();

        public abstract void deepCleanJunk(List<HSBoost> items, CleanCallback cp);

        public abstract void stopCleanJunk();

        public abstract void deepCleanResidual(List<HSBoost> items, CleanCallback cleanCallback);

        public abstract void stopCleanResidual();

        public abstract void deepCleanExternalCache(List<HSBoost> items, CleanCallback cp);

        public abstract void stopCleanExternalCache();

        public abstract void forceStopApps(List<String> packageNames, PackageOpCallback cp);

        public abstract void stopForceStopApps();

        public abstract void clearAppCache(List<String> packageNames, PackageOpCallback cp);

        public abstract void stopClearAppCache();

        public abstract void setBinder(IBinder binder);
    }
}
