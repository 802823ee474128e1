package com.jalmelor.lockscreen.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockScreenAppManager;
import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.LockServiceTest;
import com.jalmelor.lockscreen.lockscreen.guide.GuideManager;
import com.jalmelor.lockscreen.lockscreen.view.NoLeftSlideViewPager;
import com.jalmelor.lockscreen.lockscreen.view.StatusBar;
import com.jalmelor.lockscreen.lockscreen.view.UnlockFrameTest;
import com.jalmelor.lockscreen.lockscreen.weather.TemperatureUnitHelper;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherCity;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherDataProvider;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherSettingsActivityTest;
import com.jalmelor.lockscreen.setting.NotificationListeningService;
import com.jalmelor.lockscreen.setting.WallpaperTest;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.view.Lock9View;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockScreenWindowTest {

    private ServiceController<LockService> service;
    private NotificationListeningService listeningService;

    @After
    public void tearDown() {
        service.destroy();
        // a guide card handed out here is not due in the next test
        GuideManager.getInstance().onGuideClosed();
    }

    private void lockScreenOff() throws Exception {
        // a fresh manager, so the window belongs to this test's application
        Field instance = LockScreenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenPrefs.setScreenLockerEnable(true);
        service = Robolectric.buildService(LockService.class).create();
        LockServiceTest.screenOff();
        assertTrue(LockScreenManager.getInstance().isShowing());
    }

    @Test
    public void tappedQuickAppIsLaunchedAndTheLockScreenGoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        lockScreenOff();

        // What QuickAppDisplayView posts when the app's icon is tapped.
        Event event = new Event();
        event.put("QUICK_APP_PACKAGE_NAME", LaunchIntentProvider.getInstance().getLaunchIntent(notes));
        EventManager.sendEvent("EVENT_START_QUICK_APP", event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    /**
     * Posts a chat notification through the notification listener the system binds, with the chat
     * app's cards allowed on the lock screen.
     */
    private void postChatNotification(Notification notification) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LockScreenPrefs.setNotificationEnabled(true);
        LockScreenAppManager.getInstance().addNotifyPkg("com.example.chat");
        ComponentName listener = new ComponentName(app, NotificationListeningService.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        listeningService = Robolectric.setupService(NotificationListeningService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(listener, listeningService.onBind(new Intent()));
        // a fresh manager, so the cards belong to this test's application
        Field instance = NotificationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        NotificationManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        post("com.example.chat", 7, notification);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Posts a notification of an app whose cards are allowed on the lock screen. */
    private void post(String pkg, int id, Notification notification) {
        LockScreenAppManager.getInstance().addNotifyPkg(pkg);
        shadowOf(listeningService).addActiveNotification(pkg, id, notification);
        StatusBarNotification[] active = listeningService.getActiveNotifications();
        listeningService.onNotificationPosted(active[active.length - 1]);
    }

    private static Notification card(String title) {
        return new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).setContentTitle(title).build();
    }

    @Test
    public void firstLockAfterAnUnlockShowsTheCardsAndUnitChosenMeanwhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getContentResolver().insert(WeatherDataProvider.CONTENT_URI,
                new WeatherCity(WeatherInfo.fromJson(WeatherSettingsActivityTest.PARIS), false).toContentValues());
        postChatNotification(card("Ann"));
        lockScreenOff();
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
        assertEquals(View.VISIBLE, window.findViewById(R.id.rl_ad_container).getVisibility());
        assertEquals("70\u00b0", WeatherSettingsActivityTest.shownTemperature(window));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void withTheScreenOnTheCardsShowWholeBelowTheClock() throws Exception {
        postChatNotification(card("Ann"));
        post("com.example.mail", 8, card("Bob"));
        lockScreenOff();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        LockScreenWindow window = LockServiceTest.lockWindows().get(0);
        WallpaperTest.layout(window);

        ListView list = (ListView) window.findViewById(R.id.notification_listview);
        assertEquals(View.VISIBLE, window.findViewById(R.id.time_weather_frame).getVisibility());
        assertEquals(2, list.getChildCount());
        assertTrue(list.getChildAt(1).getBottom() <= list.getHeight());
        // the cards cover the banner's area, so the banner does not show between them
        assertEquals(View.INVISIBLE, window.findViewById(R.id.rl_ad_container).getVisibility());
        // the clock, and the weather page's back and settings, start below the status bar
        View statusBar = window.getChildAt(window.getChildCount() - 1);
        assertTrue(statusBar instanceof StatusBar);
        int[] clockAt = new int[2];
        int[] weatherBarAt = new int[2];
        window.findViewById(R.id.time_weather_frame).getLocationInWindow(clockAt);
        window.findViewById(R.id.action_bar).getLocationInWindow(weatherBarAt);
        assertTrue(clockAt[1] >= statusBar.getBottom() && weatherBarAt[1] >= statusBar.getBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void slideRightHintNamesItsGestureWhole() throws Exception {
        LockScreenPrefs.setUnlockMotionValue(0);
        lockScreenOff();
        LockScreenWindow window = LockServiceTest.lockWindows().get(0);
        WallpaperTest.layout(window);

        TextView hint = (TextView) window.findViewById(R.id.unlock_text);
        String slideRight = RuntimeEnvironment.getApplication().getString(R.string.unlock_motion_slide_right);
        assertTrue(hint.getText().toString().startsWith(slideRight));
        assertTrue(hint.getHeight() - hint.getCompoundPaddingTop() - hint.getCompoundPaddingBottom() >= hint.getLayout().getHeight());
    }

    @Test
    public void statusBarClockTakesANewTimeZoneAtOnce() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        try {
            lockScreenOff();
            LockScreenWindow window = LockServiceTest.lockWindows().get(0);
            TextView bar = null;
            for (int i = 0; i < window.getChildCount(); i++) {
                if (window.getChildAt(i) instanceof StatusBar) bar = (TextView) window.getChildAt(i);
            }
            Application app = RuntimeEnvironment.getApplication();
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            String before = DateFormat.getTimeFormat(app).format(System.currentTimeMillis());
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            String shown = bar.getText().toString();
            assertTrue(shown, shown.startsWith(before) || shown.startsWith(DateFormat.getTimeFormat(app).format(System.currentTimeMillis())));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Posts a chat notification, which shows on the lock screen, and swipes its card right; the
     * pager follows the drag toward the unlock page. Returns the pager.
     */
    private NoLeftSlideViewPager postNotificationAndSwipeItRight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        postChatNotification(new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Ann")
                .setContentText("See you at six")
                .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("com.example.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE))
                .build());
        lockScreenOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        LockScreenWindow window = LockServiceTest.lockWindows().get(0);
        NoLeftSlideViewPager pager = (NoLeftSlideViewPager) window.findViewById(R.id.lock_screen_pager);
        ListView list = (ListView) window.findViewById(R.id.notification_listview);
        assertEquals(1, list.getCount());
        WallpaperTest.layout(window);
        float y = list.getChildAt(0).getHeight() / 2f;
        int restX = pager.getScrollX();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 220; x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        assertEquals(restX - 200, pager.getScrollX());
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return pager;
    }

    @Test
    public void notificationSwipedRightIsOpenedAndTheLockScreenStaysGone() throws Exception {
        // With the system lock on, its guide card is due from the unlock that opens the card on,
        // so it comes while the cards fade out.
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        GuideManager.getInstance().onGuideClosed();
        for (int i = 0; i < 3; i++) {
            LockScreenPrefs.incrementUnlockedTimes();
        }
        postNotificationAndSwipeItRight();
        // past the guide's queued show
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.chat.OPEN", started.getAction());
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    @Test
    public void withPatternTheSwipedNotificationOpensOnlyAfterTheRightPattern() throws Exception {
        LockScreenPrefs.setGesturePassword("1235");
        LockScreenPrefs.setPasswordType(0);
        NoLeftSlideViewPager pager = postNotificationAndSwipeItRight();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, pager.getCurrentItem());

        Lock9View patternView = (Lock9View) pager.findViewById(R.id.lock_9_view);
        UnlockFrameTest.drawPattern(patternView, 1, 2, 3, 6);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(LockScreenManager.getInstance().isShowing());

        UnlockFrameTest.drawPattern(patternView, 1, 2, 3, 5);
        assertEquals("com.example.chat.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    @Test
    public void withPatternACancelledSwipeLeavesTheCardListed() throws Exception {
        LockScreenPrefs.setGesturePassword("1235");
        LockScreenPrefs.setPasswordType(0);
        NoLeftSlideViewPager pager = postNotificationAndSwipeItRight();

        pager.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ListView) pager.findViewById(R.id.notification_listview)).getCount());
    }
}
