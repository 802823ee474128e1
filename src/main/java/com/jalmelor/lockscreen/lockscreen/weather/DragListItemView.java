package com.jalmelor.lockscreen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row that slides left to show its action. The first child is the content; its last
 * child is the action, laid out just past the row's right edge, so sliding the content left by
 * the action's width brings it into view.
 */
public class DragListItemView extends FrameLayout {
    public enum SwipeStatus {OPEN, CLOSE, SWIPING}

    public interface SwipeListener {
        void onStartOpen(DragListItemView view);

        void onOpen(DragListItemView view);

        void onStartClose(DragListItemView view);

        void onClose(DragListItemView view);

        void onHandRelease(DragListItemView view);
    }

    protected View contentView;
    protected View actionView;

    private SwipeStatus status = SwipeStatus.CLOSE;
    private SwipeListener swipeListener;
    private boolean dragEnabled = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public DragListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        actionView = contentView instanceof ViewGroup && ((ViewGroup) contentView).getChildCount() > 0
                ? ((ViewGroup) contentView).getChildAt(((ViewGroup) contentView).getChildCount() - 1)
                : contentView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (actionView != contentView) {
            // Widen the content by the action so the action sits past the right edge.
            contentView.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() + actionView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    private int actionWidth() {
        return actionView == contentView ? 0 : actionView.getMeasuredWidth();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            close();
        }
    }

    public void setOnSwipeChangeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public SwipeStatus getStatus() {
        return status;
    }

    public void showActionView() {
        if (status != SwipeStatus.OPEN) {
            if (swipeListener != null) swipeListener.onStartOpen(this);
            settle(true);
        }
    }

    public void close() {
        if (status != SwipeStatus.CLOSE) {
            if (swipeListener != null) swipeListener.onStartClose(this);
            settle(false);
        }
    }

    private void settle(final boolean open) {
        status = SwipeStatus.SWIPING;
        contentView.animate().translationX(open ? -actionWidth() : 0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                status = open ? SwipeStatus.OPEN : SwipeStatus.CLOSE;
                if (swipeListener != null) {
                    if (open) swipeListener.onOpen(DragListItemView.this);
                    else swipeListener.onClose(DragListItemView.this);
                }
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = contentView.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (swipeListener != null) {
                        if (dx < 0) swipeListener.onStartOpen(this);
                        else swipeListener.onStartClose(this);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = contentView.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                status = SwipeStatus.SWIPING;
                float translation = startTranslation + event.getX() - downX;
                contentView.setTranslationX(Math.max(-actionWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (swipeListener != null) swipeListener.onHandRelease(this);
                settle(contentView.getTranslationX() < -actionWidth() / 2f);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
