package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.LockServiceTest;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.log.Event;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenWindowTest {

    private ServiceController<LockService> service;

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void tappedQuickAppIsLaunchedAndTheLockScreenGoes() throws Exception {
        // a fresh manager, so the window belongs to this test's application
        Field instance = LockScreenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenPrefs.setScreenLockerEnable(true);
        service = Robolectric.buildService(LockService.class).create();
        LockServiceTest.screenOff();
        assertTrue(LockScreenManager.getInstance().isShowing());

        // What QuickAppDisplayView posts when the app's icon is tapped.
        Event event = new Event();
        event.put("QUICK_APP_PACKAGE_NAME", LaunchIntentProvider.getInstance().getLaunchIntent(notes));
        EventManager.sendEvent("EVENT_START_QUICK_APP", event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
        assertFalse(LockScreenManager.getInstance().isShowing());
    }
}
