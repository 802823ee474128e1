/*
 * Stores the lock screen's settings, counters and timestamps as key/value preferences. The typed
 * read and write helpers ask SystemUtils.isMainProcess on each call and use the plain
 * ProcessPreferences accessors in the main process and the InterProcess variants elsewhere. Public
 * getters pair a key constant with a default, sometimes taken from ConfigManager node paths.
 * Several is...Shown and is...Clicked checks go through hasKey, so any stored value, false
 * included, counts as set. Guide counters and dismiss times are indexed by GuideType ordinal into
 * two parallel key arrays. Notification apps, theme usage and the settings-launch counter use
 * their own named preference stores.
 */
package com.jalmelor.lockscreen.util;

import android.text.TextUtils;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.log.ProcessPreferences;

import java.util.ArrayList;
import java.util.List;

public class LockScreenPrefs {

    /**
     * Store for "settings_preference.xml", created on the first incrementMainSettingsLaunched call
     * and reused after that; no other method reads it.
     */
    private static ProcessPreferences settingsPrefs;

    /**
     * Per-guide appear counters; they are reached only through appearCountKeys, whose order must
     * follow GuideType's constant order.
     */
    private static final String PREF_KEY_INTEGER_UNDEFINED_APPEAR_COUNT = "pref_key_integer_undefined_appear_count";
    private static final String PREF_KEY_INTEGER_NOTIFICATION_APPEAR_COUNT = "pref_key_integer_notification_appear_count";
    private static final String PREF_KEY_INTEGER_INTRUDER_GUIDE_SHOW_TIMES = "pref_key_integer_intruder_guide_show_times";
    private static final String PREF_KEY_INTEGER_DAILY_WALLPAPER_SHOW_TIMES = "pref_key_integer_daily_wallpaper_show_times";
    private static final String PREF_KEY_INTEGER_CHARGE_APPEAR_COUNT = "pref_key_integer_charge_appear_count";
    private static final String PREF_KEY_CLOSE_SYS_LOCK_GUIDE_SHOW_COUNT = "pref_key_close_sys_lock_guide_show_count";
    private static final String PREF_KEY_INTEGER_AD_VIEW_APPEAR_COUNT = "pref_key_integer_ad_view_appear_count";
    private static final String PREF_KEY_INTEGER_CHARGING_VIEW_APPEAR_COUNT = "pref_key_integer_charging_view_appear_count";
    private static final String PREF_KEY_INTEGER_REMIND_THEME_APPEAR_COUNT = "pref_key_integer_remind_theme_appear_count";
    private static final String PREF_KEY_INTEGER_NEW_THEME_APPEAR_COUNT = "pref_key_integer_new_theme_appear_count";
    private static final String PREF_KEY_INTEGER_MUSIC_CONTROL_APPEAR_COUNT = "pref_key_integer_music_control_appear_count";
    private static final String PREF_KEY_INTEGER_EXTREME_WEATHER_APPEAR_COUNT = "pref_key_integer_extreme_weather_appear_count";
    private static final String PREF_KEY_INTEGER_LIGHT_SCROLLER_APPEAR_COUNT = "pref_key_integer_light_scroller_appear_count";
    private static final String PREF_KEY_INTEGER_CLEAN_APPS_APPEAR_COUNT = "pref_key_integer_clean_apps_appear_count";

    /**
     * Per-guide dismiss timestamps in milliseconds, reached only through disappearTimeKeys by
     * GuideType ordinal.
     */
    private static final String PREF_KEY_LONG_UNDEFINED_DISAPPEAR_TIME = "pref_key_long_undefined_disappear_time";
    private static final String PREF_KEY_LONG_NOTIFICATION_DISAPPEAR_TIME = "pref_key_long_notification_disappear_time";
    private static final String PREF_KEY_LONG_INTRUDER_GUIDE_DISAPPEAR_TIME = "pref_key_long_intruder_guide_dismiss_time";
    private static final String PREF_KEY_LONG_DAILY_WALLPAPER_DISAPPEAR_TIME = "pref_key_long_daily_wallpaper_show_times";
    private static final String PREF_KEY_LONG_CHARGING_DISAPPEAR_TIME = "pref_key_long_charge_disappear_time";
    private static final String PREF_KEY_CLOSE_SYS_LOCK_GUIDE_SHOW_TIME = "pref_key_close_sys_lock_guide_show_time";
    private static final String PREF_KEY_LONG_AD_VIEW_DISAPPEAR_TIME = "pref_key_long_ad_view_disappear_time";
    private static final String PREF_KEY_LONG_CHARGING_VIEW_DISAPPEAR_TIME = "pref_key_long_charging_view_disappear_time";
    private static final String PREF_KEY_LONG_REMIND_THEME_DISAPPEAR_TIME = "pref_key_long_theme_guide_disappear_time";
    private static final String PREF_KEY_LONG_NEW_THEME_DISAPPEAR_TIME = "pref_key_long_theme_guide_disappear_time";
    private static final String PREF_KEY_LONG_MUSIC_CONTROL_DISAPPEAR_TIME = "pref_key_long_music_control_disappear_time";
    private static final String PREF_KEY_LONG_EXTREME_WEATHER_DISAPPEAR_TIME = "pref_key_long_extreme_weather_disappear_time";
    private static final String PREF_KEY_LONG_LOW_BATTERY_REMINDER_DISAPPEAR_TIME = "pref_key_long_low_battery_reminder_show_time";

