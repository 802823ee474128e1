/*
 * Decides, from RAM usage and screen brightness, which of two guides to offer. For the clean case
 * it also scans apps in the background and keeps the items it finds sorted largest first.
 * prepareCleanOrLight sets the pending type and starts any scan; GuideManager later reads
 * getPendingType, and the light scroller card clears it once handled. The item list is shared and
 * filled by scanner callbacks after the scan starts, so its contents can change between calls.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.os.Handler;

import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.boost.BoostItem;
import com.jalmelor.lockscreen.lockscreen.boost.BoostListener;
import com.jalmelor.lockscreen.lockscreen.boost.RamUsageMonitor;
import com.tormerio.clean.CleanManager;
import com.tormerio.clean.HSBoost;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CleanGuideManager {
    protected CleanManager cleaner = CleanManager.getInstance();
    /**
     * Starts as UNDEFINED; only prepareCleanOrLight sets it and clearPending resets it.
     */
    private GuideType pendingType = GuideType.TYPE_UNDEFINED;
    protected List<BoostItem> boostItems = new ArrayList<>();
    private CleanManager.BoostCallback scanCallback;

    public static CleanGuideManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public GuideType getPendingType() {
        // A clean guide counts as pending only once the scan has added at least one item; until
        // then, or if no app had a positive size, callers see UNDEFINED.
        return pendingType == GuideType.TYPE_CLEAN_APPS && (boostItems == null || boostItems.size() == 0) ? GuideType.TYPE_UNDEFINED : pendingType;
    }

    public void clearPending() {
        pendingType = GuideType.TYPE_UNDEFINED;
    }

    public void prepareCleanOrLight() {
        Logger.debug("notify low battery and ram usage is " + RamUsageMonitor.getInstance().getRamUsage() + " & current brightness is " + SystemSettingManager.getInstance().getBrightness());
        // The light guide is chosen when RAM usage is below 50 and brightness is above 40; for
        // example, usage 45 with brightness 60 picks it, but brightness of exactly 40 falls to the
        // clean branch.
        if (RamUsageMonitor.getInstance().getRamUsage() < 50 && SystemSettingManager.getInstance().getBrightness() > 40) {
            pendingType = GuideType.TYPE_LIGHT_SCROLLER;
        } else {
            // Drops the previous scan's items so that only this scan's results remain.
            boostItems.clear();
            // One scan listener is added on the first scan and kept for every later scan.
            if (scanCallback == null) {
                scanCallback = new CleanManager.BoostCallback() {
                    @Override
                    public void onProgress(int total, int current, HSBoost boost) {
                        // Apps reporting a size of zero are left out of the list.
                        if (boost.getApp().getSize() > 0) {
                            CleanGuideManager.this.boostItems.add(new BoostItem(boost.getApp()));
                        }

                    }

                    @Override
                    public void onFinished(List<HSBoost> result, long sizeToBoost) {
                        // largest first
                        Collections.sort(boostItems, new Comparator<BoostItem>() {
                            @Override
                            public int compare(BoostItem lhs, BoostItem rhs) {
                                return Long.compare(rhs.getSize(), lhs.getSize());
                            }
                        });
                    }
                };
                cleaner.scanner.addListener(scanCallback, null);
            }
            // Apps in the configured white list are passed to the scan as its ignore list.
            List ignoreApps = ConfigManager.getList("Application", "WhiteAppsList");
            cleaner.scanner.startScan(ignoreApps, null);
            pendingType = GuideType.TYPE_CLEAN_APPS;
        }
    }

    public void unregisterListener() {
        // Registers a one-shot listener that removes itself when the boost finishes; new Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one.
        CleanManager.getInstance().booster.addListener(new CleanManager.BoostCallback() {
            @Override
            public void onProgress(int total, int current, HSBoost boost) {
            }

            @Override
            public void onFinished(List<HSBoost> result, long sizeToBoost) {
                CleanManager.getInstance().booster.removeListener(this);
            }
        }, new Handler());

        CleanManager.getInstance().booster.setBoostListener(BoostListener.getInstance());
        CleanManager.getInstance().booster.startBoost();
    }

    public List<BoostItem> getBoostItems() {
        return boostItems;
    }

    private static class InstanceHolder {
        private final static CleanGuideManager INSTANCE = new CleanGuideManager();
    }
}
