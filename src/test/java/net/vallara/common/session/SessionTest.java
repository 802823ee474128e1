package net.vallara.common.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.event.Listener;
import com.tormerio.commons.log.Event;
import com.tormerio.commons.log.ProcessPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final List<String> busEvents = new ArrayList<>();
    private final Listener listener = new Listener() {
        @Override
        public void onEvent(String eventName, Event event) {
            busEvents.add(eventName);
        }
    };

    /** Singletons keep the first test application's context; each test gets its own. */
    static void resetSingleton(Class<?> type) throws Exception {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetSingleton(SessionManager.class);
        resetSingleton(ProcessPreferences.class);
        EventManager.addListener("hs.diverse.session.SESSION_START", listener);
        EventManager.addListener("hs.diverse.session.SESSION_END", listener);
    }

    @After
    public void tearDown() {
        EventManager.removeListener(listener);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionStartsWithTheActivityAndEndsWhenItsTimeoutAlarmFires() throws Exception {
        ActivityController<HSActivity> controller = Robolectric.buildActivity(HSActivity.class).setup();
        idle();
        assertTrue(SessionManager.getInstance().isSessionStarted());
        assertEquals(1, SessionManager.getInstance().getSessionId());
        assertEquals("[hs.diverse.session.SESSION_START]", busEvents.toString());

        controller.pause().stop();
        idle();
        // not at once: the session waits for its timeout alarm
        assertTrue(SessionManager.getInstance().isSessionStarted());
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);

        alarm.operation.send();
        idle();
        assertFalse(SessionManager.getInstance().isSessionStarted());
        assertEquals("[hs.diverse.session.SESSION_START, hs.diverse.session.SESSION_END]", busEvents.toString());
    }

    @Test
    public void homeKeyEndsTheSessionWhenTheActivityStops() {
        ActivityController<HSActivity> controller = Robolectric.buildActivity(HSActivity.class).setup();
        idle();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();

        controller.pause().stop();
        idle();

        assertFalse(SessionManager.getInstance().isSessionStarted());
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals("[hs.diverse.session.SESSION_START, hs.diverse.session.SESSION_END]", busEvents.toString());
    }

    @Test
    public void forceEndWithNoSessionOpenEndsNothing() {
        SessionUtils.sendForceEndSession();
        idle();

        assertEquals(0f, SessionManager.getInstance().getTotalUsageSeconds(), 0f);
        assertTrue(busEvents.isEmpty());
    }
}
