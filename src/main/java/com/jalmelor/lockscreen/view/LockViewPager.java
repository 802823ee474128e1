package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * ViewPager of the lock screen and the wallpaper viewer: lets a key listener see key events
 * first, and can put the pages back after a notification row's drag scrolled the pager by hand.
 */
public class LockViewPager extends ViewPager {

    private View.OnKeyListener dispatchKeyEventListener;
    // Where the pager last rested on a page; a row's drag scrolls it away from there.
    private int restScrollX;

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

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (offsetPixels == 0) {
            restScrollX = getScrollX();
        }
    }

    /**
     * Lets the pager take touches again after a row's swipe kept them from it.
     */
    public void resetSwipeState() {
        requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Scrolls back to the page the pager rested on before a row's drag moved it.
     */
    public void finishSwipe() {
        scrollTo(restScrollX, getScrollY());
    }
}
