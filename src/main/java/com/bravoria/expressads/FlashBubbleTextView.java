/*
 * A text view that, on startFlash, sweeps a diagonal band of light across itself and can follow it
 * with fading, drifting bubbles. Its own GradientDrawable background paints both effects. One
 * ValueAnimator moves the band across the view over 1000 ms while the drawable strokes it. If
 * needBubble is set, a second animator starts after 220 ms and runs for 1800 ms, ramping bubble
 * alpha from 0 to 255 and back and moving the bubbles each frame. The running flag allows one
 * sequence at a time; the animator that ends the sequence clears it and calls the listener.
 */
package com.bravoria.expressads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FlashBubbleTextView extends TextView {
    private boolean needBubble;
    private float densityScale;

    /**
     * running spans the whole sequence, while animating covers only the sweep, so bubbles can
     * still move after animating turns false.
     */
    private boolean running;
    private boolean animating;

    private float bubbleSize;

    private List<Bubble> bubbles = new ArrayList<>();

    private PointF flashStart = new PointF();
    private PointF flashEnd = new PointF();

    private Paint bubblePaint = new Paint();
    private Paint flashPaint = new Paint();
    private Drawable originalBackground;

    private AnimationStateListener animationStateListener;

    /**
     * Over its own rounded fill, draws the sweep line while animating and then each live bubble.
     * Bubbles with alpha 0 are drawn but invisible.
     */
    private GradientDrawable flashBackground = new GradientDrawable() {
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            if (animating) {
                float x1 = flashStart.x;
                float y1 = flashStart.y;
                float x2 = flashEnd.x;
                float y2 = flashEnd.y;
                canvas.drawLine(x1, y1, x2, y2, flashPaint);
            }

            for (Bubble bubble : bubbles) {
                // Keeps the paint's RGB and puts the bubble's 0-255 alpha in the top byte, so
                // alpha 128 gives 0x8076D9FF.
                bubblePaint.setColor((bubble.alpha << 24) | (bubblePaint.getColor() & 0xFFFFFF));
                canvas.drawCircle(bubble.x, bubble.y, bubble.radius, bubblePaint);
            }
        }
    };

    public FlashBubbleTextView(Context context) {
        super(context);
        init(context);
    }

    public FlashBubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        animationStateListener = listener;
    }

    public void setNeedBubble(boolean enabled) {
        needBubble = enabled;
    }

    public void startFlash() {
        // A second call while running, or a call before the view has a size, does nothing.
        if (running || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        running = true;
        // Captures whatever background is current. Unless something replaced it after init, that
        // is flashBackground itself.
        originalBackground = getBackground();
        setBackgroundDrawable(flashBackground);
        animating = true;
        final float y0 = (float) getHeight() / 2;
        int millis = 1000;
        // The band's centre crosses the middle row from x = -h to x = w + h. For a 200 x 40 view,
        // position runs from -40 to 240.
        ValueAnimator animator = ValueAnimator.ofInt(-getHeight(), getWidth() + getHeight());
        animator.setDuration(millis);
        animator.setInterpolator(PathInterpolatorCompat.create(0.57f, 0.02f, 0.72f, 0.83f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets the line to slope -1 through (position, h/2), with its ends
                // beyond the top and bottom edges.
                int position = (Integer) animation.getAnimatedValue();
                // flash only
                flashStart.set(position - getHeight(), 1.5f * getHeight());
                flashEnd.set(position + getHeight(), -getHeight() / 2f);
                // The gradient runs along (1, 1), across the stroke, and its length works out to
                // about bubbleSize. Its end colours have alpha 0 and its middle is opaque from 35%
                // to 65%. CLAMP extends the transparent ends, so only that narrow band of the
                // wider stroke shows.
                float halfStroke = bubbleSize / 2 * 0.707f;
                flashPaint.setShader(new LinearGradient(position - halfStroke, y0 - halfStroke, position + halfStroke, y0 + halfStroke, new int[]{0x76D9FF, 0xFF76D9FF, 0xFF76D9FF, 0x76D9FF}, new float[]{0, 0.35f, 0.65f, 1f}, Shader.TileMode.CLAMP));
                flashBackground.invalidateSelf();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Turning animating off before invalidating erases the last drawn line. Without
                // bubbles, the sequence ends here.
                animating = false;
                flashBackground.invalidateSelf();
                if (!needBubble) {
                    running = false;
                    if (animationStateListener != null) {
                        animationStateListener.onAnimationFinished();
                    }
                }
            }
        });
        animator.start();
        if (needBubble) {
            bubbles.clear();
            // The 30 bubbles are created up front. Their alpha starts at 0, so they stay invisible
            // through the 220 ms start delay.
            for (int i = 0; i < 30; i++) {
                addBubble();
            }
            int duration = 1800;
            int startDelay = 220;
            ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255, 255, 0);
            valueAnimator.setDuration(duration);
            valueAnimator.setStartDelay(startDelay);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Finished bubbles are collected and removed after the loop, because removing
                    // from bubbles while iterating it would throw ConcurrentModificationException.
                    List<Bubble> toBeRemoved = new ArrayList<>();
                    Random random = new Random();
                    for (Bubble bubble : bubbles) {
                        if (bubble.elapsed > bubble.lifetime) {
                            toBeRemoved.add(bubble);
                        } else {
                            // Alpha follows the animator's 0-to-255-to-0 curve scaled by
                            // baseAlpha, so it stays at or below 255.
                            bubble.alpha = (int) (bubble.baseAlpha * (Integer) animation.getAnimatedValue());
                            bubble.x += bubble.velocityX;
                            // With nextFloat in [0, 1), the factor lies in [-0.2, 0.8), so a
                            // bubble mostly rises but can sink slightly.
                            bubble.y -= bubble.velocityY * (random.nextFloat() - 0.2f);
                            // elapsed counts horizontal travel, so a bubble is dropped once it has
                            // moved more than lifetime pixels to the right.
                            bubble.elapsed += bubble.velocityX;
                        }
                    }
                    bubbles.removeAll(toBeRemoved);
                    flashBackground.invalidateSelf();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores the background the view had when the flash started.
                    bubbles.clear();
                    flashBackground.invalidateSelf();
                    running = false;
                    setBackgroundDrawable(originalBackground);
                    if (animationStateListener != null) {
                        animationStateListener.onAnimationFinished();
                    }
                }
            });
            valueAnimator.start();
        }
    }

    private void addBubble() {
        Bubble bubble = new Bubble();
        Random random = new Random();
        float xFactor = (float) random.nextGaussian();
        while (xFactor < -1 || xFactor > 1) {
            xFactor = (float) random.nextGaussian();
        }
        // At density 3, where densityScale is 1, velocityX falls in [1.44, 3.6) px per frame and
        // velocityY in [0.576, 1.44). lifetime falls in [10, 320) and radius in [1, 9].
        bubble.velocityX = 2 * densityScale * 1.8f * (0.6f * random.nextFloat() + 0.4f);
        bubble.velocityY = 0.8f * densityScale * 1.8f * (0.6f * random.nextFloat() + 0.4f);
        bubble.lifetime = (10 + 310f * random.nextFloat()) * densityScale;
        bubble.radius = (1f + (1 - Math.abs(xFactor)) * 8) * densityScale;
        // Bubbles start in the left half of the width, at any height.
        bubble.x = getWidth() / 2f * random.nextFloat();
        bubble.y = getHeight() * random.nextFloat();
        float alphaFactor = (float) random.nextGaussian();
        while (alphaFactor < -1 || alphaFactor > 1) {
            alphaFactor = (float) random.nextGaussian();
        }
        bubble.baseAlpha = 0.6f + 0.39999998f * (1 - Math.abs(alphaFactor));
        bubbles.add(bubble);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // bubbleSize is 40 dp in pixels. densityScale makes bubble sizes and speeds match their
        // unscaled values at density 3.
        bubbleSize = 40 * density;

        originalBackground = getBackground();

        densityScale = density / 3f;

        bubblePaint.setAntiAlias(true);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setColor(0xFF76D9FF);

        flashPaint.setAntiAlias(false);
        flashPaint.setStyle(Paint.Style.STROKE);
        // The stroke is bubbleSize times density, for example 360 px at density 3, where
        // bubbleSize is 120 px.
        flashPaint.setStrokeWidth(bubbleSize * density);
        flashPaint.setColor(0xFFFFFFFF);

        flashBackground.setShape(GradientDrawable.RECTANGLE);
        flashBackground.setColor(ContextCompat.getColor(context, R.ColorRes.blue_button_color));
        flashBackground.setCornerRadius(2 * getResources().getDisplayMetrics().density);
        // The flash drawable becomes the background at construction and replaces any XML
        // background. That earlier background is what originalBackground holds until startFlash
        // overwrites it.
        setBackgroundDrawable(flashBackground);
    }

    private class Bubble {
        // Bubbles whose elapsed value exceeds lifetime are removed
        float lifetime;
        // Grows by velocityX on every animation frame
        float elapsed;
        // Horizontal step per animation frame
        float velocityX;
        // Scale of the random vertical step per animation frame
        float velocityY;
        // Alpha factor from 0.6 to 1, taken from a normal distribution cut to [-1, 1]
        float baseAlpha;
        float radius;
        float x;
        float y;
        int alpha;
    }

    public interface AnimationStateListener {
        void onAnimationFinished();
    }
}
