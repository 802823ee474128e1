/*
 * Animates the inherited timeShower when the theme is packed or unpacked. Packing shrinks the
 * clock toward its top-left corner and moves it up. Unpacking runs the same mapping backwards.
 * Each method first runs the base-class handling, then drives a single ValueAnimator whose value
 * sets both scale and top padding, so the two end states match exactly.
 */
package com.jalmelor.lockscreen.theme.scenery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;

public class ThemeSceneryAnimationContainer extends BaseThemeLayout {

    public ThemeSceneryAnimationContainer(Context context) {
        super(context);
    }

    public ThemeSceneryAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Pivot at the top-left corner so scaling keeps the clock pinned to its left and top edges
        // instead of shrinking around its centre.
        timeShower.setPivotX(0);
        timeShower.setPivotY(0);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                // At val 0 the scale is 1 and the top padding is 165dp; at val 1 the scale is 0.65
                // and the padding is 90dp (165 - 75).
                timeShower.setScaleX(1 - 0.35f * val);
                timeShower.setScaleY(1 - 0.35f * val);
                timeShower.setPadding(0, DisplayUtils.dpToPx(getContext(), 165 - 75 * val), 0, 0);
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.setStartDelay(160);
        valueAnimator.start();
    }


    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        timeShower.setPivotX(0);
        timeShower.setPivotY(0);
        // Runs from 1 to 0 through the same formulas, so it ends at scale 1 and 165dp padding,
        // undoing the packed state; it waits 480ms instead of the 160ms used when packing.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                timeShower.setScaleX(1 - 0.35f * val);
                timeShower.setScaleY(1 - 0.35f * val);
                timeShower.setPadding(0, DisplayUtils.dpToPx(getContext(), 165 - 75 * val), 0, 0);
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.setStartDelay(480);
        valueAnimator.start();
    }

}
