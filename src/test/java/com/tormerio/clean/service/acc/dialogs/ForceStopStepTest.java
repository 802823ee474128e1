package com.tormerio.clean.service.acc.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForceStopStepTest {

    private AccessibilityNodeInfo button;

    /** A settings window holding the force-stop button. */
    private AccessibilityEvent settingsWindow(boolean buttonEnabled) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName("com.android.settings:id/force_stop_button");
        button.setClassName("android.widget.Button");
        button.setEnabled(buttonEnabled);
        shadowOf(root).addChild(button);
        // Nodes an event brings are sealed (read-only), as the framework delivers them.
        ReflectionHelpers.callInstanceMethod(root, "setSealed", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        return event;
    }

    @Test
    public void clicksTheForceStopButtonItFinds() {
        AccessibilityEvent event = settingsWindow(true);
        assertNull(new ForceStopStep().handleEvent(event));
        assertTrue(shadowOf(button).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
    }

    @Test
    public void disabledButtonMeansAlreadyStopped() {
        AccessibilityEvent event = settingsWindow(false);
        assertEquals(Boolean.TRUE, new ForceStopStep().handleEvent(event));
        assertTrue(shadowOf(button).getPerformedActions().isEmpty());
    }
}
