package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingGestureActivityTest {

    /** Draws the cells (1..9, row by row) of a 3x3 pattern the way a finger would. */
    private static void draw(View view, int... cells) {
        float size = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * size) / 2;
        float top = (view.getHeight() - 3 * size) / 2;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = left + ((cells[i] - 1) % 3 + 0.5f) * size;
            float y = top + ((cells[i] - 1) / 3 + 0.5f) * size;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View patternView() {
        SettingGestureActivity activity = Robolectric.buildActivity(SettingGestureActivity.class).setup().get();
        return activity.findViewById(R.id.lock_9_view);
    }

    @Before
    public void noPasswordYet() {
        LockScreenPrefs.setGesturePassword("");
        LockScreenPrefs.setPasswordType(2);
    }

    @Test
    public void aPatternDrawnTwiceAlikeIsSaved() {
        View view = patternView();
        draw(view, 1, 2, 3, 5);
        draw(view, 1, 2, 3, 5);

        assertEquals("1235", LockScreenPrefs.getGesturePassword());
        assertEquals(0, LockScreenPrefs.getPasswordType());
    }

    @Test
    public void aPatternConfirmedDifferentlyOrTooShortIsRefused() {
        View view = patternView();
        draw(view, 1, 2);
        draw(view, 1, 2);
        draw(view, 1, 2, 3, 5);
        draw(view, 1, 4, 7, 8);

        assertEquals("", LockScreenPrefs.getGesturePassword());
        assertEquals(2, LockScreenPrefs.getPasswordType());
    }
}
