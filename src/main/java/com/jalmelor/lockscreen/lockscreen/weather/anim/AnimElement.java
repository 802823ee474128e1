package com.jalmelor.lockscreen.lockscreen.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.WindowManager;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;

/**
 * One animated part of a weather background. Its two animators run 0..1: the swing once on
 * start, then the rotate back and forth until stopped.
 */
public abstract class AnimElement {
    protected WeatherAnimView animView;
    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Point screenSize = new Point();
    protected ValueAnimator swingAnimator = ValueAnimator.ofFloat(0f, 1f);
    protected ValueAnimator rotateAnimator = ValueAnimator.ofFloat(0f, 1f);
    private boolean running;

    public AnimElement(WeatherAnimView animView) {
        this.animView = animView;
        WindowManager windowManager = (WindowManager) animView.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.REVERSE);
        swingAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && running) {
                    rotateAnimator.start();
                }
            }
        });
    }

    /**
     * Begins the animation from its first pose.
     */
    public void startAnimation() {
        running = true;
        rotateAnimator.cancel();
        swingAnimator.start();
    }

    public void start() {
        if (!running) {
            startAnimation();
        }
    }

    public void stop() {
        running = false;
        swingAnimator.cancel();
        rotateAnimator.cancel();
    }

    public void setAlpha(float alpha) {
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, alpha))));
    }

    /**
     * Whether this element fades as the detail page scrolls up.
     */
    public boolean usesVerticalAlpha() {
        return true;
    }

    public abstract void draw(Canvas canvas);

    public abstract void drawStatic(Canvas canvas);

    public abstract void drawPaused(Canvas canvas);
}
