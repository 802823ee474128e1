/*
 * Wraps one bitmap as a Drawable that stretches it over the drawable's bounds, or draws it
 * unscaled at the origin when no bounds are set. Size queries report the bitmap's pixel size, and
 * alpha and color filter both act through one shared Paint.
 */
package com.jalmelor.lockscreen.setting.view.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ImageDrawable extends Drawable {
    protected Bitmap bitmap;
    protected int width;
    protected int height;
    protected Paint paint;

    public ImageDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            // With no bitmap, the intrinsic and minimum sizes are all 0.
            width = height = 0;
        }
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // A missing or recycled bitmap draws nothing, because drawing a recycled bitmap throws.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        Rect bounds = getBounds();
        if (!bounds.isEmpty()) {
            // A null source rect makes the whole bitmap scale into the bounds, whatever their
            // aspect ratio.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the pixels hold, so callers never assume the area is
        // fully covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }
}
