package com.jalmelor.lockscreen;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.event.EventManager;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.List;

import org.json.JSONException;

/**
 * The lock (main) process's side of DataSyncClient: wallpaper, theme and notification apps (as
 * JSON), config values, analytics events, theme apps and this app's store page, the waiting
 * notification-access guide, the enabled local themes, and the speed-charging change, which asks
 * for a notification refresh. Writes run on the main thread.
 */
public class DataSyncService extends Service {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Intent getStartIntent() {
        return new Intent(AppContext.getContext(), DataSyncService.class);
    }

    private final DataSyncInterface.Stub binder = new DataSyncInterface.Stub() {
        @Override
        public void setCurrentWallpaper(final String wallpaperJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WallpaperManager.getInstance().setCurrentWallpaper(WallpaperInfo.fromJson(wallpaperJson), false);
                    } catch (JSONException e) {
                        Logger.error("bad wallpaper json: " + e);
                    }
                }
            });
        }

        @Override
        public String getCurrentWallpaper() {
            WallpaperInfo info = WallpaperManager.getInstance().getCurrentWallpaperInfo();
            try {
                return info == null ? null : info.toJson().toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public List getConfigList(String[] path) {
            return ConfigManager.getList(path);
        }

        @Override
        public int getConfigInt(int defaultValue, String[] path) {
            return ConfigManager.getInt(defaultValue, path);
        }

        @Override
        public String getConfigString(String[] path) {
            return ConfigManager.getString("", path);
        }

        @Override
        public void setCurrentTheme(final String themeJson) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ThemeManager.getInstance().setCurrentTheme(ThemeInfo.fromJson(themeJson));
                    } catch (JSONException e) {
                        Logger.error("bad theme json: " + e);
                    }
                }
            });
        }

        @Override
        public String getCurrentTheme() {
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            try {
                return theme == null ? null : theme.toJson().toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public int getCurrentThemeLayoutId() {
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            int layoutId = theme == null ? 0 : ThemeManager.getInstance().getThemeLayoutId(theme);
            return layoutId != 0 ? layoutId : R.layout.frame_theme_universal;
        }

        @Override
        public String getNotificationApps() {
            return LockScreenPrefs.getNotificationApps();
        }

        @Override
        public void setNotificationApps(String appsJson) {
            LockScreenPrefs.setNotificationApps(appsJson);
        }

        @Override
        public void recordEvent(int id, String eventName, String key, String value) {
            EventLogger.logEvent(eventName, key, value);
            GoogleAnalyticsUtils.trackEvent(id, value);
        }

        @Override
        public void recordEventValues(int id, String eventName, List<String> values) {
            EventLogger.logEvent(eventName, values);
            GoogleAnalyticsUtils.trackEvent(id, values);
        }

        @Override
        public void browseOrOpenApp(String packageName) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent != null ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : storeIntent(packageName));
        }

        @Override
        public void openStorePage() {
            startActivity(storeIntent(getPackageName()));
        }

        @Override
        public void setPendingGuideType(int from) {
            if (NotificationManager.getCurrentInstance() != null) {
                NotificationManager.getCurrentInstance().setPendingGuideType(from);
            }
        }

        @Override
        public void removeLocalTheme(String themeId) {
            ThemeManager.getInstance().removeLocalTheme(themeId);
        }

        @Override
        public void addLocalTheme(String themeId) {
            ThemeManager.getInstance().addLocalTheme(themeId);
        }

        @Override
        public List<String> getLocalThemeNames() {
            return ThemeManager.getInstance().getLocalThemeNames();
        }

        @Override
        public void requestNotificationRefresh(boolean changed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventManager.sendEvent("NOTIFICATION_REFRESH_REQUEST");
                }
            });
        }
    };

    private static Intent storeIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
