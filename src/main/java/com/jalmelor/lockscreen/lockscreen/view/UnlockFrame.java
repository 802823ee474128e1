/*
 * Hosts the lock screen's password input and shows either the pattern view or the PIN view, chosen
 * from LockScreenPrefs in refreshLockView. It runs again on inflation, on attach, and when called
 * from outside. Both input views report results to listeners set in onFinishInflate. A success
 * clears the shared wrong-attempt count in PatternSuspendManager and notifies the VerifyListener.
 * A failure updates the notice, may suspend input, and may reveal the camera surface once the
 * wrong count equals the configured intruder-selfie count. When a photo is saved, its path goes to
 * IntruderSelfieManager, and the intruder album opens if the lock screen is still showing. A menu
 * button opens a popup whose toggles write vibration and pattern-visibility prefs.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.jalmelor.lockscreen.ListenerContainer;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.setting.IntruderAlbumViewActivity;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.LockMenuPopup;
import com.jalmelor.lockscreen.view.Lock9View;
import com.jalmelor.lockscreen.view.LockPinView;
import com.tormerio.app.framework.FrameworkApplication;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Lock screen frame holding the pattern or PIN password input.
 */
public class UnlockFrame extends RelativeLayout {

    private Lock9View patternView;
    private LockPinView pinView;
    private TextView noticeText;
    private SnapSurfaceView cameraSurface;
    private View menuButton;

    private VerifyListener verifyListener;
    private LockScreenWindow.PageSwitcher pagerListener;

    private LockScreenWindow.DisallowInterceptListener pagerTouchListener;
    /**
     * Set to true when the cancel text is tapped; nothing in this class resets it.
     */
    public boolean cancelled = false;

    /**
     * String resource of the suspension notice currently shown, or 0 when input is not suspended;
     * onAttachedToWindow uses it to restore the notice.
     */
    private int suspendNoticeRes = 0;
    
    public UnlockFrame(Context context) {
        super(context);
    }
    
