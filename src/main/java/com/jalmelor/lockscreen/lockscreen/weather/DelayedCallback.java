package com.jalmelor.lockscreen.lockscreen.weather;

/**
 * Called by DelayedRunner once its deadline has passed.
 */
public interface DelayedCallback {
    void onTimeout(DelayedRunner runner);
}
