/*
 * Custom-drawn stopwatch dial that redraws itself about every 60ms through a main-thread Handler.
 * onLayout sizes a ring and three small tick rectangles from the view size. onDraw strokes the
 * circle on every call, then runs the phase selected by animationState. Phase 1 is an 800ms
 * overshooting spin of the ticks. Phase 2 is a filled wedge that grows clockwise for 15 seconds
 * and then shrinks over the next 15, repeating. restart() returns to the spin phase, and because
 * onDraw reschedules itself the redraw loop keeps going once drawing has begun.
 */
package com.jalmelor.lockscreen.theme.speed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.app.framework.AppContext;

public class ThemeSpeedStopwatch extends RelativeLayout {

    /**
     * Both sizes are computed once, with the application context, when the class is loaded.
     */
    protected static final int strokeWidth = DisplayUtils.dpToPx(AppContext.getContext(), 2f);
    protected static final int tickOffset = DisplayUtils.dpToPx(AppContext.getContext(), 1f);

    protected int centerX = 0;
    protected int centerY = 0;
    protected int radius = 0;

    /**
     * The sweep direction of the wedge; directionChanged is raised for a single frame when the
     * direction flips between 15-second halves.
     */
    protected boolean clockwise = true;
    protected boolean directionChanged = false;

    protected Paint strokePaint;
    protected Paint fillPaint;
    protected RectF ringBounds;
    protected RectF hourHandBounds;
    protected RectF leftTickBounds;
    protected RectF rightTickBounds;

    protected Handler handler;

    // 1: intro rotation, 2: sweeping arc
    protected int animationState = 1;

    protected int startAngle = -180;
    /**
     * Wall-clock start of the current phase. While it is 0 (restart never called), phase 1 sees a
     * huge elapsed time and switches straight to phase 2.
     */
    protected long startTime = 0L;
    protected Interpolator interpolator = new OvershootInterpolator();

    private View rootView;

    public ThemeSpeedStopwatch(Context context) {
        super(context);
    }

    public ThemeSpeedStopwatch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Paints and handler are created only here, so the view must be inflated from XML before
        // it is drawn.
        initPaints();

        rootView = this;

