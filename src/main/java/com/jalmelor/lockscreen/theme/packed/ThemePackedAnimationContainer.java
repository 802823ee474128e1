/*
 * Runs the entrance and exit animations for the packed theme's clock and weather views, and keeps
 * the container hidden unless it is showing. onThemePacked cancels whatever set runningSet holds,
 * makes the container visible, blanks the time, date and weather views and plays a delayed
 * rise-and-fade-in. onThemeUnpacked plays a drop-and-fade-out and sets the container GONE when
 * that set ends. Every timing is a multiple of timeUnit, and the two nested interpolators give the
 * rise an overshoot and the drop an initial dip.
 */
package com.jalmelor.lockscreen.theme.packed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;

public class ThemePackedAnimationContainer extends BaseThemeLayout {

    /**
     * Base step in milliseconds for every delay and duration below; for example 20 * timeUnit is
     * 800 ms, so changing it rescales the whole timeline.
     */
    private int timeUnit = 40;

    /**
     * Most recently started set from either pack or unpack, kept so the next onThemePacked can
     * stop it before starting again.
     */
    private AnimatorSet runningSet;

    public ThemePackedAnimationContainer(Context context) {
        super(context);
    }

    public ThemePackedAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Starts hidden; only onThemePacked makes the container visible.
        setVisibility(View.GONE);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();

        // Cancel comes before setVisibility(VISIBLE) because a cancelled Android AnimatorSet also
        // calls onAnimationEnd on its listeners, and the unpack listener sets GONE there;
        // reversing the order would leave the container hidden.
        if (runningSet != null) {
            runningSet.cancel();
        }
        setVisibility(View.VISIBLE);

        // Blanked here rather than by the fade animators, because those do not begin until after
        // the set's start delay.
        weatherView.setAlpha(0f);
        timeShower.dateView.setAlpha(0f);
        timeShower.hourView.setAlpha(0f);
        timeShower.minuteView.setAlpha(0f);
        timeShower.meridiemView.setAlpha(0f);
        timeShower.colonView.setAlpha(0f);

        // Slides the four time parts up from 42 dp below to their laid-out position over 800 ms;
        // the ease fraction peaks at 1.2, so the text passes about 8.4 dp above rest before
        // settling.
        ValueAnimator timeTranslation = ValueAnimator.ofFloat(DisplayUtils.dpToPx(getContext(), 42f), 0f);
        timeTranslation.setDuration(20 * timeUnit);
        timeTranslation.setInterpolator(new ThemePackedEaseInOutInterpolator());
        timeTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue();

