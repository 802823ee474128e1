package com.jalmelor.lockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.util.LockScreenPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopActivityMonitorTest {

    private ServiceController<LockService> service;
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenPrefs.setScreenLockerEnable(true);
        service = Robolectric.buildService(LockService.class).create();

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA), camera);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void moveToFront(String packageName, String className) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadow = shadowOf(usm);
        shadow.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(className)
                // just past, as the poll's query window ends before its own millisecond
                .setTimeStamp(System.currentTimeMillis() - 1)
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void leavingTheCameraLocksAgain() {
        LockServiceTest.screenOff();
        // the right-corner slide-up opens the camera: hide, re-lock when the camera is left
        LockScreenManager.getInstance().applyFlags(true, false);
        moveToFront("com.example.camera", "com.example.camera.Shoot");
        idleFor(5);
        assertFalse(LockScreenManager.getInstance().isShowing());

        moveToFront("com.example.launcher", "com.example.launcher.Home");
        idleFor(2);
        assertTrue(LockScreenManager.getInstance().isShowing());
    }
}
