package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A layout root that puts itself on screen as an overlay window (above other apps) for guides.
 * show(delay, duration) adds it after delay ms and, for a duration above 0, removes it after that
 * many ms; hide() removes it at once.
 */
public class FloatingWindow extends FrameLayout {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Handler handler = new Handler();
    private boolean added;

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!added) {
                windowManager.addView(FloatingWindow.this, params);
                added = true;
            }
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    /**
     * focusable lets the window take key events (back); touchModal makes it take every touch.
     */
    public void setFocusFlags(boolean focusable, boolean touchModal) {
        params.flags = focusable ? params.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                : params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags = touchModal ? params.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                : params.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    }

    public void show(long duration) {
        show(0, duration);
    }

    public void show(long delay, long duration) {
        handler.postDelayed(showRunnable, delay);
        if (duration > 0) {
            handler.postDelayed(hideRunnable, delay + duration);
        }
    }

    public void hide() {
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
    }

    public void dismiss() {
        hide();
    }

    public void remove() {
        hide();
    }

    public void destroy() {
        hide();
        removeAllViews();
    }
}
