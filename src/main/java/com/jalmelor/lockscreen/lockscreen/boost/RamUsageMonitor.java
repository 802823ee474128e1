package com.jalmelor.lockscreen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContext;

/**
 * Reads the device RAM: total bytes and the share in use.
 */
public class RamUsageMonitor {

    private static final RamUsageMonitor INSTANCE = new RamUsageMonitor();

    public static RamUsageMonitor getInstance() {
        return INSTANCE;
    }

    private ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public long getTotalRam() {
        return readMemoryInfo().totalMem;
    }

    /** RAM in use, in percent (0 when the total is unknown). */
    public int getRamUsage() {
        ActivityManager.MemoryInfo info = readMemoryInfo();
        if (info.totalMem <= 0) {
            return 0;
        }
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
