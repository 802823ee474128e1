/*
 * Shows press feedback on an ImageView: a translucent white tint goes on at touch down and comes
 * off at touch up or cancel, and it is applied to the constructor's view rather than the touched
 * one.
 */
package com.jalmelor.lockscreen.theme;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageTouchHighlighter implements View.OnTouchListener {

    private ImageView view;

    public ImageTouchHighlighter(ImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view != null) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN :
                    view.setColorFilter(Color.argb(50, 255, 255, 255));
                    break;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :
                    view.setColorFilter(0);
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so click handling on the touched view still
        // runs.
        return false;
    }

}
