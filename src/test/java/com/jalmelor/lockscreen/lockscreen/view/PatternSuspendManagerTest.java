package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PatternSuspendManagerTest {

    private PatternSuspendManager manager;
    private int suspensionsEnded;

    @Before
    public void setUp() throws Exception {
        // the application made one at start; a fresh one here so its receiver belongs to this test
        Field instance = PatternSuspendManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PatternSuspendManager.initialize(RuntimeEnvironment.getApplication());
        manager = PatternSuspendManager.getInstance();
        manager.setSuspendListener(new PatternSuspendManager.OnSuspendListener() {
            @Override
            public void onSuspend() {
                suspensionsEnded++;
            }
        });
    }

    @Test
    public void wrongTriesUpToTheConfiguredCountSuspendUntilTheAlarmFires() throws Exception {
        // config: Application/UnlockPatternSuspend PatternWrongCount 5, SuspendDuration 30 s
        for (int i = 0; i < 4; i++) {
            assertFalse(manager.registerWrongAttempt());
        }
        assertTrue(manager.registerWrongAttempt());
        assertTrue(manager.registerWrongAttempt());

        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.triggerAtTime);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, suspensionsEnded);
        assertEquals(0, manager.getWrongCount());
        assertFalse(manager.registerWrongAttempt());
    }
}
