/*
 * Fades the whole theme container out on pack and back in on unpack; each call starts a new alpha
 * ObjectAnimator from the view's current alpha.
 */
package com.jalmelor.lockscreen.theme.industry;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;

public class ThemeIndustryAnimationContainer extends BaseThemeLayout {
    public ThemeIndustryAnimationContainer(Context context) {
        super(context);
        packedLayout = true;
    }

    public ThemeIndustryAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        packedLayout = true;
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.f);
        appearAnimator.setDuration(480);
        appearAnimator.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        ObjectAnimator appearAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.f);
        // Waits as long as the 480 ms fade-out lasts, so the fade-in ends 880 ms after unpacking.
        appearAnimator.setStartDelay(480);
        appearAnimator.setDuration(400);
        appearAnimator.start();
    }
}
