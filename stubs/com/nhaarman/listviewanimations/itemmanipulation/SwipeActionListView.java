// Stands in for the swipe-action part of the customised ListViewAnimations fork's DynamicListView,
// which the code was written against (stock 3.1.0 has none of it); everything else is 3.1.0's.
// A row swiped right whose SwipeActionDismissableManager allows an action (b() and not a()) has its
// drag handed to the swipe-action callback (f.b_2) and is reported to the OnDismissCallback as its
// negative position, -65536 standing for position 0; other swipes dismiss as in 3.1.0. A touch on
// a row tells the pager through the lock window's listener not to take the row's swipe.
package com.nhaarman.listviewanimations.itemmanipulation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.DynamicListViewWrapper;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.DismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeActionDismissableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissTouchListener;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.f.b_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SwipeActionListView extends DynamicListView {

    private ActionTouchListener swipeListener;
    private boolean swipeHandling;
    private DismissableManager dismissableManager;
    private b_2 swipeActionCallback;
    private LockScreenWindow.DisallowInterceptListener pagerListener;

    public SwipeActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(b_2 callback) {
        swipeActionCallback = callback;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.DisallowInterceptListener listener) {
        pagerListener = listener;
    }

    // 3.1.0 keeps its swipe listener private, so this list routes touches to its own one.
    @Override
    public void enableSwipeToDismiss(OnDismissCallback callback) {
        swipeListener = new ActionTouchListener(callback);
    }

    @Override
    public void setDismissableManager(DismissableManager manager) {
        dismissableManager = manager;
        swipeListener.setDismissableManager(manager);
    }

    @Override
    public void setMinimumAlpha(float minimumAlpha) {
        swipeListener.setMinimumAlpha(minimumAlpha);
    }

    @Override
    public void dismiss(int position) {
        swipeListener.dismiss(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeListener == null) {
            return super.dispatchTouchEvent(event);
        }
        if (swipeHandling) {
            return onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && pagerListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) != INVALID_POSITION) {
            pagerListener.setDisallowIntercept(true);
        }
        swipeListener.onTouchEvent(event);
        if (swipeListener.isInteracting()) {
            swipeHandling = true;
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeHandling) {
            return super.onTouchEvent(event);
        }
        swipeListener.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            swipeHandling = false;
        }
        return true;
    }

    private boolean allowsAction(int position) {
        if (!(dismissableManager instanceof SwipeActionDismissableManager)) {
            return false;
        }
        SwipeActionDismissableManager manager = (SwipeActionDismissableManager) dismissableManager;
        return manager.b(getAdapter().getItemId(position), position) && !manager.a(position);
    }

    private class ActionTouchListener extends SwipeDismissTouchListener {

        // The row a touch is swiping, while it may be swiped for its action.
        private View actionView;
        private final Set<Integer> actionPositions = new HashSet<>();

        ActionTouchListener(OnDismissCallback callback) {
            super(new DynamicListViewWrapper(SwipeActionListView.this), callback);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = super.onTouchEvent(event);
            if (actionView != null && isSwiping() && swipeActionCallback != null) {
                swipeActionCallback.a(getSwipeView(actionView).getTranslationX());
            }
            return handled;
        }

        @Override
        protected void onStartSwipe(View view, int position) {
            super.onStartSwipe(view, position);
            actionView = allowsAction(position) ? view : null;
        }

        @Override
        protected void onCancelSwipe(View view, int position) {
            super.onCancelSwipe(view, position);
            if (view == actionView) {
                actionView = null;
                if (swipeActionCallback != null) {
                    swipeActionCallback.a();
                }
            }
        }

        @Override
        protected void afterViewFling(View view, int position) {
            if (view == actionView) {
                actionView = null;
                if (getSwipeView(view).getTranslationX() > 0) {
                    actionPositions.add(position);
                    if (swipeActionCallback != null) {
                        swipeActionCallback.a(position);
                    }
                } else if (swipeActionCallback != null) {
                    swipeActionCallback.a();
                }
            }
            super.afterViewFling(view, position);
        }

        @Override
        protected void notifyCallback(List<Integer> positions) {
            List<Integer> reported = new ArrayList<>();
            for (int position : positions) {
                if (actionPositions.remove(position)) {
                    reported.add(position == 0 ? -65536 : -position);
                } else {
                    reported.add(position);
                }
            }
            super.notifyCallback(reported);
        }
    }
}
