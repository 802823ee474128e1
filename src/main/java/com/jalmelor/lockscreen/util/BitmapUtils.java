package com.jalmelor.lockscreen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormerio.app.framework.AppContext;

/**
 * Bitmap shaping: crop to the screen, scale and rotate, circle, drawable to bitmap.
 */
public class BitmapUtils {

    /**
     * Crops the middle of the bitmap to the screen's aspect ratio and scales it to the screen size.
     */
    public static Bitmap cropToScreen(Bitmap bitmap) {
        int screenWidth = DisplayUtils.getScreenWidth(AppContext.getContext());
        int screenHeight = DisplayUtils.getScreenHeight(AppContext.getContext());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * screenHeight > (long) height * screenWidth) {
            cropWidth = (int) ((long) height * screenWidth / screenHeight);
        } else {
            cropHeight = (int) ((long) width * screenHeight / screenWidth);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, screenWidth, screenHeight, true);
    }

    /**
     * Rotates by the given degrees, then scales down so it fits inside width x height, keeping
     * the aspect ratio. May return the same bitmap when nothing changes.
     */
    public static Bitmap scaleAndRotate(Bitmap bitmap, int width, int height, int rotation) {
        boolean swapped = rotation % 180 != 0;
        int rotatedWidth = swapped ? bitmap.getHeight() : bitmap.getWidth();
        int rotatedHeight = swapped ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) width / rotatedWidth, (float) height / rotatedHeight));
        if (scale == 1f && rotation % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The middle of the bitmap cut to a circle of the given diameter.
     */
    public static Bitmap toCircle(Bitmap bitmap, int size) {
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return output;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
