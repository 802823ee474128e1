/*
 * Hosts the quick app editing panel, which slides up from the bottom once after its first layout.
 * Tapping the slide-down handle or the background reports event 532 and calls setEditShown(true),
 * which slides the panel back down. When that slide ends uncancelled, the long-press tip may be
 * shown once. All exits meet in finishEdit, which unregisters both child views and posts the hide
 * event. The animator field is shared by slideIn and setEditShown, so each new slide cancels the
 * previous one rather than letting two animations drive translationY at once.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class QuickAppEditView extends RelativeLayout {

    private QuickAppSelectedView selectedView;
    private QuickAppSelectView selectPanel;

    private View editContainer;
    private View longPressTip;

    /**
     * Current slide animation; the fade animations for the tip use their own local animators
     * instead.
     */
    private ObjectAnimator animator;

    public QuickAppEditView(Context context) {
        this(context, null);
    }

    public QuickAppEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching to this layout lets the findViewById calls below reach the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_quick_app_edit, this, true);

        editContainer = findViewById(R.id.edit_container);
        longPressTip = findViewById(R.id.long_press_tip);

        selectedView = (QuickAppSelectedView) findViewById(R.id.selected_view);
        selectPanel = (QuickAppSelectView) findViewById(R.id.select_panel);

        final View slideDownView = findViewById(R.id.iv_slide_down);
        // Dims the handle while a finger is down and returns false, so the click listener below
        // still receives the tap.
        slideDownView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        slideDownView.setAlpha(0.4f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slideDownView.setAlpha(1f);
                        break;
                }
                return false;
            }
        });
        slideDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ResultReporter.report(532, "", true);

                setEditShown(true);
            }
        });
        findViewById(R.id.background).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ResultReporter.report(532, "", true);

                setEditShown(true);
            }
        });

        // Heights are zero before layout, so the slide-in waits for the first layout pass. The
        // listener removes itself so later layouts do not restart it, using the older method name
        // before JELLY_BEAN.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                slideIn();
            }
        });
    }

    private void slideIn() {
        // Starts one full height below its resting place. For a height of 400 it goes from
        // translationY 400 to 0 over 300 ms.
        editContainer.setTranslationY(editContainer.getHeight());
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(editContainer, TRANSLATION_Y, 0);
        animator.setDuration(300L);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    /**
     * True slides the panel out and may lead to the tip. False jumps it off screen and finishes at
     * once. The refresh event is sent in both cases.
     */
    public void setEditShown(boolean hidden) {
        EventManager.sendEvent("EVENT_REFRESH_DISPLAY_VIEW");
        if (!hidden) {
            editContainer.setTranslationY(editContainer.getHeight());
            finishEdit();
        } else {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(editContainer, TRANSLATION_Y, editContainer.getHeight());
            animator.setDuration(300L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new AnimatorListenerAdapter() {
                // cancel() fires onAnimationCancel before onAnimationEnd, so this flag stops a
                // slide that was replaced midway from showing the tip.
                private boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        showLongPressTip();
                    }
                }
            });
            animator.start();
        }
    }

    private void showLongPressTip() {
        // The tip is shown once, when all five quick app slots are filled
        if (LockScreenAppManager.getInstance().getQuickLaunchPkgs().size() != 5 || LockScreenPrefs.isQuickAppLongPressTipShown()) {
            // Without the tip there is nothing left to show, so editing ends right away.
            finishEdit();
            return;
        }

        ResultReporter.report(533, "", true);

        // Marked before the tip appears, so it is not shown again even if editing is left another
        // way.
        LockScreenPrefs.markQuickAppLongPressTipShown();

        longPressTip.setVisibility(View.VISIBLE);
        // Fades from the tip's current alpha to fully opaque.
        ObjectAnimator animator = ObjectAnimator.ofFloat(longPressTip, ALPHA, 1f);
        animator.setDuration(300L);
        animator.start();

        // Editing ends only after the fade-out completes, so the tip does not vanish abruptly.
        longPressTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(longPressTip, ALPHA, 0f);
                animator.setDuration(300L);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        finishEdit();
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Reached by setEditShown(false), by a skipped tip, or by a tap on the tip. The child views
     * are unregistered before the hide event is posted.
     */
    private void finishEdit() {
        selectedView.unregister();
        selectPanel.unregister();

        EventManager.sendEvent("EVENT_HIDE_QUICK_APP_EDIT");
    }

}
