/*
 * Fades the whole container out when the theme is packed and back in when it is unpacked.
 * packedLayout is set to true in both constructors.
 */
package com.jalmelor.lockscreen.theme.snowmountain;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;

public class ThemeSnowMountainAnimationContainer extends BaseThemeLayout {

    public ThemeSnowMountainAnimationContainer(Context context) {
        super(context);
        // Set in both constructors so the flag holds whichever one creates the view.
        packedLayout = true;
    }

    public ThemeSnowMountainAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        packedLayout = true;
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // A single target value means the fade starts from the current alpha, so an interrupted
        // fade continues from where it stopped; packing fades out over 480ms with no delay.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 0);
        objectAnimator.setDuration(480);
        objectAnimator.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "alpha", 1);
        // Waits 400ms, then fades back to full opacity over 400ms.
        objectAnimator.setStartDelay(400);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

}
