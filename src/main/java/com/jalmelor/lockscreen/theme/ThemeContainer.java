/*
 * Shows the current theme inside a RelativeLayout and forwards lifecycle events to it.
 * setupThemeView picks a ThemeViewLoader for type 2 themes and a ThemeViewState otherwise, and
 * asks it to load. When that state has a packed layout, it also inflates a packed frame, which
 * receives the same added, removed, packed and unpacked calls and forwards clicks. Each instance
 * registers a ThemeManager listener that clears the children and rebuilds them when the theme
 * changes. release must be called to unregister that listener.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.lockscreen.NotificationAnimator;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

public class ThemeContainer extends RelativeLayout implements View.OnClickListener {

    private BaseThemeLayout packedView;
    private IThemeAnimationContainerState themeView;
    private OnThemeClickListener onThemeClickListener;
    /**
     * Bound to the main looper, so posted work runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ThemeManager.ThemeChangeListener themeChangeListener;


    public ThemeContainer(Context context) {
        super(context);

        setupThemeView();

        ThemeManager.getInstance().addListener(themeChangeListener = new ThemeManager.ThemeChangeListener() {
            @Override
            public void onThemeChanged(ThemeInfo currentTi) {
                // All children are removed first so the old packed frame does not stay beside the
                // new one.
                removeAllViews();
                refreshThemeView();
            }
        });
    }

    public ThemeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupThemeView();

        ThemeManager.getInstance().addListener(themeChangeListener = new ThemeManager.ThemeChangeListener() {
            @Override
            public void onThemeChanged(ThemeInfo currentTi) {
                removeAllViews();
                refreshThemeView();
            }
        });
    }

    private void setupThemeView() {
        ThemeInfo currentTheme = ThemeManager.getInstance().getCurrentTheme();

        // Type 2 themes are loaded by ThemeViewLoader; every other type is handled by
        // ThemeViewState.
        if (currentTheme.getType() == 2) {
            themeView = new ThemeViewLoader(this, currentTheme);
        } else {
            themeView = new ThemeViewState(this, currentTheme);
        }
        themeView.loadThemeView();
        if (themeView.hasPackedLayout()) {
            // Inflated without attaching so it can be added explicitly, while still taking layout
            // params from this container.
            packedView = (BaseThemeLayout) LayoutInflater.from(getContext()).inflate(R.layout.frame_theme_packed, this, false);
            packedView.setOnClickListener(this);
            addView(packedView);
        }
    }

    private void refreshThemeView() {
        setupThemeView();
        // The added event is posted to run on a later main-thread pass after setup. A notification
        // that is currently shown is redisplayed before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (NotificationAnimator.getInstance().isNotificationShown()) {
                    NotificationAnimator.getInstance().showNotification(true);
                }
                dispatchThemeAdded();
            }
        });
    }

    /**
     * Stops the theme changes, once the lock window that holds this container is discarded.
     */
    public void release() {
        ThemeManager.getInstance().removeListener(themeChangeListener);
    }

    public void dispatchThemeAdded() {
        if (themeView != null) {
            themeView.onThemeAdded();

            // packedView exists only when a packed layout was created, so this check guards every
            // call on it.
            if (themeView.hasPackedLayout()) {
                packedView.onThemeAdded();
            }
        }
    }

    public void dispatchThemeRemoved() {
        if (themeView != null) {
            themeView.onThemeRemoved();

            if (themeView.hasPackedLayout()) {
                packedView.onThemeRemoved();
            }
        }
    }

    public void dispatchThemePacked() {
        if (themeView != null) {
            themeView.onThemePacked();

            if (themeView.hasPackedLayout()) {
                packedView.onThemePacked();
            }
        }
    }

    public void dispatchThemeUnpacked() {
        if (themeView != null) {
            themeView.onThemeUnpacked();

            if (themeView.hasPackedLayout()) {
                packedView.onThemeUnpacked();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so one set after the views are built still takes
        // effect.
        if (onThemeClickListener != null) {
            onThemeClickListener.onClick();
        }
    }

    public void setOnThemeClickListener(OnThemeClickListener onThemeClickListener) {
        this.onThemeClickListener = onThemeClickListener;
        if (themeView.hasPackedLayout() && packedView != null) {
            packedView.setOnClickListener(this);
        }
    }

    public interface OnThemeClickListener {
        void onClick();
    }
}
