package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * ViewPager of the lock screen and the wallpaper viewer: lets a key listener see key events
 * first, and can put the pages back after a swipe that scrolled the pager by hand.
 */
public class LockViewPager extends ViewPager {

    private View.OnKeyListener dispatchKeyEventListener;

    public LockViewPager(Context context) {
        super(context);
    }

    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public void setDispatchKeyEventListener(View.OnKeyListener listener) {
        dispatchKeyEventListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (dispatchKeyEventListener != null && dispatchKeyEventListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Ends a fake drag left over from a hand-driven swipe.
     */
    public void resetSwipeState() {
        if (isFakeDragging()) {
            endFakeDrag();
        }
    }

    /**
     * Scrolls back to the current page after the pager was scrolled by hand (scrollTo).
     */
    public void finishSwipe() {
        int pageWidth = getWidth() - getPaddingLeft() - getPaddingRight() + getPageMargin();
        scrollTo(getCurrentItem() * pageWidth, 0);
    }
}
