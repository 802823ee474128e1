package com.tormerio.clean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.scan.CleanTaskBase;
import com.tormerio.clean.scan.MemoryCleaner;
import com.tormerio.clean.scan.MemoryScanTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of CleanService for the app: scanner scans the running apps' memory, booster stops the
 * apps the last scan found. Both bind the service on first use and run once it is connected.
 */
public class CleanManager {

    public interface BoostCallback {
        void onProgress(int total, int current, HSBoost boost);

        void onFinished(List<HSBoost> result, long sizeToBoost);
    }

    private static CleanManager instance;

    public final Scanner scanner = new Scanner();
    public final Booster booster = new Booster();

    private CleanService.CleanManagerBase service;

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager();
            instance.bind();
        }
        return instance;
    }

    private void bind() {
        Context context = AppContext.getContext();
        context.bindService(new Intent(context, CleanService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (binder instanceof CleanService.CleanManagerBase) {
                    service = (CleanService.CleanManagerBase) binder;
                    scanner.connected();
                    booster.connected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** A worker run through the service, whose results go to the added callbacks. */
    abstract class Operation implements CleanListeners.CleanItemListener {
        private final Map<BoostCallback, Handler> callbacks = new HashMap<>();
        private boolean pending;

        public synchronized void addListener(BoostCallback callback, Handler handler) {
            callbacks.put(callback, handler);
        }

        public synchronized void removeListener(BoostCallback callback) {
            callbacks.remove(callback);
        }

        abstract CleanTaskBase worker();

        void run() {
            CleanTaskBase worker = worker();
            if (service == null) {
                pending = true;
                return;
            }
            pending = false;
            worker.setCleanManager(service);
            worker.setListener(this, null);
            launch();
        }

        void launch() {
            worker().start();
        }

        void connected() {
            if (pending) {
                run();
            }
        }

        @Override
        public void onProgress(final int progress, final int total, final HSBoost item) {
            for (Map.Entry<BoostCallback, Handler> entry : snapshot()) {
                final BoostCallback callback = entry.getKey();
                post(entry.getValue(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(total, progress, item);
                    }
                });
            }
        }

        @Override
        public void onCompleted(final List<HSBoost> items, final long dataSize) {
            for (Map.Entry<BoostCallback, Handler> entry : snapshot()) {
                final BoostCallback callback = entry.getKey();
                post(entry.getValue(), new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(items, dataSize);
                    }
                });
            }
        }

        private synchronized List<Map.Entry<BoostCallback, Handler>> snapshot() {
            return new ArrayList<>(callbacks.entrySet());
        }

        private void post(Handler handler, Runnable runnable) {
            if (handler == null) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    public class Scanner extends Operation {
        private final MemoryScanTask task = new MemoryScanTask();
        private List<String> keepPackages;
        private List<String> keepProcesses;
        private List<HSBoost> lastResult;

        @Override
        CleanTaskBase worker() {
            return task;
        }

        /** Scans running apps, leaving out packages containing a keepPackages entry. */
        public void startScan(List<String> keepPackages, List<String> keepProcesses) {
            this.keepPackages = keepPackages;
            this.keepProcesses = keepProcesses;
            task.setKeepPackages(keepPackages);
            task.setKeepProcesses(keepProcesses);
            run();
        }

        @Override
        public void onCompleted(List<HSBoost> items, long dataSize) {
            lastResult = items;
            super.onCompleted(items, dataSize);
        }
    }

    public class Booster extends Operation {
        private final MemoryCleaner task = new MemoryCleaner();

        @Override
        CleanTaskBase worker() {
            return task;
        }

        public void setBoostListener(BoostCallback callback) {
            addListener(callback, null);
        }

        /** Stops the apps of the last scan (all running apps but the kept ones when there was none). */
        public void startBoost() {
            task.setKeepPackages(scanner.keepPackages);
            task.setKeepProcesses(scanner.keepProcesses);
            run();
        }

        @Override
        void launch() {
            task.cleanMemoryWithCallback(scanner.lastResult);
        }
    }
}
