package com.jalmelor.lockscreen.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.ListenerContainer;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * 4-digit PIN input: a row of dots over a keypad (1-9, delete, 0). With no PIN to verify, the
 * entered PIN goes to onValueChanged; otherwise onStateChanged(matches, 0) reports the check.
 */
public class LockPinView extends LinearLayout implements View.OnClickListener {

    public static final int PIN_LENGTH = 4;

    private final StringBuilder input = new StringBuilder();
    private final TextView dotsView;
    private ListenerContainer.Listener resultListener;
    private String passwordToVerify;
    private boolean inputEnabled = true;

    public LockPinView(Context context) {
        this(context, null);
    }

    public LockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dotsView = new TextView(context);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextColor(getResources().getColor(R.color.lock_pattern_dot));
        dotsView.setTextSize(24);
        addView(dotsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "<"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                String key = keys[row * 3 + col];
                Button button = new Button(context);
                button.setText(key);
                button.setTag(key);
                button.setBackgroundResource(R.drawable.lock_pin_key);
                button.setTextColor(getResources().getColor(R.color.lock_pattern_dot));
                button.setVisibility(key.length() == 0 ? INVISIBLE : VISIBLE);
                button.setOnClickListener(this);
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        updateDots();
    }

    public void setResultListener(ListenerContainer.Listener listener) {
        resultListener = listener;
    }

    public void setPasswordToVerify(String password) {
        passwordToVerify = password;
        clearInput();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void clearInput() {
        input.setLength(0);
        updateDots();
    }

    public void reset() {
        clearInput();
    }

    @Override
    public void onClick(View v) {
        if (!inputEnabled) {
            return;
        }
        String key = (String) v.getTag();
        if ("<".equals(key)) {
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
            }
        } else if (input.length() < PIN_LENGTH) {
            input.append(key);
        }
        updateDots();
        if (input.length() == PIN_LENGTH) {
            String pin = input.toString();
            clearInput();
            if (resultListener == null) {
                return;
            }
            if (TextUtils.isEmpty(passwordToVerify)) {
                resultListener.onValueChanged(pin);
            } else {
                resultListener.onStateChanged(passwordToVerify.equals(pin), 0);
            }
        }
    }

    private void updateDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        dotsView.setText(dots);
    }
}
