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
 * The lock (main) process's side of DataSyncClient. The interface's method names are not what
 * they do; each one carries the meaning its DataSyncClient caller gives it:
 * deleteKey = set the current wallpaper (JSON), getStatus = the current wallpaper (JSON),
 * getItemsForKeys / countEntries / joinValues = config list / int (with default) / string,
 * removeEntry = set the current theme (JSON), getUserId = the current theme (JSON),
 * getSize = the current theme's layout id, getSyncAccount / removeValue = read / write the
 * notification apps (JSON), recordEvent / saveItems = analytics events, addObserver = open a
 * theme app (or its store page), reset = open this app's store page (rate / update),
 * setMode = the notification-access guide that is waiting (its "from"), removeObserver /
 * invalidate / getAllKeys = disable / enable / list the enabled themes, setAutoSync = the speed
 * charging setting changed. Writes run on the main thread.
 */
public class DataSyncService extends Service {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Intent getStartIntent() {
        return new Intent(AppContext.getContext(), DataSyncService.class);
    }

    private final DataSyncInterface.Stub binder = new DataSyncInterface.Stub() {
        @Override
        public void deleteKey(final String wallpaperJson) {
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
        public String getStatus() {
            WallpaperInfo info = WallpaperManager.getInstance().getCurrentWallpaperInfo();
            try {
                return info == null ? null : info.toJson().toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public List getItemsForKeys(String[] path) {
            return ConfigManager.getList(path);
        }

        @Override
        public int countEntries(int defaultValue, String[] path) {
            return ConfigManager.getInt(defaultValue, path);
        }

        @Override
        public String joinValues(String[] path) {
            return ConfigManager.getString("", path);
        }

        @Override
        public void removeEntry(final String themeJson) {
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
        public String getUserId() {
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            try {
                return theme == null ? null : theme.toJson().toString();
            } catch (JSONException e) {
                return null;
            }
        }

        @Override
        public int getSize() {
            ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme();
            int layoutId = theme == null ? 0 : ThemeManager.getInstance().getThemeLayoutId(theme);
            return layoutId != 0 ? layoutId : R.layout.frame_theme_universal;
        }

        @Override
        public String getSyncAccount() {
            return LockScreenPrefs.getNotificationApps();
        }

        @Override
        public void removeValue(String appsJson) {
            LockScreenPrefs.setNotificationApps(appsJson);
        }

        @Override
        public void recordEvent(int id, String eventName, String key, String value) {
            EventLogger.logEvent(eventName, key, value);
            GoogleAnalyticsUtils.trackEvent(id, value);
        }

        @Override
        public void saveItems(int id, String eventName, List<String> values) {
            EventLogger.logEvent(eventName, values);
            GoogleAnalyticsUtils.trackEvent(id, values);
        }

        @Override
        public void addObserver(String packageName) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent != null ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : storeIntent(packageName));
        }

        @Override
        public void reset() {
            startActivity(storeIntent(getPackageName()));
        }

        @Override
        public void setMode(int from) {
            if (NotificationManager.getCurrentInstance() != null) {
                NotificationManager.getCurrentInstance().setPendingGuideType(from);
            }
        }

        @Override
        public void removeObserver(String themeId) {
            ThemeManager.getInstance().removeLocalTheme(themeId);
        }

        @Override
        public void invalidate(String themeId) {
            ThemeManager.getInstance().addLocalTheme(themeId);
        }

        @Override
        public List<String> getAllKeys() {
            return ThemeManager.getInstance().getLocalThemeNames();
        }

        @Override
        public void setAutoSync(boolean changed) {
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
