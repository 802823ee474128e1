package com.tormerio.clean.service.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.CleanService;
import com.tormerio.clean.PackageOpCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityFlowServiceTest {

    /** A window event whose content holds one enabled button with the given view id. */
    private static AccessibilityEvent windowWithButton(String viewId) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(viewId);
        button.setClassName("android.widget.Button");
        button.setEnabled(true);
        shadowOf(root).addChild(button);
        ReflectionHelpers.callInstanceMethod(root, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        return event;
    }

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

        accessibility.onAccessibilityEvent(windowWithButton("com.android.settings:id/force_stop_button"));
        assertTrue(done.isEmpty());
        accessibility.onAccessibilityEvent(windowWithButton("android:id/button1"));
        assertEquals(Arrays.asList("com.example.music"), done);
        assertTrue(completed[0]);
    }
}
