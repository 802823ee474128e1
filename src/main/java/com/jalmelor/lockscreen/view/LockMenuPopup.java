package com.jalmelor.lockscreen.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The unlock page's option menu (vibrate on input, pattern visible).
 */
public class LockMenuPopup extends PopupWindow {

    public LockMenuPopup(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
