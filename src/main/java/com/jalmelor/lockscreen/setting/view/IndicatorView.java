package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Thin bar of the settings tab bar that underlines the selected tab. Tab indexes are those of
 * SettingMainActivity (0 wallpaper, 1 theme, 2 password, 3 setting); the bar spans the tab view
 * found in the same parent, so it follows the tabs when one is hidden.
 */
public class IndicatorView extends View {
    private static final int[] TAB_IDS = new int[] {
            R.id.tab_wallpaper, R.id.tab_theme, R.id.tab_password, R.id.tab_setting
    };

    private Paint paint = new Paint();
    private int selectedTab = -1;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.settings_primary));
    }

    public void selectTab(int index) {
        selectedTab = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selectedTab < 0 || selectedTab >= TAB_IDS.length) {
            return;
        }
        View tab = ((View) getParent()).findViewById(TAB_IDS[selectedTab]);
        if (tab == null || tab.getVisibility() != VISIBLE) {
            return;
        }
        // The tabs sit in a row as wide as this bar, so their left/right are in this view's
        // coordinates.
        canvas.drawRect(tab.getLeft(), 0, tab.getRight(), getHeight(), paint);
    }
}
