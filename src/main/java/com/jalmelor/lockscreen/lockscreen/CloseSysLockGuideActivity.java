/*
 * Opens the system screen for setting a new device password, where the user can turn off the
 * system lock, and lays a guide overlay along the bottom when the app may draw over other apps.
 * onCreate starts that screen for a result and registers a receiver for system-dialog-close
 * broadcasts. It shows the overlay 500 ms later. The overlay is removed by its close button, the
 * back key, home/recents/lock/assist broadcasts, or the return from the system screen. On return,
 * after 350 ms, the activity either sends the user to a settings page or confirms that the lock is
 * off, then finishes.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.tormerio.app.framework.AppContext;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class CloseSysLockGuideActivity extends Activity {
    /**
     * Read from the START_FROM extra; the value "from_lockscreen_guide" selects the settings
     * redirect in onActivityResult.
     */
    private String startFrom;
    private Handler handler = new Handler();
    /**
     * Both addView and removeView for the overlay go through this one manager.
     */
    private WindowManager windowManager;
    /**
     * Non-null from inflation until the delayed removal after a hide sets it back to null.
     */
    private View overlayView;
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a "reason" extra; only these four reasons hide the overlay,
            // and any other reason is ignored.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)
                        || "recentapps".equals(reason)
                        || "lock".equals(reason)
                        || "assist".equals(reason)) {
                    hideLockGuideView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            startFrom = intent.getStringExtra("START_FROM");
        }

        // Request code 1; onActivityResult ignores the code and the result and reacts to any
        // return.
        startActivityForResult(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 1);

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(closeDialogReceiver, filter);

        // Without the overlay permission nothing is shown, but the system screen and the result
        // handling still run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SystemUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    showLockGuideView();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides first, so the overlay does not stay on screen after the system screen returns.
        handler.removeCallbacksAndMessages(null);
        hideLockGuideView();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Redirect case: the user came from the lock screen guide and has no gesture lock,
                // so they are shown a password message and sent to settings page index 2.
                if (startFrom.equals("from_lockscreen_guide") && !LockScreenPrefs.isGestureLockActive()) {
                    Intent intent = new Intent(CloseSysLockGuideActivity.this, SettingMainActivity.class);
                    intent.putExtra("page_index", 2);
                    MessageDialog.create(CloseSysLockGuideActivity.this,
                            getString(R.string.close_system_locker_towards_password)).show();
                    LockScreenPrefs.setSystemLockerOffTime(System.currentTimeMillis());
                    startActivity(intent);
                } else if (!LockScreenChecker.isSystemLockerEnabled()) {
                    MessageDialog.create(CloseSysLockGuideActivity.this,
                            getString(R.string.close_system_locker_success)).show();
                    LockScreenPrefs.setSystemLockerOffTime(System.currentTimeMillis());
                    ResultReporter.reportWithKey(517, "FROM", startFrom, true);
                }

                finish();
            }
        }, 350);
    }

    private void showLockGuideView() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        // TYPE_PHONE draws above other apps, which is why showing requires SYSTEM_ALERT_WINDOW.
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.gravity = Gravity.BOTTOM;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach the system screen below it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Reuses an already inflated view; the listeners below are attached again on every call.
        if (overlayView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(AppContext.getContext().getApplicationContext());
            overlayView = layoutInflater.inflate(R.layout.layout_close_system_lock_view, null);
        }

        overlayView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLockGuideView();
            }
        });

        overlayView.setFocusableInTouchMode(true);
        // Focus lets the key listener set below receive the back key.
        overlayView.requestFocus();
        windowManager.addView(overlayView, params);

        ViewTreeObserver observer = overlayView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself at the first layout so the slide-in runs once;
                    // the method exists from API 16, and older versions use the deprecated name.
                    overlayView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    overlayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Slide the overlay in from below once its height is known
                overlayView.setTranslationY(overlayView.getHeight());
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(overlayView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
            }
        });

        overlayView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Action 1 is KeyEvent.ACTION_UP, so a back press hides the overlay once, on
                // release.
                if (keyCode == KeyEvent.KEYCODE_BACK && 1 == event.getAction()) {
                    hideLockGuideView();
                    result = true;
                }
                return result;
            }
        });

        ResultReporter.report(549, "", true);
    }

    private void hideLockGuideView() {
        if (overlayView != null) {
            // Slides down by the overlay's own height, the reverse of the slide-in.
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(overlayView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, overlayView.getHeight()));
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

            // Removal waits the same 300 ms as the animation. If a second hide arrives before
            // that, both see a non-null view and both post; the first removal nulls the field, so
            // the second one skips.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (overlayView != null) {
                        windowManager.removeView(overlayView);
                        overlayView.setOnTouchListener(null);
                        overlayView.setOnKeyListener(null);
                        overlayView = null;
                    }
                }
            }, 300);
            ResultReporter.report(550, "", true);
        }
    }
}
