/*
 * Tracks the themes listed in config, which of them are enabled, and which one is current, using
 * DataSyncClient as the shared store for enabled ids and the current theme. A single lazily
 * created instance caches the raw config list and the current theme. getAvailableThemes keeps only
 * themes that are enabled and whose fonts and first HD wallpaper are already on disk, and puts the
 * current theme first. downloadThemeResources fetches missing font files through ThemeDownloader.
 * Its PendingDownloadListener counts the remaining URLs and reports one success after all of them
 * finish, or a failure for each URL that fails.
 */
package com.jalmelor.lockscreen.theme;

import android.text.TextUtils;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.AppAccessChecker;
import com.jalmelor.lockscreen.util.FileUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SyncThemeManager {

    private ThemeDownloader downloader = new ThemeDownloader();
    private PendingDownloadListener pendingDownloadListener = new PendingDownloadListener();
    /**
     * Raw config maps, read once and kept. Each getThemeInfos call builds fresh ThemeInfo objects
     * from them.
     */
    private List themeInfos;
    private ThemeDownLoaderListener themeDownloadListener;
    private ThemeInfo currentThemeInfo;
    private List launcherThemeInfos;

    public static SyncThemeManager getInstance() {
        return SyncThemeManager.InstanceHolder.instance;
    }

    private SyncThemeManager() {
        // The current theme is resolved at construction, falling back to the config's default
        // theme.
        currentThemeInfo = getCurrentThemeInfo();
    }

    public boolean downloadThemeResources(ThemeInfo info) {
        List<String> downloadList = new ArrayList<>();
        if (info.getFonts() != null) {
            for (String url : info.getFonts()) {
                // Skips empty URLs, files already on disk and duplicates, so each file is
                // requested once.
                if (!url.isEmpty() && !SyncThemeManager.isThemeAvailable(url) && !downloadList.contains(url)) {
                    downloadList.add(url);
                }
            }
        }

        // Returns false when nothing needs downloading, and in that case no listener callback
        // follows.
        if (downloadList.size() == 0) {
            return false;
        } else {
            // The listener removes URLs as they finish, so it gets its own copy rather than the
            // list iterated below.
            pendingDownloadListener.setPendingUrls((List<String>) ((ArrayList<String>) downloadList).clone());
            downloader.setResultListener(pendingDownloadListener);
            for (String url : downloadList) {
                downloader.download(url, FileUtils.getThemeFile(url));

            }
            return true;
        }
    }

    public static boolean isThemeAvailable(String url) {
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            file = FileUtils.getThemeFile(url);
            return FileUtils.isFileNonEmpty(file);
        }
        return false;
    }

    class PendingDownloadListener implements ThemeDownloader.DownloadResultListener {

        @Override
        public void downloadSuccess(String url) {
            // URLs outside the current pending set, such as ones from an earlier batch, are
            // ignored.
            if (pendingUrls != null && pendingUrls.contains(url)) {
                pendingUrls.remove(url);
                Logger.e("url == " + url + "  left == " + pendingUrls.size());
                // Success fires once, only when the last pending URL finishes and none has failed.
                // Example: with three URLs where one fails, onDownloadFailed is called and
                // onDownloadSuccess never is.
                if (pendingUrls.size() == 0 && !failed && themeDownloadListener != null) {
                    themeDownloadListener.onDownloadSuccess();
                }
            }
        }

        @Override
        public void downloadFailed(String url, String reason) {
            if (pendingUrls != null && pendingUrls.contains(url)) {
                pendingUrls.remove(url);
                Logger.e("url == " + url + "  reason == " + reason + "  left == " + pendingUrls.size());
                // Every failed URL calls onDownloadFailed, so two failures in one batch report
                // twice.
                failed = true;
                if (themeDownloadListener != null) {
                    themeDownloadListener.onDownloadFailed();
                }
            }
        }

        List<String> pendingUrls;
        boolean failed;

        void setPendingUrls(List<String> pendingUrls) {
            this.pendingUrls = pendingUrls;
            // Clears the failure flag so a new batch is not blocked by the previous one.
            this.failed = false;
        }
    }

    public void setThemeDownloadListener(ThemeDownLoaderListener listener) {
        themeDownloadListener = listener;
    }

    public List<ThemeInfo> getAvailableThemes() {
        List<String> enableThemes = getEnabledThemeIds();
        List<ThemeInfo> availableThemeInfos = new ArrayList<>();

        List<ThemeInfo> themeInfos = getThemeInfos();
        if (enableThemes != null) {
            for (ThemeInfo ti : themeInfos) {
                // A theme must be both enabled and usable. The current one is moved to index 0,
                // and the rest keep their sorted order.
                if (enableThemes.contains(ti.getName()) && isThemeUsable(ti)) {
                    if (isCurrentTheme(ti)) {
                        availableThemeInfos.add(0, ti);
                    } else {
                        availableThemeInfos.add(ti);
                    }
                }
            }
        }
        return availableThemeInfos;
    }

    public void disableTheme(String id) {
        DataSyncClient.getInstance().removeLocalTheme(id);
    }

    private List<String> getEnabledThemeIds() {
        return DataSyncClient.getInstance().getLocalThemeNames();
    }

    public void enableTheme(String id) {
        DataSyncClient.getInstance().addLocalTheme(id);
    }

    private boolean isThemeUsable(ThemeInfo ti) {
        boolean isUsable = true;
        // A type 2 theme is usable only when AppAccessChecker reports its resolved package as
        // accessible.
        if (ti.getType() == 2) {
            if (!AppAccessChecker.isAccessible(AppContext.getContext(), ti.getResolvedPackageName())) {
                enableTheme(ti.getName());
                isUsable = false;
            }
        } else if (TextUtils.equals(ti.getName(), "defaulttheme")) {
            isUsable = true;
        } else {
            // Other themes need every non-empty font URL already downloaded and their first HD
            // wallpaper cached.
            if (ti.getFonts() != null) {
                for (String url : ti.getFonts()) {
                    if (!TextUtils.isEmpty(url) && !isThemeAvailable(url)) {
                        return false;
                    }
                }
            }
            if (ti.getHdList() != null && ti.getHdList().size() > 0) {
                String url = ti.getHdList().get(0);
                if (!WallpaperManager.getInstance().isCached(url)) {
                    isUsable = false;
                }
            }
        }
        return isUsable;
    }

    public List<ThemeInfo> getThemeInfos() {
        if (themeInfos == null) {
            // The list is read from the Application/Theme config and kept in the field. A null
            // result leaves the field null, so the next call reads the config again.
            themeInfos = ConfigManager.getList("Application", "Theme");
        }

        List<ThemeInfo> infos = new ArrayList<ThemeInfo>();
        if (themeInfos != null) {
            if (themeInfos.size() > 0) {
                Logger.debug("setting theme -- infos = " + infos);
                for (int i = 0; i < themeInfos.size(); i++) {
                    Map map = (Map) themeInfos.get(i);
                    ThemeInfo info = new ThemeInfo(map);
                    infos.add(info);
                }
            }
            Logger.e("theme count == " + themeInfos.size());
        }
        // Ordered by ThemeInfo's own comparison.
        Collections.sort(infos);
        return infos;
    }

    public List<ThemeSummary> getLauncherThemeInfos() {
        if (launcherThemeInfos == null) {
            launcherThemeInfos = ConfigManager.getList("Application", "LauncherTheme");
        }
        List<ThemeSummary> infos = new ArrayList<ThemeSummary>();
        if (launcherThemeInfos != null && launcherThemeInfos.size() > 0) {
            for (int i = 0; i < launcherThemeInfos.size(); i++) {
                Map map = (Map) launcherThemeInfos.get(i);
                ThemeSummary info = new ThemeSummary(map);
                infos.add(info);
            }
        }

        Collections.sort(infos);
        return infos;
    }

    public boolean isCurrentTheme(ThemeInfo ti) {
        boolean isCurrentTi = false;
        if (currentThemeInfo != null && ti != null) {
            isCurrentTi = TextUtils.equals(currentThemeInfo.getName(), ti.getName());
            if (isCurrentTi) {
                Logger.e("isCurrentThemeInfo " + currentThemeInfo.getName());
            }
        }
        return isCurrentTi;
    }

    public ThemeInfo findThemeById(String id) {
        for (ThemeInfo t : getThemeInfos()) {
            if (TextUtils.equals(t.getName(), id)) {
                return t;
            }
        }
        return null;
    }

    public void setCurrentThemeInfo(ThemeInfo currentThemeInfo) {
        // A null argument is ignored. If JSON conversion fails, the new theme is set in memory but
        // is not stored through DataSyncClient.
        if (currentThemeInfo != null) {
            this.currentThemeInfo = currentThemeInfo;
            try {
                DataSyncClient.getInstance().setTheme(currentThemeInfo.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean refreshCurrentTheme() {
        boolean changed = false;
        ThemeInfo remoteTheme = DataSyncClient.getInstance().getCurrentThemeInfo();
        // Replaces the theme and returns true only when both values are known and their names
        // differ. A null current theme is left as it is.
        if (remoteTheme != null && currentThemeInfo != null && !TextUtils.equals(currentThemeInfo.getName(), remoteTheme.getName())) {
            currentThemeInfo = remoteTheme;
            changed = true;
        }
        return changed;
    }

    public void reloadCurrentTheme() {
        // Unlike refreshCurrentTheme, this overwrites the theme unconditionally and may set null;
        // getCurrentThemeInfo then resolves it again.
        currentThemeInfo = DataSyncClient.getInstance().getCurrentThemeInfo();
    }

    public ThemeInfo getCurrentThemeInfo() {
        // Resolves in order: the stored value, then DataSyncClient, then the "defaulttheme" entry
        // in config. The result can still be null if config has no such entry.
        if (currentThemeInfo == null) {
            currentThemeInfo = DataSyncClient.getInstance().getCurrentThemeInfo();
        }
        if (currentThemeInfo == null) {
            currentThemeInfo = getDefaultTheme();
        }
        return currentThemeInfo;
    }

    public ThemeInfo getDefaultTheme() {
        return findThemeById("defaulttheme");
    }

    public interface ThemeDownLoaderListener {
        void onDownloadSuccess();

        void onDownloadFailed();
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call; class initialization makes that creation happen
         * once across threads.
         */
        private static final SyncThemeManager instance = new SyncThemeManager();
    }

}
