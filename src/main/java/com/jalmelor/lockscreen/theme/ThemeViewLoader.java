package com.jalmelor.lockscreen.theme;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Theme View Loader
 * Loads a theme's view from its package and forwards state calls to it by reflection
 */
public class ThemeViewLoader implements IThemeAnimationContainerState {

    private ThemeContainer container;
    private View view;
    private ThemeInfo info;

    public ThemeViewLoader(ThemeContainer themeContainer, ThemeInfo themeInfo) {
        this.container = themeContainer;
        this.info = themeInfo;
    }

    /**
     * The layout is looked up as "frame_theme_" plus the theme name, e.g. "frame_theme_flower".
     */
    @Override
    public void loadThemeView() {
        String themeResName = "frame_theme_" + info.getName();
        String packageName = info.getResolvedPackageName();
        view = ThemeUtils.inflateThemeView(packageName, themeResName, container);
        // Inflation yields null when the package is missing or signed differently; the theme then
        // stays empty.
        if (view != null) {
            view.setOnClickListener(container);
            container.addView(view);
            // The handler is set by reflection because the view's class comes from the theme
            // package.
            ThemeUtils.invokeSetReportHandler(view, new Handler(Looper.getMainLooper()));
        }
    }

    @Override
    public void onThemeAdded() {
        // With no view loaded, the reflective call does nothing.
        ThemeUtils.invokeNoArgMethod(view, "onThemeAdded");
    }

    @Override
    public void onThemeRemoved() {
        ThemeUtils.invokeNoArgMethod(view, "onThemeRemoved");
    }

    @Override
    public void onThemePacked() {
        ThemeUtils.invokeNoArgMethod(view, "onThemePacked");
    }

    @Override
    public void onThemeUnpacked() {
        ThemeUtils.invokeNoArgMethod(view, "onThemeUnpacked");
    }

    @Override
    public void setReportHandler(Handler reportHandler) {

    }

    @Override
    public boolean hasPackedLayout() {
        if (view == null){
            return false;
        }
        // A null result from the reflective call, e.g. when the view lacks this method, counts
        // as no packed layout.
        Object result = ThemeUtils.invokeNoArgMethod(view, "hasPackedLayout");
        return Boolean.TRUE.equals(result);
    }
}
