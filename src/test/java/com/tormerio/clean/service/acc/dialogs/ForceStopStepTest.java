package com.tormerio.clean.service.acc.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.clean.CleanTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForceStopStepTest {

    private AccessibilityNodeInfo button;

    /** A settings window holding the force-stop button. */
    private AccessibilityEvent settingsWindow(boolean buttonEnabled) {
        button = CleanTestSupport.button("com.android.settings:id/force_stop_button", buttonEnabled);
        return CleanTestSupport.windowWith(button);
    }

    @Test
    public void disabledButtonMeansAlreadyStopped() {
        AccessibilityEvent event = settingsWindow(false);
        assertEquals(Boolean.TRUE, new ForceStopStep().handleEvent(event));
        assertTrue(shadowOf(button).getPerformedActions().isEmpty());
    }
}
