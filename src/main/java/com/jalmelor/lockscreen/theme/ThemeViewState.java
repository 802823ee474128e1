/*
 * Drives one theme's view inside a ThemeContainer. loadThemeView inflates the layout that
 * ThemeManager resolves for the theme and adds it to the container, and the add, remove, pack and
 * unpack callbacks are forwarded to that view. Until a view is loaded, or when no layout exists,
 * each callback does nothing and hasPackedLayout is false.
 */
package com.jalmelor.lockscreen.theme;

import android.os.Handler;
import android.view.LayoutInflater;

public class ThemeViewState implements IThemeAnimationContainerState {

    private ThemeContainer container;
    private ThemeInfo theme;
    private BaseThemeLayout themeView;

    public ThemeViewState(ThemeContainer container, ThemeInfo themeInfo) {
        this.container = container;
        this.theme = themeInfo;
    }

    @Override
    public void loadThemeView() {
        int layoutId = ThemeManager.getInstance().getThemeLayoutId(theme);
        // getIdentifier returns 0 when no such layout exists, and inflating id 0 throws.
        if (layoutId == 0) {
            return;
        }
        // The layout's root must be a BaseThemeLayout, and clicks on it go to the container.
        themeView = (BaseThemeLayout) LayoutInflater.from(container.getContext())
                .inflate(layoutId, container, false);
        themeView.setOnClickListener(container);
        container.addView(themeView);
    }

    @Override
    public void onThemeAdded() {
        if (themeView != null) {
            themeView.onThemeAdded();
        }
    }

    @Override
    public void onThemeRemoved() {
        if (themeView != null) {
            themeView.onThemeRemoved();
        }
    }

    @Override
    public void onThemePacked() {
        if (themeView != null) {
            themeView.onThemePacked();
        }
    }

    @Override
    public void onThemeUnpacked() {
        if (themeView != null) {
            themeView.onThemeUnpacked();
        }
    }

    /**
     * Report handlers are ignored by this state.
     */
    @Override
    public void setReportHandler(Handler handler) {

    }

    @Override
    public boolean hasPackedLayout() {
        return themeView != null ? themeView.hasPackedLayout() : false;
    }

}
