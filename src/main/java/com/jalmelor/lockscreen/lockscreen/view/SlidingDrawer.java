package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;

/**
 * Bottom drawer of the main page. Closed, it is pushed down so only its handle shows; dragging the
 * handle up (or open()) slides it in. Positions run from 0 (closed) to the range (open).
 */
public class SlidingDrawer extends FrameLayout {

    public interface OnDrawerListener {
        void showBottomOperationArea();

        void onDrawerToggled(boolean isOpen);

        void onDrawerSlide(float relativePosition, float range);
    }

    private static final int ANIMATION_DURATION = 300;

    private OnDrawerListener listener;
    private LockScreenWindow.DisallowInterceptListener disallowInterceptListener;
    private View handle;
    private int handleOffset;
    private boolean dragging = false;
    private float downY;
    private float downTranslation;
    private final int touchSlop;
    private ValueAnimator animator;

    public SlidingDrawer(Context context) {
        this(context, null);
    }

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnDrawerListener listener) {
        this.listener = listener;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.DisallowInterceptListener listener) {
        disallowInterceptListener = listener;
    }

    /** The view (looked up in the parent) whose height stays visible while closed, plus an offset. */
    public void setHandle(int handleId, int offset) {
        View root = getParent() instanceof View ? (View) getParent() : this;
        handle = root.findViewById(handleId);
        handleOffset = offset;
    }

    private float getRange() {
        int handleHeight = handle != null ? handle.getHeight() : 0;
        return Math.max(0, getHeight() - handleHeight - handleOffset);
    }

    public void open() {
        openDrawer(true);
    }

    public void openDrawer(boolean animate) {
        moveTo(0f, animate, true);
    }

    public void close(boolean animate) {
        moveTo(getRange(), animate, false);
    }

    private void moveTo(float translation, boolean animate, final boolean open) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            setDrawerTranslation(translation);
            onToggled(open);
            return;
        }
        animator = ValueAnimator.ofFloat(getTranslationY(), translation);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setDrawerTranslation((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onToggled(open);
                }
            }
        });
        animator.start();
    }

    private void onToggled(boolean open) {
        if (listener != null) {
            listener.onDrawerToggled(open);
            if (!open) {
                listener.showBottomOperationArea();
            }
        }
    }

    private void setDrawerTranslation(float translation) {
        float range = getRange();
        translation = Math.max(0f, Math.min(range, translation));
        setTranslationY(translation);
        if (listener != null && range > 0) {
            listener.onDrawerSlide(range - translation, range);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTranslation = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawY() - downY) > touchSlop) {
                    startDragging();
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downTranslation = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    startDragging();
                }
                if (dragging) {
                    setDrawerTranslation(downTranslation + ev.getRawY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (disallowInterceptListener != null) {
                        disallowInterceptListener.setDisallowIntercept(false);
                    }
                    // Released past the middle opens the drawer, otherwise it falls back closed.
                    if (getTranslationY() < getRange() / 2) {
                        openDrawer(true);
                    } else {
                        close(true);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragging() {
        dragging = true;
        if (animator != null) {
            animator.cancel();
        }
        if (disallowInterceptListener != null) {
            disallowInterceptListener.setDisallowIntercept(true);
        }
        getParent().requestDisallowInterceptTouchEvent(true);
    }
}
