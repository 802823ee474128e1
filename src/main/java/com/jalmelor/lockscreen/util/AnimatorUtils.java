package com.jalmelor.lockscreen.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

/**
 * Builds property animators.
 */
public class AnimatorUtils {

    public static ObjectAnimator createAnimator(Object target, PropertyValuesHolder... values) {
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }
}
