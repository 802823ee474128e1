/*
 * Draws a ring animation of about two seconds on a black background. A band of grey rings sweeps
 * outward from the centre while darker concentric rings grow from radius 130 to 104 px beyond half
 * the width. Each onDraw paints the current frame, advances the counter and posts another
 * invalidate 40 ms later until the counter passes 50; startAnimation rewinds it to frame 0.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private int width;
    private int height;
    private int centerX;
    private int centerY;
    /**
     * Animation step: the outer band is drawn for frames 0 to 22, and the inner rings from frame
     * 3, reaching full size at frame 11.
     */
    private int frame;
    private Paint paint = new Paint();

    private Handler handler = new Handler();

    public CircleView(Context context) {
        super(context);
        initPaint();
    }

    public CircleView(Context context, AttributeSet set) {
        super(context, set);
        initPaint();
    }

    public void initPaint() {
        setBackgroundColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        paint.setDither(true);

        frame = 0;
    }

    public void startAnimation() {
        setVisibility(VISIBLE);
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int step = 8;

        // Size and centre are read on every draw so a layout change is picked up mid-animation.
        width = getWidth();
        height = getHeight();
        centerX = width / 2;
        centerY = height / 2;

        if (frame >= 0 && frame <= 22) {
            drawOuterRing(canvas, frame);
        }

        if (frame >= 3) {
            int innerFrame = frame - 3;
            if (innerFrame > step) {
                innerFrame = step;
            }
            drawInnerRings(canvas, innerFrame);
        }

        frame++;
        if (frame <= 50) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 40);
        }
    }

    // Draws a band of expanding rings that fade out towards the edge of the view.
    private void drawOuterRing(Canvas canvas, int frame) {
        // The fraction works out to frame/22 passed through easeOut, so at frame 11 the band
        // starts at 0.75 × centerY. It is skipped once it reaches within 130 px of centerY.
        int radius = (int) (centerY * easeOut(1.0f - ((22 - frame) * 1.0f / 22)));
        if (radius >= centerY - 130) {
            return;
        }

        int ringCount = 13;
        int ring = 0;

        // Thirteen rings 13 px apart fade in toward the outside, from alpha 0 on ring 0 to about
        // 235 on ring 12. Rings inside radius 130 only advance the radius, which leaves the inner
        // area clear.
        while (ring < ringCount) {
            float fraction = ((ringCount - ring) * 1.0f / ringCount);
            int alpha = (int) ((1.0f - fraction )* 255);
            if (radius > centerX) {
                alpha = (int) (alpha * Math.abs((1.0f - (radius - centerX) * 1.0f / (centerY - centerX))));
            }
            paint.setColor(0xFF323232);
            paint.setAlpha(alpha);

            if (radius < 130) {
                radius += 13;
            } else {
                canvas.drawCircle(centerX, centerY, radius, paint);
                radius += 13;
            }
            ring++;
        }
    }

    private void drawInnerRings(Canvas canvas, int i) {
        int limit = centerX + 104;
        // maxRadius eases from 130 at i = 0 to centerX + 104 at i = 8.
        int maxRadius = (int) ((limit - 130) * easeOut(i * 1.0f / 8)) + 130;

        if (maxRadius > limit) {
            maxRadius = limit;
        }

        int radius = 130;

        while (true) {
            if (radius > maxRadius) {
                return;
            }
            // Counts 13 px steps back from the outermost ring: index 0 gets alpha 5, index 7 about
            // 130, and index 14 and anything further in get 255.
            int ringIndex = (maxRadius - radius) / (3*3+4);

            paint.setColor(0xFF1f1f1f);

            if (ringIndex < 0 || ringIndex > 3* 4 + 2) {
                paint.setAlpha(255);
            } else {
                float fraction = ((3 * 4 + 2 - ringIndex) * 1.0f / (3 * 4 + 2));
                paint.setAlpha((int) (255.0F - Math.abs(fraction) * 250.0F));
            }
            canvas.drawCircle(centerX, centerY, radius, paint);
            radius += (3*3+4);
        }
    }

    /**
     * Quadratic ease-out: 0.5 maps to 0.75 and 1 maps to 1.
     */
    private float easeOut(float f) {
        return 1.0f - (1.0f - f) * (1.0f - f);
    }
}
