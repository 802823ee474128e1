/*
 * Lets the user set a gesture (pattern) password, or check the stored pattern before switching to
 * another password type. Lock9View reports a first drawing through onValueChanged and the result
 * of comparing a drawing with the pattern passed to setPasswordToVerify through onStateChanged. In
 * verify mode, a match leads to one of three results chosen by the setPasswdType extra: draw a new
 * pattern here, open SettingPinActivity, or store password type 2. In set mode, a matching second
 * drawing saves the pattern and type 0. The screen finishes in onStop, so leaving it abandons the
 * flow.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.ListenerContainer;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.Lock9View;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingGestureActivity extends AppCompatActivity {
    private Lock9View lockView;
    private TextView noticeView;
    private TextView resetPasswordButton;

    /**
     * verifyMode is true while the stored pattern is being checked; settingNew is true when a
     * confirmed drawing is to be saved.
     */
    private boolean verifyMode;
    private boolean settingNew;
    /**
     * Target password type from the intent, 2 by default: 0 stays in the pattern flow, 1 opens the
     * PIN screen, and any other value stores type 2.
     */
    private int passwordType;
    /**
     * Passed on to SettingPinActivity and included in the logged password-type info.
     */
    private String fromSource;

    /**
     * Holds the stored pattern in verify mode, or the first drawing waiting for confirmation; null
     * when neither exists.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gesture_set);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        lockView = (Lock9View) findViewById(R.id.lock_9_view);
        lockView.setResultListener(new PasswordResultListener());
        noticeView = (TextView) findViewById(R.id.notice);
        noticeView.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));

        resetPasswordButton = (TextView) findViewById(R.id.reset_password);
        resetPasswordButton.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the kept pattern and the one passed to lockView, returns to the
                // first-drawing prompt and hides the reset button again.
                password = null;
                lockView.setPasswordToVerify(password);
                noticeView.setText(R.string.set_gesture_passwd_please);
                resetPasswordButton.setVisibility(View.INVISIBLE);
                EventLogger.logEvent("Password_Reset", null, null);
                GoogleAnalyticsUtils.trackEvent(276, "");
            }
        });

        Intent intent = getIntent();
        verifyMode = intent.getBooleanExtra("request_verify", false);
        passwordType = intent.getIntExtra("setPasswdType", 2);
        fromSource = intent.getStringExtra("from");

        Log.e("password", "isverify == " + verifyMode + "  toPwd == " + passwordType + "  from == " + fromSource);

        password = LockScreenPrefs.getGesturePassword();
        // Verify mode with no stored pattern falls back to setting a new one, and verifyMode is
        // cleared so a successful confirm saves the new pattern.
        if (verifyMode && !TextUtils.isEmpty(password)) {
            noticeView.setText(R.string.change_gesture_passwd_info);
            lockView.setPasswordToVerify(password);
            settingNew = false;
        } else {
            noticeView.setText(R.string.set_gesture_passwd_please);
            verifyMode = false;
            settingNew = true;
        }
    }

    @Override
    protected void onStop() {
        // Finishing on stop means a half-set pattern is never resumed; reopening the screen starts
        // over.
        super.onStop();
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After the first layout, the content's bottom margin is set to a quarter of the leftover
        // screen height. Example: a 1920 px screen with 1200 px of content gives (1920 − 1200) ×
        // 0.25 = 180 px.
        noticeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View content = findViewById(R.id.content);

                int heightPixels = getResources().getDisplayMetrics().heightPixels;
                int viewHeight = content.getHeight();
                int bottom = (int) ((heightPixels - viewHeight) * 0.25);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                layoutParams.bottomMargin = bottom;
                content.setLayoutParams(layoutParams);

                // The listener removes itself so the margin is set once; the layout change it
                // causes would otherwise run it again. The method was renamed in API 16, so older
                // versions need the old name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    noticeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    noticeView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finish so the slide-out animation plays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Receives Lock9View's drawing results and moves the screen through its modes.
     */
    private class PasswordResultListener implements ListenerContainer.Listener {
        @Override
        public void onValueChanged(String pwd) {
            Logger.debug("onSetPasswordFinished");
            // An empty result is rejected with the "too short" message, and the kept password does
            // not change.
            if (TextUtils.isEmpty(pwd)) {
                noticeView.setText(R.string.set_gesture_passwd_least);
                lockView.showError(noticeView);
                EventLogger.logEvent("Password_First_Drawn", "Result", "Fail");
                GoogleAnalyticsUtils.trackEvent(211, "Fail");
            } else {
                // The first drawing is kept and passed to lockView, so the next drawing is checked
                // against it.
                password = pwd;
                lockView.setPasswordToVerify(password);
                noticeView.setText(R.string.set_gesture_passwd_verify);
                resetPasswordButton.setVisibility(View.VISIBLE);
                EventLogger.logEvent("Password_First_Drawn", "Result", "Success");
                GoogleAnalyticsUtils.trackEvent(211, "Success");
            }
        }

        @Override
        public void onStateChanged(boolean succeed, int from) {
            if (succeed) {
                if (verifyMode) {
                    Intent intent = null;
                    // Type 0 switches to drawing a new pattern on the same screen: verify mode
                    // ends and the comparison target is cleared.
                    if (passwordType == 0) {
                        verifyMode = false;
                        settingNew = true;
                        password = null;

                        lockView.setPasswordToVerify(password);
                        noticeView.setText(R.string.set_gesture_passwd_please);
                    } else if (1 == passwordType) {
                        intent = new Intent(SettingGestureActivity.this, SettingPinActivity.class);
                    } else {
                        // Type 2, and any other value apart from 0 and 1, stores password type 2
                        // without touching the saved pattern.
                        LockScreenPrefs.setPasswordType(2);
                        finish();
                    }

                    // An intent exists only for type 1; the PIN screen gets the same source, and
                    // this screen closes.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", fromSource);
                        startActivity(intent);
                        finish();
                    }
                    // A successful verification is logged in every branch.
                    EventLogger.logEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                    GoogleAnalyticsUtils.trackEvent(213, "Success");
                } else {
                    if (settingNew) {
                        // Both drawings matched, so the pattern is stored and the password type
                        // becomes 0. The screen finishes whether or not this branch ran.
                        LockScreenPrefs.setGesturePassword(password);
                        LockScreenPrefs.setPasswordType(0);

                        noticeView.setText(R.string.set_gesture_passwd_success);
                        MessageDialog.create(SettingGestureActivity.this, getString(R.string.set_gesture_passwd_success)).show();
                        String info = "Pattern;From:" + fromSource;
                        EventLogger.logEvent("Password_Type", "Result", info);
                        GoogleAnalyticsUtils.trackEvent(220, info);
                        EventLogger.logEvent("Password_Confirm_Drawn", "Result", "Success");
                        GoogleAnalyticsUtils.trackEvent(212, "Success");
                    }
                    finish();
                }
            } else {
                // On a mismatch the same pattern is passed to lockView again, so the next try is
                // compared with the stored pattern or the first drawing.
                lockView.setPasswordToVerify(password);
                noticeView.setText(R.string.set_gesture_passwd_failed);
                lockView.showError(noticeView);

                // The failure is logged under the confirm-password event in verify mode and under
                // the confirm event while setting a new pattern.
                if (verifyMode) {
                    EventLogger.logEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    GoogleAnalyticsUtils.trackEvent(213, "Fail");
                } else if (settingNew) {
                    EventLogger.logEvent("Password_Confirm_Drawn", "Result", "Fail");
                    GoogleAnalyticsUtils.trackEvent(212, "Fail");
                } else {
                    EventLogger.logEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    GoogleAnalyticsUtils.trackEvent(213, "Fail");
                }
            }
        }
    }
}
