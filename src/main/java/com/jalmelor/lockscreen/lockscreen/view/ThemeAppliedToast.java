/*
 * Shows a short text message as its own overlay window: makeText inflates the layout and sets the
 * text, setPosition can change gravity and offsets, and show adds the view through the
 * WindowManager and removes it after a delay. The window takes no focus and no touches and keeps
 * the screen on while it is shown.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.app.framework.AppContext;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ThemeAppliedToast {

    /**
     * Built once per toast and finished in show, which fills in gravity, weights and offsets.
     */
    private final WindowManager.LayoutParams layoutParams;

    private int gravity;
    private int offsetX, offsetY;
    private View contentView;

    private Handler handler;

    private int duration;

    public ThemeAppliedToast() {

        handler = new Handler();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.setTitle("Toast");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // This y value is replaced in show, which always assigns layoutParams.y.
        layoutParams.y = DisplayUtils.dpToPx(AppContext.getContext(), 160);
        gravity = Gravity.CENTER;
        // -1 means use the default: an x of 0 and a y taken from the toast_y_offset dimension.
        offsetX = offsetY = -1;
    }

    /**
     * Needs contentView, which makeText sets; an instance made with the bare constructor has none.
     * The window manager comes from the application context when there is one.
     */
    public void show() {

        Context context = contentView.getContext();
        Context appContext = context.getApplicationContext();
        if (null == appContext) {
            appContext = context;
        }

        final WindowManager windowManager =
                (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.gravity = gravity;

        // A fill gravity on either axis gets a weight of 1 so the window stretches along that
        // axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }

        // Offsets are given in dp and scaled by density; for example, an offsetX of 10 at density
        // 2 places the view 20 px across.
        layoutParams.x = (-1 == offsetX) ? 0 : (int) (offsetX * DisplayUtils.getDensity(appContext));
        layoutParams.y = (-1 == offsetY) ? (appContext.getResources().getDimensionPixelSize(R.dimen.toast_y_offset)) :
                         (int) (offsetY * DisplayUtils.getDensity(appContext));
        windowManager.addView(contentView, layoutParams);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(contentView);
            }
        }, duration == Toast.LENGTH_LONG ? 3500 : 1000);
    }

    /**
     * Takes effect only when called before show; pass -1 for an offset to keep its default.
     */
    public void setPosition(int gravity, int offsetX, int offsetY) {

        this.gravity = gravity;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Uses the given context only to inflate the view, so show later works from the view's own
     * context.
     */
    @SuppressLint("InflateParams")
    public static ThemeAppliedToast makeText(Context context, CharSequence text, int duration) {

        ThemeAppliedToast toast = new ThemeAppliedToast();
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView =
                layoutInflater.inflate(R.layout.layout_theme_applied_toast, null);
        TextView textView = (TextView) contentView.findViewById(R.id.toast_text);
        textView.setText(text);

        toast.contentView = contentView;
        toast.duration = duration;
        return toast;
    }

    public static ThemeAppliedToast makeText(Context context, int resId, int duration) {

        return makeText(context, context.getResources().getText(resId), duration);
    }
}
