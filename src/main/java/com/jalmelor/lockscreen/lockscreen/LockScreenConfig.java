package com.jalmelor.lockscreen.lockscreen;

import com.tormerio.commons.config.ConfigManager;

/**
 * Lock-screen settings read from the config (Application/LockScreen).
 */
public class LockScreenConfig {

    private static final LockScreenConfig INSTANCE = new LockScreenConfig();

    public static LockScreenConfig getInstance() {
        return INSTANCE;
    }

    /** When true the main page keeps its background cover and theme dimming on reset. */
    public boolean isBackgroundLocked() {
        return ConfigManager.getBoolean(false, "Application", "LockScreen", "BackgroundLocked");
    }
}
