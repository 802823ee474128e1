/*
 * Dismisses the system keyguard by briefly showing a fullscreen activity whose window carries
 * FLAG_DISMISS_KEYGUARD. startIfAllowed launches it only while SystemUtils reports the keyguard as
 * locked. onCreate sets the window flags and registers a one-shot pre-draw listener. When the
 * first frame is about to draw, that listener schedules finish: one second later if the keyguard
 * is still locked, otherwise at once.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.jalmelor.lockscreen.util.SystemUtils;

/**
 * Dismiss system keyguard with a quickly started activity.
 */

public class DismissKeyguardActivity extends Activity {

    private Handler handler = new Handler();

    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_DISMISS_KEYGUARD asks the system to drop the keyguard while this window is shown,
        // so the activity needs no content of its own.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams
                .FLAG_DISMISS_KEYGUARD);
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // onPreDraw fires before every frame, so the listener removes itself to schedule
                // the finish only once.
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                // Finish later while the keyguard is still locked.
                handler.postDelayed(finishRunnable, SystemUtils.isKeyguardLocked(DismissKeyguardActivity.this, false) ?
                        1000 : 0);
                // Returning true lets the pending frame draw.
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public static void startIfAllowed(Context context) {
        if (SystemUtils.isKeyguardLocked(context, false)) {
            Intent intent = new Intent(context, DismissKeyguardActivity.class);
            // startActivity from a context that is not an Activity, such as a service, requires
            // NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
