package com.jalmelor.lockscreen.lockscreen.boost;

import android.graphics.drawable.Drawable;

import com.tormerio.app.framework.AppContext;
import com.tormerio.clean.HSBoostApp;

/**
 * A running app the clean-apps card offers to stop: its memory size and launcher icon.
 */
public class BoostItem {

    private final HSBoostApp app;

    public BoostItem(HSBoostApp app) {
        this.app = app;
    }

    public long getSize() {
        return app.getSize();
    }

    public Drawable getIcon() {
        try {
            return AppContext.getContext().getPackageManager().getApplicationIcon(app.getPackageName());
        } catch (Exception e) {
            return AppContext.getContext().getPackageManager().getDefaultActivityIcon();
        }
    }
}
