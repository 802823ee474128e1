/*
 * Builds a settings screen whose rows each mirror one LockScreenPrefs value. onViewCreated binds
 * the rows, loads the option label arrays and stored indexes, and wires click handlers; onResume
 * and onHiddenChanged re-read the preferences so the rows match changes made elsewhere. Toggle
 * rows flip their own switch and write the new value. The daily wallpaper and unlock motion rows
 * open single-choice dialogs, and the pick is written back through applyDailyWallpaper or
 * applyUnlockMotion, which also log analytics events. A host can pass a Bundle or an Intent asking
 * for the daily wallpaper guide, which forces option 1, applies it and opens the dialog.
 */
package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.lockscreen.weather.WeatherSettingsActivity;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.setting.view.SettingTextView;
import com.jalmelor.lockscreen.setting.view.SettingView;
import com.tormerio.app.framework.AppContext;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends Fragment {
    private boolean initialized = true;
    /**
     * Labels from the unlock motion array resource, filled in initSettingsAndListeners; their
     * order defines what each stored unlock motion value means.
     */
    private String[] unlockMotionWays = null;
    /**
     * Currently chosen position in unlockMotionWays; it indexes that array without a bounds check,
     * so it must stay within its length.
     */
    private int unlockMotionIndex;
    private String[] dailyWallpaperTypes;
    /**
     * Chosen daily wallpaper option; 0, 1 and 2 each lead to a different branch in
     * applyDailyWallpaper.
     */
    private int dailyWallpaperIndex;
    /**
     * Last toast shown by applyDailyWallpaper, kept so it can be cancelled before the next one
     * appears.
     */
    private Toast toast;
    /**
     * Defers the guide flow until the current callback has returned.
     */
    private Handler handler = new Handler();
    private SettingButtonView speedChargingItem;
    private SettingButtonView vibrateItem;
    private SettingButtonView patternVisibleItem;
    private SettingTextView dailyWallpaperItem;
    private SettingTextView unlockMotionItem;
    private SettingView systemLockItem;
    /**
     * Host activity captured in onAttach; used as the context for dialogs and intents and for the
     * transition animations.
     */
    private Activity activity;
    /**
     * True while the next applyDailyWallpaper call should be logged as coming from the guide; that
     * call clears it.
     */
    private boolean showDailyGuide = false;
    /**
     * Bundle from setPendingArguments; it is read only in onViewCreated, so it must be set before
     * the view is created.
     */
    private Bundle pendingArguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching, because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.layout_all_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rows must be bound before listeners are set and before onResume calls refreshSettings,
        // which dereferences every row.
        bindViews();
        initSettingsAndListeners();
        // Only the show_daily_item flag is read; without it, or with it false, the screen opens
        // normally.
        if (pendingArguments != null) {
            showDailyGuide = pendingArguments.getBoolean("show_daily_item", false);
            if (showDailyGuide) {
                openDailyWallpaperGuide();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading preferences here picks up values changed while the fragment was paused.
        refreshSettings();
        // The system lock row shows only while a system locker is active, with a highlighted
        // background and red icon; when hidden, the plain background and icon are still restored.
        if (LockScreenChecker.isSystemLockerEnabled()) {
            systemLockItem.setVisibility(View.VISIBLE);
            systemLockItem.setBackgroundResource(R.drawable.sidebar_button_background_highlight);
            systemLockItem.setIconImage(R.drawable.settings_locksetting_turnoff_icon_red);
        } else {
            systemLockItem.setVisibility(View.GONE);

            systemLockItem.setBackgroundResource(R.drawable.sidebar_button_background);
            systemLockItem.setIconImage(R.drawable.settings_locksetting_turnoff_icon);
        }
    }

    private void openDailyWallpaperGuide() {
        // The posted work runs later on the handler's looper, after the current callback has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Forcing index 1 means the guide always saves and logs option 1 and then opens
                // the dialog with it preselected; with showDailyGuide true, the event carries
                // From=Guide and Result=dailyWallpaperTypes[1].
                dailyWallpaperIndex = 1;
                applyDailyWallpaper();
                showDailyWallpaperDialog();
            }
        });
    }

    /**
     * Has an effect only if called before onViewCreated, since the bundle is not read anywhere
     * else.
     */
    public void setPendingArguments(Bundle arguments) {
        this.pendingArguments = arguments;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show; it relies on onViewCreated having bound the rows and loaded
        // dailyWallpaperTypes.
        refreshSettings();
    }

    /**
     * Intended for a new intent reaching an already created fragment. Like the argument path it
     * sets showDailyGuide, so the event is logged as coming from the guide.
     */
    public void showDailyGuideIfRequested(Intent intent) {
        if (intent != null && intent.getBooleanExtra("show_daily_item", false)) {
            showDailyGuide = true;
            openDailyWallpaperGuide();
        }

    }

    /**
     * Each row is looked up through the host activity rather than the inflated view, so the IDs
     * must be found in the activity's hierarchy when this runs, and the casts fail if a layout
     * uses another view type.
     */
    private void bindViews() {
        systemLockItem = (SettingView) getActivity().findViewById(R.id.system_clock_enable);
        unlockMotionItem = (SettingTextView) getActivity().findViewById(R.id.setting_unlock_motion);
        vibrateItem = (SettingButtonView) getActivity().findViewById(R.id.vibrate_input_enable);
        patternVisibleItem = (SettingButtonView) getActivity().findViewById(R.id.pattern_visible_enable);
        dailyWallpaperItem = (SettingTextView) getActivity().findViewById(R.id.daily_wallpaper_enable);
        speedChargingItem = (SettingButtonView) getActivity().findViewById(R.id.speed_charging_enable);
        unlockMotionItem.hideDivider();
        systemLockItem.hideDivider();
        vibrateItem.hideDivider();
        patternVisibleItem.hideDivider();
        dailyWallpaperItem.hideDivider();
        speedChargingItem.hideDivider();
    }

    private void initSettingsAndListeners() {
        // Labels are copied out of the TypedArray so it can be recycled right away.
        TypedArray unlockMotionEntryValues = getResources().obtainTypedArray(R.array.setting_slide_unlock_motion_way);
        unlockMotionWays = new String[unlockMotionEntryValues.length()];
        for (int i = 0; i < unlockMotionEntryValues.length(); i++) {
            unlockMotionWays[i] = unlockMotionEntryValues.getString(i);
        }
        unlockMotionEntryValues.recycle();

        TypedArray dailyWallpaperEntryValues = getResources().obtainTypedArray(R.array.setting_daily_wallpaper_type);
        dailyWallpaperTypes = new String[dailyWallpaperEntryValues.length()];
        for (int i = 0; i < dailyWallpaperEntryValues.length(); i++) {
            dailyWallpaperTypes[i] = dailyWallpaperEntryValues.getString(i);
        }
        dailyWallpaperEntryValues.recycle();

        // These stored indexes go straight into the label arrays below, so a value outside an
        // array's length throws ArrayIndexOutOfBoundsException.
        unlockMotionIndex = LockScreenPrefs.getUnlockMotionValue();
        dailyWallpaperIndex = LockScreenPrefs.getDailyWallpaperType();
        //设置锁屏
        systemLockItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Setting_TurnOff_SystemLock_Clicked", null, null);
                GoogleAnalyticsUtils.trackEvent(207, "");
                SystemUtils.openCloseSysLockGuide(getContext(), "Setting");
            }
        });
        //火速充电
        speedChargingItem.setIconButton(LockScreenPrefs.isSpeedCharging());
        speedChargingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is the state before the tap, so the new value is its negation; a
                // switch that showed off is turned on and logs Result On.
                boolean isChecked = speedChargingItem.getIconButtonState();
                speedChargingItem.setIconButton(!isChecked);
                LockScreenPrefs.setSpeedCharging(!isChecked);
                // Requested only after the preference is written, so the new value is already
                // stored.
                DataSyncClient.getInstance().requestNotificationRefresh(true);
                if (!isChecked) {
                    EventLogger.logEvent("Setting_SpeedCharging_Clicked", "Result", "On");
                    GoogleAnalyticsUtils.trackEvent(367, "On");
                } else {
                    EventLogger.logEvent("Setting_SpeedCharging_Clicked", "Result", "Off");
                    GoogleAnalyticsUtils.trackEvent(367, "Off");
                }
            }
        });
        //每日一图
        dailyWallpaperItem.setIconSelectText(dailyWallpaperTypes[dailyWallpaperIndex]);
        dailyWallpaperItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDailyWallpaperDialog();
            }
        });

        // 上屏解锁方式
        unlockMotionItem.setIconSelectText(unlockMotionWays[unlockMotionIndex]);
        unlockMotionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnlockMotionDialog();
            }
        });

        //输入震动
        boolean vibrateEnable = LockScreenPrefs.isVibrateEnable();
        vibrateItem.setIconButton(vibrateEnable);
        // For vibrate, logging lives on the switch's checked-change listener; the row click below
        // only flips the switch and writes the preference.
        vibrateItem.getButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenPrefs.setVibrateEnable(isChecked);
                if (isChecked) {
                    EventLogger.logEvent("Setting_VibrateWithInput_Clicked", "Result", "On");
                    GoogleAnalyticsUtils.trackEvent(256, "On");
                } else {
                    EventLogger.logEvent("Setting_VibrateWithInput_Clicked", "Result", "Off");
                    GoogleAnalyticsUtils.trackEvent(256, "Off");
                }
            }
        });
        vibrateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row outside the switch toggles it the same way, writing the negated
                // old state.
                boolean isChecked = vibrateItem.getIconButtonState();
                vibrateItem.setIconButton(!isChecked);
                LockScreenPrefs.setVibrateEnable(!isChecked);
            }
        });
        //图案可见
        boolean isVisible = LockScreenPrefs.isPatternVisible();
        patternVisibleItem.setIconButton(isVisible);
        // Uses the same split as vibrate: the switch listener saves and logs, and the row click
        // flips and saves.
        patternVisibleItem.getButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenPrefs.setPatternVisible(isChecked);
                if (isChecked) {
                    EventLogger.logEvent("Setting_PatternVisible_Clicked", "Result", "On");
                    GoogleAnalyticsUtils.trackEvent(366, "On");
                } else {
                    EventLogger.logEvent("Setting_PatternVisible_Clicked", "Result", "Off");
                    GoogleAnalyticsUtils.trackEvent(366, "Off");
                }
            }
        });
        patternVisibleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = patternVisibleItem.getIconButtonState();
                patternVisibleItem.setIconButton(!isChecked);
                LockScreenPrefs.setPatternVisible(!isChecked);
            }
        });
        //天气设置
        getActivity().findViewById(R.id.weather_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three navigation rows starts its activity, applies the same slide
                // animation and then reports its own event code.
                Intent intent = new Intent(activity, WeatherSettingsActivity.class);
                intent.putExtra("IsFromSettingOthersActivity", true);
                startActivity(intent);
                // overridePendingTransition only affects this launch because it is called right
                // after startActivity.
                activity.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.report(309, "", true);
            }
        });
        //通知栏设置
        getActivity().findViewById(R.id.notification_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NotificationActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.report(237, "", true);
            }
        });
        //盗拍
        getActivity().findViewById(R.id.intruder_shot_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingIntruderActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.report(285, "", true);
            }
        });
    }

    private void showDailyWallpaperDialog() {
        // Without this check, getResources and getString would throw if the posted guide work runs
        // after the fragment has been detached.
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
            builder.setTitle(R.string.setting_daily_wallpaper_enable_text);
            builder.setSingleChoiceItems(getResources().getStringArray(R.array.setting_daily_wallpaper_type), dailyWallpaperIndex,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Tapping the already-selected option does nothing and leaves the
                            // dialog open; only a different choice dismisses it and applies it.
                            if (dailyWallpaperIndex != which) {
                                dialog.dismiss();
                                dailyWallpaperIndex = which;
                                applyDailyWallpaper();
                            }
                        }
                    });
            // Cancel only closes the dialog, and nothing is saved.
            builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.create().show();
        }
    }

    private void applyDailyWallpaper() {
        // A negative index or unloaded labels skip the whole method, so nothing is saved,
        // scheduled or logged.
        if (dailyWallpaperTypes != null && dailyWallpaperIndex >= 0) {
            dailyWallpaperItem.setIconSelectText(dailyWallpaperTypes[dailyWallpaperIndex]);
            LockScreenPrefs.setDailyWallpaperType(dailyWallpaperIndex);
            // Parameters are ordered key/value pairs: From, its source, Result, then the chosen
            // label, which each branch appends.
            List<String> eventParams = new ArrayList<String>();
            eventParams.add("From");
            if (showDailyGuide) {
                eventParams.add("Guide");
            } else {
                eventParams.add("SettingClicked");
            }
            eventParams.add("Result");
            // Cleared before the branches, so only the first apply after a guide request is
            // attributed to the guide; a later manual pick logs SettingClicked.
            showDailyGuide = false;
            // Index 2 schedules with -1L and never warns; indexes 1 and 0 schedule with -2L after
            // warning about missing Wi-Fi or any network respectively; an index above 2 saves the
            // choice without scheduling or logging.
            if (dailyWallpaperIndex == 2) {
                eventParams.add(dailyWallpaperTypes[dailyWallpaperIndex]);
                DailyWallpaperReceiver.scheduleDailyAlarm(-1L);
                EventLogger.logEvent("Setting_Wallpaper_DailyChanger_Clicked", eventParams);
                GoogleAnalyticsUtils.trackEvent(311, eventParams);
            } else if (dailyWallpaperIndex == 1) {
                if (!SystemUtils.isWifiConnected()) {
                    // Cancelling the previous toast keeps quick repeated picks from queuing
                    // several messages.
                    if (toast != null) {
                        toast.cancel();
                    }
                    // The toast uses the application context, so it does not depend on the
                    // fragment's activity.
                    toast = Toast.makeText(AppContext.getContext().getApplicationContext(), R.string.daily_wallpaper_no_wifi, Toast.LENGTH_SHORT);
                    toast.show();
                }
                // The alarm is scheduled even without Wi-Fi; the toast is only a warning.
                DailyWallpaperReceiver.scheduleDailyAlarm(-2L);
                eventParams.add(dailyWallpaperTypes[dailyWallpaperIndex]);
                EventLogger.logEvent("Setting_Wallpaper_DailyChanger_Clicked", eventParams);
                GoogleAnalyticsUtils.trackEvent(311, eventParams);
            } else if (dailyWallpaperIndex == 0) {
                if (!SystemUtils.isAnyNetworkConnected()) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(AppContext.getContext().getApplicationContext(), R.string.daily_wallpaper_no_network, Toast.LENGTH_SHORT);
                    toast.show();
                }
                DailyWallpaperReceiver.scheduleDailyAlarm(-2L);
                eventParams.add(dailyWallpaperTypes[dailyWallpaperIndex]);
                EventLogger.logEvent("Setting_Wallpaper_DailyChanger_Clicked", eventParams);
                GoogleAnalyticsUtils.trackEvent(311, eventParams);
            }
        }
    }

    private void applyUnlockMotion() {
        // As in applyDailyWallpaper, a negative index or missing labels skip both saving and
        // logging.
        if (unlockMotionWays != null && unlockMotionIndex >= 0) {
            unlockMotionItem.setIconSelectText(unlockMotionWays[unlockMotionIndex]);
            LockScreenPrefs.setUnlockMotionValue(unlockMotionIndex);
            // The event carries the label text, not the index.
            EventLogger.logEvent("Setting_UnlockMotion_Changed", "Result", unlockMotionWays[unlockMotionIndex]);
            GoogleAnalyticsUtils.trackEvent(307, unlockMotionWays[unlockMotionIndex]);
        }
    }

    private void refreshSettings() {
        // Reloads every row except unlock motion and system lock; unlock motion keeps the index
        // set in initSettingsAndListeners or by its dialog.
        speedChargingItem.setIconButton(LockScreenPrefs.isSpeedCharging());
        dailyWallpaperIndex = LockScreenPrefs.getDailyWallpaperType();
        // Requires initSettingsAndListeners to have filled dailyWallpaperTypes and the stored
        // index to lie within it.
        dailyWallpaperItem.setIconSelectText(dailyWallpaperTypes[dailyWallpaperIndex]);

        boolean isVibrateEnable = LockScreenPrefs.isVibrateEnable();
        vibrateItem.setIconButton(isVibrateEnable);

        boolean isPatternVisible = LockScreenPrefs.isPatternVisible();
        patternVisibleItem.setIconButton(isPatternVisible);
    }

    private void showUnlockMotionDialog() {
        // Only the unlock motion row click opens this dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
        builder.setTitle(R.string.setting_unlock_motion_text);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.setting_slide_unlock_motion_way), unlockMotionIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the daily wallpaper dialog, reselecting the current option is ignored and
                // the dialog stays open.
                if (unlockMotionIndex != which) {
                    dialog.dismiss();
                    unlockMotionIndex = which;
                    applyUnlockMotion();
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();
    }
}
