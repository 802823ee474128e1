/*
 * Card the user cannot dismiss, offering the daily wallpaper changer. Opening sets the daily
 * wallpaper type to 1, applies the current wallpaper again through the settings wallpaper manager,
 * schedules the daily alarm and logs the click twice. Dismissal only runs the defaults and reports
 * a result under code 312.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperGuideCard extends GuideInfo {

    public DailyWallpaperGuideCard() {
        this.type = GuideType.TYPE_DAILY_WALLPAPER_GUIDE;
        this.id = baseIdE;
        this.dismissible = false;
    }

    @Override
    public void onOpen() {
        super.onOpen();
        LockScreenPrefs.setDailyWallpaperType(1);
        // Two classes named WallpaperManager are in play: the imported one supplies the current
        // wallpaper, and the fully qualified settings one applies it.
        WallpaperInfo wallpaperInfo=WallpaperManager.getInstance().getCurrentWallpaperInfo();
        com.jalmelor.lockscreen.setting.WallpaperManager.getInstance().setWallpaper(wallpaperInfo, true);
        DailyWallpaperReceiver.scheduleDailyAlarm(-3L);

        ResultReporter.report(312, "Open", true);

        // The same four strings go unchanged to both the event logger and the analytics tracker.
        List<String> eventValues = new ArrayList<String>();
        eventValues.add("From");
        eventValues.add("Guide");
        eventValues.add("Result");
        eventValues.add("daily_wallpaper_type_wifi_only");
        EventLogger.logEvent("Setting_Wallpaper_DailyChanger_Clicked", eventValues);
        GoogleAnalyticsUtils.trackEvent(311,eventValues);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

        ResultReporter.report(312, "Delete", true);
    }

    @Override
    public void onAutoDismiss() {
        super.onAutoDismiss();

        ResultReporter.report(312, "AutoDismiss", true);
    }
}
