/*
 * Swipeable list item that shows either a charging view or a charged view, chosen from
 * ChargingManager's current state and swapped whenever its registered state listener fires. Each
 * swap hands the new view to ChargingManager, which fills it with current battery readings, and
 * then requests a notification refresh. Taps and notification-count changes animate the item's
 * height between 63 dp and 145 dp over 300 ms, and also tell the charging view to expand or
 * collapse. The manager keeps the listener, and so this layout, until removeStateListener is
 * called.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeItemLayout;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ChargingItemLayout extends SwipeItemLayout {

    private ChargingView chargingView;
    private ChargedView chargedView;

    /**
     * Starts at 1 so that the first count above 1 triggers an expand in setNotificationCount.
     */
    private int notificationCount = 1;
    private boolean expanded = false;
    private boolean frontIsCharging = true;
    /**
     * Field initializers run after super(context), so getContext() is already available here.
     */
    private int expandedHeight = DisplayUtils.dpToPx(getContext(), 145.0f);
    private int collapsedHeight = DisplayUtils.dpToPx(getContext(), 63.0f);

    public ChargingItemLayout(Context context) {
        super(context);

        // stateListener is declared further down but is still non-null here, because every field
        // initializer runs before the constructor body. addListener ignores it if
        // ChargingManager.registerListeners has not run yet.
        ChargingManager.getInstance().addListener(stateListener);
        if (ChargingManager.getInstance().isCharging()) {
            showChargingView();
        } else {
            showChargedView();
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
                // The charging state is read after the toggle, so the reported code reflects the
                // state at click time, not the expand direction.
                if (ChargingManager.getInstance().isCharging()) {
                    ResultReporter.report(540, "Clicked", true);
                } else {
                    ResultReporter.report(541, "Clicked", true);
                }
            }
        });
    }

    /**
     * Inflated once with attachToRoot false and reused on later swaps. It is detached from any old
     * parent first, because addView throws if the child still has one.
     */
    private void showChargingView() {
        if (chargingView == null) {
            chargingView = (ChargingView) LayoutInflater.from(getContext()).inflate(R.layout.charging_charging_view, this, false);
        }
        if (chargedView != null) {
            removeView(chargedView);
        }
        if (chargingView.getParent() != null) {
            ((ViewGroup)chargingView.getParent()).removeView(chargingView);
        }

        // Unlike showChargedView, this clears the front view, so the charging view is not
        // registered as the swipe front view.
        setFrontView(null);
        frontIsCharging = true;
        addView(chargingView);
        // setChargingView makes the manager push the current level, state and remaining time into
        // the view straight away.
        ChargingManager.getInstance().setChargingView(chargingView);

        EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
    }

    private void showChargedView() {
        if (chargedView == null) {
            chargedView = (ChargedView) LayoutInflater.from(getContext()).inflate(R.layout.charging_charged_view, this, false);
        }
        if (chargingView != null) {
            removeView(chargingView);
        }
        if (chargedView.getParent() != null) {
            ((ViewGroup)chargedView.getParent()).removeView(chargedView);
        }

        frontIsCharging = false;
        setFrontView(chargedView);
        addView(chargedView);
        ChargingManager.getInstance().setChargedView(chargedView);

        EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
    }

    public void removeStateListener() {
        if (stateListener != null) {
            ChargingManager.getInstance().removeListener(stateListener);
        }
    }

    public void pauseCharging() {
        if (chargingView != null) {
            chargingView.pauseCharging();
        }
    }

    public void resumeCharging() {
        if (chargingView != null) {
            chargingView.resumeCharging();
        }
    }

    /**
     * The manager only calls these when speed charging is enabled, so the item swaps views only in
     * that mode.
     */
    private ChargingManager.ChargingStateListener stateListener = new ChargingManager.ChargingStateListener() {
        @Override
        public void onChargingStarted() {
            showChargingView();
        }

        @Override
        public void onChargingStopped() {
            showChargedView();
        }
    };

    /**
     * Without layout params the item has not been laid out yet, so the animation waits for the
     * first global layout. The listener then unregisters itself so it runs only once, using the
     * removal method that exists on the running API level.
     */
    public void expand() {
        if (getLayoutParams() != null) {
            animateExpand();
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    animateExpand();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * The same params object is changed and re-set on every frame, which requests a new layout
     * each time.
     */
    private void animateExpand() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        // The animator runs from collapsedHeight up to expandedHeight here, and collapse runs
        // the reverse range.
        ValueAnimator va = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                params.height = value;
                setLayoutParams(params);
            }
        });
        va.setDuration(300);
        va.start();
        if (chargingView != null) {
            chargingView.expand();
        }
        // This is set as soon as the animation starts, not when it finishes.
        expanded = true;
    }

    /**
     * Unlike expand, this does not wait for a layout, so the item must already have layout params.
     */
    public void collapse() {
        final ViewGroup.LayoutParams params = getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                params.height = value;
                setLayoutParams(params);
            }
        });
        va.setDuration(300);
        va.start();
        if (chargingView != null) {
            chargingView.collapse();
        }
        expanded = false;
    }

    /**
     * Height changes only when the count crosses the 1 boundary. For example, 1→3 expands, 3→5
     * does nothing, 5→1 collapses, and 3→0 does nothing. Both checks read the old count before it
     * is overwritten.
     */
    public void setNotificationCount(int notificationCount) {
        if (this.notificationCount == 1 && notificationCount > 1 && !expanded) {
            expand();
        }
        if (this.notificationCount > 1 && notificationCount == 1 && expanded) {
            collapse();
        }
        this.notificationCount = notificationCount;
    }

    /**
     * Reports which view was shown last, not the live charging state.
     */
    public boolean isFrontCharging() {
        return frontIsCharging;
    }
}
