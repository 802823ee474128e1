package com.jalmelor.lockscreen.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalmelor.lockscreen.ListenerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Lock9ViewTest {

    private Lock9View view;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        view = new Lock9View(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setResultListener(new ListenerContainer.Listener() {
            @Override
            public void onStateChanged(boolean state, int ret) {
                results.add("verify " + state + " " + ret);
            }

            @Override
            public void onValueChanged(String key) {
                results.add("set " + key);
            }
        });
    }

    /** Draws through the centres of the given cells (1..9, 100 px each). */
    private void draw(int... cells) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = ((cells[i] - 1) % 3) * 100 + 50;
            float y = ((cells[i] - 1) / 3) * 100 + 50;
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void checksTheDrawnPatternAgainstThePassword() {
        view.setPasswordToVerify("1235");
        draw(1, 2, 3, 6);
        draw(1, 2, 3, 5);
        draw(1, 2);
        assertEquals("[verify false 0, verify true 0, verify false 4]", results.toString());
    }

    @Test
    public void withoutPasswordHandsOverTheNewPatternOrEmptyWhenTooShort() {
        view.setPasswordToVerify(null);
        draw(7, 8, 9, 5);
        draw(7, 8);
        assertEquals("[set 7895, set ]", results.toString());
    }

    @Test
    public void disabledInputIgnoresTouches() {
        view.setPasswordToVerify("1235");
        view.setInputEnabled(false);
        draw(1, 2, 3, 5);
        assertEquals("[]", results.toString());
    }
}
