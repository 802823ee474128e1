/*
 * Wraps the lock screen ViewPager. When slide-up unlock is on and the current item is 0 or 1, it
 * drops touches that drag rightward from the ACTION_DOWN point, so those pages cannot be dragged
 * back. At construction, reflection replaces the pager's scroller with one that runs every scroll
 * in 150 ms.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import android.support.v4.view.ViewPager;

import com.jalmelor.lockscreen.view.LockViewPager;

import java.lang.reflect.Field;

public class NoLeftSlideViewPager extends LockViewPager {

    private float lastTouchX;

    private boolean slideUpUnlock = false;

    public NoLeftSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Runs in the constructor so all paging animations use the fixed duration.
        replaceScroller();
    }

    /**
     * Replaces the pager's scroller field (ViewPager.mScroller) with one that scrolls in a fixed duration.
     */
    private void replaceScroller() {
        // If the field cannot be found or set, the error is printed and the default scroller is
        // kept.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), new DecelerateInterpolator()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        if (!slideUpUnlock) {
            result = super.onTouchEvent(ev);
        } else if (getCurrentItem() > 1) {
            result = super.onTouchEvent(ev);
        } else {
            if (isAllowedTouch(ev)) {
                result = super.onTouchEvent(ev);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Uses the same rule as onTouchEvent, so a rejected drag is neither intercepted nor handled.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        if (!slideUpUnlock) {
            result = super.onInterceptTouchEvent(ev);
        } else if (getCurrentItem() > 1) {
            result = super.onInterceptTouchEvent(ev);
        } else {
            if (isAllowedTouch(ev)) {
                result = super.onInterceptTouchEvent(ev);
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Each move is compared with the ACTION_DOWN point, not the previous move. With a down at x =
     * 300, a move to 310 is rejected and a move to 290 is allowed. Up, cancel and other actions
     * always pass.
     */
    private boolean isAllowedTouch(MotionEvent ev) {
        boolean result = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (ev.getX() - lastTouchX > 0) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Both startScroll overloads ignore the requested duration and use the 150 ms field.
     */
    public class FixedDurationScroller extends Scroller {

        private int duration = 150;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    public void setSlideUpUnlock(boolean slideUpUnlock) {
        this.slideUpUnlock = slideUpUnlock;
    }

}
