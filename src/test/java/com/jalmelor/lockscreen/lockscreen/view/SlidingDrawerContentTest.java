package com.jalmelor.lockscreen.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class SlidingDrawerContentTest {

    private Application app;
    private SlidingDrawerContent drawer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As the lock service does: brightness changes reach the lock window.
        LockScreenManager.init(app);
        SystemSettingManager.getInstance().setBrightnessListener(LockScreenManager.getInstance());
        drawer = (SlidingDrawerContent) LayoutInflater.from(app).inflate(R.layout.layout_lock_screen_drawer_content, null);
    }

    @Test
    public void wifiAndBluetoothTogglesSwitchTheRadios() {
        boolean wifiBefore = SystemSettingManager.getInstance().isWifiEnabled();
        drawer.findViewById(R.id.wifi).performClick();
        assertNotEquals(wifiBefore, SystemSettingManager.getInstance().isWifiEnabled());

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        drawer.findViewById(R.id.bluetooth).performClick();
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void soundToggleSilencesTheRinger() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The icon shows the ringer it finds.
        ImageView sound = (ImageView) drawer.findViewById(R.id.sound_profile);
        assertEquals(R.drawable.toggle_sound_normal, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertNotEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void brightnessSeekBarWritesTheScreenBrightness() {
        SeekBar seekBar = (SeekBar) drawer.findViewById(R.id.brightness_seekbar);
        seekBar.setProgress(40);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        assertEquals(40, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void flashlightToggleTurnsTheTorchOnAndOff() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);

        drawer.findViewById(R.id.flashlight).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        drawer.findViewById(R.id.flashlight).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void vibrateToggleSwitchesVibration() {
        int before = SystemSettingManager.getInstance().getSysState(SystemSettingManager.SysState.VIBRATE);
        drawer.findViewById(R.id.vibrate).performClick();
        assertNotEquals(before, SystemSettingManager.getInstance().getSysState(SystemSettingManager.SysState.VIBRATE));
    }

    @Test
    public void calculatorButtonOpensTheCalculator() {
        drawer.findViewById(R.id.calculator).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_APP_CALCULATOR));
    }
}
