// Stand-in for the crash-reporting SDK's CrashReporter (com.tracking.crash.core): logs the exception it is handed.
package com.tracking.crash.core;

import android.util.Log;

public class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable throwable) {
        Log.w("CrashReporter", "logException", throwable);
    }
}
