/*
 * Fades the whole theme container out when the theme packs and back in when it unpacks, using
 * one-shot alpha ObjectAnimators that start from whatever alpha the view has at that moment.
 */
package com.jalmelor.lockscreen.theme.goldenbridge;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;

public class ThemeGoldenBridgeAnimationContainer extends BaseThemeLayout {
    public ThemeGoldenBridgeAnimationContainer(Context context) {
        super(context);
        // Set after the base constructor has run.
        packedLayout = true;
    }

    public ThemeGoldenBridgeAnimationContainer(Context context, AttributeSet attrs) {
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
        // The 400 ms delay keeps the container hidden briefly, so the fade-in ends 800 ms after
        // unpacking.
        appearAnimator.setStartDelay(400);
        appearAnimator.setDuration(400);
        appearAnimator.start();
    }
}
