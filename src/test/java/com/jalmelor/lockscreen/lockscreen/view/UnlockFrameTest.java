package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.LockServiceTest;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.view.Lock9View;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnlockFrameTest {

    private ServiceController<LockService> service;
    private LockScreenWindow window;

    @Before
    public void setUp() throws Exception {
        // a fresh suspension manager whose alarm receiver belongs to this test's application
        Field instance = PatternSuspendManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PatternSuspendManager.initialize(RuntimeEnvironment.getApplication());
        ShadowSettings.setCanDrawOverlays(true);
        LockScreenPrefs.setScreenLockerEnable(true);
        service = Robolectric.buildService(LockService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void showLockScreen() {
        LockServiceTest.screenOff();
        window = LockServiceTest.lockWindows().get(0);
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void draw(int... cells) {
        drawPattern((Lock9View) window.findViewById(R.id.lock_9_view), cells);
    }

    /** Draws through the centres of the given cells (1..9) of the pattern view. */
    public static void drawPattern(Lock9View view, int... cells) {
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (view.getWidth() - 3 * cell) / 2 + ((cells[i] - 1) % 3 + 0.5f) * cell;
            float y = (view.getHeight() - 3 * cell) / 2 + ((cells[i] - 1) / 3 + 0.5f) * cell;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Pixels between the notice's bottom and the given pad's top, as laid out in the window. */
    private int gapBelowNotice(int padId) {
        View notice = window.findViewById(R.id.notice);
        int[] noticeAt = new int[2];
        int[] padAt = new int[2];
        notice.getLocationInWindow(noticeAt);
        window.findViewById(padId).getLocationInWindow(padAt);
        return padAt[1] - noticeAt[1] - notice.getHeight();
    }

    private void setPattern(String pattern) {
        LockScreenPrefs.setGesturePassword(pattern);
        LockScreenPrefs.setPasswordType(0);
        LockScreenPrefs.setPasswordNeeded(true);
    }

    @Test
    public void slideToUnlockPageWithoutPasswordHidesTheLockScreen() {
        setPattern("");
        LockScreenPrefs.setPasswordType(2);
        showLockScreen();
        ((ViewPager) window.findViewById(R.id.lock_screen_pager)).setCurrentItem(0);
        idle();
        assertFalse(LockScreenManager.getInstance().isShowing());
        assertTrue(LockServiceTest.lockWindows().isEmpty());
    }

    @Test
    public void rightPatternUnlocksAndWrongPatternDoesNot() {
        setPattern("1235");
        showLockScreen();
        assertEquals(0, gapBelowNotice(R.id.lock_9_view));
        draw(1, 2, 3, 6);
        assertTrue(LockScreenManager.getInstance().isShowing());
        draw(1, 2, 3, 5);
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    @Test
    public void pinUserSeesThePinNoticeOnTheFirstLock() {
        LockScreenPrefs.setGesturePassword("1234");
        LockScreenPrefs.setPasswordType(1);
        showLockScreen();
        TextView notice = (TextView) window.findViewById(R.id.notice);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unlock_notice_input_pin), notice.getText().toString());
        assertEquals(0, gapBelowNotice(R.id.lock_pin_view));
    }

    @Test
    public void wrongTriesPastTheLimitSuspendInputUntilTheAlarmEndsIt() throws Exception {
        setPattern("1235");
        showLockScreen();
        for (int i = 0; i < 4; i++) {
            draw(1, 2, 3, 6);
        }
        long fifthTry = SystemClock.elapsedRealtime();
        draw(1, 2, 3, 6);
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm suspendEnd = shadowOf(alarmManager).getNextScheduledAlarm();
        // config: Application/UnlockPatternSuspend SuspendDuration 30 s from the fifth wrong try
        assertEquals(fifthTry + 30000, suspendEnd.triggerAtTime);
        TextView notice = (TextView) window.findViewById(R.id.notice);
        assertEquals(context.getString(R.string.unlock_notice_too_many_time), notice.getText().toString());
        draw(1, 2, 3, 5);
        assertTrue(LockScreenManager.getInstance().isShowing());

        suspendEnd.operation.send();
        idle();
        draw(1, 2, 3, 5);
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    @Test
    public void tooManyTriesNoticeStaysWhenTheLockScreenComesBackDuringTheSuspension() {
        setPattern("1235");
        showLockScreen();
        for (int i = 0; i < 5; i++) {
            draw(1, 2, 3, 6);
        }
        // a settings screen takes over (state 4 removes the window at once), then the screen goes off
        LockScreenManager.getInstance().applyState(4);
        idle();
        showLockScreen();
        idle();
        TextView notice = (TextView) window.findViewById(R.id.notice);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unlock_notice_too_many_time), notice.getText().toString());
    }

    /** The text of the toast window the lock screen shows, or null while none shows. */
    private static String shownToast() {
        for (View view : LockServiceTest.windowViews()) {
            TextView text = (TextView) view.findViewById(R.id.toast_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void intruderSelfieWithoutACameraSaysSoAndTheRightPatternStillUnlocks() {
        setPattern("1235");
        LockScreenPrefs.setIntruderSelfieEnabled(true);
        showLockScreen();
        for (int i = 0; i < LockScreenPrefs.getIntruderSelfieTimes(); i++) {
            assertNull(shownToast());
            draw(1, 2, 3, 6);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.application_no_access), shownToast());
        draw(1, 2, 3, 5);
        assertFalse(LockScreenManager.getInstance().isShowing());
    }
}
