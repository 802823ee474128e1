/*
 * Coordinates the speed theme's pack and unpack motion across the time display, date label,
 * weather view, stopwatch and the container itself. When the theme is added it restarts the
 * stopwatch's intro animation. Packing cancels any pending unpack, then immediately shrinks the
 * time padding and stopwatch top margin from 100dp to 45dp, slides the date right, lifts the
 * weather view by the date's height and scales the container to 0.75. Unpacking reverses all of
 * these after a 600ms delay. The slide distance is measured while packing and reused by unpacking.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ThemeSpeedAnimationContainer extends BaseThemeLayout {

    /**
     * Both views are found in onFinishInflate, so onThemeAdded and the pack and unpack methods
     * require inflation to have finished.
     */
    private View timeLayout;
    private ThemeSpeedStopwatch stopwatch;

    /**
     * Horizontal slide for the date, computed when packing and reused by unpacking; it stays 0
     * until the first pack.
     */
    private int slideDistance;
    /**
     * The most recent delayed unpack set, kept so that a pack arriving during its 600ms delay or
     * while it runs can cancel it.
     */
    private AnimatorSet unpackSet;

    public ThemeSpeedAnimationContainer(Context context) {
        super(context);
    }


    public ThemeSpeedAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        timeLayout = findViewById(R.id.time_layout);
        stopwatch = (ThemeSpeedStopwatch) findViewById(R.id.stop_watch);
    }

    @Override
    public void onThemeAdded() {
        super.onThemeAdded();
        stopwatch.restart();
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Cancelling stops a pending unpack from starting later and fighting the pack animators
        // over the same properties.
        if (unpackSet != null) {
            unpackSet.cancel();
        }

        ValueAnimator va1 = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 100), DisplayUtils.dpToPx(getContext(), 45));
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(0, (int) animation.getAnimatedValue(), 0, 0);
            }
        });
        va1.setDuration(500);

        // Slides the date by the width left over in time_layout, e.g. a 300px layout and a 120px
        // date view give 180px.
        slideDistance = timeLayout.getMeasuredWidth() - timeShower.dateView.getMeasuredWidth();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(timeShower.dateView, "translationX", 0, slideDistance);
        oa1.setDuration(500);
        // Lifts the weather view by exactly the date view's measured height.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(weatherView, "translationY", 0, -timeShower.dateView.getMeasuredHeight());
        oa2.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(va1, oa1, oa2);
        animatorSet.start();

        // The stopwatch margin is animated outside the set and started on its own; the cast
        // requires the stopwatch's parent to be a LinearLayout, and re-setting the params each
        // frame requests a new layout.
        ValueAnimator va2 = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 100), DisplayUtils.dpToPx(getContext(), 45));
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stopwatch.getLayoutParams();
                layoutParams.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
                stopwatch.setLayoutParams(layoutParams);
            }
        });
        va2.setDuration(500);
        va2.start();

        // Scales the whole container around its pivot, which is its centre unless a pivot has been
        // set.
        ObjectAnimator oa3 = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(SCALE_X, 0.75f), PropertyValuesHolder.ofFloat(SCALE_Y, 0.75f));
        oa3.setDuration(500);
        oa3.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();
        ValueAnimator va1 = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 45), DisplayUtils.dpToPx(getContext(), 100));
        va1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.setPadding(0, (int) animation.getAnimatedValue(), 0, 0);
            }
        });
        va1.setDuration(500);

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(timeShower.dateView, "translationX", slideDistance, 0);
        oa1.setDuration(500);
        // Reads the date view's height again now, so the start value matches the pack only if that
        // height has not changed since.
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(weatherView, "translationY", -timeShower.dateView.getMeasuredHeight(), 0);
        oa2.setDuration(500);

        ValueAnimator va2 = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 45), DisplayUtils.dpToPx(getContext(), 100));
        va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) stopwatch.getLayoutParams();
                layoutParams.setMargins(0, (int) animation.getAnimatedValue(), 0, 0);
                stopwatch.setLayoutParams(layoutParams);
            }
        });
        va2.setDuration(500);

        ObjectAnimator oa3 = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(SCALE_X, 1f), PropertyValuesHolder.ofFloat(SCALE_Y, 1f));
        oa3.setDuration(500);


        AnimatorSet animatorSet = new AnimatorSet();
        // All five animators run together after 600ms; the set is stored before it starts so a
        // later pack can cancel it.
        animatorSet.playTogether(va1, oa1, oa2, va2, oa3);
        animatorSet.setStartDelay(600);
        unpackSet = animatorSet;
        animatorSet.start();
    }

}