    private static final String PREF_KEY_BOOLEAN_SCREEN_LOCKER_ENABLE = "pref_key_boolean_screen_locker_enable";
    private static final String PREF_KEY_BOOLEAN_PASSWORD_FIRST_TIME_SET = "pref_key_boolean_password_first_time_set";
    private static final String PREF_KEY_BOOLEAN_SYSTEM_LOCK_CONTROL_BY_APP = "pref_key_boolean_system_lock_monitored";
    private static final String PREF_KEY_BOOLEAN_SPEED_CHARGING = "pref_key_boolean_speed_charging";
    private static final String PREF_KEY_INTEGER_UNLOCK_MOTION_VALUE = "pref_key_integer_unlock_motion_value";
    private static final String PREF_KEY_LONG_SYSTEM_LOCKER_OFF_TIME = "pref_key_long_system_locker_off_time";
    private static final String PREF_KEY_INTEGER_UNLOCKED_TIMES = "pref_key_integer_unlocked_times";
    private static final String PREF_KEY_SETTING_ICON_FIRST_LAUNCH = "SettingIconActivity_First_Launch";
    private static final String PREF_KEY_WEATHER_FIRST_DATA_LOAED = "pref_key_weather_first_data_loaded";
    private static final String PREF_KEY_BOOLEAN_PATTERN_VISIBLE = "pref_key_boolean_pattern_visible";
    private static final String PREF_KEY_BOOLEAN_WEATHER_VIEW_CLICKED = "pre_key_boolean_weather_view_clicked";
    private static final String PREF_KEY_BOOLEAN_VIBRATE_ENABLE = "pref_key_boolean_vibrate_enable";
    private static final String PREF_KEY_INTEGER_PASSWORD_TYPE = "pref_key_integer_password_type";
    private static final String PREF_KEY_STRING_GESTURE_PWD = "pref_key_string_gesture_pwd";
    private static final String PREF_KEY_BOOLEAN_IS_PASSWORD_NEEDED = "pref_key_boolean_is_password_needed";
    private static final String PREF_KEY_INTEGER_INTRUDER_SELFIE_TIMES = "pref_key_integer_intruder_selfie_times";
    /**
     * These four strings are path segments for ConfigManager lookups, not preference keys:
     * Application/IntruderSelfie/IncorrectEntries and Application/IntruderSelfie/DefaultState.
     */
    private static final String PREF_NODE_APPLICATION = "Application";
    private static final String PREF_NODE_INTRUDER_SELFIE = "IntruderSelfie";
    private static final String PREF_VALUE_INCORRECT_ENTRIES = "IncorrectEntries";
    private static final String PREF_VALUE_DEFAULT_STATE = "DefaultState";
    private static final String PREF_KEY_BOOLEAN_INTRUDER_SELFIE_ENABLE = "pref_key_boolean_intruder_selfie_enable";
    private static final String PREF_KEY_BOOLEAN_SHUT_DOWN = "pref_key_booealn_shut_down";
    private static final String PREF_KEY_BOOLEAN_NOTIFICATION_WAKEUP_SCREEN_ENABLE = "pref_key_boolean_notification_wakeup_screen_enable";
    private static final String PREF_KEY_BOOLEAN_NOTIFICATION_PRIVACY_PROTECTION_ENABLE = "pref_key_boolean_notification_privacy_protection_enable";
    private static final String PREF_KEY_BOOLEAN_NOTIFICATION_ENABLE = "pref_key_boolean_notification_enable";
    /**
     * Dotted weather display keys; isFahrenheit and isEnglishMetric test only that they exist,
     * while the ...WithDefault getters read the stored boolean.
     */
    private static final String PREF_KEY_BOOLEAN_DISPLAY_FAHRENHEIT = "display.fahrenheit";
    private static final String PREF_KEY_BOOLEAN_DISPLAY_ENGLISH_METRIC = "display.english.metric";
    private static final String PREF_KEY_STRING_QUICK_LAUNCH_APPS = "pref_key_string_quick_launch_apps";
    private static final String PREF_KEY_STRING_NOTIFICATION_APPS = "notification_apps";
    private static final String PREF_KEY_SETTING_BADGE_CLICKED = "pref_key_setting_badge_clicked";
    private static final String PREF_KEY_INSTALL_TIME = "pref_key_long_install_time";
    private static final String PREF_KEY_BOOLEAN_QUICK_APP_LONG_PRESS_TIP = "pref_key_boolean_quick_app_long_press_tip";
    private static final String PREF_KEY_WALLPAPER_ARROW_SHOWN = "pref_key_boolean_wallpaper_arrow_shown";
    private static final String PREF_KEY_THEME_ARROW_SHOWN = "pref_key_boolean_theme_arrow_shown";
    private static final String PREF_KEY_INTEGER_DAILY_WALLPAPER_TYPE = "pref_key_integer_daily_wallpaper_type";
    /**
     * Returned by getDailyWallpaperType whenever no type has been stored yet.
     */
    private static final int INTEGER_DAILY_WALLPAPER_TYPE_DEFAULT = 2;
    private static final String PREF_KEY_LONG_DAILY_WALLPAPER_CHANGED_TIME = "pref_key_long_daily_wallpaper_changed_time";
    private static final String PREF_KEY_DAILY_WALLPAPER_TRY_COUNT = "pref_key_integer_daily_wallpaper_try_count";
    private static final String PREF_KEY_DAILY_WALLPAPER_TRY_TIME = "pref_key_long_daily_wallpaper_try_time";
    private static final String PREF_KEY_DAILY_WALLPAPER_SETTINT_GUIDE_SHOWN = "pref_key_boolean_daily_wallpaper_settint_guide_shown";
    private static final String PREF_KEY_DAILY_WALLPAPER_SETTINT_GUIDE_COUNT = "pref_key_integer_daily_wallpaper_settint_guide_shown_count";
    private static final String PREF_KEY_STRING_THEME = "pref_key_string_theme";
    private static final String PREF_KEY_SET_WALLPAPER_COUNT = "pref_key_integer_set_wallpaper_count";
    private static final String PREF_KEY_STRING_THEME_NAME = "pref_key_string_theme_name";
    private static final String PREF_KEY_LONG_SET_THEME_TIME = "pref_key_long_set_theme_time";
    private static final String PREF_KEY_BOOLEAN_INTRUDER_GUIDE_SHOWN = "pref_key_boolean_intruder_guide_shown";
    private static final String PREF_KEY_INTEGER_MAIN_SETTINGS_LAUNCHED = "pref_key_integer_main_settings_launched";

