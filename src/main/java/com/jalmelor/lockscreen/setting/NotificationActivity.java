/*
 * Builds the notification settings screen for the lock screen: three switches (show notifications,
 * wake the screen on a notification, privacy protection) and a row that opens app selection, each
 * stored through LockScreenPrefs and logged when changed. Every time the screen starts it checks
 * whether the app's accessibility service is enabled. If it is not, the rows are dimmed, their
 * taps open a permission dialog, and that dialog also pops up on its own after 500 ms. The
 * dialog's grant button opens the matching system settings screen and lays a floating guide over
 * it. The `started` flag, set in onStart and cleared in onStop, stops the dialog from opening
 * while the screen is not visible.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.setting.view.SettingView;
import com.jalmelor.lockscreen.view.FloatingWindow;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Switch for showing notifications on the lock screen; the dialog's dismiss listener forces it
     * off when access is still missing.
     */
    private SwitchCompat onScreenSwitch;

    private SettingButtonView autoWakeButton;
    private SwitchCompat autoWakeSwitch;

    private SettingButtonView privacyButton;
    private SwitchCompat privacySwitch;

    private SettingButtonView onScreenButton;
    private SettingView appSelectionView;

    /**
     * Created lazily in showGuideOverlay and set back to null in hideGuideOverlay, so each new
     * showing inflates a fresh overlay with fresh listeners.
     */
    private FloatingWindow guideWindow;
    /**
     * Created once and reused; onDestroy dismisses it if it is still open.
     */
    private Dialog dialog;

    /**
     * Built on the thread that constructs the activity and used to delay the automatic permission
     * dialog.
     */
    private Handler handler = new Handler();

    /**
     * True only between onStart and onStop; showAccessDialog returns at once while it is false, so
     * a delayed dialog post that fires after onStop does nothing.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_notification);

        initViews();

        // onStart runs before the user can tap and replaces this listener with one from
        // applyEnabledState or applyDisabledState.
        appSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationActivity.this, AppsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.report(546, "", true);
            }
        });

        // Each switch is set from its stored preference before its listener is attached, so this
        // first setChecked neither writes the preference nor logs an event.
        boolean autoWakeEnabled = LockScreenPrefs.isNotificationWakeupScreenEnabled();
        autoWakeSwitch = autoWakeButton.getButton();
        autoWakeSwitch.setChecked(autoWakeEnabled);
        autoWakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onAutoWakeToggled(isChecked);
            }
        });

        boolean privacyEnabled = LockScreenPrefs.isNotificationPrivacyProtectionEnabled();
        privacySwitch = privacyButton.getButton();
        privacySwitch.setChecked(privacyEnabled);
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onPrivacyToggled(isChecked);
            }
        });

        // Tapping the row flips the switch, which fires the switch listener, so storing and
        // logging stay in onPrivacyToggled.
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacySwitch.setChecked(!privacySwitch.isChecked());
            }
        });

        boolean notificationViewsEnabled = LockScreenPrefs.isNotificationEnabled();
        onScreenSwitch = onScreenButton.getButton();
        onScreenSwitch.setChecked(notificationViewsEnabled);
        onScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onOnScreenToggled(isChecked);
            }
        });
        // The on-screen row checks access on every tap instead of relying on the enabled/disabled
        // state, so it flips the switch only while the accessibility service is on.
        onScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean accessibilityEnabled = SystemUtils.isAccessibilityServiceEnabled(NotificationActivity.this);
                if (accessibilityEnabled) {
                    onScreenSwitch.setChecked(!onScreenSwitch.isChecked());
                } else {
                    showAccessDialog();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;

        // Runs on every start, so a return from system settings with access now granted puts the
        // rows back into their enabled state.
        boolean accessibilityEnabled = SystemUtils.isAccessibilityServiceEnabled(this);

        if (!accessibilityEnabled) {
            applyDisabledState();
            // If onStop runs within these 500 ms, `started` is false by the time this runs and no
            // dialog appears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAccessDialog();
                }
            }, 500);
        } else {
            applyEnabledState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    protected void onDestroy() {
        // The dismiss listener is cleared first, so closing the dialog during destruction does not
        // write the preference or touch the switch.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Must run before the rest of onCreate, which reads the switches out of the rows found here.
     * The toolbar arrow finishes the screen and reports the exit.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                ResultReporter.report(545, "", true);
            }
        });

        onScreenButton = (SettingButtonView) findViewById(R.id.notification_on_screen);
        appSelectionView = (SettingView) findViewById(R.id.app_selection);
        autoWakeButton = (SettingButtonView) findViewById(R.id.notification_auto);
        privacyButton = (SettingButtonView) findViewById(R.id.notification_privacy_protection);

        autoWakeButton.initStyle();
        onScreenButton.initStyle();
    }

    /**
     * Stores the new auto-wake value first, then logs "On" or "Off" to both event trackers.
     */
    private void onAutoWakeToggled(boolean isChecked) {
        LockScreenPrefs.setNotificationWakeupScreenEnabled(isChecked);

        if (isChecked) {
            EventLogger.logEvent("Setting_Notification_Autowake_Clicked", "Result", "On");
            GoogleAnalyticsUtils.trackEvent(239, "On");
        } else {
            EventLogger.logEvent("Setting_Notification_Autowake_Clicked", "Result", "Off");
            GoogleAnalyticsUtils.trackEvent(239, "Off");
        }
    }

    /**
     * Stores the privacy-protection value, then reports "Open" or "Close".
     */
    private void onPrivacyToggled(boolean toggled) {
        LockScreenPrefs.setNotificationPrivacyProtectionEnabled(toggled);

        if (toggled) {
            ResultReporter.reportWithKey(557, "Result", "Open", true);
        } else {
            ResultReporter.reportWithKey(557, "Result", "Close", true);
        }
    }

    /**
     * Stores the show-notifications value, then logs "On" or "Off" the same way as auto-wake.
     */
    private void onOnScreenToggled(boolean isChecked) {
        LockScreenPrefs.setNotificationEnabled(isChecked);

        if (isChecked) {
            EventLogger.logEvent("Setting_Notification_ShowNotification_Clicked", "Result", "On");
            GoogleAnalyticsUtils.trackEvent(262, "On");
        } else {
            EventLogger.logEvent("Setting_Notification_ShowNotification_Clicked", "Result", "Off");
            GoogleAnalyticsUtils.trackEvent(262, "Off");
        }
    }

    /**
     * Used when access is granted: full opacity, and row taps flip their switches. The on-screen
     * row is left out because its onCreate listener already checks access itself.
     */
    private void applyEnabledState() {
        appSelectionView.setAlpha(1.0f);
        appSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationActivity.this, AppsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                ResultReporter.report(546, "", true);
            }
        });

        autoWakeButton.setAlpha(1.0f);
        autoWakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !autoWakeSwitch.isChecked();
                autoWakeSwitch.setChecked(isChecked);
            }
        });

        privacyButton.setAlpha(1.0f);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacySwitch.setChecked(!privacySwitch.isChecked());
            }
        });
    }

    /**
     * Used when access is missing: app selection and auto-wake are drawn at half opacity, and taps
     * on these rows and on the privacy row open the permission dialog instead of changing
     * anything.
     */
    private void applyDisabledState() {
        appSelectionView.setAlpha(0.5f);
        appSelectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAccessDialog();
            }
        });

        autoWakeButton.setAlpha(0.5f);
        autoWakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccessDialog();
            }
        });

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccessDialog();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showAccessDialog() {
        if (!started) {
            return;
        }

        // One Dialog instance serves every call; only its content and listeners are rebuilt.
        if (dialog == null) {
            dialog = new Dialog(NotificationActivity.this, R.style.TransBackgroundDialog);
        }

        // If the dialog is already open, nothing happens, so the delayed automatic call and a row
        // tap cannot stack two dialogs.
        if (!dialog.isShowing()) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_notification_dialog, null);

            View grantView = contentView.findViewById(R.id.guide_notification_btn);
            grantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first runs the dismiss listener while access is still off, so the
                    // show-notifications preference and switch are set to false before settings
                    // opens.
                    dialog.dismiss();
                    requestAccessPermission(ACCESS_NOTIFICATION);
                    EventLogger.logEvent("Setting_Notification_AccessAlert_Clicked", null, "Grant");
                    GoogleAnalyticsUtils.trackEvent(261, "Grant");
                }
            });
            // Runs on every way the dialog closes. If access is still missing, show-notifications
            // is turned off in both the preferences and the switch.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boolean accessibilityEnabled = SystemUtils.isAccessibilityServiceEnabled(NotificationActivity.this);
                    if (!accessibilityEnabled) {
                        LockScreenPrefs.setNotificationEnabled(false);
                        onScreenSwitch.setChecked(false);
                    }
                }
            });

            // Colour 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(contentView);
            dialog.show();
            EventLogger.logEvent("Setting_Notification_AccessAlert_Shown", null, null);
            GoogleAnalyticsUtils.trackEvent(260, "");
        }
    }

    /**
     * Passed through requestAccessPermission as the guide type that showGuideOverlay stores.
     */
    private static final int ACCESS_NOTIFICATION = 2;

    private void requestAccessPermission(int typeNewGuide) {
        // Below API 18 the accessibility settings screen is opened; from API 18 the
        // notification-listener settings screen is opened by its action string. The two branches
        // use different request codes.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 2000);
        }
        Logger.error("GO GRANT == TRUE");
        EventLogger.logEvent("Setting_Notification_Access_Shown", null, "Grant");
        GoogleAnalyticsUtils.trackEvent(244, "Grant");

        // The guide overlay is shown right after the settings screen is launched.
        showGuideOverlay(typeNewGuide);
    }

    @SuppressLint("InflateParams")
    private void showGuideOverlay(int typeGuide) {
        // Inflated with the application context. Any touch on it, or releasing the back key, hides
        // and destroys it.
        if (guideWindow == null) {
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_notification_guide, null);
            guideWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideGuideOverlay();
                    return true;
                }
            });
            guideWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Action 1 is KeyEvent.ACTION_UP, so the overlay closes on key release; other
                    // keys and the key press fall through with false.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (1 == event.getAction())) {
                        hideGuideOverlay();
                        return true;
                    }

                    return false;
                }
            });//处理返回键

        }

        // The guide type is stored before the overlay appears.
        DataSyncClient.getInstance().setPendingGuideType(typeGuide);
        // The overlay must be focusable in touch mode and hold focus, or its key listener would
        // never receive the back key.
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();

        guideWindow.show(500, -1);
    }

    /**
     * Hides and destroys the overlay, then drops the reference so the next showGuideOverlay
     * inflates a new one.
     */
    private void hideGuideOverlay() {
        if (guideWindow != null) {
            guideWindow.hide();
            guideWindow.destroy();
            guideWindow = null;
        }
    }

    /**
     * The back key goes through finish, so it plays the same slide-out animation as the other
     * exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridden so that every way of closing plays the reverse slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
