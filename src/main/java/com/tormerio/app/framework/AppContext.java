package com.tormerio.app.framework;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Holds the Application for code that has no Context at hand; set by FrameworkApplication.onCreate().
 */
public class AppContext {

    private static Application application;

    /**
     * Whether policy toasts (ad policy hints) may be shown.
     */
    public static boolean policyToastEnabled;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static Application getInstance() {
        return application;
    }

    /**
     * True when this process is the package's main process (its name equals the package name);
     * also true when the process name cannot be found.
     */
    public static boolean isMainProcess() {
        String processName = getProcessName();
        return processName == null || processName.equals(application.getPackageName());
    }

    private static String getProcessName() {
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
