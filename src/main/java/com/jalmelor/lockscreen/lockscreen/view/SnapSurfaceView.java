package com.jalmelor.lockscreen.lockscreen.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.tormerio.commons.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one photo with the front camera each time it is made visible and saves it as
 * filesDir/Intruder Selfies/&lt;millis&gt;.jpg; the listener hears the saved path, or that the capture
 * failed after the camera opened.
 */
public class SnapSurfaceView extends SurfaceView {

    private Camera camera;
    private OnPhotoTakenListener listener;

    public SnapSurfaceView(Context context) {
        super(context);
    }

    public SnapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTakenListener(OnPhotoTakenListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        boolean becomesVisible = visibility == View.VISIBLE && getVisibility() != View.VISIBLE;
        super.setVisibility(visibility);
        if (becomesVisible) {
            takePhoto();
        }
    }

    /**
     * A camera that can't be opened throws to the caller of setVisibility, which tells the user;
     * a capture that fails after the open is reported to the listener.
     */
    private void takePhoto() {
        releaseCamera();
        camera = Camera.open(findFrontCamera());
        try {
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                camera.setPreviewDisplay(getHolder());
            } else {
                camera.setPreviewTexture(new SurfaceTexture(10));
            }
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    String path = save(data);
                    releaseCamera();
                    if (listener != null) {
                        if (path != null) {
                            listener.onPhotoSaved(path);
                        } else {
                            listener.onCaptureFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("intruder capture failed: " + e);
            releaseCamera();
            if (listener != null) {
                listener.onCaptureFailed();
            }
        }
    }

    /**
     * Returns the front camera's index, else 0; throws when the device has no camera.
     */
    private static int findFrontCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IllegalStateException("no camera");
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    private String save(byte[] data) {
        if (data == null) {
            return null;
        }
        File directory = new File(getContext().getFilesDir().getAbsolutePath() + "/Intruder Selfies");
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        File file = new File(directory, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.error("intruder photo not saved: " + e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    public interface OnPhotoTakenListener {
        void onPhotoSaved(String file);

        void onCaptureFailed();
    }
}
