/*
 * Holds the four main tabs and slides itself off the bottom edge or back into place with 300 ms
 * translation animations. A flag records whether it is shown or hidden, so repeated hide or show
 * calls are ignored. It can also turn click handling off or on for all four tabs at once.
 */
package com.jalmelor.lockscreen.setting.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class SettingMainTabView extends RelativeLayout {
    private boolean visible = true;
    /**
     * Filled in onFinishInflate, so the tab methods need the view inflated from a layout that has
     * all four tab ids.
     */
    private View tabViews[] = new View[4];

    public SettingMainTabView(Context context) {
        super(context);
    }

    public SettingMainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabViews[0] = findViewById(R.id.tab_wallpaper);
        tabViews[1] = findViewById(R.id.tab_theme);
        tabViews[2] = findViewById(R.id.tab_password);
        tabViews[3] = findViewById(R.id.tab_setting);
    }

    public void hide() {
        if (visible) {
            visible = false;
            clearAnimation();
            // Starts from the current offset, so a hide during a running show continues from where
            // the bar is. It ends one full view height down.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), getHeight());
            translateAnimator.setDuration(300);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            translateAnimator.start();
        }
    }

    public void show() {
        if (!visible) {
            visible = true;
            clearAnimation();
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getTranslationY(), 0);
            translateAnimator.setDuration(300);
            translateAnimator.setInterpolator(new AccelerateInterpolator());
            translateAnimator.start();
        }
    }

    public void disableTabs() {
        for (View tab: tabViews) {
            tab.setClickable(false);
        }
    }

    public void enableTabs() {
        for (View tab: tabViews) {
            tab.setClickable(true);
        }
    }
}
