package com.jalmelor.lockscreen.theme;

/**
 * Theme state that also loads its own theme view on demand.
 */
public interface IThemeAnimationContainerState extends IThemeState {
    void loadThemeView();
}
