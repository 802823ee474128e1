/*
 * Draws a dark radial shadow that grows from the view's center, one frame per invalidate.
 * startShadow resets the step counter. Each onDraw draws the current circle, advances the step and
 * posts the next redraw 20 ms later until 35 steps have passed. That gives 36 frames over about
 * 0.7 seconds.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class ShadowView extends View {
    private Paint paint = new Paint();
    private Handler handler = new Handler();
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    private int step;
    private static final int STEP_DELAY = 20;
    private static final int STEP_COUNT = 35;

    public ShadowView(Context context) {
        super(context);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void startShadow() {
        setVisibility(VISIBLE);
        step = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        int maxRadius = 2 * centerX;
        // The radius grows from 0 to the full view width on an ease-out curve. For a
        // 1080-pixel-wide view at step 17, t is 0.486, easeOut gives 0.736 and the radius is about
        // 794.
        int radius = (int) (maxRadius * easeOut(step * 1.0f / STEP_COUNT));
        // Step 0 gives a radius of 0, so the first frame draws nothing.
        if (radius > 0) {
            // With null positions the three colors sit evenly at the center, at half the radius
            // and at the edge, where the color is fully transparent.
            RadialGradient shader;
            // handle dark color
            if (radius > 300) {
                shader = new RadialGradient(centerX, centerY, radius, new int[]{0xFF000000, 0xFF000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            } else {
                // Below 300 pixels the center and middle colors are only partly opaque, so the
                // small circle is lighter.
                shader = new RadialGradient(centerX, centerY, radius, new int[]{0xCC000000, 0x88000000, 0x00000000}, null, Shader.TileMode.CLAMP);
            }

            paint.setShader(shader);
            paint.setColor(0xFF000000);

            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        step ++;
        if (step <= STEP_COUNT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, STEP_DELAY);
        }
    }

    private float easeOut(float t) {
        // Quadratic ease-out: fast at first, slowing to reach 1 at t = 1. For example, t = 0.5
        // gives 0.75.
        return 1 - (1-t)*(1-t);
    }
}
