package com.jalmelor.lockscreen.lockscreen.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.view.MainFrame;
import com.jalmelor.lockscreen.lockscreen.view.NotificationPanel;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.commons.event.EventManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargingManagerTest {

    private static Intent battery(int plugged, int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, plugged == 0
                        ? BatteryManager.BATTERY_STATUS_DISCHARGING : BatteryManager.BATTERY_STATUS_CHARGING);
    }

    @Test
    public void pluggingInWithTheLockerOffShowsNoLockScreen() throws Exception {
        // As on a start with the locker off: the application starts and the lock service never runs.
        Field instance = LockScreenManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        app.onCreate();
        LockScreenPrefs.setScreenLockerEnable(false);
        LockScreenPrefs.setSpeedCharging(true);
        app.sendStickyBroadcast(battery(0, 41));
        shadowOf(Looper.getMainLooper()).idle();

        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC, 42));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    private NotificationPanel plugInWithTheLockScreenShown(Application app) {
        LockScreenPrefs.setNotificationEnabled(true);
        LockScreenPrefs.setSpeedCharging(true);
        app.sendStickyBroadcast(battery(0, 41));
        shadowOf(Looper.getMainLooper()).idle();

        MainFrame mainFrame = (MainFrame) LayoutInflater.from(app).inflate(R.layout.layout_lock_screen_main_frame, null);
        NotificationPanel panel = mainFrame.recentAppsController;
        // As when the main page is attached to the lock window.
        panel.registerEvents();

        app.sendStickyBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC, 42));
        // With speed charging on, plugging in brings the lock screen up, which asks for a refresh.
        EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, panel.getItemCount());

        panel.listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.listView.layout(0, 0, 1080, 1920);
        return panel;
    }

    @Test
    public void pluggingInShowsTheChargingCardWithTheBatteryLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationPanel panel = plugInWithTheLockScreenShown(app);
        TextView level = (TextView) panel.listView.findViewById(R.id.charging_level);
        assertNotNull(level);
        assertEquals("42%", level.getText().toString());
        TextView state = (TextView) panel.listView.findViewById(R.id.charging_state);
        assertEquals(app.getString(R.string.charging_state_speed), state.getText().toString());
    }

    @Test
    public void tappingTheChargingCardGrowsItAndTappingAgainShrinksIt() {
        Application app = RuntimeEnvironment.getApplication();
        View card = plugInWithTheLockScreenShown(app).listView.getChildAt(0);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DisplayUtils.dpToPx(app, 145.0f), card.getLayoutParams().height);
        card.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DisplayUtils.dpToPx(app, 63.0f), card.getLayoutParams().height);
    }
}