    public UnlockFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called before or after inflation; the listener is stored and handed to the pattern
     * view here or later in onFinishInflate, whichever comes second.
     */
    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.DisallowInterceptListener listener) {
        pagerTouchListener = listener;
        if (patternView != null) {
            patternView.setViewPagerRequestDisallowInterceptTouchEventListener(pagerTouchListener);
        }
    }

    public void setLockScreenVerifyListener(VerifyListener listener) {
        verifyListener = listener;
    }
    
    public void setLockScreenPagerListener(LockScreenWindow.PageSwitcher listener) {
        pagerListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup here is used without a null check, so the inflated layout must contain all
        // of these ids.
        menuButton = findViewById(R.id.option_menu);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });

        noticeText = (TextView) findViewById(R.id.notice);
        noticeText.setText(R.string.unlock_notice_draw_pattern);
        noticeText.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
        
        cameraSurface = (SnapSurfaceView) findViewById(R.id.camera_surface);
        cameraSurface.setOnPhotoTakenListener(new SnapSurfaceView.OnPhotoTakenListener() {
            @Override
            public void onPhotoSaved(final String file) {
                hideCamera();
                IntruderSelfieManager.getInstance().setCurrentPath(file);
                if (LockScreenManager.getInstance().isShowing()) {
                    openIntruderAlbum();
                }
            }
            
            @Override
            public void onCaptureFailed() {
                hideCamera();
            }
        });

        TextView cancelText = (TextView) findViewById(R.id.cancel);
        cancelText.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only switches the pager to page 1; the input state and the notice are
                // left as they are.
                cancelled = true;
                if (pagerListener != null) {
                    pagerListener.switchPage(1);
                }
            }
        });

        patternView = (Lock9View) findViewById(R.id.lock_9_view);
        patternView.setResultListener(new ListenerContainer.Listener() {
            @Override
            public void onValueChanged(String password) {
                // Results arrive through onStateChanged; in debug mode this callback throws, so a
                // call to it shows up at once, and otherwise it is ignored.
                if (Logger.isDebugging())
                    throw new RuntimeException("onSetPasswordFinished() is called back in LockScreenAdapter");
            }

            @Override
            public void onStateChanged(boolean success, int error) {
                // Success clears the wrong-attempt count first, so the next failure starts
                // counting from zero.
                if (success) {
                    PatternSuspendManager.getInstance().resetWrongCount();
                    if (verifyListener != null)
                        verifyListener.onVerified();

                    LockScreenManager.getInstance().applyFlag(false);
                    ResultReporter.report(2, "Pattern", true);
                    ResultReporter.report(4, "Right", true);
                }
                else {
                    // Error 4 only shows a notice. It is not registered as a wrong attempt, so it
                    // never leads to suspension or an intruder photo.
                    if (error == 4) {
                        noticeText.setText(R.string.set_gesture_passwd_least);
                    }
                    else {
                        // A true return means suspension has begun. Input is disabled, and a
                        // one-shot listener re-enables it and restores the normal notice when
                        // onSuspend fires; the listener then removes itself.
                        if (PatternSuspendManager.getInstance().registerWrongAttempt()) {
                            PatternSuspendManager.getInstance().setSuspendListener(new PatternSuspendManager.OnSuspendListener() {
                                @Override
                                public void onSuspend() {
                                    noticeText.setText(R.string.unlock_notice_draw_pattern);
                                    patternView.setInputEnabled(true);
                                    suspendNoticeRes = 0;
                                    PatternSuspendManager.getInstance().setSuspendListener(null);
                                }
                            });
                            noticeText.setText(R.string.unlock_notice_too_many_time);
                            suspendNoticeRes = R.string.unlock_notice_too_many_time;
                            patternView.setInputEnabled(false);
                            ResultReporter.report(5, "", true);
                        }
                        else {
                            noticeText.setText(R.string.unlock_notice_wrong_pattern);
                            ResultReporter.report(4, "Wrong", true);
                        }
                        patternView.showError((noticeText));
                        // The check is equality, so with a configured count of 3 the camera
                        // appears only on the third wrong attempt, not on later ones. Error-4
                        // inputs never reach this check.
                        if (LockScreenPrefs.isIntruderSelfieEnabled() && LockScreenPrefs.getIntruderSelfieTimes() == PatternSuspendManager.getInstance().getWrongCount()) {
                            showCamera();
                        }
                    }
                }
            }
        });
        
        pinView = (LockPinView) findViewById(R.id.lock_pin_view);
        // Mirrors the pattern listener, except there is no error-4 branch and no showError call,
        // so every failed PIN counts as a wrong attempt.
        pinView.setResultListener(new ListenerContainer.Listener() {
            @Override
            public void onValueChanged(String password) {
                if (Logger.isDebugging())
                    throw new RuntimeException("onSetPasswordFinished() is called back in LockScreenAdapter");
            }

            @Override
            public void onStateChanged(boolean success, int error) {
                if (success) {
                    PatternSuspendManager.getInstance().resetWrongCount();
                    if (verifyListener != null)
                        verifyListener.onVerified();

                    LockScreenManager.getInstance().applyFlag(false);
                    ResultReporter.report(2, "PIN", true);
                    ResultReporter.report(4, "Right", true);
                }
                else {
                    if (PatternSuspendManager.getInstance().registerWrongAttempt()) {
                        PatternSuspendManager.getInstance().setSuspendListener(new PatternSuspendManager.OnSuspendListener() {
                            @Override
                            public void onSuspend() {
                                noticeText.setText(R.string.unlock_notice_input_pin);
                                pinView.setInputEnabled(true);
                                suspendNoticeRes = 0;
                                PatternSuspendManager.getInstance().setSuspendListener(null);
                            }
                        });
                        noticeText.setText(R.string.unlock_notice_too_many_time_pin);
                        suspendNoticeRes = R.string.unlock_notice_too_many_time_pin;
                        pinView.setInputEnabled(false);
                        ResultReporter.report(5, "", true);
                    }
                    else {
                        noticeText.setText(R.string.unlock_notice_wrong_pin);
                        ResultReporter.report(4, "Wrong", true);
                    }
                    if (LockScreenPrefs.isIntruderSelfieEnabled() && LockScreenPrefs.getIntruderSelfieTimes() == PatternSuspendManager.getInstance().getWrongCount()) {
                        showCamera();
                    }
                }
            }
        });
        
        // Covers the case where the listener was set before the child views existed.
        if (pagerTouchListener != null) {
            patternView.setViewPagerRequestDisallowInterceptTouchEventListener(pagerTouchListener);
        }
        
        refreshLockView();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing here picks up password settings that changed while the frame was detached.
        refreshLockView();
        // The notice fits the password type, which may have changed while the frame was away,
        // unless a suspension is still active.
        if (suspendNoticeRes != 0) {
            noticeText.setText(suspendNoticeRes);
        }
        else {
            updateNoticeText();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The camera is released whenever the frame leaves the window, so an open capture does not
        // outlive the lock screen.
        if (cameraSurface != null)
            cameraSurface.releaseCamera();
    }
    
    private void showCamera() {
        try {
            // If showing the surface throws, a toast reports that access is unavailable and the
            // surface stays invisible.
            cameraSurface.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
            ThemeAppliedToast toast = new ThemeAppliedToast();
            toast.setPosition(14, 0, 100);
            ThemeAppliedToast.makeText(FrameworkApplication.getContext(), 
                    R.string.application_no_access, Toast.LENGTH_LONG).show();
            cameraSurface.setVisibility(View.INVISIBLE);
        }
    }
    
    private void hideCamera() {
        cameraSurface.setVisibility(View.INVISIBLE);
    }
    
    private void openIntruderAlbum() {
        // After 100 ms the path is read again and the activity starts only if it is non-null.
        // NEW_TASK is required because the context may not be an Activity.
        postDelayed(new Runnable() {
            public void run() {
                String path = IntruderSelfieManager.getInstance().getCurrentPath();
                if (path != null) {
                    Intent intent = new Intent(getContext(), IntruderAlbumViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("URL", "file://" + path);
                    intent.putExtra("show_rate", true);
                    getContext().startActivity(intent);
                }
            }
        }, 100);
    }

    /**
     * Shows the pattern or PIN view according to the saved password settings
     * and dismisses the menu popup.
     */
    public void refreshLockView() {
        // The null check lets this run safely before inflation, when it has no effect beyond
        // dismissing the popup.
        if (patternView != null && pinView != null) {
            int passwordType = LockScreenPrefs.getPasswordType();
            String password = LockScreenPrefs.getGesturePassword();
            
            // With the gesture lock off, the frame becomes INVISIBLE rather than GONE, so it keeps
            // its place in the layout.
            if (!LockScreenPrefs.isGestureLockActive()) {
                pinView.setVisibility(View.GONE);
                patternView.setVisibility(View.GONE);
                noticeText.setVisibility(View.GONE);
                setVisibility(View.INVISIBLE);
            }
            else {
                setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.VISIBLE);
                
                // Type 0 selects the pattern view; any other value selects the PIN view. Both
                // verify against the same stored password string.
                if (passwordType == 0) {
                    pinView.setVisibility(View.GONE);
                    patternView.setVisibility(View.VISIBLE);
                    patternView.setPasswordToVerify(password);
                } 
                else {
                    patternView.setVisibility(View.GONE);
                    pinView.setVisibility(View.VISIBLE);
                    pinView.setPasswordToVerify(password);
                    // Clearing the PIN input keeps digits from an earlier attempt from carrying
                    // over.
                    pinView.clearInput();
                }
            }
        }
        
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
    }
    
    /**
     * Called without a null check, so this requires onFinishInflate to have run.
     */
    public void updateNoticeText() {
        if (LockScreenPrefs.getPasswordType() == 0) {
            noticeText.setText(R.string.unlock_notice_draw_pattern);
        }
        else {
            noticeText.setText(R.string.unlock_notice_input_pin);
        }
    }
    
    private LockMenuPopup menuPopup;
    /**
     * Reports the menu opening, then dismisses any earlier popup before building a new one, so at
     * most one popup is tracked and shown.
     */
    private void showMenuPopup() {
        ResultReporter.report(22, "", true);
        
        if (menuPopup != null) {
            menuPopup.dismiss();
        }

        View layoutMenu = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_menu_pop, null);
        menuPopup = new LockMenuPopup(layoutMenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setOutsideTouchable(true);
        // A transparent background drawable, together with outside-touchable, lets a tap outside
        // the popup dismiss it.
        menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        menuPopup.setFocusable(true);
        menuPopup.setAnimationStyle(R.style.PopupAnimation);
        
        boolean isVibrationEnabled = LockScreenPrefs.isVibrateEnable();
        ToggleButton toggleVibrateInput = (ToggleButton) layoutMenu.findViewById(R.id.toggle_button_vibrate_input);
        // The toggle is checked before its listener is attached, so setting the initial state
        // neither writes the pref nor sends a report.
        toggleVibrateInput.setChecked(isVibrationEnabled);
        toggleVibrateInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                LockScreenPrefs.setVibrateEnable(isChecked);
                if (isChecked) {
                    ResultReporter.report(23, "On", true);
                } else {
                    ResultReporter.report(23, "Off", true);
                }
            }
        });

        boolean patternVisibel = LockScreenPrefs.isPatternVisible();
        ToggleButton toggleInvisibalPattern = (ToggleButton) layoutMenu.findViewById(R.id.toggle_button_invisible_pattern);
        toggleInvisibalPattern.setChecked(patternVisibel);
        toggleInvisibalPattern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                LockScreenPrefs.setPatternVisible(isChecked);
                if (isChecked) {
                    ResultReporter.report(24, "On", true);
                } else {
                    ResultReporter.report(24, "Off", true);
                }
            }
        });
        // When the PIN is the active lock, the pattern-related row is hidden because it does not
        // apply.
        if (LockScreenPrefs.isGestureLockActive()
                && LockScreenPrefs.getPasswordType() != 0) {
            View toolPattern = layoutMenu.findViewById(R.id.ll_tool_bt02);
            toolPattern.setVisibility(View.GONE);
        }
        // Anchored to the top-right corner of the frame, 73 dp down.
        menuPopup.showAtLocation(this, Gravity.TOP | Gravity.RIGHT, 0, DisplayUtils.dpToPx(getContext(), 73.0F));
    }
    
    public void showMenuButton() {
        if (menuButton != null) {
            // Fades from the current alpha to fully opaque over 500 ms, so a button that is
            // already half-visible finishes its fade smoothly.
            ObjectAnimator animator = ObjectAnimator.ofFloat(menuButton, "alpha", menuButton.getAlpha(), 1.0f);
            animator.setDuration(500L);
            animator.start();
        }
    }
    
    public void hideMenuButton() {
        // Only a fully opaque button is hidden. A button that is partway through its fade keeps
        // its current alpha.
        if (menuButton != null && menuButton.getAlpha() == 1.f) {
            menuButton.setAlpha(0.f);
        }
    }

    /**
     * Notified when the entered password has been verified.
     */
    public interface VerifyListener {
        /**
         * Called after a successful pattern or PIN check, once the wrong-attempt count has been
         * reset.
         */
        public void onVerified();
    }
}
