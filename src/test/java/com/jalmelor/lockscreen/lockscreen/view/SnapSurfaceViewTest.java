package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnapSurfaceViewTest {

    @Test
    public void becomingVisibleWithoutACameraReportsAFailedCapture() {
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
        assertEquals("[failed]", results.toString());
    }
}
