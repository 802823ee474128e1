/*
 * Lifecycle callbacks a theme receives as it is added, removed, packed or unpacked, plus a report
 * handler and a frame time.
 */
package com.jalmelor.lockscreen.theme;

import android.os.Handler;

public interface IThemeState {

    public static final long FRAME_TIME = 60;

    enum ThemeStatus {
        STATE_ORIGIN, STATE_ADDED, STATE_PACKED
    }

    boolean hasPackedLayout();

    void onThemeAdded();

    void onThemeRemoved();

    void onThemePacked();

    void onThemeUnpacked();

    void setReportHandler(Handler mainHandler);
}
