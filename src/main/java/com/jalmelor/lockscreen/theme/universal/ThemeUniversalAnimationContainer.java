/*
 * Animates the time view when the theme is packed or unpacked: packing shrinks its top padding
 * from 85dp to 46dp and scales it to 70%, and unpacking runs the reverse, back to 85dp and full
 * scale. Each method builds a padding ValueAnimator and a scale animator, then plays them together
 * in one AnimatorSet after a short delay.
 */
package com.jalmelor.lockscreen.theme.universal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.theme.BaseThemeLayout;

public class ThemeUniversalAnimationContainer extends BaseThemeLayout {

    public ThemeUniversalAnimationContainer(Context context) {
        super(context);
    }

    public ThemeUniversalAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Animates integer pixels, not dp. The listener below writes each value as the top padding
        // and re-reads the other three sides, so only the top changes.
        ValueAnimator va =ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 85f), DisplayUtils.dpToPx(getContext(), 46f));
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(timeShower.getPaddingLeft(), (Integer) animation.getAnimatedValue(),
                        timeShower.getPaddingRight(), timeShower.getPaddingBottom());
            }
        });

        va.setDuration(540);

        // Only end values are given, so the scaling starts from whatever scale the view has when
        // the set starts.
        Animator tsAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f));

        tsAnimator.setDuration(540);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(va, tsAnimator);
        // Both children run for 540ms, so the whole effect finishes 840ms after start().
        set.setStartDelay(300);
        set.start();
    }

    @Override
    public void onThemeUnpacked() {
        // This mirrors the packed animation: the padding returns from 46dp to 85dp with
        // acceleration, and the scale goes back to 1.
        ValueAnimator va =ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 46f), DisplayUtils.dpToPx(getContext(), 85f));
        va.setInterpolator(new AccelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(timeShower.getPaddingLeft(), (Integer) animation.getAnimatedValue(),
                        timeShower.getPaddingRight(), timeShower.getPaddingBottom());
            }
        });

        va.setDuration(500);

        Animator tsAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));

        tsAnimator.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(va, tsAnimator);
        set.setStartDelay(360);
        set.start();
    }

}
