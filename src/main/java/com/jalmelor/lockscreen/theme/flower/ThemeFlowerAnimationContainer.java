/*
 * Flower theme root that animates its clock and weather views between an unpacked and a packed
 * arrangement. Packing starts at once: the clock's top padding shrinks from 100 dp to 60 dp, the
 * weather view slides 20 dp left, and the clock scales to 80 percent from its top-left corner, all
 * over 500 ms. Unpacking plays the reverse as one set after a 600 ms delay, and that set is kept
 * so a later pack can cancel it. packedLayout is left false here.
 */
package com.jalmelor.lockscreen.theme.flower;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;

/**
 * Theme Flower Animation Container
 * Provides animations for the flower theme
 */
public class ThemeFlowerAnimationContainer extends BaseThemeLayout {
    /**
     * Holds the delayed unpack animation so that onThemePacked can cancel it before it starts or
     * while it runs.
     */
    private AnimatorSet unpackSet;

    public ThemeFlowerAnimationContainer(Context context) {
        super(context);
    }

    public ThemeFlowerAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        if (unpackSet != null) {
            unpackSet.cancel();
        }

        final int paddingTop1 = DisplayUtils.dpToPx(getContext(), 100);
        final int paddingTop2 = DisplayUtils.dpToPx(getContext(), 60);
        // Each frame writes the animated value as the clock's top padding and sets the other three
        // sides to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(paddingTop1, paddingTop2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTopPadding = (int) animation.getAnimatedValue();
                timeShower.setPadding(0, newTopPadding, 0, 0);
            }
        });
        valueAnimator.setDuration(500);

        // This animator moves weatherView, not the clock, from 0 to 20 dp left, easing out with a
        // DecelerateInterpolator.
        ObjectAnimator timeShowerObjectAnimator = ObjectAnimator.ofFloat(weatherView, "translationX", 0f, -DisplayUtils.dpToPx(getContext(), 20));
        timeShowerObjectAnimator.setInterpolator(new DecelerateInterpolator());
        timeShowerObjectAnimator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, timeShowerObjectAnimator);
        animatorSet.start();

        // A pivot at the top-left corner keeps that corner fixed while the clock scales to 0.8, so
        // it shrinks toward it.
        timeShower.setPivotX(0);
        timeShower.setPivotY(0);
        // With one value each, the scale animation starts from the view's current scale, so a pack
        // after a cancelled unpack continues from wherever the scale stands.
        PropertyValuesHolder scaleXPropertyValuesHolderShowTime = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f);
        PropertyValuesHolder scaleYPropertyValuesHolderShowTime = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f);
        ObjectAnimator scaleAnimatorShowTime = ObjectAnimator.ofPropertyValuesHolder(timeShower, scaleXPropertyValuesHolderShowTime, scaleYPropertyValuesHolderShowTime);
        scaleAnimatorShowTime.setDuration(500);
        scaleAnimatorShowTime.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        final int paddingTop1 = DisplayUtils.dpToPx(getContext(), 60);
        final int paddingTop2 = DisplayUtils.dpToPx(getContext(), 100);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(paddingTop1, paddingTop2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int newTopPadding = (int) animation.getAnimatedValue();
                timeShower.setPadding(0, newTopPadding, 0, 0);
            }
        });
        valueAnimator.setDuration(500);

        ObjectAnimator timeShowerObjectAnimator = ObjectAnimator.ofFloat(weatherView, "translationX", -DisplayUtils.dpToPx(getContext(), 20), 0f);
        timeShowerObjectAnimator.setDuration(500);

        PropertyValuesHolder scaleXPropertyValuesHolderShowTime = PropertyValuesHolder.ofFloat(View.SCALE_X, 1);
        PropertyValuesHolder scaleYPropertyValuesHolderShowTime = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1);
        ObjectAnimator scaleAnimatorShowTime = ObjectAnimator.ofPropertyValuesHolder(timeShower, scaleXPropertyValuesHolderShowTime, scaleYPropertyValuesHolderShowTime);
        scaleAnimatorShowTime.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(valueAnimator, timeShowerObjectAnimator, scaleAnimatorShowTime);
        // The whole set waits 600 ms before its 500 ms run, ending 1.1 s after unpack.
        animatorSet.setStartDelay(600);
        unpackSet = animatorSet;
        animatorSet.start();
    }
}
