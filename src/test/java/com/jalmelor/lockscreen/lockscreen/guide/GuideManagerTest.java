package com.jalmelor.lockscreen.lockscreen.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.jalmelor.lockscreen.LockServiceTest;
import com.jalmelor.lockscreen.lockscreen.view.SnapSurfaceViewTest;
import com.jalmelor.lockscreen.setting.SettingIntruderActivity;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideManagerTest {

    private void unlock(int times) {
        for (int i = 0; i < times; i++) {
            LockScreenPrefs.incrementUnlockedTimes();
        }
    }

    @Test
    public void pickerShowsTheFirstCardWhoseRulesPassAndSpacesCards() {
        Application app = RuntimeEnvironment.getApplication();
        GuideManager manager = GuideManager.getInstance();
        manager.onGuideClosed();

        // Enough unlocks for the config's rules: the intruder guide comes first.
        unlock(4);
        GuideInfo first = manager.getGuide();
        assertTrue(first instanceof IntruderGuideInfo);
        first.onDismiss();

        // While charging without speed charging, the charge guide is next, but only after
        // four more unlocks.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        LockScreenPrefs.setSpeedCharging(false);
        unlock(2);
        assertNull(manager.getGuide());
        unlock(2);
        assertTrue(manager.getGuide() instanceof ChargeGuideCard);
    }

    @Test
    public void theIntruderGuidesDemoPhotoOpensItsAlbumWhoseCloseLeadsToTheIntruderSettings() {
        Application app = RuntimeEnvironment.getApplication();
        SnapSurfaceViewTest.addFrontCamera();
        ShadowSettings.setCanDrawOverlays(true);
        new IntruderGuideInfo().onOpen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        List<View> windows = LockServiceTest.windowViews();
        View guide = windows.get(windows.size() - 1);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_album_layout).getVisibility());
        guide.findViewById(R.id.intruder_album_cancel_image).performClick();
        assertEquals(SettingIntruderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
