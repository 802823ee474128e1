package com.jalmelor.lockscreen.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An arrow that moves back and forth to show the user that the page can be swiped.
 */
public class GuideArrowView extends ImageView {
    private ObjectAnimator animator;

    public GuideArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startGuideAnimation() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "translationX", 0f, -getResources().getDisplayMetrics().density * 24f);
            animator.setDuration(600);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setRepeatCount(5);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
