package com.jalmelor.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {

    private ServiceController<LockService> service;

    /** The views currently added to the window manager, in the order they were added. */
    public static List<View> windowViews() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The lock windows currently added to the window manager. */
    public static List<LockScreenWindow> lockWindows() {
        List<LockScreenWindow> result = new ArrayList<>();
        for (View view : windowViews()) {
            if (view instanceof LockScreenWindow) {
                result.add((LockScreenWindow) view);
            }
        }
        return result;
    }

    public static void screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(LockService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void screenOffWithLockerEnabledShowsTheLockScreen() {
        LockScreenPrefs.setScreenLockerEnable(true);
        final List<String> heard = new ArrayList<>();
        EventManager.addListener("ACTION_SCREEN_OFF", new Listener() {
            @Override
            public void onEvent(String eventName, Event event) {
                heard.add(eventName);
            }
        });
        screenOff();
        assertEquals(1, lockWindows().size());
        assertTrue(LockScreenManager.getInstance().isShowing());
        // the lock shows once: only the just-attached main frame hears screen off again
        assertEquals(1, heard.size());
    }

    @Test
    public void screenOffWithLockerDisabledShowsNothing() {
        LockScreenPrefs.setScreenLockerEnable(false);
        screenOff();
        assertTrue(lockWindows().isEmpty());
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    @Test
    public void stoppingTheLockerDropsTheLockScreensThemeListener() {
        List<?> themeListeners = ReflectionHelpers.getField(ThemeManager.getInstance(), "listeners");
        int before = themeListeners.size();
        LockScreenPrefs.setScreenLockerEnable(true);
        screenOff();
        assertEquals(before + 1, themeListeners.size());

        // What the lock service does when it stops.
        LockScreenManager.getInstance().stopDelegate();
        assertEquals(before, themeListeners.size());
    }
}
