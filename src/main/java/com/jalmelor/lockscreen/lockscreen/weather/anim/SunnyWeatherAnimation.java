/*
 * Draws a sun picture with a light beam and two hexagon overlays, and animates the beam and
 * hexagons around a shared pivot point. Two animators from AnimElement each drive one update
 * listener. Both listeners rewrite the same three Matrix fields and then invalidate the view. draw
 * paints the sun at a fixed spot and the other three bitmaps through those matrices, and uses a
 * fixed pose when no animator is running. drawStatic and drawPaused paint whatever the matrices
 * last held.
 */
package com.jalmelor.lockscreen.lockscreen.weather.anim;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SunnyWeatherAnimation extends AnimElement {

    /**
     * Angles in degrees for postRotate. The swing listener moves from startAngle to baseAngle (50
     * to 30) as its value goes from 0 to 1. The rotate listener moves up from baseAngle by
     * angleStep (30 to 45).
     */
    private float startAngle = 50f;
    private float angleRange = 20f;
    private float baseAngle = startAngle - angleRange;
    private float angleStep = 15f;
    private int pivotY;
    private int swingDistance;
    private int centerX;

    private Bitmap sunBitmap;
    private Bitmap lightBitmap;
    private Bitmap bigHexBitmap;
    private Bitmap smallHexBitmap;
    private int sunWidth;
    private int sunLeft;
    private int lightWidth;
    private int lightLeft;
    private int bigHexTop;
    private int smallHexTop;

    private Matrix lightMatrix;
    private Matrix bigHexMatrix;
    private Matrix smallHexMatrix;

    public SunnyWeatherAnimation(WeatherAnimView view) {
        super(view);

        // pivotY is both the vertical rotation pivot and the light's top edge. swingDistance is
        // how far each hexagon slides vertically during the swing. Both are 20dp.
        pivotY = DisplayUtils.dpToPx(view.getContext(), 20f);
        swingDistance = DisplayUtils.dpToPx(view.getContext(), 20f);
        centerX = DisplayUtils.getScreenWidth(animView.getContext());

        sunBitmap = WeatherBitmaps.loadBitmap(R.drawable.weather_detail_sunny_bg_sun);
        lightBitmap = WeatherBitmaps.loadBitmap(R.drawable.weather_detail_sunny_bg_light);
        bigHexBitmap = WeatherBitmaps.loadBitmap(R.drawable.weather_detail_sunny_bg_hexagon_big);
        smallHexBitmap = WeatherBitmaps.loadBitmap(R.drawable.weather_detail_sunny_bg_hexagon_small);

        sunWidth = sunBitmap.getWidth();
        // Puts the sun's right edge at centerX. Every draw method paints the sun at this x with
        // its top at 0.
        sunLeft = centerX - sunWidth;

        lightWidth = lightBitmap.getWidth();
        // Centres the light horizontally on centerX. With its top at pivotY, the rotation pivot
        // then sits at the middle of its top edge.
        lightLeft = centerX - lightWidth / 2;

        // Hexagon tops are measured up from the sun's bottom, 60dp and 80dp above it, before any
        // swing offset is added.
        bigHexTop = sunBitmap.getHeight() - DisplayUtils.dpToPx(view.getContext(), 60f);
        smallHexTop = sunBitmap.getHeight() - DisplayUtils.dpToPx(view.getContext(), 80f);

        lightMatrix = new Matrix();
        bigHexMatrix = new Matrix();
        smallHexMatrix = new Matrix();

        swingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        swingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // For a value f the angle is 50 - 20f, so f = 0.5 gives 40 degrees. Meanwhile the
                // big hexagon moves down and the small one moves up by swingDistance * f.
                Float fraction = (Float) animation.getAnimatedValue();
                // Each matrix is rebuilt from scratch. Its position is set first, then postRotate
                // about (centerX, pivotY) applies after the translation and swings the placed
                // bitmap around the pivot.
                lightMatrix.reset();
                bigHexMatrix.reset();
                smallHexMatrix.reset();

                lightMatrix.setTranslate(lightLeft, pivotY);
                lightMatrix.postRotate(startAngle - angleRange * fraction, centerX, pivotY);

                bigHexMatrix.setTranslate(centerX - bigHexBitmap.getWidth() / 2, bigHexTop + swingDistance * fraction);
                bigHexMatrix.postRotate(startAngle - angleRange * fraction, centerX, pivotY);

                smallHexMatrix.setTranslate(centerX - smallHexBitmap.getWidth() / 2, smallHexTop - swingDistance * fraction);
                smallHexMatrix.postRotate(startAngle - angleRange * fraction, centerX, pivotY);

                animView.invalidate();
            }
        });

        swingAnimator.setDuration(2300);

        rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimator.setDuration(10000);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The pose at f = 0 here equals the swing listener's pose at f = 1: 30 degrees,
                // big hexagon at bigHexTop + swingDistance, small at smallHexTop - swingDistance.
                // Running this after the swing therefore continues without a jump. At f = 1 it
                // reaches 45 degrees, with both hexagons back at their base tops.
                Float fraction = (Float) animation.getAnimatedValue();
                lightMatrix.reset();
                bigHexMatrix.reset();
                smallHexMatrix.reset();

                lightMatrix.setTranslate(lightLeft, pivotY);
                lightMatrix.postRotate(baseAngle + angleStep * fraction, centerX, pivotY);

                bigHexMatrix.setTranslate(centerX - bigHexBitmap.getWidth() / 2, bigHexTop + swingDistance - swingDistance * fraction);
                bigHexMatrix.postRotate(baseAngle + angleStep * fraction, centerX, pivotY);

                smallHexMatrix.setTranslate(centerX - smallHexBitmap.getWidth() / 2, smallHexTop - swingDistance + swingDistance * fraction);
                smallHexMatrix.postRotate(baseAngle + angleStep * fraction, centerX, pivotY);
                animView.invalidate();
            }
        });
    }

    @Override
    public void startAnimation()
    {
        super.startAnimation();
        // Cancelling a running swing before start makes each call begin the swing again from its
        // first value.
        if (swingAnimator.isRunning()) {
            swingAnimator.cancel();
        }
        swingAnimator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap skips the whole frame, because Canvas.drawBitmap throws on a recycled
        // bitmap.
        if (sunBitmap.isRecycled() || lightBitmap.isRecycled() || bigHexBitmap.isRecycled() || smallHexBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sunBitmap, sunLeft, 0, paint);

        // Draws the fixed 50 degree pose only while neither animator is running; otherwise this
        // path uses the animated matrices.
        boolean animating = swingAnimator.isStarted() || rotateAnimator.isStarted();
        if (!animating) {
            lightMatrix.setTranslate(lightLeft, pivotY);
            lightMatrix.postRotate(startAngle, centerX, pivotY);
        }
        canvas.drawBitmap(lightBitmap, lightMatrix, paint);

        if (!animating) {
            bigHexMatrix.setTranslate(centerX - bigHexBitmap.getWidth() / 2, bigHexTop);
            bigHexMatrix.postRotate(startAngle, centerX, pivotY);
        }
        canvas.drawBitmap(bigHexBitmap, bigHexMatrix, paint);

        if (!animating) {
            smallHexMatrix.setTranslate(centerX - smallHexBitmap.getWidth() / 2, smallHexTop);
            smallHexMatrix.postRotate(startAngle, centerX, pivotY);
        }
        canvas.drawBitmap(smallHexBitmap, smallHexMatrix, paint);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        if (sunBitmap.isRecycled() || lightBitmap.isRecycled() || bigHexBitmap.isRecycled() || smallHexBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sunBitmap, sunLeft, 0, paint);
        // Unlike draw, no fallback pose is set here. The three bitmaps appear wherever the last
        // listener update or draw call left the matrices.
        canvas.drawBitmap(lightBitmap, lightMatrix, paint);
        canvas.drawBitmap(bigHexBitmap, bigHexMatrix, paint);
        canvas.drawBitmap(smallHexBitmap, smallHexMatrix, paint);
    }

    @Override
    public void drawPaused(Canvas canvas) {
        if (sunBitmap.isRecycled() || lightBitmap.isRecycled() || bigHexBitmap.isRecycled() || smallHexBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(sunBitmap, sunLeft, 0, paint);
        // As in drawStatic, the paused frame reuses the last computed matrices unchanged.
        canvas.drawBitmap(lightBitmap, lightMatrix, paint);
        canvas.drawBitmap(bigHexBitmap, bigHexMatrix, paint);
        canvas.drawBitmap(smallHexBitmap, smallHexMatrix, paint);
    }
}
