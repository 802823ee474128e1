/*
 * Wraps one drawable as the only entry of a state list, matching every state, and darkens it with
 * a color filter while the view is pressed, clearing the filter otherwise.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class PressTintDrawable extends StateListDrawable {
    public PressTintDrawable(Drawable child) {
        super();
        addState(StateSet.WILD_CARD, child);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean focused = false;
        for (int s : states) {
            if (s == android.R.attr.state_pressed) {
                focused = true;
                break;
            }
        }

        if (focused) {
            // Multiplies each RGB channel by 0xCC/0xFF (about 80%) and adds nothing, so white
            // 0xFFFFFF becomes 0xCCCCCC.
            setColorFilter(new LightingColorFilter(0xFFCCCCCC, 0x000000));
        } else {
            clearColorFilter();
        }

        return super.onStateChange(states);
    }
}
