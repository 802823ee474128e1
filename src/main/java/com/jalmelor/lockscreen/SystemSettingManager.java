/*
 * Reads, toggles and watches device settings (Wi-Fi, Bluetooth, mobile data, GPS, airplane mode,
 * sync, rotation, ringer and vibrate, brightness, battery) through one process-wide instance
 * created by init. enableSysState registers the observer or receiver for one state. Each change
 * then passes through getSysState or a map method into notifyListeners, which hands a SysState and
 * an int code to every SysStateListener. Boolean states are coded 0 for on and 1 for off, Wi-Fi
 * and Bluetooth use four codes, and brightness is the raw setting. The handler delivers
 * content-observer callbacks and runs the mobile-data poll that confirms a toggle, while the
 * battery receivers keep charging and batteryLevel current for the getters.
 */
package com.jalmelor.lockscreen;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.log.WeakList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SystemSettingManager {

    /**
     * Set once by init and returned by getInstance; it is null until init runs.
     */
    private static SystemSettingManager instance;

    /**
     * Used for system services, settings reads and writes, and every receiver and observer
     * registration for the life of the instance.
     */
    private Context context;
    /**
     * Seeded from the sticky battery intent in toggleBatteryReceiver, then flipped by
     * powerReceiver on connect and disconnect events.
     */
    private boolean charging;
    /**
     * setBrightness calls this without a null check, so it has to be set before any setBrightness
     * call.
     */
    private BrightnessListener brightnessListener;
    /**
     * Whole percent from 0 to 100; it reads 100 until the first battery broadcast is received.
     */
    private int batteryLevel = 100;
    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs the
     * instance; the content observers below also deliver onChange through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 holds the state before the toggle (1 means data was on, 0 means off) and
                // arg2 counts retries; the check matches once data is on after arg1 0, or off
                // after arg1 1.
                case MSG_MOBILE_DATA:
                    // Keep polling until the mobile data state reflects the requested toggle
                    if ((msg.arg1 == 0) == getMobileDataEnabled(context)) {
                        notifyListeners(SysState.MOBILE_DATA, getSysState(SysState.MOBILE_DATA));
                    } else if (msg.arg2 < 20) {
                        sendMessageDelayed(obtainMessage(MSG_MOBILE_DATA, msg.arg1, msg.arg2 + 1), 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Created on the first acquireTimedWakeLock call and reused afterwards; it is never set back
     * to null.
     */
    private PowerManager.WakeLock timedWakeLock;
    /**
     * Filled by addListener and walked by notifyListeners on every change.
     */
    private WeakList<SysStateListener> listeners = new WeakList<>();
    /**
     * Fires when LOCATION_PROVIDERS_ALLOWED changes, once toggleGpsObserver has registered it.
     */
    private ContentObserver gpsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyListeners(SysState.GPS, getSysState(SysState.GPS));
        }
    };

    /**
     * Registered on both the brightness level and the brightness mode, so switching between manual
     * and automatic also notifies listeners.
     */
    private ContentObserver brightnessObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyListeners(SysState.BRIGHTNESS, getSysState(SysState.BRIGHTNESS));
        }
    };

    /**
     * Sends AUTO_ROTATE 0 when ACCELEROMETER_ROTATION reads 1, otherwise 1.
     */
    private ContentObserver rotationObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyListeners(SysState.AUTO_ROTATE, getSysState(SysState.AUTO_ROTATE));
        }
    };

    /**
     * Maps the state carried in the broadcast instead of querying WifiManager; a missing extra
     * (-1) falls to the default case and maps to 2.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                state = mapWifiState(state);
                notifyListeners(SysState.WIFI, state);
            }
        }
    };

    /**
     * Uses the new state carried by the broadcast; a missing extra (-1) falls to the default case
     * and maps to 2.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                state = mapBluetoothState(state);
                notifyListeners(SysState.BLUETOOTH, state);
            }
        }
    };

    /**
     * The broadcast carries no state, so the current value is read back through isAutoSync.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.android.sync.SYNC_CONN_STATUS_CHANGED".equals(intent.getAction())) {
                int state = getSysState(SysState.AUTO_SYNC);
                notifyListeners(SysState.AUTO_SYNC, state);
            }
        }
    };

    private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                // Uses the same coding as getSysState: true gives 0, while false or a missing
                // extra gives 1.
                int state = intent.getBooleanExtra("state", false) ? 0 : 1;
                notifyListeners(SysState.AIRPLANE_MODE, state);
            }
        }
    };

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.intent.action.ANY_DATA_STATE".equals(intent.getAction())) {
                // This broadcast already reports the real state, so any pending toggle poll is
                // cancelled rather than left to repeat the notification.
                handler.removeMessages(MSG_MOBILE_DATA);
                int state = getSysState(SysState.MOBILE_DATA);
                notifyListeners(SysState.MOBILE_DATA, state);
            }
        }
    };

    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions go to one receiver, so registering for SOUND_PROFILE also delivers
            // VIBRATE updates; the checks are two independent ifs, not an else-if.
            if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
                int state = getSysState(SysState.SOUND_PROFILE);
                notifyListeners(SysState.SOUND_PROFILE, state);
            }
            if (AudioManager.VIBRATE_SETTING_CHANGED_ACTION.equals(intent.getAction())) {
                int state = getSysState(SysState.VIBRATE);
                notifyListeners(SysState.VIBRATE, state);
            }
        }
    };

    private BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Skips the update when either extra is missing or scale is zero, keeping the
                // previous level. Example: level 45 with scale 50 gives 45*100/50 = 90.0, stored
                // as 90; level 1 with scale 3 gives 33.33, stored as 33.
                if (level >= 0 && scale > 0) {
                    float percent = (float) (level * 100) / scale;
                    batteryLevel = Math.round(percent);
                }
                // Listeners are told after batteryLevel is updated, so a listener reading
                // getBatteryLevel sees the new level; the value 0 carries no meaning for BATTERY.
                notifyListeners(SysState.BATTERY, 0);
            }
        }
    };

    private BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connection events only change charging; batteryLevelReceiver keeps supplying the
            // level. Both branches send BATTERY with 0 as a cue to read isCharging again.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                charging = true;
                notifyListeners(SysState.BATTERY, 0);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                charging = false;
                notifyListeners(SysState.BATTERY, 0);
            }
        }
    };

    private SystemSettingManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls keep the
     * first context and do nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new SystemSettingManager(context);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static synchronized SystemSettingManager getInstance() {
        return instance;
    }

    public void addListener(SysStateListener listener) {
        listeners.add(listener);
    }

    public void setBrightnessListener(BrightnessListener listener) {
        this.brightnessListener = listener;
    }

    /**
     * Codes a state as the int that listeners receive. GPS, mobile data, airplane mode, auto sync
     * and auto rotate give 0 for on and 1 for off. Wi-Fi and Bluetooth give the four codes of
     * their map methods, and BRIGHTNESS gives the raw setting. SOUND_PROFILE and VIBRATE give 1
     * when their check is true. LOCK_SCREEN and BATTERY have no case and keep the default 0.
     */
    public int getSysState(SysState state) {
        int value = 0;
        switch (state) {
            case WIFI: {
                value = getWifiState();
                break;
            }
            case GPS: {
                value = isGpsEnabled() ? 0 : 1;
                break;
            }
            case MOBILE_DATA: {
                value = isMobileDataEnabled() ? 0 : 1;
                break;
            }
            case BRIGHTNESS: {
                value = getBrightness();
                break;
            }
            case AIRPLANE_MODE: {
                value = isAirplaneMode() ? 0 : 1;
                break;
            }
            case AUTO_SYNC: {
                value = isAutoSync() ? 0 : 1;
                break;
            }
            case AUTO_ROTATE: {
                value = isAutoRotate() ? 0 : 1;
                break;
            }
            case BLUETOOTH: {
                value = getBluetoothState();
                break;
            }
            case SOUND_PROFILE: {
                value = isSilentMode() ? 1 : 0;
                break;
            }
            case VIBRATE: {
                value = isVibrateOn() ? 1 : 0;
                break;
            }
        }
        Logger.debug("getSysState " + state + " == " + value);
        return value;
    }

    /**
     * Starts watching one state; applySysState with false is the matching path that stops it.
     */
    public void enableSysState(SysState state) {
        applySysState(state, true);
    }

    /**
     * Example: WIFI_STATE_ENABLING is reported as 1 and WIFI_STATE_ENABLED as 0.
     */
    public int getWifiState() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        int state = manager.getWifiState();
        return mapWifiState(state);
    }

    /**
     * One toggle method per state. VIBRATE and LOCK_SCREEN have no case and do nothing here;
     * VIBRATE updates arrive through the SOUND_PROFILE receiver instead.
     */
    private void applySysState(SysState state, boolean enabled) {
        switch (state) {
            case GPS:
                toggleGpsObserver(enabled);
                break;
            case MOBILE_DATA:
                toggleDataReceiver(enabled);
                break;
            case BRIGHTNESS:
                toggleBrightnessObserver(enabled);
                break;
            case AIRPLANE_MODE:
                toggleAirplaneReceiver(enabled);
                break;
            case AUTO_SYNC:
                toggleSyncReceiver(enabled);
                break;
            case AUTO_ROTATE:
                toggleRotationObserver(enabled);
                break;
            case BLUETOOTH:
                toggleBluetoothReceiver(enabled);
                break;
            case SOUND_PROFILE:
                toggleRingerReceiver(enabled);
                break;
            case BATTERY:
                toggleBatteryReceiver(enabled);
                break;
            case WIFI:
                toggleWifiReceiver(enabled);
                break;
        }
    }

    /**
     * Watches only the exact setting URI, not its descendants; disabling removes every
     * registration of gpsObserver.
     */
    private void toggleGpsObserver(boolean enable) {
        if (enable) {
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, gpsObserver);
        } else {
            context.getContentResolver().unregisterContentObserver(gpsObserver);
        }
    }

    /**
     * Each receiver toggle registers on enable. On disable it swallows the
     * IllegalArgumentException that Android throws for a receiver that is not registered, so
     * disabling twice, or before enabling, does not throw.
     */
    private void toggleRingerReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            filter.addAction(AudioManager.VIBRATE_SETTING_CHANGED_ACTION);
            context.registerReceiver(ringerReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(ringerReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    private void toggleDataReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            // The action is matched by its literal string.
            filter.addAction("android.intent.action.ANY_DATA_STATE");
            context.registerReceiver(dataReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(dataReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    private void toggleAirplaneReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            context.registerReceiver(airplaneReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(airplaneReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * The two registrations share one observer, so the single unregister call removes both.
     */
    private void toggleBrightnessObserver(boolean enable) {
        if (enable) {
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, brightnessObserver);
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, brightnessObserver);
        } else {
            context.getContentResolver().unregisterContentObserver(brightnessObserver);
        }
    }

    private void toggleSyncReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            // Sync status changes are matched by a literal action string.
            filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
            context.registerReceiver(syncReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(syncReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Observes only ACCELEROMETER_ROTATION, so other rotation settings do not notify.
     */
    private void toggleRotationObserver(boolean enable) {
        if (enable) {
            context.getContentResolver().registerContentObserver(
                    Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, rotationObserver);
        } else {
            context.getContentResolver().unregisterContentObserver(rotationObserver);
        }
    }

    private void toggleBluetoothReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(bluetoothReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(bluetoothReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    private void toggleWifiReceiver(boolean enable) {
        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent by registering a null receiver, which returns
     * the last broadcast without subscribing, and sets charging from it on enable and disable
     * alike. FULL counts as charging; a missing status (-1) or no sticky intent counts as not
     * charging.
     */
    private void toggleBatteryReceiver(boolean enable) {
        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, batteryIntentFilter);
        int status = -1;
        if (batteryStatus != null) {
            status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        } else {
            status = BatteryManager.BATTERY_STATUS_NOT_CHARGING;
        }
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        if (enable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            // Because ACTION_BATTERY_CHANGED is sticky, this registration delivers the last
            // battery intent at once, so batteryLevel is filled right after enabling.
            context.registerReceiver(batteryLevelReceiver, filter);

            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            context.registerReceiver(powerReceiver, filter);
        } else {
            try {
                context.unregisterReceiver(batteryLevelReceiver);
                context.unregisterReceiver(powerReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
    }

    // 0 = on, 1 = turning on, 2 = off or unknown, 3 = turning off
    private int mapWifiState(int state) {
        int result;
        switch (state) {
            case WifiManager.WIFI_STATE_ENABLING:
                result = 1;
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                result = 0;
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                result = 3;
                break;
            default: // WIFI_STATE_DISABLED, WIFI_STATE_UNKNOWN
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Returns false when the WifiManager service is unavailable.
     */
    public boolean isWifiEnabled() {
        boolean enabled = false;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (manager != null) {
            enabled = manager.isWifiEnabled();
        }
        return enabled;
    }

    /**
     * Flips Wi-Fi from the current enabled flag; listeners hear of the change through
     * wifiReceiver, not from this method.
     */
    public void toggleWifi() {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (manager != null) {
            boolean enabling = !manager.isWifiEnabled();
            manager.setWifiEnabled(enabling);
        }
    }

    /**
     * A missing setting reads as 0, which counts as rotation off.
     */
    public boolean isAutoRotate() {
        return 1 == Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    /**
     * With no adapter, as on a device without Bluetooth, this reports 2, the same code as off.
     */
    public int getBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return 2;
        }

        int state = bluetoothAdapter.getState();

        return mapBluetoothState(state);
    }

    // 0 = on, 1 = turning on, 2 = off or unknown, 3 = turning off
    private int mapBluetoothState(int state) {
        int result;
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                result = 0;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                result = 1;
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                result = 3;
                break;
            default: // BluetoothAdapter.STATE_OFF, unknown
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Asks for the opposite of the current or pending state: OFF and TURNING_OFF enable, while ON
     * and TURNING_ON disable. Any other state, or a missing adapter, does nothing. Exceptions from
     * disable are printed and dropped.
     */
    public void toggleBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter != null) {
            switch (bluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_OFF:
                    bluetoothAdapter.enable();
                    break;
                case BluetoothAdapter.STATE_ON:
                    try {
                        bluetoothAdapter.disable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    try {
                        bluetoothAdapter.disable();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    bluetoothAdapter.enable();
                    break;
            }
        }
    }

    /**
     * Auto sync counts as on only when both the background data setting and the master sync flag
     * are on.
     */
    public boolean isAutoSync() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getBackgroundDataSetting() && ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * A missing setting reads as 0, which counts as airplane mode off.
     */
    public boolean isAirplaneMode() {
        return 1 == Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0);
    }

    public boolean isMobileDataEnabled() {
        return getMobileDataEnabled(context);
    }

    /**
     * Toggles by reflection. On success it starts the MSG_MOBILE_DATA poll 100 ms later, with arg1
     * set to the old state (1 means it was on) and retry count 0. Earlier polls are removed first,
     * so only one runs. Example: data is on, so arg1 is 1, and the poll waits until
     * getMobileDataEnabled returns false.
     */
    public void toggleMobileData() {
        boolean enabled = getMobileDataEnabled(context);
        boolean success = setMobileDataEnabled(context, !enabled);
        if (success) {
            handler.removeMessages(MSG_MOBILE_DATA);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_MOBILE_DATA, enabled ? 1 : 0, 0), 100);
        }
    }

    public boolean isGpsEnabled() {
        boolean enabled = Settings.Secure.isLocationProviderEnabled(context.getContentResolver(),
                LocationManager.GPS_PROVIDER);
        return enabled;
    }

    public boolean isSilentMode() {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean silentMode = false;

        // Without an AudioManager the mode is -1, which matches no case and leaves the result
        // false.
        int ringerMode = audioMgr != null ? audioMgr.getRingerMode() : -1;
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                silentMode = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                silentMode = true;
                break;
        }

        return silentMode;
    }

    /**
     * When isSilentMode is false (ringer silent, vibrate or unknown), this switches to normal mode
     * and carries over the vibrate flag read just before. That read must come before
     * setRingerMode, because in normal mode isVibrateOn looks at VIBRATE_WHEN_RINGING instead of
     * the ringer mode. Otherwise it leaves normal mode for vibrate or silent, following
     * isVibrateOn.
     */
    public void toggleSoundProfile() {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (!isSilentMode()) {
            boolean vibration = isVibrateOn();
            audioMgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            if (vibration) {
                // VIBRATE_WHEN_RINGING is written only with write-settings access;
                // setVibrateSetting is still tried either way, and a SecurityException from it is
                // ignored.
                if (canWriteSettings()) {
                    Settings.System.putInt(AppContext.getContext().getContentResolver(),
                            Settings.System.VIBRATE_WHEN_RINGING, 1);
                }
                try {
                    audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } catch (SecurityException e) {

                }
            } else {
                if (canWriteSettings()) {
                    try {
                        Settings.System.putInt(AppContext.getContext().getContentResolver(),
                                Settings.System.VIBRATE_WHEN_RINGING, 0);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                } catch (SecurityException e) {

                }
            }
        } else {
            if (isVibrateOn()) {
                audioMgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            } else {
                audioMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        }
    }

    /**
     * Vibrate mode counts as on and silent mode as off; in any other ringer mode
     * VIBRATE_WHEN_RINGING decides, with a missing value read as 0.
     */
    public boolean isVibrateOn() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        boolean isVibrateOn;
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            isVibrateOn = true;
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            isVibrateOn = false;
        } else {
            isVibrateOn = Settings.System.getInt(AppContext.getContext().getContentResolver(),
                    Settings.System.VIBRATE_WHEN_RINGING, 0) == 1;
        }
        return isVibrateOn;
    }

    /**
     * When isSilentMode is true (normal ringer), vibration is switched through
     * VIBRATE_WHEN_RINGING and the vibrate setting; otherwise it moves between the vibrate and
     * silent ringer modes. Turning vibration on first gives a 60 ms buzz through the Vibrator
     * service.
     */
    public void toggleVibrate() {
        AudioManager audioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isVibrateOn()) {
            if (isSilentMode()) {
                if (canWriteSettings()) {
                    try {
                        Settings.System.putInt(AppContext.getContext().getContentResolver(),
                                Settings.System.VIBRATE_WHEN_RINGING, 0);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
                } catch (SecurityException e) {

                }
            } else {
                audioMgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            }
        } else {
            Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(60);
            }
            if (isSilentMode()) {
                if (canWriteSettings()) {
                    Settings.System.putInt(AppContext.getContext().getContentResolver(),
                            Settings.System.VIBRATE_WHEN_RINGING, 1);
                }
                try {
                    audioMgr.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
                } catch (SecurityException e) {

                }
            } else {
                audioMgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            }
        }
    }

    /**
     * Automatic mode returns the fixed value 127. A missing mode setting is printed and treated as
     * manual, and a missing brightness reads as -1.
     */
    public int getBrightness() {
        boolean automatic = false;
        try {
            automatic = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (automatic) {
            return 127;
        } else {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, -1);
        }
    }

    /**
     * Forces manual mode first so the written level takes effect. It then reports brightness/255
     * to the listener on the main thread, posting through handler when called from another thread.
     * Example: 128 gives about 0.502 and 255 gives 1.0.
     */
    public void setBrightness(final int brightness) {
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, brightness);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            brightnessListener.onBrightnessChanged(brightness / 255f);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    brightnessListener.onBrightnessChanged(brightness / 255f);
                }
            });
        }
    }

    public boolean isCharging() {
        return charging;
    }

    /**
     * The whole-percent field widened to float, e.g. 90 is returned as 90.0.
     */
    public float getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Airplane mode answers false without reflection. Otherwise it calls the no-argument
     * getMobileDataEnabled on ConnectivityManager by reflection, where the null argument arrays
     * select and invoke a method that takes no arguments; any exception gives false.
     */
    private boolean getMobileDataEnabled(Context context) {
        if (isAirplaneMode()) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        Class cmClass = cm.getClass();
        Class[] argClasses = null;
        Method method;
        Object[] argObject = null;
        Boolean isOpen=false;
        try {
            method = cmClass.getMethod("getMobileDataEnabled", argClasses);
            isOpen = (Boolean) method.invoke(cm, argObject);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return isOpen;
    }

    /**
     * Invokes ConnectivityManager.setMobileDataEnabled(boolean) by reflection and returns true
     * only if the call returned normally. An exception thrown inside the target arrives as
     * InvocationTargetException and gives false.
     */
    private static boolean setMobileDataEnabled(Context context, boolean enabled) {
        boolean success;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            Class cmClass = cm.getClass();
            Class[] argClasses = new Class[1];
            argClasses[0] = boolean.class;

            Method method = cmClass.getMethod("setMobileDataEnabled", argClasses);
            method.invoke(cm, enabled);
            success = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            success = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            success = false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            success = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Runs on the caller's thread, which for the receivers and observers is the main thread or the
     * handler's thread; entries that come back null are skipped.
     */
    private void notifyListeners(SysState state, int value) {
        for (SysStateListener listener : listeners) {
            if (listener != null) {
                listener.onSysStateChanged(state, value);
            }
        }
    }

    /**
     * Creates the lock once, then acquires it only while the screen is off and the lock is not
     * already held, so a call with the screen on does nothing. A positive milltime releases the
     * lock after that many milliseconds; zero or a negative value holds it until it is released.
     */
    public void acquireTimedWakeLock(long milltime) {
        Logger.debug("SystemSettingMgr", "acquireWakeLock(), milltime = " + milltime);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (timedWakeLock == null) {
            timedWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SystemSettingMgr");
        }

        if (!pm.isScreenOn() && timedWakeLock != null && !timedWakeLock.isHeld()) {
            if (milltime > 0) {
                timedWakeLock.acquire(milltime);
            } else {
                timedWakeLock.acquire();
            }
        }
    }

    /**
     * Kept apart from timedWakeLock; releaseWakeLock sets it to null, so the next acquireWakeLock
     * builds a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Acquired with no timeout, and only while the screen is off and the lock is not already held;
     * it stays held until releaseWakeLock.
     */
    public void acquireWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SystemSettingMgr");
        }

        if (!pm.isScreenOn() && wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        Logger.debug("SystemSettingMgr", " ---------------------------------取消点亮");
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Below Android M, writing system settings needs no runtime grant, so only M and later ask
     * Settings.System.canWrite.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(AppContext.getContext());
    }

    /**
     * LOCK_SCREEN has no case in either getSysState or applySysState.
     */
    public enum SysState {
        AIRPLANE_MODE,
        BLUETOOTH,
        BRIGHTNESS,
        GPS,
        LOCK_SCREEN,
        MOBILE_DATA,
        AUTO_ROTATE,
        SOUND_PROFILE,
        AUTO_SYNC,
        WIFI,
        BATTERY,
        VIBRATE;

        private final static HashMap<String, SysState> byName = new HashMap<>();

        static {
            for (SysState state : SysState.values()) {
                byName.put(state.name(), state);
            }
        }
    }

    /**
     * Receives the level passed to setBrightness, divided by 255.
     */
    public interface BrightnessListener {
        void onBrightnessChanged(float brightness);
    }

    /**
     * value uses the codes from getSysState and the map methods, except BATTERY, whose
     * notifications always carry 0 so that listeners read isCharging and getBatteryLevel instead.
     */
    public interface SysStateListener {
        void onSysStateChanged(SysState state, int value);
    }

    /**
     * The message code for the mobile-data confirmation poll; removeMessages with this code
     * cancels a pending poll.
     */
    private static final int MSG_MOBILE_DATA = 1000;
}
