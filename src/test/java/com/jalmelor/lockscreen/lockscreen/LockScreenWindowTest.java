package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.LockServiceTest;
import com.jalmelor.lockscreen.lockscreen.view.WeatherFrameTest;
import com.jalmelor.lockscreen.lockscreen.weather.TemperatureUnitHelper;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.log.Event;
import com.tormerio.weather.WeatherInfo;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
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
    public void firstLockAfterAnUnlockShowsTheCardsAndUnitChosenMeanwhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().insert(WeatherDataProvider.CONTENT_URI,
                new WeatherCity(WeatherInfo.fromJson(WeatherFrameTest.PARIS), false).toContentValues());
        // A card from the chat app, through the notification listener the system binds.
        LockScreenPrefs.setNotificationEnabled(true);
        LockScreenAppManager.getInstance().addNotifyPkg("com.example.chat");
        ComponentName listener = new ComponentName(app, NotificationListeningService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        NotificationListeningService notifications = Robolectric.setupService(NotificationListeningService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(listener, notifications.onBind(new Intent()));
        // fresh managers, so the window and the cards belong to this test's application
        for (Class<?> manager : new Class<?>[]{LockScreenManager.class, NotificationManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        NotificationManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(notifications).addActiveNotification("com.example.chat", 7, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle("Ann").build());
        notifications.onNotificationPosted(notifications.getActiveNotifications()[0]);

        ShadowSettings.setCanDrawOverlays(true);
        LockScreenPrefs.setScreenLockerEnable(true);
        service = Robolectric.buildService(LockService.class).create();
        LockServiceTest.screenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LockScreenWindow window = LockServiceTest.lockWindows().get(0);
        View cards = window.findViewById(R.id.notification_listview);
        assertEquals(View.VISIBLE, cards.getVisibility());

        // Unlock, switch the chat app off and the unit to Fahrenheit, then lock again.
        LockScreenManager.getInstance().refresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LockScreenAppManager.getInstance().removeNotifyPkg("com.example.chat");
        TemperatureUnitHelper.setFahrenheit(true);
        LockServiceTest.screenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals("70\u00b0", WeatherFrameTest.shownTemperature(window));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void slideRightHintNamesItsGestureWhole() throws Exception {
        Field instance = LockScreenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenPrefs.setScreenLockerEnable(true);
        LockScreenPrefs.setUnlockMotionValue(0);
        service = Robolectric.buildService(LockService.class).create();
        LockServiceTest.screenOff();
        LockScreenWindow window = LockServiceTest.lockWindows().get(0);
        window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 720, 1280);

        TextView hint = (TextView) window.findViewById(R.id.unlock_text);
        String slideRight = RuntimeEnvironment.getApplication().getString(R.string.unlock_motion_slide_right);
        assertTrue(hint.getText().toString().startsWith(slideRight));
        assertTrue(hint.getHeight() - hint.getCompoundPaddingTop() - hint.getCompoundPaddingBottom() >= hint.getLayout().getHeight());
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
