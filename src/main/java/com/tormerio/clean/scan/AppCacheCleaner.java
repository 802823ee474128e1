package com.tormerio.clean.scan;

import com.tormerio.clean.service.acc.base.AccessibilityStep;
import com.tormerio.clean.service.acc.base.AccessibilityStepProvider;
import com.tormerio.clean.service.acc.dialogs.ClearCacheStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Clears apps' caches one by one through their settings pages, as ForceStopper does, clicking the
 * clear-cache button.
 */
public class AppCacheCleaner extends ForceStopper {

    @Override
    protected AccessibilityStepProvider createStepProvider() {
        return new AccessibilityStepProvider() {
            @Override
            public List<AccessibilityStep> getHandlers() {
                List<AccessibilityStep> handlers = new ArrayList<AccessibilityStep>();
                handlers.add(new ClearCacheStep());
                return handlers;
            }
        };
    }
}
