package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingPinActivityTest {

    private static void enter(View pinView, String pin) {
        for (char digit : pin.toCharArray()) {
            pinView.findViewWithTag(String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View pinView() {
        SettingPinActivity activity = Robolectric.buildActivity(SettingPinActivity.class).setup().get();
        return activity.findViewById(R.id.lock_pin_view);
    }

    @Before
    public void noPasswordYet() {
        LockScreenPrefs.setGesturePassword("");
        LockScreenPrefs.setPasswordType(2);
    }

    @Test
    public void aPinEnteredTwiceAlikeIsSaved() {
        View view = pinView();
        enter(view, "2580");
        enter(view, "2580");

        assertEquals("2580", LockScreenPrefs.getGesturePassword());
        assertEquals(1, LockScreenPrefs.getPasswordType());
    }

    @Test
    public void aPinConfirmedDifferentlyIsRefused() {
        View view = pinView();
        enter(view, "2580");
        enter(view, "1111");

        assertEquals("", LockScreenPrefs.getGesturePassword());
        assertEquals(2, LockScreenPrefs.getPasswordType());
    }
}
