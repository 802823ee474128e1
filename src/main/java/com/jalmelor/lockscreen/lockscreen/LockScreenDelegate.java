package com.jalmelor.lockscreen.lockscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.jalmelor.lockscreen.TopActivityMonitor;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Owns the LockScreenWindow for LockScreenManager: shows it when the screen goes off (bus event
 * "ACTION_SCREEN_OFF") or on dismiss(), and hides it on applyState/refresh.
 * applyState bits: 1 = the user left for the camera or calculator, so the lock comes back when
 * another app comes to the front (TopActivityMonitor); 2 and 4 = an overlay or a settings screen
 * takes over, so the window goes at once without its fade. 0 = plain unlock.
 */
class LockScreenDelegate implements Listener {

    private final LockScreenWindow window;

    LockScreenDelegate(Context context) {
        window = (LockScreenWindow) LayoutInflater.from(context).inflate(R.layout.layout_lock_screen_window, null);
        EventManager.addListener("ACTION_SCREEN_OFF", this);
    }

    @Override
    public void onEvent(String eventName, Event event) {
        if ("ACTION_SCREEN_OFF".equals(eventName)) {
            boolean attached = window.isAttachedToWindow();
            dismiss();
            if (!attached && window.isShown()) {
                // The main frame hears screen off only while attached, and the window attaches
                // after this returns: send it again once it has, to the main frame alone.
                window.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Listener) window.findViewById(R.id.main_frame)).onEvent("ACTION_SCREEN_OFF", null);
                    }
                });
            }
        }
    }

    void release() {
        EventManager.removeListener(this);
        stopMonitor();
        window.hideWindow(true);
        window.release();
    }

    /**
     * Shows (re-locks) the lock screen.
     */
    void dismiss() {
        stopMonitor();
        window.showWindow();
    }

    void applyState(int state) {
        window.hideWindow((state & (2 | 4)) != 0);
        if ((state & 1) != 0 && TopActivityMonitor.getInstance() != null) {
            TopActivityMonitor.getInstance().startChecking();
        } else {
            stopMonitor();
        }
    }

    /**
     * Unlocks without the password step (the user already chose what to open).
     */
    void refresh() {
        applyState(0);
    }

    boolean isShowing() {
        return window.isShown();
    }

    boolean isVisible() {
        return window.isShown() && window.getWindowVisibility() == View.VISIBLE;
    }

    void onBrightnessChanged(float brightness) {
        window.onBrightnessChanged(brightness);
    }

    private void stopMonitor() {
        if (TopActivityMonitor.getInstance() != null) {
            TopActivityMonitor.getInstance().stopChecking();
        }
    }
}
