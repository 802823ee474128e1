/*
 * Default theme root that fades to transparent when packed and back to opaque when unpacked, and
 * reports a packed layout through the flag set in each constructor.
 */
package com.jalmelor.lockscreen.theme.defaulttheme;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;

/**
 * Theme Default Theme Animation Container
 * Provides animations for the default theme
 */
public class ThemeDefaultThemeAnimationContainer extends BaseThemeLayout {

    public ThemeDefaultThemeAnimationContainer(Context context) {
        super(context);
        packedLayout = true;
    }

    public ThemeDefaultThemeAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        packedLayout = true;
    }

    private int unitDuration = 40;
    private ObjectAnimator unpackAnimator;

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        if (unpackAnimator != null) {
            unpackAnimator.cancel();
        }
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 0);
        // unitDuration 40 times 15 gives a 600 ms fade.
        oa.setDuration(unitDuration * 15);
        oa.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        ObjectAnimator oa = ObjectAnimator.ofFloat(this, "alpha", 1);
        oa.setDuration(unitDuration * 15);
        // The fade-in waits 600 ms and then runs for 600 ms, finishing 1.2 s after unpack. Packing
        // cancels it, so a late fade-in cannot override the fade-out.
        oa.setStartDelay(unitDuration * 15);
        unpackAnimator = oa;
        oa.start();
    }
}
