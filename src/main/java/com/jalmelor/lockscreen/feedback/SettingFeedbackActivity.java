/*
 * Shows a feedback form where the user types a message and an email address, and hands both to
 * FeedbackManager as a map when Send is tapped. onCreate sets up the toolbar and reads the device
 * account name so the email field can be prefilled. It then wires the views and the send listener
 * and logs a shown event tagged with the "from" extra. onResume focuses the message field and
 * opens the keyboard after a short delay. Closing always goes through the overridden finish, which
 * adds a slide transition.
 */
package com.jalmelor.lockscreen.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.lockscreen.weather.BaseActivity;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.HashMap;

public class SettingFeedbackActivity extends BaseActivity {
    private EditText   feedbackContent;
    private EditText   emailInput;
    private Button     sendButton;
    /**
     * Account name from SystemUtils, read before initViews so the email field can be prefilled; an
     * empty or null value shows the hint instead.
     */
    private String     accountEmail;
    /**
     * Value of the "from" extra, possibly null; it is concatenated into every analytics string, so
     * a missing extra appears as the text "null".
     */
    private String     fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Must run before initViews, which reads accountEmail to choose between prefilled text and
        // the hint.
        accountEmail = SystemUtils.getGoogleAccountName(SettingFeedbackActivity.this);

        initViews();
        initSendClick();
        FeedbackManager.init();
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
        EventLogger.logEvent("Setting_Sidebar_Feedback_Shown", "FROM", fromSource);
        GoogleAnalyticsUtils.trackEvent(301, fromSource);
    }

    private void initViews() {
        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        // Multi-line input without horizontal scrolling, so long feedback wraps inside the box
        // instead of scrolling sideways.
        feedbackContent.setSingleLine(false);
        feedbackContent.setHorizontallyScrolling(false);
        emailInput = (EditText) findViewById(R.id.email_address);
        if (TextUtils.isEmpty(accountEmail)) {
            emailInput.setHint(R.string.feedback_none_email);
        } else {
            emailInput.setText(accountEmail);
        }
        sendButton = (Button) findViewById(R.id.feed_back_send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs 300 ms after every resume, so returning to this screen also refocuses the message
        // field and reopens the keyboard.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                feedbackContent.requestFocus();
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                manager.showSoftInput(feedbackContent, 1);
            }
        }, 300);
    }

    private void initSendClick() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the emptiness check trims; the map gets the untrimmed text. For example, "
                // " goes to the failure branch, while " hi " is sent as " hi ".
                if(!feedbackContent.getText().toString().trim().isEmpty()) {
                    HashMap<String, String> feedbackMap = new HashMap<String, String>();
                    feedbackMap.put("Content", feedbackContent.getText().toString());
                    // The email is sent exactly as typed, possibly empty, and is not compared with
                    // accountEmail.
                    feedbackMap.put("Email", emailInput.getText().toString());
                    FeedbackManager.sendFeedback(feedbackMap);
                    MessageDialog.create(SettingFeedbackActivity.this, getString(R.string.feedback_send_success)).show();
                    // This calls the overridden finish, which sets the slide transition; the fade
                    // transition is set on the next line, after it.
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // Example with from set to "menu": "FROM:menu;Result:Success".
                    String feedbackResult = "FROM:" + fromSource + ";" + "Result:" + "Success";
                    EventLogger.logEvent("Setting_Sidebar_Feedback_Send_Clicked", "Result", feedbackResult);
                    GoogleAnalyticsUtils.trackEvent(302, feedbackResult);
                } else {
                    MessageDialog.create(SettingFeedbackActivity.this, getString(R.string.feedback_none_content)).show();
                    String feedbackResult = "FROM:" + fromSource + ";" + "Result:" + "Fail";
                    EventLogger.logEvent("Setting_Sidebar_Feedback_Send_Clicked", "Result", feedbackResult);
                    GoogleAnalyticsUtils.trackEvent(302, feedbackResult);
                }
                // Block repeated taps for a second
                sendButton.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setClickable(true);
                    }
                },1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any options item, not only the Up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