                timeShower.hourView.setTranslationY(translation);
                timeShower.minuteView.setTranslationY(translation);
                timeShower.meridiemView.setTranslationY(translation);
                timeShower.colonView.setTranslationY(translation);
            }
        });

        // Time fade runs 160–400 ms into the set, which is 760–1000 ms after the call once the 600
        // ms set delay is added.
        ValueAnimator timeAlpha = ValueAnimator.ofFloat(0f, 1f);
        timeAlpha.setStartDelay(4 * timeUnit);
        timeAlpha.setDuration(6 * timeUnit);
        timeAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();

                timeShower.hourView.setAlpha(alpha);
                timeShower.minuteView.setAlpha(alpha);
                timeShower.meridiemView.setAlpha(alpha);
                timeShower.colonView.setAlpha(alpha);
            }
        });

        // Weather and date rise from 37 dp with the same overshoot curve, starting 80 ms after the
        // time rise and lasting 840 ms.
        ValueAnimator weatherTranslation = ValueAnimator.ofFloat(DisplayUtils.dpToPx(getContext(), 37f), 0f);
        weatherTranslation.setStartDelay(2 * timeUnit);
        weatherTranslation.setDuration(21 * timeUnit);
        weatherTranslation.setInterpolator(new ThemePackedEaseInOutInterpolator());
        weatherTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue();

                weatherView.setTranslationY(translation);
                timeShower.dateView.setTranslationY(translation);
            }
        });

        // Weather and date fade in 240–480 ms into the set, 80 ms behind the time fade.
        ValueAnimator weatherAlpha = ValueAnimator.ofFloat(0f, 1f);
        weatherAlpha.setStartDelay(6 * timeUnit);
        weatherAlpha.setDuration(6 * timeUnit);
        weatherAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue();

                weatherView.setAlpha(translation);
                timeShower.dateView.setAlpha(translation);
            }
        });

        AnimatorSet commonSet = new AnimatorSet();
        commonSet.playTogether(timeTranslation, timeAlpha, weatherTranslation, weatherAlpha);
        // The set waits 15 units (600 ms) before any child starts; the child delays count from the
        // end of this wait.
        commonSet.setStartDelay(15 * timeUnit);
        runningSet = commonSet;
        commonSet.start();
    }

    /**
     * Weather and date drop 30 dp and fade out over 440 ms, while the time fades from 240 to 520
     * ms and drops 34 dp from 360 to 520 ms, so the set ends at 520 ms and the container is then
     * hidden.
     */
    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        ValueAnimator weatherTranslation = ValueAnimator.ofFloat(0f, DisplayUtils.dpToPx(getContext(), 30f));
        weatherTranslation.setDuration(11 * timeUnit);
        // The swing fraction goes negative first, so this 30 dp move lifts the views to -3 dp at
        // the 40% mark before they fall.
        weatherTranslation.setInterpolator(new ThemePackedSwingInterpolator());
        weatherTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue();

                weatherView.setTranslationY(translation);
                timeShower.dateView.setTranslationY(translation);
            }
        });

        ValueAnimator weatherAlpha = ValueAnimator.ofFloat(1f, 0f);
        weatherAlpha.setDuration(11 * timeUnit);
        weatherAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();

                weatherView.setAlpha(alpha);
                timeShower.dateView.setAlpha(alpha);
            }
        });

        ValueAnimator timeTranslation = ValueAnimator.ofFloat(0f, DisplayUtils.dpToPx(getContext(), 34f));
        timeTranslation.setStartDelay(9 * timeUnit);
        timeTranslation.setInterpolator(new ThemePackedSwingInterpolator());
        timeTranslation.setDuration(4 * timeUnit);
        timeTranslation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translation = (float) animation.getAnimatedValue();

                timeShower.hourView.setTranslationY(translation);
                timeShower.minuteView.setTranslationY(translation);
                timeShower.meridiemView.setTranslationY(translation);
                timeShower.colonView.setTranslationY(translation);
            }
        });

        ValueAnimator timeAlpha = ValueAnimator.ofFloat(1f, 0f);
        timeAlpha.setStartDelay(6 * timeUnit);
        timeAlpha.setDuration(7 * timeUnit);
        timeAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();

                timeShower.hourView.setAlpha(alpha);
                timeShower.minuteView.setAlpha(alpha);
                timeShower.meridiemView.setAlpha(alpha);
                timeShower.colonView.setAlpha(alpha);
            }
        });

        AnimatorSet commonSet = new AnimatorSet();
        commonSet.playTogether(weatherTranslation, weatherAlpha, timeTranslation, timeAlpha);
        runningSet = commonSet;
        commonSet.start();
        // onAnimationEnd runs on normal completion and also after a cancel, so in either case the
        // container ends up GONE.
        commonSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Ease with overshoot: 7.5t² climbs to 1.2 at t = 0.4, then 5/9(t-1)²+1 falls back to exactly
     * 1 at t = 1; both pieces give 1.2 at 0.4, so the curve has no jump.
     */
    public class ThemePackedEaseInOutInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            if (input <= .4) {
                return 7.5f * input * input;
            } else {
                return 5.0f / 9.0f * (input - 1) * (input - 1) + 1.0f;
            }
        }
    }

    /**
     * Swing: -5/8·t² dips to -0.1 at t = 0.4, then 3(t-0.4)²-0.1 starts from the same -0.1 and
     * rises, so animated views first move slightly against the direction of travel.
     */
    public class ThemePackedSwingInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float v) {
            if (v <= .4) {
                return -1 * 5f / 8f * v * v;
            } else {
                return (float) (3f * (v - .4) * (v - .4) - .1);
            }
        }
    }
}