    /**
     * Indexed by GuideType.ordinal(), so index i holds the counter key for the i-th GuideType
     * constant; reordering either side moves counts to another guide, and an ordinal past the last
     * index throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] appearCountKeys = new String[] {
            PREF_KEY_INTEGER_UNDEFINED_APPEAR_COUNT,
            PREF_KEY_INTEGER_NOTIFICATION_APPEAR_COUNT,
            PREF_KEY_INTEGER_INTRUDER_GUIDE_SHOW_TIMES,
            PREF_KEY_INTEGER_DAILY_WALLPAPER_SHOW_TIMES,
            PREF_KEY_INTEGER_CHARGE_APPEAR_COUNT,
            PREF_KEY_CLOSE_SYS_LOCK_GUIDE_SHOW_COUNT,
            PREF_KEY_INTEGER_AD_VIEW_APPEAR_COUNT,
            PREF_KEY_INTEGER_CHARGING_VIEW_APPEAR_COUNT,
            PREF_KEY_INTEGER_REMIND_THEME_APPEAR_COUNT,
            PREF_KEY_INTEGER_NEW_THEME_APPEAR_COUNT,
            PREF_KEY_INTEGER_MUSIC_CONTROL_APPEAR_COUNT,
            PREF_KEY_INTEGER_EXTREME_WEATHER_APPEAR_COUNT,
            PREF_KEY_INTEGER_LIGHT_SCROLLER_APPEAR_COUNT,
            PREF_KEY_INTEGER_CLEAN_APPS_APPEAR_COUNT
    };

    /**
     * Parallel to appearCountKeys: the same GuideType ordinal picks a guide's dismiss-time key
     * here.
     */
    private static final String[] disappearTimeKeys = new String[] {
            PREF_KEY_LONG_UNDEFINED_DISAPPEAR_TIME,
            PREF_KEY_LONG_NOTIFICATION_DISAPPEAR_TIME,
            PREF_KEY_LONG_INTRUDER_GUIDE_DISAPPEAR_TIME,
            PREF_KEY_LONG_DAILY_WALLPAPER_DISAPPEAR_TIME,
            PREF_KEY_LONG_CHARGING_DISAPPEAR_TIME,
            PREF_KEY_CLOSE_SYS_LOCK_GUIDE_SHOW_TIME,
            PREF_KEY_LONG_AD_VIEW_DISAPPEAR_TIME,
            PREF_KEY_LONG_CHARGING_VIEW_DISAPPEAR_TIME,
            PREF_KEY_LONG_REMIND_THEME_DISAPPEAR_TIME,
            PREF_KEY_LONG_NEW_THEME_DISAPPEAR_TIME,
            PREF_KEY_LONG_MUSIC_CONTROL_DISAPPEAR_TIME,
            PREF_KEY_LONG_EXTREME_WEATHER_DISAPPEAR_TIME,
            PREF_KEY_LONG_LOW_BATTERY_REMINDER_DISAPPEAR_TIME,
            PREF_KEY_LONG_LOW_BATTERY_REMINDER_DISAPPEAR_TIME
    };

