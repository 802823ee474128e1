/*
 * Plays a timed lock-screen "black hole" boost effect and then reports its outcome. The
 * constructor inflates the layout into this view, then reads a memory figure once into totalMemory
 * and shows it. A caller then runs playEntranceAnimation, which counts that figure down to the
 * boosted value and shows either the released RAM or an "optimized" label. It also scales the
 * container in and out, rotates the rings, sends app icons on orbits through OrbitIconLayouter and
 * spawns 15 waves of dots. At 4400 ms it fires an end event, fades in the result tip, fades the
 * whole view out and sends a hide event.
 */
package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.tormerio.commons.event.EventManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.Random;

public class BlackHoleBoostView extends RelativeLayout {

    /**
     * Number of dot waves; with DOT_INTERVAL they fill the first three seconds of the effect.
     */
    private static final int DOT_WAVE_COUNT = 15;
    /**
     * Multiplied by 40 in playEntranceAnimation, giving a 200 ms gap between dot waves.
     */
    private static final int DOT_INTERVAL = 5;
    private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Only ever set to true, when the boosted value gives no drop to animate; it picks the label
     * text and the reported result.
     */
    private boolean optimized = false;

    private ImageView centerVortexImage;
    private ImageView circleInImage;
    private ImageView circleMiddleImage;
    private ImageView circleOutImage;
    private ImageView boostCenterImage;
    private RelativeLayout boostIconLayout;
    private View resultTipView;
    private View backgroundView;
    private View blackHoleContainer;
    private TextView ramSizeText;

    private TextView ballMemoryText;
    private TextView ramLabelText;

    private TextView ramUnitText;

    private int totalMemory;

    public BlackHoleBoostView(Context context) {
        this(context, null);
    }

    public BlackHoleBoostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlackHoleBoostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this (third argument true) makes the inflated children reachable through
        // findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_black_hole, this, true);

        backgroundView = findViewById(R.id.background);
        blackHoleContainer = findViewById(R.id.black_hole_container);

        centerVortexImage = (ImageView) findViewById(R.id.center_vortex);
        circleInImage = (ImageView) findViewById(R.id.circle_in_iv);
        circleMiddleImage = (ImageView) findViewById(R.id.circle_middle_iv);
        circleOutImage = (ImageView) findViewById(R.id.circle_out_iv);
        boostCenterImage = (ImageView) findViewById(R.id.boost_center_iv);
        boostIconLayout = (RelativeLayout) findViewById(R.id.boost_icon);
        ballMemoryText = (TextView) findViewById(R.id.txt_ball_memory);
        ramSizeText = (TextView) findViewById(R.id.tv_boost_ram_size);
        ramLabelText = (TextView) findViewById(R.id.tv_boost_ram_label);
        ramUnitText = (TextView) findViewById(R.id.tv_boost_ram_unit);

