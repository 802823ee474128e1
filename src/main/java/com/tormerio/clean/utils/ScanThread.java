package com.tormerio.clean.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named background thread that runs posted work in order. post() runs work on the shared
 * default scan thread.
 */
public class ScanThread extends HandlerThread {

    private static ScanThread defaultThread;

    private final Handler handler;

    public ScanThread(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public static synchronized void post(Runnable runnable) {
        if (defaultThread == null) {
            defaultThread = new ScanThread("ScanThread");
        }
        defaultThread.enqueue(runnable);
    }

    public void enqueue(Runnable runnable) {
        handler.post(runnable);
    }
}
