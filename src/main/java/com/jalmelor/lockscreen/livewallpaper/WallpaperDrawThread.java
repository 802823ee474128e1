/*
 * Draws a center-cropped background bitmap onto a wallpaper surface from its own thread. The
 * engine passes the size, then starts the thread. run locks the canvas, draws once, posts the
 * frame and then waits on this object's monitor while paused. pauseDrawing, resumeDrawing,
 * stopDrawing and setSurfaceSize each update their field and notify that same monitor to wake a
 * waiting run.
 */
package com.jalmelor.lockscreen.livewallpaper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDrawThread extends Thread {
    private SurfaceHolder surfaceHolder;
    /**
     * Set true at the start of run and cleared by stopDrawing.
     */
    private boolean       running;
    /**
     * Starts true, so after the first frame run waits until some control method notifies.
     */
    private boolean       paused;
    /**
     * Size from setSurfaceSize; drawBackground uses width/height only for the crop ratio, while
     * the destination rectangle uses the canvas size.
     */
    private int           width;
    private int           height;
    /**
     * Time of the previous drawBackground call, zero before the first one.
     */
    private long          lastFrameTime;
    private Context context;

    private Bitmap background;

    private List<Object> pendingObjects;

    public WallpaperDrawThread(SurfaceHolder surfaceHolder, Context appContext) {
        this.surfaceHolder = surfaceHolder;
        context = appContext;
        paused = true;
        pendingObjects = new ArrayList<Object>();
        Resources res = context.getResources();
        // Decoded once at full resource size and reused for every draw.
        background = BitmapFactory.decodeResource(res, R.drawable.setting_wallpaper_background);
    }

    public void pauseDrawing() {
        paused = true;
        synchronized (this) {
            this.notify();
        }
    }

    public void resumeDrawing() {
        paused = false;
        synchronized (this) {
            this.notify();
        }
    }

    public void stopDrawing() {
        running = false;
        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void run() {
        Canvas canvas = null;
        running = true;
        while (running) {
            canvas = null;
            try {
                // Lock and post are paired in try/finally, so a locked canvas is posted even if
                // drawing throws.
                canvas = surfaceHolder.lockCanvas(null);
                synchronized (surfaceHolder) {
                    // Canvas operations
                    drawBackground(canvas);
                }
            } finally {
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }

            synchronized (this) {
                // Waits on this, the monitor that the control methods notify, and draws again when
                // woken; a thread that is not paused, or was stopped, ends after its frame.
                if (!paused || !running) {
                    break;
                }
                try {
                    this.wait();
                } catch (Exception e) {
                }
            }
        }
    }

    public void setSurfaceSize(int width, int height) {
        this.width = width;
        this.height = height;
        synchronized (this) {
            this.notify();
        }
    }

    private void drawBackground(Canvas canvas)
    {
        long realTime = System.currentTimeMillis();
        long elapsedTimeDiff = realTime - lastFrameTime;

        RectF rectDes = new RectF(0,0, canvas.getWidth(),canvas.getHeight());
        int iBmpW = background.getWidth();
        int iBmpH = background.getHeight();
        // Display aspect ratio, using float division so fractions survive; for example, 1080x1920
        // gives 0.5625. Before setSurfaceSize the canvas gives the ratio.
        float fDisRatio = width > 0 && height > 0 ? (float) width/height : (float) canvas.getWidth()/canvas.getHeight();
        int iSrcW = iBmpW;
        int iSrcH = iBmpH;
        // Crops whichever bitmap side is too long for the display ratio. Example: a 2000x1500
        // bitmap has a ratio of 1.333, which is above 0.5625, so the source width becomes
        // (int)(0.5625*1500) = 843 and the height stays 1500.
        if (((float)iBmpW / iBmpH)>fDisRatio)
        {
            //w too large
            iSrcW = (int)(fDisRatio*iBmpH);
        } else
        {
            //h too large
            iSrcH = (int)(iBmpW/fDisRatio);
        }

        //get src center
        int iDblStartX = (iBmpW - iSrcW)/2;
        // Centers the crop; in the example the left margin is (2000-843)/2 = 578 and the top
        // margin is 0.
        int iDblStartY = (iBmpH - iSrcH)/2;
        // Right and bottom mirror the start offsets, so integer rounding can widen the crop by a
        // pixel: 578 to 1422 spans 844, not 843.
        Rect rectSrc = new Rect(iDblStartX,iDblStartY,iBmpW-iDblStartX,iBmpH-iDblStartY);

        // Stretches the crop over the whole canvas; a null paint uses default drawing.
        canvas.drawBitmap(background, rectSrc, rectDes, null);

        lastFrameTime = realTime;
    }

}
