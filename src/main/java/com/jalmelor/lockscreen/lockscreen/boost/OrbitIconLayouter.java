package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.clean.HSBoost;
import com.tormerio.clean.utils.AppUtils;

import java.util.List;

/**
 * Lays the icons of the running apps on an orbit around a centre point and pulls them into it;
 * also builds the rotations of the black-hole rings.
 */
public class OrbitIconLayouter {

    private static final int ICON_COUNT = 7;

    private final float centerX;
    private final float centerY;

    public OrbitIconLayouter(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /** One full turn around the view's centre lasting duration ms, starting after delay ms. */
    public static Animation createDelayedAnimation(long duration, long delay) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setStartOffset(delay);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    public static Animation createRotateAnimation(long duration) {
        return createDelayedAnimation(duration, 0);
    }

    public static void playAnimations(View view, Animation... animations) {
        AnimationSet set = new AnimationSet(false);
        for (Animation animation : animations) {
            set.addAnimation(animation);
        }
        view.startAnimation(set);
    }

    /** The icons of seven running apps, or null when fewer are running. */
    public Drawable[] loadIcons(Context context) {
        List<HSBoost> apps = AppUtils.getBoostAppsFiltered(null, null);
        if (apps.size() < ICON_COUNT) {
            return null;
        }
        Drawable[] icons = new Drawable[ICON_COUNT];
        for (int i = 0; i < ICON_COUNT; i++) {
            try {
                icons[i] = context.getPackageManager().getApplicationIcon(apps.get(i).getApp().getPackageName());
            } catch (Exception e) {
                icons[i] = context.getPackageManager().getDefaultActivityIcon();
            }
        }
        return icons;
    }

    /** Puts icon number index on the orbit, then pulls it into the centre, shrinking and fading. */
    public void animateIcon(ImageView icon, int index) {
        float radius = DisplayUtils.dpToPx(icon.getContext(), 120);
        double angle = 2 * Math.PI * index / ICON_COUNT;
        float startX = centerX + (float) (radius * Math.cos(angle));
        float startY = centerY + (float) (radius * Math.sin(angle));
        icon.setX(startX);
        icon.setY(startY);
        icon.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(icon, View.X, startX, centerX),
                ObjectAnimator.ofFloat(icon, View.Y, startY, centerY),
                ObjectAnimator.ofFloat(icon, View.SCALE_X, 1f, 0f),
                ObjectAnimator.ofFloat(icon, View.SCALE_Y, 1f, 0f),
                ObjectAnimator.ofFloat(icon, View.ALPHA, 1f, 0f));
        set.setDuration(800);
        set.setStartDelay(400 + index * 400);
        set.setInterpolator(new AccelerateInterpolator());
        set.start();
    }
}
