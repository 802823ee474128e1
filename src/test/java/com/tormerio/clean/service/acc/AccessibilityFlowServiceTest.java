package com.tormerio.clean.service.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.tormerio.clean.CleanService;
import com.tormerio.clean.CleanTestSupport;
import com.tormerio.clean.PackageOpCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityFlowServiceTest {

    @Test
    public void forceStopOpensEachAppPageAndFinishesAfterTheConfirmation() {
        AccessibilityFlowService accessibility = Robolectric.setupService(AccessibilityFlowService.class);
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        CleanService.CleanManagerBase cleaner = (CleanService.CleanManagerBase)
                Robolectric.setupService(CleanService.class).onBind(new Intent());

        final List<String> done = new ArrayList<>();
        final boolean[] completed = {false};
        cleaner.forceStopApps(Arrays.asList("com.example.music"), new PackageOpCallback() {
            @Override
            public void onFailed(String reason) {
            }

            @Override
            public void onProgress(int progress, int total, String packageName) {
                done.add(packageName);
            }

            @Override
            public void onCompleted() {
                completed[0] = true;
            }
        });

        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.example.music", page.getDataString());

        accessibility.onAccessibilityEvent(CleanTestSupport.windowWith(CleanTestSupport.button("com.android.settings:id/force_stop_button", true)));
        assertTrue(done.isEmpty());
        accessibility.onAccessibilityEvent(CleanTestSupport.windowWith(CleanTestSupport.button("android:id/button1", true)));
        assertEquals(Arrays.asList("com.example.music"), done);
        assertTrue(completed[0]);
    }
}
