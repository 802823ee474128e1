/*
 * Drives the polygon theme's three transitions for the hour, minute, date and weather views and
 * the two divider views. onThemeAdded grows and fades each of these views in from zero.
 * onThemePacked snaps each view back to the unpacked pose, then shrinks and shifts it into a
 * compact arrangement while lowering the time block's top margin. onThemeUnpacked animates the
 * same properties back and restores the margin after a 600 ms delay. Only the unpack set is kept
 * in a field, so a later pack can cancel it before starting its own moves.
 */
package com.jalmelor.lockscreen.theme.polygon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.util.AnimatorUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ThemePolygonAnimationContainer extends BaseThemeLayout {

    /**
     * Both dividers are looked up after inflation and dereferenced by every theme callback below,
     * so the layout must contain both ids.
     */
    private View dividerLeft;
    private View dividerRight;
    /**
     * Last unpack set, held only so onThemePacked can cancel it while it waits out its delay or
     * runs.
     */
    private AnimatorSet unpackSet;

    public ThemePolygonAnimationContainer(Context context) {
        super(context);
    }

    public ThemePolygonAnimationContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dividerLeft = findViewById(R.id.divider_polygon_left);
        dividerRight = findViewById(R.id.divider_polygon_right);
    }

    /**
     * Entrance timeline, 840 ms in total: hour and minute run 0–480 ms, dividers grow over 0–360
     * ms and then rotate level over 360–720 ms, weather runs 300–780 ms and date 360–840 ms.
     */
    @Override
    public void onThemeAdded() {
        super.onThemeAdded();

        // Each view is put in its hidden pose right before its animator is built, because the
        // animators below name only the end value.
        timeShower.hourView.setAlpha(0f);
        timeShower.hourView.setScaleX(0f);
        timeShower.hourView.setScaleY(0f);

        Animator hourAlpha = AnimatorUtils.createAnimator(timeShower.hourView, PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        hourAlpha.setDuration(480);

        Animator hourScale = AnimatorUtils.createAnimator(timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );

        hourScale.setInterpolator(new AccelerateDecelerateInterpolator());
        hourScale.setDuration(480);

        timeShower.minuteView.setAlpha(0f);
        timeShower.minuteView.setScaleX(0f);
        timeShower.minuteView.setScaleY(0f);

        Animator minuteAlpha = AnimatorUtils.createAnimator(timeShower.minuteView, PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        minuteAlpha.setDuration(480);

        Animator minuteScale = AnimatorUtils.createAnimator(timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );

        minuteScale.setInterpolator(new AccelerateDecelerateInterpolator());
        minuteScale.setDuration(480);

        timeShower.dateView.setAlpha(0f);
        timeShower.dateView.setScaleX(0f);
        timeShower.dateView.setScaleY(0f);

        Animator dateAlpha = AnimatorUtils.createAnimator(timeShower.dateView, PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        dateAlpha.setDuration(480);
        // Date and weather wait 360 ms and 300 ms, so they grow in after the hour and minute are
        // already under way.
        dateAlpha.setStartDelay(360l);

        Animator dateScale = AnimatorUtils.createAnimator(timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );

        dateScale.setInterpolator(new AccelerateDecelerateInterpolator());
        dateScale.setDuration(480);
        dateScale.setStartDelay(360l);

        dividerLeft.setScaleX(0f);
        dividerLeft.setScaleY(0f);
        dividerLeft.setAlpha(0f);
        // Left divider starts tilted 37.5° clockwise and the right one 37.5° the other way; the
        // rotate animators level both to 0.
        dividerLeft.setRotation(37.5f);


        Animator dividerLeftScaleWithFadeIn = AnimatorUtils.createAnimator(dividerLeft,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );

        dividerLeftScaleWithFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        dividerLeftScaleWithFadeIn.setDuration(360);

        dividerRight.setScaleX(0f);
        dividerRight.setScaleY(0f);
        dividerRight.setAlpha(0f);
        dividerRight.setRotation(-37.5f);

        Animator dividerRightScaleWithFadeIn = AnimatorUtils.createAnimator(dividerRight,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f)
        );

        dividerRightScaleWithFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        dividerRightScaleWithFadeIn.setDuration(360);

        // Rotation is a separate animator with a 360 ms delay, so it begins exactly when the same
        // divider's 360 ms scale-and-fade finishes.
        Animator dividerLeftRotate = AnimatorUtils.createAnimator(dividerLeft, PropertyValuesHolder.ofFloat(View.ROTATION, 0));
        dividerLeftRotate.setDuration(360);
        dividerLeftRotate.setStartDelay(360l);

        Animator dividerRightRotate = AnimatorUtils.createAnimator(dividerRight, PropertyValuesHolder.ofFloat(View.ROTATION, 0));
        dividerRightRotate.setDuration(360);
        dividerRightRotate.setStartDelay(360l);

        weatherView.setAlpha(0f);
        weatherView.setScaleX(0f);
        weatherView.setScaleY(0f);

        Animator weatherAlpha = AnimatorUtils.createAnimator(weatherView, PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
        weatherAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        weatherAlpha.setDuration(480);
        weatherAlpha.setStartDelay(300l);

        Animator weatherScale = AnimatorUtils.createAnimator(weatherView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
        );

        weatherScale.setInterpolator(new AccelerateDecelerateInterpolator());
        weatherScale.setDuration(480);
        weatherScale.setStartDelay(300l);

        // All twelve animators start together; the per-animator start delays alone produce the
        // staggering.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                hourAlpha,
                hourScale,
                minuteAlpha,
                minuteScale,
                dateAlpha,
                dateScale,
                dividerLeftScaleWithFadeIn,
                dividerRightScaleWithFadeIn,
                dividerLeftRotate,
                dividerRightRotate,
                weatherAlpha,
                weatherScale
        );
        set.start();
    }

    /**
     * Packed timeline: hour, minute and both dividers move over 600 ms with deceleration, while
     * date, weather and the top-margin slide take 480 ms; the set has no start delay.
     */
    @Override
    public void onThemePacked() {
        super.onThemePacked();
        // Stops a pending or running unpack so its property writes do not compete with the pack
        // animators.
        if (unpackSet != null) {
            unpackSet.cancel();
        }

        // Views are snapped to scale 1 and zero translation before animating, so the pack starts
        // from the unpacked pose even if the cancelled unpack stopped partway.
        timeShower.hourView.setScaleX(1f);
        timeShower.hourView.setScaleY(1f);
        timeShower.hourView.setTranslationX(0);
        timeShower.hourView.setTranslationY(0);

        // Hour shrinks to 55% and moves 121 dp left; its Y target works out to 0, so it moves only
        // sideways.
        Animator hourScaleWithTranslationY = AnimatorUtils.createAnimator(timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.55f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.55f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) -DisplayUtils.dpToPx(getContext(), 121)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) -DisplayUtils.dpToPx(getContext(), 0))
        );

        hourScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        hourScaleWithTranslationY.setDuration(600);

        timeShower.minuteView.setScaleX(1f);
        timeShower.minuteView.setScaleY(1f);
        timeShower.minuteView.setTranslationX(0);
        timeShower.minuteView.setTranslationY(0);

        // Minute shrinks to 55% and moves 80 dp left and 70 dp up.
        Animator minuteScaleWithTranslationY = AnimatorUtils.createAnimator(timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.55f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.55f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) -DisplayUtils.dpToPx(getContext(), 80)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) -DisplayUtils.dpToPx(getContext(), 70))
        );

        minuteScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        minuteScaleWithTranslationY.setDuration(600);

        timeShower.dateView.setTranslationX(0);
        timeShower.dateView.setTranslationY(0);

        // Date shrinks to 80% and is the only view pushed right, by 45 dp, while rising 55 dp.
        Animator dateScaleWithTranslationY = AnimatorUtils.createAnimator(timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) DisplayUtils.dpToPx(getContext(), 45)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) -DisplayUtils.dpToPx(getContext(), 55))
        );

        dateScaleWithTranslationY.setInterpolator(new AccelerateDecelerateInterpolator());
        dateScaleWithTranslationY.setDuration(480);
        dateScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());

        dividerLeft.setRotation(0);
        dividerLeft.setScaleX(1f);
        dividerLeft.setScaleY(1f);
        dividerLeft.setTranslationX(0);
        dividerLeft.setTranslationY(0);

        // Left divider tilts to -8° (counter-clockwise), shrinks to 48% and moves 101 dp left and
        // 37 dp up; its alpha is left as it is.
        Animator dividerLeftScaleWithTranslationY = AnimatorUtils.createAnimator(dividerLeft,
                PropertyValuesHolder.ofFloat(View.ROTATION, -8f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.48f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.48f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) -DisplayUtils.dpToPx(getContext(), 101)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) -DisplayUtils.dpToPx(getContext(), 37))
        );

        dividerLeftScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        dividerLeftScaleWithTranslationY.setDuration(600);

        dividerRight.setRotation(0);
        // Alpha is reset to 1 because this pack fades the right divider out and an interrupted
        // unpack can leave it partly transparent.
        dividerRight.setAlpha(1f);
        dividerRight.setScaleX(1f);
        dividerRight.setScaleY(1f);
        dividerRight.setTranslationX(0);
        dividerRight.setTranslationY(0);

        // Right divider takes nearly the left one's path (-8°, 100 dp left, 35 dp up) but fades to
        // alpha 0, so only the left divider stays visible once packed.
        Animator dividerRightScaleWithTranslationY = AnimatorUtils.createAnimator(dividerRight,
                PropertyValuesHolder.ofFloat(View.ROTATION, -8f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.55f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.55f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) -DisplayUtils.dpToPx(getContext(), 100)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) -DisplayUtils.dpToPx(getContext(), 35))
        );

        dividerRightScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        dividerRightScaleWithTranslationY.setDuration(600);

        weatherView.setScaleX(1f);
        weatherView.setScaleY(1f);
        weatherView.setTranslationX(0);
        weatherView.setTranslationY(0);

        // Weather shrinks to 80% and moves 35 dp left and 53 dp up.
        Animator weatherScaleWithTranslationY = AnimatorUtils.createAnimator(weatherView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.8f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.8f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) -DisplayUtils.dpToPx(getContext(), 35)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) -DisplayUtils.dpToPx(getContext(), 53))
        );

        weatherScaleWithTranslationY.setInterpolator(new AccelerateDecelerateInterpolator());
        weatherScaleWithTranslationY.setDuration(480);

        // The cast requires timeShower's params to be RelativeLayout.LayoutParams; the same params
        // object is changed every frame and passed back to setLayoutParams so a new layout pass
        // picks up the margin.
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeShower.getLayoutParams();
        // Top margin goes from 65 dp to 40 dp, lifting the whole time block 25 dp while its
        // children are also translated.
        ValueAnimator timeViewSlide = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 65), DisplayUtils.dpToPx(getContext(), 40));

        timeViewSlide.setInterpolator(new DecelerateInterpolator());
        timeViewSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.topMargin = (int) valueAnimator.getAnimatedValue();
                timeShower.setLayoutParams(lp);
            }
        });
        timeViewSlide.setDuration(480l);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                hourScaleWithTranslationY,
                minuteScaleWithTranslationY,
                dateScaleWithTranslationY,
                dividerLeftScaleWithTranslationY,
                dividerRightScaleWithTranslationY,
                weatherScaleWithTranslationY,
                timeViewSlide
        );
        set.start();
    }

    /**
     * Every property the pack animates is driven back to scale 1, zero translation and zero
     * rotation, the right divider back to alpha 1, and the top margin from 40 dp back to 65 dp,
     * using the same 600 ms and 480 ms durations.
     */
    @Override
    public void onThemeUnpacked() {
        super.onThemeUnpacked();

        // Only end values are given, and they match the rest pose that onThemePacked resets to
        // before packing.
        Animator hourScaleWithTranslationY = AnimatorUtils.createAnimator(timeShower.hourView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );

        hourScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        hourScaleWithTranslationY.setDuration(600);

        Animator minuteScaleWithTranslationY = AnimatorUtils.createAnimator(timeShower.minuteView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );

        minuteScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        minuteScaleWithTranslationY.setDuration(600);

        Animator dateScaleWithTranslationY = AnimatorUtils.createAnimator(timeShower.dateView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );

        dateScaleWithTranslationY.setInterpolator(new AccelerateDecelerateInterpolator());
        dateScaleWithTranslationY.setDuration(480);
        dateScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());

        Animator dividerLeftScaleWithTranslationY = AnimatorUtils.createAnimator(dividerLeft,
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );

        dividerLeftScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        dividerLeftScaleWithTranslationY.setDuration(600);

        Animator dividerRightScaleWithTranslationY = AnimatorUtils.createAnimator(dividerRight,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );

        dividerRightScaleWithTranslationY.setInterpolator(new DecelerateInterpolator());
        dividerRightScaleWithTranslationY.setDuration(600);

        Animator weatherScaleWithTranslationY = AnimatorUtils.createAnimator(weatherView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );

        weatherScaleWithTranslationY.setInterpolator(new AccelerateDecelerateInterpolator());
        weatherScaleWithTranslationY.setDuration(480);

        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeShower.getLayoutParams();
        ValueAnimator timeViewSlide = ValueAnimator.ofInt(DisplayUtils.dpToPx(getContext(), 40), DisplayUtils.dpToPx(getContext(), 65));

        timeViewSlide.setInterpolator(new DecelerateInterpolator());
        timeViewSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.topMargin = (int) valueAnimator.getAnimatedValue();
                timeShower.setLayoutParams(lp);
            }
        });
        timeViewSlide.setDuration(480l);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                hourScaleWithTranslationY,
                minuteScaleWithTranslationY,
                dateScaleWithTranslationY,
                dividerLeftScaleWithTranslationY,
                dividerRightScaleWithTranslationY,
                weatherScaleWithTranslationY,
                timeViewSlide
        );
        // The delay equals the 600 ms of the longest pack animators, so an unpack issued right
        // after a pack begins only once that pack has finished.
        set.setStartDelay(600l);
        // Stored before start() so a pack arriving at any point after this call can cancel it.
        unpackSet = set;
        set.start();
    }
}
