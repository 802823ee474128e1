/*
 * Draws one wind picture stretched to the full screen width, below a fixed top offset, and does so
 * the same way in the animated, static and paused draw paths.
 */
package com.jalmelor.lockscreen.lockscreen.weather.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.jalmelor.lockscreen.lockscreen.weather.WeatherAnimView;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherBitmaps;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class WindWeatherAnimation extends AnimElement{

    private Bitmap windBitmap;
    private Rect bounds = new Rect();
    private int topOffset;

    public WindWeatherAnimation(WeatherAnimView view) {
        super(view);
        topOffset = DisplayUtils.dpToPx(view.getContext(), 80f);
        windBitmap = WeatherBitmaps.loadBitmap(R.drawable.weather_detail_wind_bg);
    }

    @Override
    public void draw(Canvas canvas) {
        drawWind(canvas);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        drawWind(canvas);
    }

    @Override
    public void drawPaused(Canvas canvas) {
        drawWind(canvas);
    }

    private void drawWind(Canvas canvas) {
        float s = (float) windBitmap.getHeight() / windBitmap.getWidth();
        // The height keeps the bitmap's aspect ratio. For example, a 1080x540 bitmap gives s =
        // 0.5, so on a 720 px wide screen the bounds are 720 wide and 360 tall, starting 80dp
        // down.
        bounds.set(0, topOffset, screenSize.x, topOffset + (int) (s * screenSize.x));

        if (!windBitmap.isRecycled()) {
            // A null source rect draws the whole bitmap scaled into bounds.
            canvas.drawBitmap(windBitmap, null, bounds, paint);
        }
    }
}
