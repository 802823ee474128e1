package com.tormerio.app.framework;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.vallara.common.analytics.AnalyticsReporter;

/**
 * The app's Application: sets the app context first, then starts the libraries and singletons
 * nothing else starts. Keep one init per line.
 */
public class FrameworkApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        com.bravoria.expressads.ExpressAdManager.getInstance().registerPlacements("Fuse");
        AnalyticsReporter.init(this);
        com.jalmelor.lockscreen.WeatherManager.getInstance();
        com.jalmelor.lockscreen.SystemSettingManager.init(this);
        com.jalmelor.lockscreen.lockscreen.view.PatternSuspendManager.initialize(this);
        com.jalmelor.lockscreen.DataSyncClient.init(this);
        com.jalmelor.lockscreen.lockscreen.NotificationManager.getInstance(this);
        com.jalmelor.lockscreen.lockscreen.LockScreenManager.init(this);
        com.jalmelor.lockscreen.lockscreen.charging.ChargingManager.getInstance().registerListeners();
        com.jalmelor.lockscreen.LockScreenAppManager.getInstance().initAsync();
    }

    public static Context getContext() {
        return AppContext.getContext();
    }
}
