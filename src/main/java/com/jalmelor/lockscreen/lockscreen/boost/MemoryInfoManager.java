package com.jalmelor.lockscreen.lockscreen.boost;

import android.app.ActivityManager;
import android.content.Context;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The RAM usage (percent) the lock screen shows; boosts memory for the black-hole animation and
 * tells listeners when the figure changes.
 */
public class MemoryInfoManager {

    public interface MemoryInfoListener {
        void onMemoryChanged(int memory);

        void onMemoryRefreshed(int memory);
    }

    private static final MemoryInfoManager INSTANCE = new MemoryInfoManager();

    private final List<MemoryInfoListener> listeners = new ArrayList<>();
    private int memory = -1;

    public static MemoryInfoManager getInstance() {
        return INSTANCE;
    }

    public void addListener(MemoryInfoListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MemoryInfoListener listener) {
        listeners.remove(listener);
    }

    /** The last RAM usage read, in percent. */
    public int getAvailableMemory() {
        if (memory < 0) {
            memory = RamUsageMonitor.getInstance().getRamUsage();
        }
        return memory;
    }

    /** Reads the RAM usage now, in percent. */
    public int getCurrentMemory() {
        update(RamUsageMonitor.getInstance().getRamUsage());
        return memory;
    }

    /** Stops the background processes of the running apps, then reads the RAM usage. */
    public int getBoostedMemory() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (HSBoost boost : AppUtils.getBoostAppsFiltered(null, null)) {
            am.killBackgroundProcesses(boost.getApp().getPackageName());
        }
        return getCurrentMemory();
    }

    public void refresh() {
        update(RamUsageMonitor.getInstance().getRamUsage());
        for (MemoryInfoListener listener : new ArrayList<>(listeners)) {
            listener.onMemoryRefreshed(memory);
        }
    }

    private void update(int value) {
        boolean changed = value != memory;
        memory = value;
        if (changed) {
            for (MemoryInfoListener listener : new ArrayList<>(listeners)) {
                listener.onMemoryChanged(value);
            }
        }
    }
}
