/*
 * Shows the intruder-selfie settings screen: a switch that turns capture on or off, a picker for
 * how many wrong entries trigger a capture, and an entry that opens the captured-photo album.
 * onCreate first builds the picker's options from resource arrays, limited by a wrong-pattern
 * count read through DataSyncClient, then wires the switch and writes the chosen count back to
 * LockScreenPrefs. Each onStart checks whether a gesture lock is set; if not, the picker and album
 * entries are dimmed, rerouted to a set-password dialog, and that dialog pops up after a delay.
 * The resumed flag, set in onStart and cleared in onStop, keeps delayed or late calls from showing
 * the dialog while the screen is stopped.
 */
package com.jalmelor.lockscreen.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.setting.view.SettingButtonView;
import com.jalmelor.lockscreen.setting.view.SettingTextView;
import com.jalmelor.lockscreen.setting.view.SettingView;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.Arrays;

public class SettingIntruderActivity extends AppCompatActivity {

    private SettingButtonView enableView;
    private SettingTextView timesSelectView;
    private SettingView collectionView;
    private SwitchCompat intruderSwitch;

    private Handler handler = new Handler();

    private Dialog guideDialog;

    /**
     * Labels for the offered options only, so it can be shorter than timesValues; it stays null
     * when no option is offered.
     */
    private int[] timesResIds = null;
    private int[] timesValues = null;
    /**
     * Index into both arrays of the current choice; -1 until initTimes finds or picks one.
     */
    private int selectedIndex = -1;

    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_intruder_selfie);

        initTimes();
        setupListeners();
    }

    /**
     * Reads every value from the values array, then keeps only a prefix of it for display. For
     * example, with values {1, 2, 3, 5} and a wrong count of 1, the loop below stops at 2, so size
     * is 2; a stored 5 (index 3) is then moved to index 1.
     */
    private void initTimes() {
        int times = LockScreenPrefs.getIntruderSelfieTimes();
        TypedArray typedArray = getResources().obtainTypedArray(R.array.setting_intruder_selfie_times_value);
        timesValues = new int[typedArray.length()];
        boolean selected = false;
        for (int i = 0; i < typedArray.length(); i++) {
            // A missing or non-integer entry reads as 0.
            timesValues[i] = typedArray.getInt(i, 0);
            Logger.e("  value == " + timesValues[i]);
            if (times == timesValues[i]) {
                selectedIndex = i;
                selected = true;
            }
        }
        typedArray.recycle();

        // The string array is the key path of the pattern-suspend wrong-count setting in
        // DataSyncClient.
        int wrongCount = DataSyncClient.getInstance().queryInt(5,
                new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"});

        // Count the options up to and including the first one above the wrong-pattern limit
        int size = 0;
        for (int value : timesValues) {
            size++;
            if (value > wrongCount) {
                break;
            }
        }
        Logger.e("size == " + size + "  value == " + timesValues[size - 1] + "  wrongCount == " + wrongCount);

        // A stored count that matches none of the offered values falls back to the last offered
        // option, which is the first one above the wrong-pattern limit.
        if ((!selected || selectedIndex >= size) && size > 0) {
            selectedIndex = size - 1;
        }

        if (size > 0) {
            // Label resource ids are taken by position, so this array must list labels in the same
            // order as the values array.
            typedArray = getResources().obtainTypedArray(R.array.setting_intruder_selfie_times);
            timesResIds = new int[size];
            for (int i = 0; i < size; i++) {
                timesResIds[i] = typedArray.getResourceId(i, 0);
            }
            typedArray.recycle();
        }

        enableView = (SettingButtonView) findViewById(R.id.intruder_shot_enable);
        timesSelectView = (SettingTextView) findViewById(R.id.intruder_shot_times_select);
        collectionView = (SettingView) findViewById(R.id.intruder_shot_collection);
        collectionView.initEntryStyle();
    }

    private void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Read before the switch exists and applied only once the switch is fetched below.
        boolean enabled = LockScreenPrefs.isIntruderSelfieEnabled();

        enableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a gesture lock the row cannot be turned on; the tap shows the
                // set-password dialog instead.
                if (LockScreenPrefs.isGestureLockActive()) {
                    boolean isChecked = intruderSwitch.isChecked();
                    LockScreenPrefs.setIntruderSelfieEnabled(!isChecked);
                    // Flipping the switch also fires the change listener below, which saves the
                    // pref again, enables the entries and logs the event.
                    intruderSwitch.setChecked(!isChecked);
                } else {
                    showPasswordGuide();
                }
            }
        });

        intruderSwitch = enableView.getButton();
        // Set before the change listener is attached, so restoring the saved state neither logs an
        // event nor rewrites the pref.
        intruderSwitch.setChecked(enabled);

        intruderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LockScreenPrefs.setIntruderSelfieEnabled(isChecked);
                if (isChecked) {
                    enableEntries();
                    EventLogger.logEvent("Setting_Intruder_Enable_Clicked", "Result", "On");
                    GoogleAnalyticsUtils.trackEvent(289, "On");
                } else {
                    EventLogger.logEvent("Setting_Intruder_Enable_Clicked", "Result", "Off");
                    GoogleAnalyticsUtils.trackEvent(289, "Off");
                }

            }
        });

        // Also persists the count, so a value moved by initTimes is saved as soon as the screen
        // opens.
        applySelectedTimes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;

        // When the screen is opened from the intruder guide, the dialog waits 2400 ms instead of
        // 500 ms.
        boolean fromGuide = getIntent().getBooleanExtra("from_intruder_guide", false);

        // Checked on every start, so returning with a newly set password re-enables the entries.
        if (!LockScreenPrefs.isGestureLockActive()) {
            dimDisabledEntries();
            if (!fromGuide) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordGuide();
                    }
                }, 500);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordGuide();
                    }
                }, 1900 + 500);
            }
        } else {
            enableEntries();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing so its window does not outlive the activity.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no option is offered or none is chosen yet.
     */
    private void applySelectedTimes() {
        if (timesResIds != null && selectedIndex >= 0) {
            timesSelectView.setIconSelectText(getString(timesResIds[selectedIndex]));
            LockScreenPrefs.setIntruderSelfieTimes(timesValues[selectedIndex]);
        }
    }

    private void showTimesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.intruder_selfie_times_title);
        // Only the first timesResIds.length labels are listed, matching the options initTimes
        // kept; selectedIndex preselects the current one.
        builder.setSingleChoiceItems(Arrays.copyOf(getResources().getStringArray(R.array.setting_intruder_selfie_times),
                        timesResIds == null ? 0 : timesResIds.length), selectedIndex,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping the option that is already chosen leaves the dialog open and
                        // changes nothing; any other option closes it, saves the new count and
                        // logs it.
                        if (selectedIndex != which) {
                            dialog.dismiss();
                            selectedIndex = which;
                            applySelectedTimes();
                            EventLogger.logEvent("Setting_Intruder_IncorrectEntries_Set",
                                    "Result", String.valueOf(timesValues[selectedIndex]));
                            GoogleAnalyticsUtils.trackEvent(290,
                                    String.valueOf(timesValues[selectedIndex]));
                        }
                    }
                });
        // Has no action of its own; the button only closes the dialog.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    @SuppressLint("InflateParams")
    private void showPasswordGuide() {
        // Returns while the screen is stopped, so a delayed post that fires after onStop shows
        // nothing.
        if (!resumed) {
            return;
        }
        // One dialog is created lazily and reused; a new content view is inflated for each
        // showing.
        if (guideDialog == null) {
            guideDialog = new Dialog(this, R.style.TransBackgroundDialog);
        }

        // Repeated taps or the delayed post from onStart do not stack a second copy.
        if (guideDialog.isShowing()) {
            return;
        }
        View guideView = LayoutInflater.from(this).inflate(R.layout.intruder_guide_set_password, null);
        View setPasswordView = guideView.findViewById(R.id.intruder_selfie_guide_password_button);

        setPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingIntruderActivity.this, SettingMainActivity.class);
                // Asks SettingMainActivity to open page 2 with a password-setting request and
                // records where the request came from.
                i.putExtra("page_index", 2);
                i.putExtra("req_set_password", true);
                i.putExtra("from", "Intruder");
                // finish applies its own back-slide transition; the overridePendingTransition call
                // after startActivity sets the forward slide for this switch.
                finish();
                SettingIntruderActivity.this.startActivity(i);
                SettingIntruderActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                guideDialog.dismiss();
                EventLogger.logEvent("Setting_Intruder_SetPasswordAlert_Clicked", null, null);
                GoogleAnalyticsUtils.trackEvent(287, "");
            }
        });

        guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        guideDialog.setContentView(guideView);
        guideDialog.show();
        EventLogger.logEvent("Setting_Intruder_SetPasswordAlert_Shown", null, null);
        GoogleAnalyticsUtils.trackEvent(286, "");
    }

    /**
     * Entries stay clickable while dimmed, but every tap goes to the set-password dialog.
     */
    private void dimDisabledEntries() {
        timesSelectView.setAlpha(0.5f);
        collectionView.setAlpha(0.5f);

        timesSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordGuide();
            }
        });

        collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordGuide();
            }
        });
    }

    /**
     * Replaces the listeners set by dimDisabledEntries, so the same views switch between the two
     * behaviours.
     */
    private void enableEntries() {
        collectionView.setAlpha(1f);
        timesSelectView.setAlpha(1f);

        collectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingIntruderActivity.this, IntruderAlbumActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SettingIntruderActivity.this.startActivity(intent);
                SettingIntruderActivity.this.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_left);

                EventLogger.logEvent("Setting_Intruder_Album_Clicked", null, null);
                GoogleAnalyticsUtils.trackEvent(291, "");
            }
        });

        timesSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimesDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every exit, from the menu or the guide dialog, gets the reverse slide animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
