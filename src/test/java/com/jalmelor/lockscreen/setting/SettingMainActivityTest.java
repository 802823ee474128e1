package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.jalmelor.lockscreen.LockService;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    private static Fragment shown(SettingMainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void choosingATabShowsItsPage() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class).setup().get();

        activity.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, SettingFragment.class) != null);

        activity.findViewById(R.id.tab_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, PasswordSelectFragment.class) != null);
        assertNull(shown(activity, SettingFragment.class));
    }

    @Test
    public void lockedTabsAskToEnableTheLockerFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class).setup().get();

        activity.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(activity, SettingFragment.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Enabling starts the lock service and then opens the page that was asked for.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LockService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(activity, SettingFragment.class) != null);
    }

    @Test
    public void aSettingsSwitchStoresItsValue() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        activity.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SettingButtonView vibrate = (SettingButtonView) activity.findViewById(R.id.vibrate_input_enable);
        boolean before = LockScreenPrefs.isVibrateEnable();
        vibrate.performClick();

        assertEquals(!before, LockScreenPrefs.isVibrateEnable());
        assertEquals(!before, vibrate.getIconButtonState());
    }

    @Test
    public void eachSettingsRowShowsItsLayoutOnce() {
        ShadowSettings.setCanDrawOverlays(true);
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        activity.findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.vibrate_input_enable)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.setting_unlock_motion)).getChildCount());
    }

    @Test
    public void aRecreatedSettingsScreenShowsOnePageOnly() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<SettingMainActivity> controller = Robolectric.buildActivity(SettingMainActivity.class).setup();
        controller.get().findViewById(R.id.tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();   // the screen is rotated
        shadowOf(Looper.getMainLooper()).idle();
        int shownPages = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                shownPages++;
            }
        }
        assertEquals(1, shownPages);
    }
}
