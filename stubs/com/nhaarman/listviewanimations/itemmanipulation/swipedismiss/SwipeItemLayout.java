// Stands in for SwipeItemLayout of the customised ListViewAnimations fork the code was written
// against (stock ListViewAnimations 3.1.0 has no such class): a list row holding a front view that
// can be slid aside; g() puts the front view back.
package com.nhaarman.listviewanimations.itemmanipulation.swipedismiss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeItemLayout extends FrameLayout {

    private View frontView;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrontViewId(int id) {
        frontView = findViewById(id);
    }

    public void setFrontView(View view) {
        frontView = view;
    }

    /** Closes the row: the front view slides back into place. */
    public void g() {
        View front = frontView != null ? frontView : this;
        front.setTranslationX(0f);
        front.setAlpha(1f);
    }
}