    /**
     * Returns whether the key is present, not its stored value; a key stored as false still yields
     * true. Callers use it as "has this been set or shown".
     */
    public static boolean hasKey(String key) {
        // Same main-process test as the read and write helpers below, so a presence check looks at
        // the same store those helpers write to.
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            return ProcessPreferences.getDefault().contains(key);
        } else {
            return ProcessPreferences.getDefault().containsInterProcess(key);
        }
    }

    /**
     * defaultValue is handed to the store, so callers choose per key what an unset key means; for
     * example, the screen locker reads as enabled until something is written.
     */
    private static boolean readBooleanWithDefault(String key, boolean defaultValue) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            return ProcessPreferences.getDefault().getBoolean(key, defaultValue);
        } else {
            return ProcessPreferences.getDefault().getBooleanInterProcess(key, defaultValue);
        }
    }

    /**
     * Shared int reader; counters below pass 0 so an unset counter starts from zero.
     */
    private static int readInt(String key, int defaultValue) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            return ProcessPreferences.getDefault().getInt(key, defaultValue);
        } else {
            return ProcessPreferences.getDefault().getIntInterProcess(key, defaultValue);
        }
    }

    private static long readLong(String key, long defaultValue) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            return ProcessPreferences.getDefault().getLong(key, defaultValue);
        } else {
            return ProcessPreferences.getDefault().getLongInterProcess(key, defaultValue);
        }
    }

    private static String readString(String key, String defaultValue) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            return ProcessPreferences.getDefault().getString(key, defaultValue);
        } else {
            return ProcessPreferences.getDefault().getStringInterProcess(key, defaultValue);
        }
    }

    /**
     * The only public writer, so callers can set a boolean under any key string, including keys
     * not declared in this class.
     */
    public static void writeBoolean(String key, boolean value) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            ProcessPreferences.getDefault().putBoolean(key, value);
        } else {
            ProcessPreferences.getDefault().putBooleanInterProcess(key, value);
        }
    }

    private static void writeInt(String key, int value) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            ProcessPreferences.getDefault().putInt(key, value);
        } else {
            ProcessPreferences.getDefault().putIntInterProcess(key, value);
        }
    }

    private static void writeLong(String key, long value) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            ProcessPreferences.getDefault().putLong(key, value);
        } else {
            ProcessPreferences.getDefault().putLongInterProcess(key, value);
        }
    }

    private static void writeString(String key, String value) {
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            ProcessPreferences.getDefault().putString(key, value);
        } else {
            ProcessPreferences.getDefault().putStringInterProcess(key, value);
        }
    }

    /**
     * Varargs form a node path; getIntruderSelfieTimes passes Application, IntruderSelfie,
     * IncorrectEntries with fallback 3.
     */
    private static int lookupConfigInt(int defaultValue, String... nodeValue) {
        return ConfigManager.getInt(defaultValue, nodeValue);
    }

    private static boolean lookupConfigBoolean(boolean defaultValue, String... nodeValue) {
        return ConfigManager.getBoolean(defaultValue, nodeValue);
    }

    /**
     * Defaults to true, so the locker counts as enabled until a false is stored.
     */
    public static boolean isScreenLockerEnabled() {
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_SCREEN_LOCKER_ENABLE, true);
    }

    public static boolean isPasswordFirstTimeSet() {
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_PASSWORD_FIRST_TIME_SET, true);
    }

    public static void setPasswordFirstTimeSet(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_PASSWORD_FIRST_TIME_SET, isEnabled);
    }

    public static void setSystemLockMonitored(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_SYSTEM_LOCK_CONTROL_BY_APP, isEnabled);
    }

    /**
     * Defaults to false until setSystemLockMonitored writes a value.
     */
    public static boolean isSystemLockMonitored() {
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_SYSTEM_LOCK_CONTROL_BY_APP, false);
    }

    public static boolean isSpeedCharging() {
        // The fallback comes from SystemUtils.isPresetLockType() at read time, so while nothing is
        // stored the result follows that check.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_SPEED_CHARGING, SystemUtils.isPresetLockType());
    }

    public static int getUnlockMotionValue() {
        // Returns 0 until setUnlockMotionValue stores a value.
        return readInt(PREF_KEY_INTEGER_UNLOCK_MOTION_VALUE, 0);
    }

    public static void setSystemLockerOffTime(long systemLockerOffTime) {
        writeLong(PREF_KEY_LONG_SYSTEM_LOCKER_OFF_TIME, systemLockerOffTime);
    }

    public static long getSystemLockerOffTime() {
        // 0 means no off time has been stored.
        return readLong(PREF_KEY_LONG_SYSTEM_LOCKER_OFF_TIME, 0);
    }

    public static void setSpeedCharging(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_SPEED_CHARGING, isEnabled);
    }

    public static void setUnlockMotionValue(int xyz) {
        writeInt(PREF_KEY_INTEGER_UNLOCK_MOTION_VALUE, xyz);
    }

    public static boolean isScreenLockerEnableStored() {
        // Separates never set from set to false, which isScreenLockerEnabled cannot do because an
        // absent key reads as true there.
        return hasKey(PREF_KEY_BOOLEAN_SCREEN_LOCKER_ENABLE);
    }

    public static void setScreenLockerEnable(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_SCREEN_LOCKER_ENABLE, isEnabled);
    }

    public static int getUnlockedTimes() {
        return readInt(PREF_KEY_INTEGER_UNLOCKED_TIMES, 0);
    }

    public static boolean isSettingIconFirstLaunch() {
        // Returns true once setSettingIconFirstLaunch has stored any value, whatever that value
        // is.
        return hasKey(PREF_KEY_SETTING_ICON_FIRST_LAUNCH);
    }

    public static void setSettingIconFirstLaunch(boolean isFirstLaunch) {
        writeBoolean(PREF_KEY_SETTING_ICON_FIRST_LAUNCH, isFirstLaunch);
    }

    public static void setWeatherFirstDataLoaded(boolean isWeatherLoaded) {
        writeBoolean(PREF_KEY_WEATHER_FIRST_DATA_LOAED, isWeatherLoaded);
    }

    public static boolean isWeatherFirstDataLoaded() {
        // False until setWeatherFirstDataLoaded(true) runs.
        return readBooleanWithDefault(PREF_KEY_WEATHER_FIRST_DATA_LOAED, false);
    }

    public static void setPatternVisible(boolean isVisible) {
        writeBoolean(PREF_KEY_BOOLEAN_PATTERN_VISIBLE, isVisible);
    }

    public static boolean isPatternVisible() {
        // Pattern is visible by default.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_PATTERN_VISIBLE, true);
    }

    public static boolean isWeatherViewClicked() {
        // Presence check: after setWeatherViewClicked(false) this still returns true.
        return hasKey(PREF_KEY_BOOLEAN_WEATHER_VIEW_CLICKED);
    }

    public static void setWeatherViewClicked(boolean isClicked) {
        writeBoolean(PREF_KEY_BOOLEAN_WEATHER_VIEW_CLICKED, isClicked);
    }

    public static void setVibrateEnable(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_VIBRATE_ENABLE, isEnabled);
    }

    public static boolean isVibrateEnable() {
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_VIBRATE_ENABLE, false);
    }

    public static String getPasswordPrefix() {
        // The main process reads config node Application/PwdPrefix/Prefix with "" as fallback;
        // other processes ask DataSyncClient.queryString for the same path, which is given no
        // fallback here.
        return SystemUtils.isMainProcess(AppContext.getContext()) ? ConfigManager.getString("", "Application", "PwdPrefix", "Prefix") : DataSyncClient.getInstance().queryString("Application", "PwdPrefix", "Prefix");

    }

    public static int getPasswordType() {
        // Defaults to 2; isGestureLockActive treats a stored 2 as "no gesture lock".
        return readInt(PREF_KEY_INTEGER_PASSWORD_TYPE, 2);
    }

    public static void setPasswordType(int type) {
        writeInt(PREF_KEY_INTEGER_PASSWORD_TYPE, type);
    }

    public static String getGesturePassword() {
        // An empty string means no gesture is stored; isGestureLockActive relies on that through
        // TextUtils.isEmpty.
        return readString(PREF_KEY_STRING_GESTURE_PWD, "");
    }

    public static void setGesturePassword(String key) {
        writeString(PREF_KEY_STRING_GESTURE_PWD, key);
    }

    public static boolean isPasswordNeeded() {
        // Defaults to true, so a stored gesture is enforced unless this is set to false.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_IS_PASSWORD_NEEDED, true);
    }

    public static void setPasswordNeeded(boolean isPwdNeed) {
        writeBoolean(PREF_KEY_BOOLEAN_IS_PASSWORD_NEEDED, isPwdNeed);
    }

    public static boolean isGestureLockActive() {
        // Also writes to storage: on the first call with no stored password type it stores one
        // derived from the gesture. For example, with a non-empty gesture and no type key, it
        // writes 0 and returns isPasswordNeeded(), which is true when unset; with a stored type of
        // 2 it returns false whatever gesture exists.
        boolean isGestureSet = !TextUtils.isEmpty(readString(PREF_KEY_STRING_GESTURE_PWD, ""));

        // hasKey only reports whether the key exists, so this branch separates a stored
        // password type from one never written.
        if (hasKey(PREF_KEY_INTEGER_PASSWORD_TYPE)) {
            if (readInt(PREF_KEY_INTEGER_PASSWORD_TYPE, 2) == 2) {
                return false;
            }
        } else {
            // No password type stored yet: derive it from whether a gesture is set.
            if (isGestureSet) {
                writeInt(PREF_KEY_INTEGER_PASSWORD_TYPE, 0);
            } else {
                writeInt(PREF_KEY_INTEGER_PASSWORD_TYPE, 2);
            }
        }

        // Both must hold: a stored gesture and the password-needed flag.
        return isGestureSet && isPasswordNeeded();
    }

    public static boolean isScreenLockerActive() {
        // Enabled in preferences is not enough; without overlay permission the locker reports
        // inactive.
        return isScreenLockerEnabled() && SystemUtils.hasOverlayPermission();
    }

    public static void incrementUnlockedTimes() {
        // Reads the current count (0 when unset) and stores one more, e.g. 7 becomes 8.
        writeInt(PREF_KEY_INTEGER_UNLOCKED_TIMES, getUnlockedTimes() + 1);
    }

    /**
     * @return The number of incorrect entries before an intruder selfie is taken.
     */
    public static int getIntruderSelfieTimes() {
        // Three-level fallback: the stored value wins; otherwise the config node value; otherwise
        // 3.
        return readInt(PREF_KEY_INTEGER_INTRUDER_SELFIE_TIMES,
                lookupConfigInt(3, PREF_NODE_APPLICATION, PREF_NODE_INTRUDER_SELFIE, PREF_VALUE_INCORRECT_ENTRIES));
    }

    public static void setIntruderSelfieTimes(int intruderSelfieTimes) {
        writeInt(PREF_KEY_INTEGER_INTRUDER_SELFIE_TIMES, intruderSelfieTimes);
    }

    public static boolean isIntruderSelfieEnabled() {
        // Same fallback chain as the selfie count: stored flag, then config DefaultState, then
        // false.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_INTRUDER_SELFIE_ENABLE,
                lookupConfigBoolean(false, PREF_NODE_APPLICATION, PREF_NODE_INTRUDER_SELFIE, PREF_VALUE_DEFAULT_STATE));
    }

    public static void setIntruderSelfieEnabled(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_INTRUDER_SELFIE_ENABLE, isEnabled);
    }

    public static void setShutDownFlag(boolean isShutDown) {
        writeBoolean(PREF_KEY_BOOLEAN_SHUT_DOWN, isShutDown);
    }

    public static boolean isShutDown() {
        // False until setShutDownFlag(true) is called.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_SHUT_DOWN, false);
    }

    public static boolean isNotificationWakeupScreenEnabled() {
        // Wake-up on notification is on by default.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_NOTIFICATION_WAKEUP_SCREEN_ENABLE, true);
    }

    public static void setNotificationWakeupScreenEnabled(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_NOTIFICATION_WAKEUP_SCREEN_ENABLE, isEnabled);
    }

    public static boolean isNotificationPrivacyProtectionEnabled() {
        // Off by default.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_NOTIFICATION_PRIVACY_PROTECTION_ENABLE, false);
    }

    public static void setNotificationPrivacyProtectionEnabled(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_NOTIFICATION_PRIVACY_PROTECTION_ENABLE, isEnabled);
    }

    public static boolean isNotificationEnabled() {
        // On by default.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_NOTIFICATION_ENABLE, true);
    }

    public static void setNotificationEnabled(boolean isEnabled) {
        writeBoolean(PREF_KEY_BOOLEAN_NOTIFICATION_ENABLE, isEnabled);
    }

    public static boolean isFahrenheit() {
        // Tests presence only, so after setFahrenheit(false) this still returns true; use
        // isFahrenheitWithDefault for the stored value.
        return hasKey(PREF_KEY_BOOLEAN_DISPLAY_FAHRENHEIT);
    }

    public static boolean isFahrenheitWithDefault() {
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_DISPLAY_FAHRENHEIT, false);
    }

    public static void setFahrenheit(boolean isFahrenheit) {
        writeBoolean(PREF_KEY_BOOLEAN_DISPLAY_FAHRENHEIT, isFahrenheit);
    }

    public static boolean isEnglishMetric() {
        // Presence only, as with isFahrenheit; isEnglishMetricWithDefault reads the stored value.
        return hasKey(PREF_KEY_BOOLEAN_DISPLAY_ENGLISH_METRIC);
    }

    public static boolean isEnglishMetricWithDefault() {
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_DISPLAY_ENGLISH_METRIC, false);
    }

    public static void setEnglishMetric(boolean isEnglishMetric) {
        writeBoolean(PREF_KEY_BOOLEAN_DISPLAY_ENGLISH_METRIC, isEnglishMetric);
    }

    /*quick launch begin*/
    public static boolean hasQuickLaunchApps() {
        // Presence check, so a stored empty string still counts as having quick launch apps.
        return hasKey(PREF_KEY_STRING_QUICK_LAUNCH_APPS);
    }

    public static String getQuickLaunchApps() {
        // The value is a serialized list passed in by setQuickLaunchApps; "" when unset.
        return readString(PREF_KEY_STRING_QUICK_LAUNCH_APPS, "");
    }

    public static void setQuickLaunchApps(String appsJson) {
        writeString(PREF_KEY_STRING_QUICK_LAUNCH_APPS, appsJson);
    }



    /*notification apps begin*/
    public static boolean hasNotificationApps() {
        // Reads the "notification" store directly in every process, unlike getNotificationApps,
        // which goes through DataSyncClient outside the main process.
        return ProcessPreferences.forName(AppContext.getContext(), "notification").contains(PREF_KEY_STRING_NOTIFICATION_APPS);
    }

    public static String getNotificationApps() {
        return readNotificationApps();
    }

    public static void setNotificationApps(String appsJson) {
        writeNotificationApps(appsJson);
    }

    private static String readNotificationApps() {
        // Outside the main process the value comes from DataSyncClient.getNotificationApps(), and
        // writes go through setNotificationApps(), so both sides of this value use that channel.
        return SystemUtils.isMainProcess(AppContext.getContext()) ? ProcessPreferences.forName(AppContext.getContext(), "notification").getString(PREF_KEY_STRING_NOTIFICATION_APPS, "") : DataSyncClient.getInstance().getNotificationApps();
    }

    private static void writeNotificationApps(String value) {
        // Main process writes the "notification" store; other processes pass the value to
        // DataSyncClient instead of using an InterProcess put.
        if (SystemUtils.isMainProcess(AppContext.getContext())) {
            ProcessPreferences.forName(AppContext.getContext(), "notification").putString(PREF_KEY_STRING_NOTIFICATION_APPS, value);
        } else {
            DataSyncClient.getInstance().setNotificationApps(value);
        }
    }

    /*notification apps end*/

    //setting badge
    public static boolean isBadgeClicked() {
        // Stays false until setBadgeClicked(true) is written.
        return readBooleanWithDefault(PREF_KEY_SETTING_BADGE_CLICKED, false);
    }

    public static void setBadgeClicked(boolean clicked) {
        writeBoolean(PREF_KEY_SETTING_BADGE_CLICKED, clicked);
    }

    //install time
    public static long getInstallTime() {
        // 0 when recordInstallTime has not run.
        return readLong(PREF_KEY_INSTALL_TIME, 0L);
    }

    public static void recordInstallTime() {
        // Wall-clock milliseconds at the moment of the call; calling again overwrites the earlier
        // value.
        writeLong(PREF_KEY_INSTALL_TIME, System.currentTimeMillis());
    }

    /*
     * quick app long press tip
     */
    public static boolean isQuickAppLongPressTipShown() {
        // Presence check that pairs with markQuickAppLongPressTipShown, which only ever writes
        // true.
        return hasKey(PREF_KEY_BOOLEAN_QUICK_APP_LONG_PRESS_TIP);
    }

    public static void markQuickAppLongPressTipShown() {
        writeBoolean(PREF_KEY_BOOLEAN_QUICK_APP_LONG_PRESS_TIP, true);
    }

    /*
     * wallpaper arrow
     */

    public static boolean isWallpaperArrowShown() {
        // Presence check; markWallpaperArrowShown sets it, and no method here removes it.
        return hasKey(PREF_KEY_WALLPAPER_ARROW_SHOWN);
    }

    public static void markWallpaperArrowShown() {
        writeBoolean(PREF_KEY_WALLPAPER_ARROW_SHOWN, true);
    }

    /*
    * theme arrow
    */
    public static boolean isThemeArrowShown() {
        // Presence check; markThemeArrowShown sets it.
        return hasKey(PREF_KEY_THEME_ARROW_SHOWN);
    }

    public static void markThemeArrowShown() {
        writeBoolean(PREF_KEY_THEME_ARROW_SHOWN, true);
    }


    /*
     * daily wallpaper:
     *  1. type
     *  2. change time
     *  3. try count
     *  4. last try time
     */

    public static void setDailyWallpaperType(int type) {
        writeInt(PREF_KEY_INTEGER_DAILY_WALLPAPER_TYPE, type);
    }

    public static int getDailyWallpaperType() {
        // Falls back to INTEGER_DAILY_WALLPAPER_TYPE_DEFAULT when no type is stored.
        return readInt(PREF_KEY_INTEGER_DAILY_WALLPAPER_TYPE, INTEGER_DAILY_WALLPAPER_TYPE_DEFAULT);
    }

    public static void setDailyWallpaperChangedTime(long changeTime) {
        writeLong(PREF_KEY_LONG_DAILY_WALLPAPER_CHANGED_TIME, changeTime);
    }

    /**
     * Stamps the change time and also bumps the try count; the new count that
     * incrementDailyWallpaperTryCount returns is dropped here.
     */
    public static void recordDailyWallpaperChange() {
        writeLong(PREF_KEY_LONG_DAILY_WALLPAPER_CHANGED_TIME, System.currentTimeMillis());
        incrementDailyWallpaperTryCount();
    }

    public static long getDailyWallpaperChangedTime() {
        // 0 when no change has been recorded.
        return readLong(PREF_KEY_LONG_DAILY_WALLPAPER_CHANGED_TIME, 0);
    }

    public static int incrementDailyWallpaperTryCount() {
        // An unset count reads as 0, so the first call stores and returns 1.
        int count = readInt(PREF_KEY_DAILY_WALLPAPER_TRY_COUNT, 0) + 1;
        writeInt(PREF_KEY_DAILY_WALLPAPER_TRY_COUNT, count);
        return count;
    }

    public static boolean isDailyWallpaperTryBelow(int maxTry) {
        // Strict comparison: with maxTry 3, a count of 2 gives true and 3 gives false.
        return readInt(PREF_KEY_DAILY_WALLPAPER_TRY_COUNT, 0) < maxTry;
    }

    public static void resetDailyWallpaperTryCount() {
        // Writes 0 rather than removing the key, so later reads see an explicit zero.
        writeInt(PREF_KEY_DAILY_WALLPAPER_TRY_COUNT, 0);
    }

    public static void recordDailyWallpaperTryTime() {
        // Separate from the change time; only this method writes the try time.
        writeLong(PREF_KEY_DAILY_WALLPAPER_TRY_TIME, System.currentTimeMillis());
    }

    public static long getDailyWallpaperTryTime() {
        return readLong(PREF_KEY_DAILY_WALLPAPER_TRY_TIME, 0);
    }

    public static void markDailyWallpaperSettingGuideShown() {
        writeBoolean(PREF_KEY_DAILY_WALLPAPER_SETTINT_GUIDE_SHOWN, true);
    }

    public static boolean isDailyWallpaperSettingGuideShown() {
        // Presence check paired with markDailyWallpaperSettingGuideShown.
        return hasKey(PREF_KEY_DAILY_WALLPAPER_SETTINT_GUIDE_SHOWN);
    }

    public static void incrementDailyWallpaperSettingGuideCount() {
        // Reads the current count (0 when unset) and writes it back plus one.
        int count = getDailyWallpaperSettingGuideCount();
        count++;
        writeInt(PREF_KEY_DAILY_WALLPAPER_SETTINT_GUIDE_COUNT, count);
    }

    public static int getDailyWallpaperSettingGuideCount() {
        return readInt(PREF_KEY_DAILY_WALLPAPER_SETTINT_GUIDE_COUNT, 0);
    }

    public static String getTheme() {
        // Returns "" when no theme has been set.
        return readString(PREF_KEY_STRING_THEME, "");
    }

    public static void setTheme(String theme, String themeName) {
        // The theme value is written first, then recordThemeUsage logs how long the previous theme
        // was in use and records themeName as the current one.
        writeString(PREF_KEY_STRING_THEME, theme);
        recordThemeUsage(themeName);
    }

    public static int incrementSetWallpaperCount() {
        // Unset reads as 0, so the first call stores and returns 1.
        int count = readInt(PREF_KEY_SET_WALLPAPER_COUNT, 0) + 1;
        writeInt(PREF_KEY_SET_WALLPAPER_COUNT, count);
        return count;
    }

    public static int getSetWallpaperCount() {
        return readInt(PREF_KEY_SET_WALLPAPER_COUNT, 0);
    }

    private static void recordThemeUsage(String newThemeName) {
        // Theme usage lives in its own "theme_preference.xml" store, opened directly without the
        // main-process branch used by the shared helpers.
        ProcessPreferences processPreferences = ProcessPreferences.forName(AppContext.getContext(), "theme_preference.xml");
        String lastThemeName = processPreferences.getString(PREF_KEY_STRING_THEME_NAME, "");
        long lastSetTime = processPreferences.getLong(PREF_KEY_LONG_SET_THEME_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // The first call finds no earlier time or name, so it logs nothing and only seeds the two
        // values below.
        if (lastSetTime != 0 && !TextUtils.isEmpty(lastThemeName)) {
            // Elapsed ms since the last theme change, put into the first bucket whose limit it
            // does not exceed. For example, 45 minutes is 2,700,000 ms: above 1,800,000, at most
            // 3,600,000, so "1 hour". A negative span, from the clock moving back, lands in "10
            // min".
            long span = currentTime - lastSetTime;
            List<String> valueList = new ArrayList<>();
            valueList.add("FROM");
            valueList.add(lastThemeName);
            valueList.add("Result");
            // The limits are int products; the largest, 7 days, is 604,800,000 and fits in int
            // before it is widened to long for the comparison.
            if (span <= 10 * 60 * 1000) {
                valueList.add("10 min");
            } else if (span <= 30 * 60 * 1000) {
                valueList.add("30 min");
            } else if (span <= 60 * 60 * 1000) {
                valueList.add("1 hour");
            } else if (span <= 2 * 60 * 60 * 1000) {
                valueList.add("2 hour");
            } else if (span <= 3 * 60 * 60 * 1000) {
                valueList.add("3 hour");
            } else if (span <= 8 * 60 * 60 * 1000) {
                valueList.add("8 hour");
            } else if (span <= 24 * 60 * 60 * 1000) {
                valueList.add("1 day");
            } else if (span <= 2 * 24 * 60 * 60 * 1000) {
                valueList.add("2 days");
            } else if (span <= 3 * 24 * 60 * 60 * 1000) {
                valueList.add("3 days");
            } else if (span <= 7 * 24 * 60 * 60 * 1000) {
                valueList.add("7 days");
            } else {
                valueList.add("7 days+");
            }

            // The list is always four items: "FROM", previous theme name, "Result", bucket label;
            // the same list goes to both logging calls.
            EventLogger.logEvent("Theme_Name_UseTime", valueList);
            GoogleAnalyticsUtils.trackEvent(326, valueList);
        }
        // Runs whether or not an event was logged, so the next span is measured from this call.
        processPreferences.putString(PREF_KEY_STRING_THEME_NAME, newThemeName);
        processPreferences.putLong(PREF_KEY_LONG_SET_THEME_TIME, currentTime);
    }

    public static long getThemeSetTime() {
        // Reads the time written by recordThemeUsage; 0 if no theme has been set.
        return ProcessPreferences.forName(AppContext.getContext(), "theme_preference.xml").getLong(PREF_KEY_LONG_SET_THEME_TIME, 0);
    }

    public static void setIntruderGuideShown(boolean isShown) {
        writeBoolean(PREF_KEY_BOOLEAN_INTRUDER_GUIDE_SHOWN, isShown);
    }

    public static boolean isIntruderGuideShown() {
        // Reads the stored flag, not key presence, so setIntruderGuideShown(false) reads back as
        // false.
        return readBooleanWithDefault(PREF_KEY_BOOLEAN_INTRUDER_GUIDE_SHOWN, false);
    }

    public static int getGuideAppearCount(GuideType guideType) {
        // The store is read twice, once for the log text and once for the return value.
        Logger.d("guide_log", guideType.toString() + " user setting get guide appear count! count is " + readInt(appearCountKeys[guideType.ordinal()], 0));
        return readInt(appearCountKeys[guideType.ordinal()], 0);
    }

    public static void incrementGuideAppearCount(GuideType guideType) {
        // The current count is computed twice through getGuideAppearCount, which logs each time;
        // with a stored 4 this logs 5 and writes 5.
        Logger.d("guide_log", guideType.toString() + " user setting increase guide appear count! count is " + (getGuideAppearCount(guideType) + 1));
        writeInt(appearCountKeys[guideType.ordinal()], getGuideAppearCount(guideType) + 1);
    }

    public static long getGuideDisappearTime(GuideType guideType) {
        // 0 means the guide has no recorded dismissal.
        Logger.d("guide_log", guideType.toString() + " user setting get guide disappear time ! " + readLong(disappearTimeKeys[guideType.ordinal()], 0));
        return readLong(disappearTimeKeys[guideType.ordinal()], 0);
    }

    public static void setGuideDisappearTime(GuideType guideType) {
        Logger.d("guide_log", guideType.toString() + " user setting set guide disappear time ! " + System.currentTimeMillis());
        // The logged and stored times come from separate currentTimeMillis calls and can differ by
        // a few ms.
        writeLong(disappearTimeKeys[guideType.ordinal()], System.currentTimeMillis());
    }

    public static int incrementMainSettingsLaunched() {

        // Created on first use; later calls reuse the same instance.
        if (settingsPrefs == null) {
            settingsPrefs = ProcessPreferences.forName(AppContext.getContext(), "settings_preference.xml");
        }

        int c = settingsPrefs.getInt(PREF_KEY_INTEGER_MAIN_SETTINGS_LAUNCHED, 0);
        // Pre-increment, so the stored and returned values are the new count: unset 0 stores and
        // returns 1.
        settingsPrefs.putInt(PREF_KEY_INTEGER_MAIN_SETTINGS_LAUNCHED, ++c);

        Logger.d("MainSetting", "MSL c == " + c);
        return c;
    }

}
