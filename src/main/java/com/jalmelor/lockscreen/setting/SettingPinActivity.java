/*
 * Lets the user set a new lock-screen PIN by entering it twice, or first confirm the stored PIN
 * and then act on the type passed in the launching intent. onCreate reads the intent extras and
 * the stored value from LockScreenPrefs and picks one of two modes, recorded in isVerifying and
 * isSettingNew. PasswordResultListener then receives the pin view's results and moves between
 * prompts, saves the value, starts SettingGestureActivity or closes the screen. The password field
 * is shared by the listener, the reset link and the pin view, and is handed back to the view after
 * each step as the value to compare against.
 */
package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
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
import com.jalmelor.lockscreen.view.LockPinView;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingPinActivity extends AppCompatActivity {

    private LockPinView pinView;
    private TextView noticeText;
    private TextView resetPasswordView;
    /**
     * True while the user must confirm the stored PIN first; onCreate clears it when no PIN is
     * stored, and setPasswdType 1 clears it after a successful confirmation.
     */
    private boolean isVerifying;
    /**
     * True when entries build a new PIN, where a first entry followed by a matching repeat is
     * saved.
     */
    private boolean isSettingNew;
    private String fromSource;
    /**
     * Chooses what a successful confirmation leads to: 0 opens the gesture setting screen, 1
     * switches to entering a new PIN, and any other value (the default is 2) stores password type
     * 2 and closes.
     */
    private int setPasswdType;
    /**
     * In confirm mode this is the stored PIN; in set mode it is the first entry, or null after a
     * reset.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_pin_set);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        pinView = (LockPinView) findViewById(R.id.lock_pin_view);
        pinView.setResultListener(new PasswordResultListener());

        noticeText = (TextView) findViewById(R.id.notice);
        noticeText.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
        resetPasswordView = (TextView) findViewById(R.id.reset_password);
        resetPasswordView.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
        resetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the first entry and gives the pin view null, so it holds no value to
                // compare the next entry against. The prompt goes back to asking for a new PIN,
                // and the reset link stays hidden until another first entry arrives.
                password = null;
                pinView.reset();
                pinView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_pin_passwd_please);
                resetPasswordView.setVisibility(View.INVISIBLE);

                EventLogger.logEvent("Password_Reset", null, null);
                GoogleAnalyticsUtils.trackEvent(276, "");
            }
        });

        final Intent intent = getIntent();
        isVerifying = intent.getBooleanExtra("request_verify", false);
        setPasswdType = intent.getIntExtra("setPasswdType", 2);
        fromSource = intent.getStringExtra("from");

        // A request to confirm is honoured only when a PIN is stored; with an empty value the
        // screen falls back to set mode. In set mode the loaded value stays in password until the
        // first entry replaces it, but the pin view is not given it.
        password = LockScreenPrefs.getGesturePassword();
        if (!isVerifying || TextUtils.isEmpty(password)) {
            noticeText.setText(R.string.set_pin_passwd_please);
            isVerifying = false;
            isSettingNew = true;
        } else {
            noticeText.setText(R.string.change_pin_passwd_info);
            pinView.setPasswordToVerify(password);
            isSettingNew = false;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener runs after layout, so the content view's height is known. Worked example: a
        // 1920 px display with 1200 px of content gives (1920 - 1200) * 0.25 = 180 px of bottom
        // margin. Content taller than the display gives a negative margin.
        noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Lift the content by a quarter of the remaining screen height
                final View contentView = findViewById(R.id.content);
                final int dispHeight = getResources().getDisplayMetrics().heightPixels;
                final int viewHeight = contentView.getHeight();
                int bottomMargin = (int) ((dispHeight - viewHeight) * 0.25);
                final RelativeLayout.LayoutParams contentLayoutParam = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
                contentLayoutParam.bottomMargin = bottomMargin;
                contentView.setLayoutParams(contentLayoutParam);

                // Removing the listener after the first pass means the margin is computed once,
                // and setting the layout params does not call it again.
                // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean), so older
                // releases need the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    noticeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        // Once the screen stops being visible it is closed, so an unfinished entry is never
        // resumed and the flow starts again from onCreate.
        super.onStop();
        finish();
    }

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
        // Any menu item, including the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Every way out of this screen goes through this method, including the result paths in the
        // listener, so each one slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private class PasswordResultListener implements ListenerContainer.Listener {
        @Override
        public void onValueChanged(final String pwd) {
            Logger.log("onSetPasswordFinished pwd empty == " + TextUtils.isEmpty(pwd));
            if (TextUtils.isEmpty(pwd)) {
                EventLogger.logEvent("Password_First_Drawn", "Result", "Fail");
                GoogleAnalyticsUtils.trackEvent(211, "Fail");
            } else {
                password = pwd;
                pinView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_pin_passwd_verify);
                resetPasswordView.setVisibility(View.VISIBLE);

                EventLogger.logEvent("Password_First_Drawn", "Result", "Success");
                GoogleAnalyticsUtils.trackEvent(211, "Success");
            }
        }

        @Override
        public void onStateChanged(boolean isVerified, int plotterStatus) {
            if (isVerified) {
                if (isVerifying) {
                    if (setPasswdType == 0) {
                        Intent setGestureIntent = new Intent(SettingPinActivity.this, SettingGestureActivity.class);
                        setGestureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        setGestureIntent.putExtra("from",fromSource);
                        SettingPinActivity.this.startActivity(setGestureIntent);
                        SettingPinActivity.this.finish();
                    } else if (1 == setPasswdType) {
                        // Switches this screen from confirm mode to set mode in place, so the next
                        // entry is the first entry of a new PIN.
                        isVerifying = false;
                        password = null;
                        isSettingNew = true;
                        pinView.setPasswordToVerify(password);
                        noticeText.setText(R.string.set_pin_passwd_please);

                    } else {
                        // Stores type 2 without changing the saved PIN.
                        LockScreenPrefs.setPasswordType(2);
                        SettingPinActivity.this.finish();
                    }

                    EventLogger.logEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                    GoogleAnalyticsUtils.trackEvent(213, "Success");
                } else if (isSettingNew) {
                    // The repeat matched the first entry, so the PIN is saved and the password
                    // type is set to 1 before the screen closes.
                    LockScreenPrefs.setGesturePassword(password);
                    LockScreenPrefs.setPasswordType(1);
                    noticeText.setText(R.string.set_pin_passwd_success);
                    MessageDialog.create(SettingPinActivity.this, getString(R.string.set_pin_passwd_success)).show();
                    // This local variable shadows the field. For example, a from extra of menu
                    // gives PIN;From:menu.
                    String fromSource = "PIN;From:" + SettingPinActivity.this.fromSource;
                    EventLogger.logEvent("Password_Type", "Result", fromSource);
                    GoogleAnalyticsUtils.trackEvent(220, fromSource);

                    EventLogger.logEvent("Password_Confirm_Drawn", "Result", "Success");
                    GoogleAnalyticsUtils.trackEvent(212, "Success");

                    SettingPinActivity.this.finish();
                } else {
                    LockScreenPrefs.setGesturePassword("");

                    EventLogger.logEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                    GoogleAnalyticsUtils.trackEvent(213, "Success");

                    SettingPinActivity.this.finish();
                }
            } else {
                // On a mismatch the same value is handed back so the user can try again against
                // it; the mode flags stay unchanged.
                pinView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_pin_passwd_failed);

                if (isVerifying) {
                    EventLogger.logEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    GoogleAnalyticsUtils.trackEvent(213, "Fail");
                } else if (isSettingNew) {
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
