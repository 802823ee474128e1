package com.jalmelor.lockscreen.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.ListenerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPinViewTest {

    private LockPinView view;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        view = new LockPinView(RuntimeEnvironment.getApplication());
        view.setResultListener(new ListenerContainer.Listener() {
            @Override
            public void onStateChanged(boolean state, int ret) {
                results.add("verify " + state);
            }

            @Override
            public void onValueChanged(String key) {
                results.add("set " + key);
            }
        });
    }

    /** Taps the keypad key labelled with each character. */
    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            view.findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    @Test
    public void fourDigitsAreCheckedAgainstThePin() {
        view.setPasswordToVerify("2580");
        type("1111");
        type("259<80");
        assertEquals("[verify false, verify true]", results.toString());
    }
}
