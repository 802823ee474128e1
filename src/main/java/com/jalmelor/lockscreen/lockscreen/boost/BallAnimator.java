package com.jalmelor.lockscreen.lockscreen.boost;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The RAM ball: a ring with a faint inner circle and a ball in the level's colour that breathes
 * slowly once animating.
 */
public class BallAnimator extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int strokeWidth;
    private float ringAlpha = 1f;
    private float innerCircleAlpha = 0.1f;
    private int ringColor = Color.RED;
    private int ballColor = Color.RED;
    private int level;
    private float pulse;
    private ValueAnimator animator;

    public BallAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRingStyle(int strokeWidth, float alpha, float innerCircleAlpha) {
        this.strokeWidth = strokeWidth;
        this.ringAlpha = alpha;
        this.innerCircleAlpha = innerCircleAlpha;
    }

    public void setRingColor(int color) {
        ringColor = color;
    }

    public void initDrawing() {
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(ringColor);
        ringPaint.setAlpha((int) (255 * ringAlpha));
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(ringColor);
        innerPaint.setAlpha((int) (255 * innerCircleAlpha));
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setColor(ballColor);
    }

    public void initAnimation() {
        animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pulse = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startAnimating() {
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    public void setLevel(int level) {
        this.level = level;
        invalidate();
    }

    public void setBallColor(int color) {
        ballColor = color;
        ballPaint.setColor(color);
        ringPaint.setColor(color);
        ringPaint.setAlpha((int) (255 * ringAlpha));
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - strokeWidth;
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, innerPaint);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        canvas.drawCircle(cx, cy, radius * (0.8f + 0.05f * pulse), ballPaint);
    }
}
