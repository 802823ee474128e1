package com.jalmelor.lockscreen.lockscreen.boost;

import com.tormerio.clean.CleanManager;
import com.tormerio.clean.HSBoost;

import java.util.List;

/**
 * Hears every memory boost and refreshes the RAM figures the lock screen shows once it is done.
 */
public class BoostListener implements CleanManager.BoostCallback {

    private static final BoostListener INSTANCE = new BoostListener();

    public static BoostListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onProgress(int total, int current, HSBoost boost) {
    }

    @Override
    public void onFinished(List<HSBoost> result, long sizeToBoost) {
        MemoryInfoManager.getInstance().refresh();
    }
}
