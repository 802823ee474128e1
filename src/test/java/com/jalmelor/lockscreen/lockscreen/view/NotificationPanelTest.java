package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.lockscreen.guide.NotificationCard;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.setting.WallpaperTest;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationPanelTest {

    private Application app;
    private NotificationListeningService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LockScreenPrefs.setNotificationEnabled(true);
        LockScreenAppManager.getInstance().addNotifyPkg("com.example.chat");
        // The system has granted notification access and binds the listener.
        ComponentName listener = new ComponentName(app, NotificationListeningService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        service = Robolectric.setupService(NotificationListeningService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(listener, service.onBind(new Intent()));
        // The manager singleton outlives the test application; start it again for this one.
        Field instance = NotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NotificationManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedNotificationFromAllowedAppShowsAsCardAndSwipeLeftOrClearAllRemovesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainFrame mainFrame = (MainFrame) LayoutInflater.from(activity).inflate(R.layout.layout_lock_screen_main_frame, null);
        // Attached, as in the lock window: the express ad goes into its area.
        activity.setContentView(mainFrame);
        NotificationPanel panel = mainFrame.recentAppsController;

        ShadowNotificationListenerService shadowService = shadowOf(service);
        shadowService.addActiveNotification("com.example.chat", 7, chat("See you at six", 2000));
        shadowService.addActiveNotification("com.example.chat", 9, chat("Bring the cake", 1000));
        // A notification from an app that is not allowed stays off the lock screen.
        shadowService.addActiveNotification("com.example.other", 8, chat("Sale", 3000));
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(2, panel.getItemCount());
        NotificationCard card = (NotificationCard) panel.getNotificationAt(0);
        assertEquals("com.example.chat", card.packageName);
        assertEquals(7, card.notificationId);
        assertEquals(View.VISIBLE, panel.listView.getVisibility());

        // On a 720x1280 screen the card shows whole, below the clock.
        WallpaperTest.layout(mainFrame);
        View row = panel.listView.getChildAt(0);
        assertTrue(row != null && row.getBottom() <= panel.listView.getHeight());
        assertTrue(panel.listView.getTop() >= mainFrame.findViewById(R.id.time_weather_frame).getBottom());

        // Swipe the first card left: it leaves the list and the status bar.
        float y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        panel.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 680, y, 0));
        for (int x = 650; x >= 100; x -= 50) {
            panel.listView.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        panel.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, panel.getItemCount());
        assertEquals(2, service.getActiveNotifications().length);

        // Clear-all takes the last card; only the other app's notification is left in the status bar.
        mainFrame.findViewById(R.id.image_clear_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(0, panel.getItemCount());
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("com.example.other", service.getActiveNotifications()[0].getPackageName());
    }

    @Test
    public void inboxNotificationShowsItsLinesOnTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainFrame mainFrame = (MainFrame) LayoutInflater.from(activity).inflate(R.layout.layout_lock_screen_main_frame, null);
        activity.setContentView(mainFrame);
        NotificationPanel panel = mainFrame.recentAppsController;

        // An inbox-style chat summary: a title and two lines, no content text.
        Notification inbox = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Ann")
                .setStyle(new Notification.InboxStyle().addLine("Bring the cake").addLine("See you at six"))
                .build();
        shadowOf(service).addActiveNotification("com.example.chat", 7, inbox);
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        WallpaperTest.layout(mainFrame);
        TextView text = (TextView) panel.listView.getChildAt(0).findViewById(R.id.text);
        assertEquals("Bring the cake\nSee you at six", text.getText().toString());
    }

    private Notification chat(String text, long when) {
        return new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Ann")
                .setContentText(text)
                .setWhen(when)
                .build();
    }
}
