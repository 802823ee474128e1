/*
 * Default guide view: the show and hide hooks do nothing and wrapView returns the target view
 * unchanged, for subclasses to override.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.content.Context;
import android.view.View;

import com.jalmelor.lockscreen.lockscreen.view.NotificationPanel;

public class GuideView {
    public void onShow() {
    }

    public void onHide() {

    }

    public View wrapView(Context context, View target, NotificationPanel.AdRenderListener adRenderListener) {
        return target;
    }
}
