package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnapSurfaceViewTest {

    /** A camera that another app holds, as Android refuses it. */
    @Implements(Camera.class)
    public static class ShadowHeldCamera extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** Makes the view visible and lists what its listener hears. */
    private static List<String> showSurface() {
        final List<String> results = new ArrayList<>();
        SnapSurfaceView view = new SnapSurfaceView(RuntimeEnvironment.getApplication());
        view.setVisibility(View.INVISIBLE);
        view.setOnPhotoTakenListener(new SnapSurfaceView.OnPhotoTakenListener() {
            @Override
            public void onPhotoSaved(String file) {
                results.add("saved " + file);
            }

            @Override
            public void onCaptureFailed() {
                results.add("failed");
            }
        });
        view.setVisibility(View.VISIBLE);
        return results;
    }

    public static void addFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
    }

    @Test
    @Config(shadows = ShadowHeldCamera.class)
    public void aCameraThatCannotBeOpenedThrowsToTheCallerThatTellsTheUser() {
        addFrontCamera();
        try {
            showSurface();
            fail("a held camera was reported as opened");
        } catch (RuntimeException e) {
            assertEquals("Fail to connect to camera service", e.getMessage());
        }
    }

    @Test
    public void aCaptureThatFailsAfterTheOpenIsReportedToTheListener() throws Exception {
        addFrontCamera();
        // a file where the photo folder should be, so the photo can't be saved
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "Intruder Selfies").createNewFile();
        assertEquals("[failed]", showSurface().toString());
    }
}
