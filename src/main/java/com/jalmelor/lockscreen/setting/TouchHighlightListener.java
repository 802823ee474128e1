/*
 * Gives pressed feedback by painting a target view's background with one color on touch down and
 * another on release or cancel. Each event is then handed to the touched view's own onTouchEvent,
 * so normal clicks still work.
 */
package com.jalmelor.lockscreen.setting;

import android.view.MotionEvent;
import android.view.View;

public class TouchHighlightListener implements View.OnTouchListener {

    private View targetView;

    /**
     * These field defaults are always replaced by the constructor.
     */
    private int normalColor = 0x0;
    private int pressedColor = 0x15000000;

    public TouchHighlightListener(View targetView, int normalColor, int pressedColor) {
        this.targetView = targetView;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                targetView.setBackgroundColor(pressedColor);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                targetView.setBackgroundColor(normalColor);
                break;
            default:
                break;
        }
        return view.onTouchEvent(event);
    }
}
