/*
 * Draws a pulsing marker: a small white dot at the view's centre, with a translucent white circle
 * growing from it and fading out, repeated while an animator runs. Each animator update stores
 * progress from 0 to 1 in a field and invalidates the view. onDraw draws nothing before the
 * animation starts or once it is stopped.
 */
package com.jalmelor.lockscreen.theme;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.jalmelor.lockscreen.util.DisplayUtils;

public class WeatherIconHintView extends View {

    private Paint circlePaint = new Paint();
    private Paint ripplePaint = new Paint();

    private ValueAnimator animator;
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Field initialisers run after the View constructor, so getContext is already available for
     * the 3.3 dp conversion.
     */
    private int radius = DisplayUtils.dpToPx(getContext(), 3.3f);
    private int centerX;
    private int centerY;

    private float progress = 0f;

    public WeatherIconHintView(Context context) {
        super(context);
    }

    public WeatherIconHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paint colours and the draw filter are set only when the view is inflated from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPaints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        if (animator != null && animator.isRunning()) {
            canvas.drawCircle(centerX, centerY, radius, circlePaint);
            // At progress 0 the outer circle has the dot's radius and alpha 204; at 0.5 it is
            // twice the radius with alpha 102; at 1 it is three times the radius and invisible.
            // Both circles are filled, as neither paint sets a stroke style.
            ripplePaint.setAlpha(Math.round(255 * 0.8f * (1 - progress)));
            canvas.drawCircle(centerX, centerY, radius * (1 + 2 * progress), ripplePaint);
        }
    }

    private void initPaints() {
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        ripplePaint.setColor(Color.WHITE);
        ripplePaint.setAntiAlias(true);
        ripplePaint.setDither(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    public void startAnimation() {
        createAnimator();
        animator.start();
    }

    /**
     * postInvalidate triggers one more draw so the circles disappear, and it may be called from
     * any thread.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            postInvalidate();
        }
    }

    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0, 1).setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progress = (Float) animator.getAnimatedValue();
                postInvalidate();
            }
        });
    }


}