        resultTipView = findViewById(R.id.result_tip);
        // Snapshot taken once at construction; the countdown in playEntranceAnimation always
        // starts from this value, not from a fresh reading.
        totalMemory = MemoryInfoManager.getInstance().getCurrentMemory();
        ballMemoryText.setText(getResources().getString(R.string.integer_holder, totalMemory));
    }


    public void playEntranceAnimation() {
        int freeMemory = MemoryInfoManager.getInstance().getBoostedMemory();

        // A countdown runs only for a real drop: a boosted value of 0, or one equal to or above
        // totalMemory, counts as already optimized.
        if(freeMemory >0 && freeMemory < totalMemory) {
            // Runs over the same 4400 ms after which the result tip is shown, so the number
            // settles as the black hole closes.
            ValueAnimator animator = ValueAnimator.ofInt(totalMemory, freeMemory);
            animator.setDuration(4400);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    ballMemoryText.setText(getResources().getString(R.string.integer_holder, value));
                }
            });
            animator.start();
        } else {
            optimized = true;
        }

        if(!optimized) {
            // The multiply comes before the divisions so integer division does not drop the
            // fraction early. With a total RAM of 4294967296 and a drop from 80 to 50, this is
            // 4294967296 * 30 / 100 / 1024 / 1024, about 1228.
            int releasedRam = (int) (RamUsageMonitor.getInstance().getTotalRam() * (totalMemory - freeMemory) / 100 / 1024 / 1024);
            ramSizeText.setText(getResources().getString(R.string.integer_holder, releasedRam));
        } else {
            ramLabelText.setText(getResources().getString(R.string.boost_tip_optimized));
            ramSizeText.setVisibility(View.GONE);
            ramUnitText.setVisibility(View.GONE);
        }

        positionBoostIcons();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1);
        alphaAnimator.setDuration(600);
        alphaAnimator.start();


        // Scale is reset to 0 before the view becomes visible, so the overshoot animation grows it
        // from nothing and no full-size frame appears first.
        blackHoleContainer.setScaleX(0);
        blackHoleContainer.setScaleY(0);
        blackHoleContainer.setVisibility(View.VISIBLE);

        ObjectAnimator blackHoleContainerIn = ObjectAnimator.ofPropertyValuesHolder(blackHoleContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1));
        blackHoleContainerIn.setInterpolator(new OvershootInterpolator());
        blackHoleContainerIn.setDuration(320);
        blackHoleContainerIn.start();


        ObjectAnimator blackHoleContainerOut = ObjectAnimator.ofPropertyValuesHolder(blackHoleContainer,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0));
        blackHoleContainerOut.setDuration(320);
        // A 4080 ms delay plus 320 ms duration ends the shrink at 4400 ms, the same moment the
        // delayed result runnable fires.
        blackHoleContainerOut.setStartDelay(4080);
        blackHoleContainerOut.start();

        Animation centerVortexIn = OrbitIconLayouter.createDelayedAnimation(1120, 0);
        // The vortex gets a second delayed animation where each ring gets a rotate animation.
        Animation centerVortexRotate = OrbitIconLayouter.createDelayedAnimation(4600, 1000);
        OrbitIconLayouter.playAnimations(centerVortexImage, centerVortexIn, centerVortexRotate);

        Animation circleInIn = OrbitIconLayouter.createDelayedAnimation(1120, 0);
        Animation circleInRotate = OrbitIconLayouter.createRotateAnimation(4400);
        OrbitIconLayouter.playAnimations(circleInImage, circleInIn, circleInRotate);

        // The middle and outer rings use second arguments of 320 and 640 against the inner ring's
        // 0, so they are staggered.
        Animation circleMiddleIn = OrbitIconLayouter.createDelayedAnimation(1120, 320);
        Animation circleMiddleRotate = OrbitIconLayouter.createRotateAnimation(4400);
        OrbitIconLayouter.playAnimations(circleMiddleImage, circleMiddleIn, circleMiddleRotate);

        Animation circleOutIn = OrbitIconLayouter.createDelayedAnimation(1120, 640);
        Animation circleOutRotate = OrbitIconLayouter.createRotateAnimation(4400);
        OrbitIconLayouter.playAnimations(circleOutImage, circleOutIn, circleOutRotate);

        // Wave i fires at (i + 1) * 5 * 40 ms: the first at 200 ms and the fifteenth at 3000 ms.
        // Each dot lives 320 ms, so the last is gone by 3320 ms.
        for (int i=0; i<DOT_WAVE_COUNT; i++) {
            final int dotWaveIndex = i;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    spawnDot();
                }
            }, (dotWaveIndex + 1) * DOT_INTERVAL * 40);
        }

        // The AnimatorSet listener fires only after both animators end. The fade-out starts at
        // 2400 ms and lasts 400 ms, so the hide event comes about 2800 ms after this runnable,
        // roughly 7200 ms after the entrance began.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                EventManager.sendEvent("EVENT_BLACK_HOLE_ANIMATION_END");
                ObjectAnimator showResultTipAnim = ObjectAnimator.ofFloat(resultTipView, View.ALPHA, 1);
                showResultTipAnim.setDuration(320);

                ObjectAnimator hideViewAnim = ObjectAnimator.ofFloat(BlackHoleBoostView.this, View.ALPHA, 0);
                hideViewAnim.setDuration(400);
                hideViewAnim.setStartDelay(2400);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(showResultTipAnim, hideViewAnim);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        EventManager.sendEvent("EVENT_HIDE_BLACK_HOLE");
                    }
                });
                animatorSet.start();

                if(optimized) {
                    ResultReporter.report(529, "", true);
                } else {
                    ResultReporter.report(535, "", true);
                }

            }
        }, 4400);
    }

    /**
     * The orbit origin is the boost center image's position on screen, shifted 100 dp up.
     */
    private void positionBoostIcons() {
        int[] boostLocation = new int[2];
        boostCenterImage.getLocationOnScreen(boostLocation);
        float startX = boostLocation[0];
        float startY = boostLocation[1];
        startY -= DisplayUtils.dpToPx(getContext(), 100);

        OrbitIconLayouter iconLayouter = new OrbitIconLayouter(startX, startY);

        ImageView icon1 = (ImageView) findViewById(R.id.boost_icon_1_iv);
        ImageView icon2 = (ImageView) findViewById(R.id.boost_icon_2_iv);
        ImageView icon3 = (ImageView) findViewById(R.id.boost_icon_3_iv);
        ImageView icon4 = (ImageView) findViewById(R.id.boost_icon_4_iv);
        ImageView icon5 = (ImageView) findViewById(R.id.boost_icon_5_iv);
        ImageView icon6 = (ImageView) findViewById(R.id.boost_icon_6_iv);
        ImageView icon7 = (ImageView) findViewById(R.id.boost_icon_7_iv);

        Drawable icons[] = iconLayouter.loadIcons(getContext());
        // With a null icon array the seven icon views keep their existing drawables and none of
        // them are animated. A non-null array is indexed up to 6, so it must hold at least seven
        // drawables.
        if(icons!=null) {

            icon1.setImageDrawable(icons[0]);
            icon2.setImageDrawable(icons[1]);
            icon3.setImageDrawable(icons[2]);
            icon4.setImageDrawable(icons[3]);
            icon5.setImageDrawable(icons[4]);
            icon6.setImageDrawable(icons[5]);
            icon7.setImageDrawable(icons[6]);

            iconLayouter.animateIcon(icon1, 0);
            iconLayouter.animateIcon(icon2, 1);
            iconLayouter.animateIcon(icon3, 2);
            iconLayouter.animateIcon(icon4, 3);
            iconLayouter.animateIcon(icon5, 4);
            iconLayouter.animateIcon(icon6, 5);
            iconLayouter.animateIcon(icon7, 6);
        }
    }

    /**
     * Adds one dot to boostIconLayout at a random point on a ring around dot_anchor, pulls it back
     * to the anchor while it shrinks and fades, then removes it.
     */
    private void spawnDot() {
        final ImageView dot = new ImageView(getContext());
        dot.setImageResource(R.drawable.boost_black_hole_dot);

        RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        dotParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.dot_anchor);
        dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.dot_anchor);
        Random random = new Random();
        // nextInt excludes its bound, so the radius falls in [100 dp, 150 dp).
        int radius = random.nextInt(DisplayUtils.dpToPx(getContext(), 50)) + DisplayUtils.dpToPx(getContext(), 100);
        double angle = random.nextDouble() * 2 * Math.PI;
        // Sine for x and cosine for y: an angle of 0 puts the dot straight below the anchor at (0,
        // radius), and an angle of π/2 puts it directly to the right.
        int offsetX = (int) (radius * Math.sin(angle));
        int offsetY = (int) (radius * Math.cos(angle));
        // Margins offset the dot from the anchor's top-left corner, which both align rules pin it
        // to.
        dotParams.leftMargin = offsetX;
        dotParams.topMargin = offsetY;

        boostIconLayout.addView(dot, dotParams);

        ObjectAnimator dotAnimator = ObjectAnimator.ofPropertyValuesHolder(dot,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -offsetX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -offsetY));
        dotAnimator.setDuration(320);
        // A factor of 2 makes the pull start slow and speed up sharply, so the dot seems drawn in.
        dotAnimator.setInterpolator(new AccelerateInterpolator(2));
        dotAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Each dot removes itself when its animation ends, so the 15 waves do not pile up
                // views in boostIconLayout.
                boostIconLayout.removeView(dot);
            }
        });
        dotAnimator.start();
    }
}
