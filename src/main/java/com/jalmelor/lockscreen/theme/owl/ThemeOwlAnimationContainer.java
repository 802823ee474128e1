/*
 * Animates the owl theme between two layouts: packing shrinks the hour, minute, meridiem, date,
 * weather and indicator views and slides them up and left into a compact cluster, then fades in a
 * colon placed instantly at its packed spot; unpacking hides the colon and animates every view
 * back to zero translation and full scale. Both directions use the inherited timeShower and
 * weatherView plus the indicator found after inflation, so onFinishInflate must have run first.
 * The packed end values equal the unpack start values, and the unpack set is kept so a later pack
 * can cancel it.
 */
package com.jalmelor.lockscreen.theme.owl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ThemeOwlAnimationContainer extends BaseThemeLayout {
    /**
     * Found in onFinishInflate; moved and scaled together with the date and weather views.
     */
    private View indicatorView;
    /**
     * The latest unpack set; onThemePacked cancels it so a delayed or running unpack does not keep
     * writing the same properties as the pack animators.
     */
    private AnimatorSet unpackSet;

    public ThemeOwlAnimationContainer(Context context) {
        super(context);
    }

    public ThemeOwlAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        indicatorView = findViewById(R.id.indicator);
    }

    @Override
    public void onThemePacked() {
        super.onThemePacked();
        if (unpackSet != null) {
            unpackSet.cancel();
        }

        // time scale down animator
        ValueAnimator timeScaleUpAnimator = ValueAnimator.ofFloat(1.f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.481f, 0.462f, 0.444f, 0.425f, 0.406f, 0.388f, 0.369f, 0.35f);
        // The fourteen keyframes are evenly spaced along the progress: the first five of thirteen
        // segments drop 0.1 each (1 to 0.5), the last eight only about 0.019 each, so the digits
        // shrink fast and then ease into 0.35.
        timeScaleUpAnimator.setDuration(600);
        timeScaleUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.hourView.setScaleX((Float) animation.getAnimatedValue());
                timeShower.hourView.setScaleY((Float) animation.getAnimatedValue());
                timeShower.minuteView.setScaleX((Float) animation.getAnimatedValue());
                timeShower.minuteView.setScaleY((Float) animation.getAnimatedValue());
            }
        });

        // meridiem scale down animator
        ObjectAnimator scaleDownAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.meridiemView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.f, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.f, 0.7f));
        // Runs from the start, reaching 0.7 at 300 ms, when the time begins to move.
        scaleDownAnimator.setDuration(300);

        // date scale down animator
        ValueAnimator dateScaleDownAnimator = ValueAnimator.ofFloat(1.f, 0.8f);
        // Scales date, weather and indicator to 0.8 in the first 300 ms; from 300 ms the date
        // position animator takes over the indicator scale, so the two never write it at once.
        dateScaleDownAnimator.setDuration(300);
        dateScaleDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();

                timeShower.dateView.setScaleX(scale);
                timeShower.dateView.setScaleY(scale);

                weatherView.setScaleX(scale);
                weatherView.setScaleY(scale);

                indicatorView.setScaleX(scale);
                indicatorView.setScaleY(scale);
            }
        });

        // time position animator
        ValueAnimator timePositionAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        // Runs from 300 to 600 ms; each view moves by dy times its own offset, e.g. at 450 ms dy
        // is 0.5 under the default easing, so the hour sits at half of dpToPx(55) up and
        // dpToPx(140) left.
        timePositionAnimator.setDuration(300);
        timePositionAnimator.setStartDelay(300);
        timePositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dy = (float) animation.getAnimatedValue();

                timeShower.hourView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 55f) * dy);
                timeShower.minuteView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 106.33f) * dy);
                timeShower.meridiemView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 150f) * dy);

                // From 600 ms timeTranslationXAnimator overwrites these X values, starting from
                // the same 140, 83 and 119 end offsets.
                timeShower.hourView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 140f) * dy);
                timeShower.minuteView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 83f) * dy);
                timeShower.meridiemView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 119f) * dy);
            }
        });

        // The colon jumps straight to its packed scale and spot beside the shrunken digits; it
        // stays invisible until the alpha animator below.
        timeShower.colonView.setScaleX(0.35f);
        timeShower.colonView.setScaleY(0.35f);

        timeShower.colonView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 60f));
        timeShower.colonView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 107f));

        // Fades the colon from 0 to 1 between 960 and 1200 ms, once the digits have nearly
        // settled.
        ObjectAnimator disappearAnimator = ObjectAnimator.ofFloat(timeShower.colonView, View.ALPHA, 0.f, 1.f);
        disappearAnimator.setDuration(240);
        disappearAnimator.setStartDelay(960);

        // date position animator
        ValueAnimator datePositionAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        datePositionAnimator.setDuration(300);
        datePositionAnimator.setStartDelay(300);
        // Same 300–600 ms window as the time move, but decelerated so the date group slows into
        // place.
        datePositionAnimator.setInterpolator(new DecelerateInterpolator());
        datePositionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dy = (float) animation.getAnimatedValue();

                timeShower.dateView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 143f) * dy);
                weatherView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 165f) * dy);
                indicatorView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 154f) * dy);

                timeShower.dateView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 115f) * dy);
                weatherView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 40f) * dy);
                indicatorView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 107f) * dy);

                // Continues the indicator shrink from the 0.8 left by dateScaleDownAnimator down
                // to 0.4 at dy = 1.
                indicatorView.setScaleY(0.8f - dy * 0.4f);
                indicatorView.setScaleX(0.8f - dy * 0.4f);
            }
        });

        ValueAnimator timeTranslationXAnimator = ValueAnimator.ofFloat(0.f, 1.f);
        timeTranslationXAnimator.setDuration(660);
        timeTranslationXAnimator.setStartDelay(600);
        timeTranslationXAnimator.setInterpolator(new TimeOvershootInterpolator());
        timeTranslationXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Sets absolute offsets rather than fractions: dy = 0 gives the hour dpToPx(140)
                // left, matching where timePositionAnimator left it, the peak dy = 2 gives 132,
                // and dy = 1 leaves 136, so the digits bounce 8 right and settle 4 right.
                float dy = (float) animation.getAnimatedValue();

                timeShower.hourView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 140f - 4f * dy));
                timeShower.minuteView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 83f - 4f * dy));
                timeShower.meridiemView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 119f - 4f * dy));
            }
        });

        AnimatorSet packedAnimator = new AnimatorSet();
        // All seven start together; the staging comes only from each animator's own start delay,
        // and the last ends at 1260 ms.
        packedAnimator.playTogether(timeScaleUpAnimator, scaleDownAnimator, dateScaleDownAnimator, timeTranslationXAnimator, timePositionAnimator, datePositionAnimator, disappearAnimator);
        packedAnimator.start();
    }

    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        // Hidden at once because unpacking never moves the colon back with the digits.
        timeShower.colonView.setAlpha(0.f);

        // time scale up animator
        ValueAnimator timeScaleDownAnimator = ValueAnimator.ofFloat(0.35f, 0.369f, 0.388f, 0.406f, 0.425f, 0.444f, 0.462f, 0.481f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.f);
        // The pack keyframes reversed: the eight small steps from 0.35 to 0.5 come first, then 0.1
        // steps up to 1.
        timeScaleDownAnimator.setDuration(780);
        timeScaleDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                timeShower.hourView.setScaleX((Float) animation.getAnimatedValue());
                timeShower.hourView.setScaleY((Float) animation.getAnimatedValue());
                timeShower.minuteView.setScaleX((Float) animation.getAnimatedValue());
                timeShower.minuteView.setScaleY((Float) animation.getAnimatedValue());
            }
        });

        // meridiem scale up animator
        ObjectAnimator scaleUpAnimator = ObjectAnimator.ofPropertyValuesHolder(timeShower.meridiemView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f, 1.f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f, 1.f));
        // Child delays add to the set's 600 ms delay, so the meridiem grows from 1080 to 1380 ms.
        scaleUpAnimator.setDuration(300);
        scaleUpAnimator.setStartDelay(480);

        // date scale up animator
        ValueAnimator dateScaleUpAnimator = ValueAnimator.ofFloat(0.8f, 1.f);
        // Starts when dateTranslationAnimator has brought the indicator scale back to 0.8, and
        // takes it on to 1.
        dateScaleUpAnimator.setDuration(300);
        dateScaleUpAnimator.setStartDelay(480);
        dateScaleUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();

                timeShower.dateView.setScaleX(scale);
                timeShower.dateView.setScaleY(scale);

                weatherView.setScaleX(scale);
                weatherView.setScaleY(scale);

                indicatorView.setScaleX(scale);
                indicatorView.setScaleY(scale);
            }
        });

        // time translation animator
        ValueAnimator timeTranslationAnimator = ValueAnimator.ofFloat(1.f, 0.f);
        // Starts from the 136, 79 and 115 X offsets the pack bounce leaves, and returns the digits
        // to zero translation.
        timeTranslationAnimator.setDuration(480);
        timeTranslationAnimator.setInterpolator(new DecelerateInterpolator());
        timeTranslationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dy = (float) animation.getAnimatedValue();

                timeShower.hourView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 55f) * dy);
                timeShower.minuteView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 106.33f) * dy);
                timeShower.meridiemView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 150f) * dy);

                timeShower.hourView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 136f) * dy);
                timeShower.minuteView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 79f) * dy);
                timeShower.meridiemView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 115f) * dy);
            }
        });

        // date translation animator
        ValueAnimator dateTranslationAnimator = ValueAnimator.ofFloat(1.f, 0.f);
        // Mirrors the pack date move with dy from 1 to 0, so the indicator scale climbs from 0.4
        // back to 0.8.
        dateTranslationAnimator.setDuration(480);
        dateTranslationAnimator.setInterpolator(new DecelerateInterpolator());
        dateTranslationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dy = (float) animation.getAnimatedValue();

                timeShower.dateView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 143f) * dy);
                weatherView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 165f) * dy);
                indicatorView.setTranslationY(-DisplayUtils.dpToPx(getContext(), 154f) * dy);

                timeShower.dateView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 115f) * dy);
                weatherView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 40f) * dy);
                indicatorView.setTranslationX(-DisplayUtils.dpToPx(getContext(), 107f) * dy);

                indicatorView.setScaleY(0.8f - dy * 0.4f);
                indicatorView.setScaleX(0.8f - dy * 0.4f);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(timeScaleDownAnimator, timeTranslationAnimator, dateTranslationAnimator, scaleUpAnimator, dateScaleUpAnimator);
        animatorSet.setStartDelay(600);
        // Stored before starting so a pack that comes during the delay or the run can cancel it.
        unpackSet = animatorSet;
        animatorSet.start();
    }

    /**
     * Maps x in 0..1 to 12.5x², which reaches 2 at x = 0.4, then to 2.78(x−1)²+1, which falls back
     * to 1 at x = 1; both pieces equal 2 at 0.4, so the curve is continuous and overshoots to
     * twice the target before settling.
     */
    public class TimeOvershootInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float x) {
            return x <= 0.4 ? 12.5f * x * x : 2.7777777f * (x - 1) * (x - 1) + 1;
        }
    }
}
