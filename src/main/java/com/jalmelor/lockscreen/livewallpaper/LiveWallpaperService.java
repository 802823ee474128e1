/*
 * Runs a live wallpaper whose engine hands all drawing to one WallpaperDrawThread, built from the
 * engine's surface holder and the application context. Surface creation starts the thread, and
 * visibility changes pause or resume it. Size changes are forwarded to it. Surface destruction
 * stops the thread and waits for it to end. Preference changes, offsets and touches are received
 * but add nothing beyond the default handling.
 */
package com.jalmelor.lockscreen.livewallpaper;

import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Created in the constructor, recreated in onSurfaceCreated if already started, and started
         * there; a Thread object can be started only once.
         */
        private WallpaperDrawThread renderer;

        WallpaperEngine() {
            super();
            SurfaceHolder holder = getSurfaceHolder();
            // The thread decodes its background bitmap here, at engine construction, before any
            // surface exists.
            renderer = new WallpaperDrawThread(holder, LiveWallpaperService.this.getApplicationContext());
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
        }

        @Override
        public void onDestroy() {
            // stopDrawing only clears a flag and notifies, so calling it again after
            // onSurfaceDestroyed has no further effect.
            super.onDestroy();
            renderer.stopDrawing();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                renderer.resumeDrawing();
            } else {
                renderer.pauseDrawing();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The thread uses this width and height to compute the display ratio for cropping the
            // background.
            renderer.setSurfaceSize(width, height);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (renderer.getState() != Thread.State.NEW) {
                renderer = new WallpaperDrawThread(holder, LiveWallpaperService.this.getApplicationContext());
            }
            renderer.start();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            boolean retry = true;
            // Clears the running flag and wakes the thread if it is waiting, so the join below can
            // return.
            renderer.stopDrawing();
            // Blocks until the thread has ended, retrying after each interruption, so no drawing
            // goes on past this callback.
            while (retry) {
                try {
                    renderer.join();
                    retry = false;
                } catch (InterruptedException e) {
                    // we will try it again and again...
                }
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
        }
    }
}
