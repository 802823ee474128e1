/*
 * Lock-screen theme root layout that finds its clock and weather child views after inflation. It
 * starts their updates while attached to a window and stops them on detach. It also records the
 * theme's lifecycle state as the add, remove, pack and unpack callbacks arrive. Subclasses
 * override the pack and unpack callbacks to animate, calling up so the recorded state stays in
 * step, and set packedLayout to report a packed layout. applyTypefaces walks the whole view tree
 * once the children exist.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.view.TypefacedTextView;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Base Theme Layout
 * Base layout for theme views, tracking the theme state
 */
public class BaseThemeLayout extends RelativeLayout implements IThemeState {

    public BaseThemeLayout(Context context) {
        super(context);
    }

    public BaseThemeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts at STATE_ORIGIN; packing moves to STATE_PACKED, and unpacking returns to STATE_ADDED
     * rather than to ORIGIN.
     */
    private ThemeStatus status = ThemeStatus.STATE_ORIGIN;
    protected TimeShower timeShower;

    protected WeatherView weatherView;

    /**
     * Stays false unless a subclass constructor sets it, and is read back through hasPackedLayout.
     */
    protected boolean packedLayout = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Either lookup gives null when the layout has no view with that id, which is why the
        // attach and detach hooks check both fields before use.
        timeShower = (TimeShower) findViewById(R.id.time_shower);
        weatherView = (WeatherView) findViewById(R.id.weather_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timeShower != null) {
            timeShower.registerReceivers();
        }
        if (weatherView != null) {
            weatherView.startListening();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timeShower != null) {
            timeShower.unregisterReceivers();
        }

        if (weatherView != null) {
            weatherView.stopListening();
        }
    }

    @Override
    public void onThemeAdded() {
        if (status != ThemeStatus.STATE_ADDED) {
            status = ThemeStatus.STATE_ADDED;
        }
    }

    @Override
    public void onThemeRemoved() {
        if (status != ThemeStatus.STATE_ORIGIN) {
            status = ThemeStatus.STATE_ORIGIN;
        }
    }

    @Override
    public void onThemePacked() {
        if (status != ThemeStatus.STATE_PACKED) {
            status = ThemeStatus.STATE_PACKED;
        }
    }

    @Override
    public void onThemeUnpacked() {
        if (status != ThemeStatus.STATE_ADDED){
            status = ThemeStatus.STATE_ADDED;
        }
    }

    public void applyTypefaces() {
        applyTypefacesTo(this);
    }

    private void applyTypefacesTo(ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            // Any ViewGroup is descended into rather than tested as a TypefacedTextView, so the
            // walk reaches text views at every depth of the tree.
            if (child instanceof ViewGroup) {
                applyTypefacesTo((ViewGroup) child);
            } else if (child instanceof TypefacedTextView) {
                ((TypefacedTextView) child).applyTypeface();
            }
        }
    }

    @Override
    public boolean hasPackedLayout() {
        return packedLayout;
    }

    @Override
    public void setReportHandler(Handler reportHandler) {
        this.reportHandler = reportHandler;
    }

    private Handler reportHandler;
}