        handler = new Handler(Looper.getMainLooper());
    }

    protected void initPaints() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setColor(0xffffffff);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        fillPaint.setColor(0xffffffff);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = getWidth();
        int height = getHeight();
        centerX = width / 2;
        centerY = height / 2;
        // Radius is 30% of the shorter side, e.g. a 200x300 view gives 60.
        radius = width > height ? height * 3 / 10 : width * 3 / 10;

        // The wedge's bounds are inset 2dp inside the stroked circle.
        int deltaR = radius - DisplayUtils.dpToPx(AppContext.getContext(), 2f);
        ringBounds = new RectF(
                centerX - deltaR,
                centerY - deltaR,
                centerX + deltaR,
                centerY + deltaR
        );

        int tickWidth = DisplayUtils.dpToPx(getContext(), 4);
        int tickDistance = DisplayUtils.dpToPx(getContext(), 2);
        int tickTop = DisplayUtils.dpToPx(getContext(), 2);
        // Hour-hand mark: 4dp wide and 2dp tall, sitting 2dp above the top of the circle; onDraw
        // rotates it by 45 degrees.
        hourHandBounds = new RectF(
                centerX - tickWidth / 2,
                centerY - radius - tickDistance - tickTop,
                centerX + tickWidth / 2,
                centerY - radius - tickDistance
        );

        tickWidth = DisplayUtils.dpToPx(getContext(), 6);
        tickDistance = DisplayUtils.dpToPx(getContext(), 2);
        tickTop = DisplayUtils.dpToPx(getContext(), 4);
        // Left tick: 6dp wide, spanning from 6dp to 4dp above the circle top, centred on the same
        // vertical line as the other marks.
        leftTickBounds = new RectF(
                centerX - tickWidth / 2,
                centerY - radius - tickDistance - tickTop,
                centerX + tickWidth / 2,
                centerY - radius - tickTop
        );

        tickWidth = DisplayUtils.dpToPx(getContext(), 3);
        tickDistance = DisplayUtils.dpToPx(getContext(), 2);
        tickTop = DisplayUtils.dpToPx(getContext(), 2);
        // Right tick: 3dp wide and 2dp tall, 2dp above the circle, overlapping the left tick's
        // centre.
        rightTickBounds = new RectF(
                centerX - tickWidth / 2,
                centerY - radius - tickDistance - tickTop,
                centerX + tickWidth / 2,
                centerY - radius - tickDistance
        );
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);

        if (animationState == 2) {
            // Worked trace: at 20000ms elapsed, l4 is 1 (odd), l3 is 5000 and angle is 120, so
            // startAngle is 30 and the sweep is 240, a shrinking wedge. At 5000ms, l4 is 0, so the
            // wedge starts at 270 (top) with a 120-degree sweep.
            long l2 = System.currentTimeMillis() - startTime;
            long l3 = l2 % 15000;
            long l4 = l2 / 15000;
            int angle = (int) (360 * l3 / 15000) % 360;
            int startAngle;
            if (l4 % 2 == 0) {
                startAngle = 270;
                if (!clockwise) {
                    clockwise = true;
                    directionChanged = true;
                }
            } else {
                startAngle = (270 + angle) % 360;
                angle = 360 - angle;
                if (clockwise) {
                    clockwise = false;
                    directionChanged = true;
                }
            }

            // useCenter true draws a filled pie slice from the centre rather than an arc band.
            canvas.drawArc(ringBounds, startAngle, angle, true, fillPaint);
            canvas.drawRect(leftTickBounds, fillPaint);
            canvas.drawRect(rightTickBounds, fillPaint);

            // For the single frame after a direction flip, the hour mark's top is lowered by
            // tickOffset, so it is drawn shorter, and it is restored right after drawing.
            if (directionChanged) {
                hourHandBounds.top += tickOffset;
            }
            canvas.rotate(45f, centerX, centerY);
            canvas.drawRect(hourHandBounds, fillPaint);
            canvas.rotate(0f, centerX, centerY);
            if (directionChanged) {
                hourHandBounds.top -= tickOffset;
                directionChanged = false;
            }

        } else if (animationState == 1) {
            long duration = System.currentTimeMillis() - startTime;
            // After 800ms the view switches to phase 2 and restarts the clock; returning here
            // skips the delayed post below, so the loop continues through this postInvalidate.
            if (duration > 800) {
                animationState = 2;
                postInvalidate();
                startTime = System.currentTimeMillis();
                return;
            }

            // With delta 180, startAngle is (v + 1) * 180, so the rotation runs from 180 to 360
            // degrees while the overshoot interpolator briefly carries it past 360 before
            // settling.
            int delta = Math.abs(-180 - 0);
            startAngle = (int) ((interpolator.getInterpolation(duration * 1f / 800) + 1) * delta);
            canvas.rotate(startAngle, centerX, centerY);
            canvas.drawRect(leftTickBounds, fillPaint);
            canvas.drawRect(rightTickBounds, fillPaint);

            // Adds 360 - startAngle + 45, giving a total rotation of 405 (45 degrees), so the hour
            // mark stays fixed at 45 while the ticks spin.
            canvas.rotate(360 - startAngle + 45, centerX, centerY);
            canvas.drawRect(hourHandBounds, fillPaint);
            canvas.rotate(0f, centerX, centerY);
        }

        // Every draw schedules another invalidate 60ms later, which keeps the animation looping on
        // its own.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postInvalidate();
            }
        }, 60);
    }


    /**
     * Called by the container when the theme is added, so the spin phase replays each time.
     */
    public void restart() {
        animationState = 1;
        startAngle = -180;
        startTime = System.currentTimeMillis();
        postInvalidate();
    }

}
