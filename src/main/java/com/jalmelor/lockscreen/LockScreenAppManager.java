/*
 * Keeps the lock screen's app lists: packages whose notifications are shown, up to five quick
 * launch packages, music packages from the config, and the installed apps that have a launcher
 * activity. One instance is built when the class loads and takes the package manager from the app
 * context. initAsync fills the lists on a new thread: notify and quick launch lists first, from
 * the preferences or seeded from the recommended apps, then the music config, then a scan of
 * installed apps. Each add or remove on the notify or quick launch lists writes that whole list
 * back to the preferences as a JSON array of package names.
 */
package com.jalmelor.lockscreen;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jalmelor.lockscreen.lockscreen.guide.MusicPkgInfo;
import com.jalmelor.lockscreen.util.DefaultAppFinder;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LockScreenAppManager {

    /**
     * Built eagerly, so AppContext must already hold a context the first time this class is
     * touched, or getPackageManager in the constructor fails.
     */
    private static LockScreenAppManager instance = new LockScreenAppManager();
    /**
     * Rebuilt in place by loadInstalledApps and loadAppsWithNotifyState; pkgNames holds the same
     * packages and is used to skip duplicates during a scan.
     */
    private List<AppInfo> appInfos = new ArrayList<>();
    private List<String> pkgNames = new ArrayList<>();

    private List<String> notifyPkgs = new ArrayList<>();
    private List<String> quickLaunchPkgs = new ArrayList<>();
    /**
     * The lock on musicPkgNames also guards musicPkgInfos, which is filled in the same loop and in
     * the same order.
     */
    private List<String> musicPkgNames = new ArrayList<>();
    private List<MusicPkgInfo> musicPkgInfos = new ArrayList<>();

    PackageManager packageManager;

    /** The thread of the last initAsync; it ends when that loading has ended. */
    private Thread initThread;


    private LockScreenAppManager() {
        packageManager = AppContext.getContext().getPackageManager();

    }

    public static LockScreenAppManager getInstance() {
        return instance;
    }

    /**
     * Each call starts a fresh thread and replaces initThread. The three steps run in this order
     * on that thread, so a caller reading the lists right after this returns may see them empty or
     * partly filled.
     */
    public void initAsync() {

        initThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        initNotifyAndQuickLaunchPkgs();
                        loadMusicPkgs();
                        loadInstalledApps();
                    }
                });
        initThread.start();

    }

    /**
     * Loads the notification and quick launch packages from the preferences, or seeds
     * them from the recommended apps when they have not been stored yet.
     */
    private void initNotifyAndQuickLaunchPkgs() {
        if (LockScreenPrefs.hasNotificationApps() && LockScreenPrefs.hasQuickLaunchApps()) {
            loadNotifyPkgsFromPrefs();
            loadQuickLaunchPkgsFromPrefs();
        } else {
            final List<AppInfo> recommendAppList = getRecommendedApps();

            // With no recommended apps nothing is seeded; only the lists already stored are
            // loaded, and the others stay empty.
            if (recommendAppList != null && recommendAppList.size() > 0) {

                Logger.debug("recommeds size == " + recommendAppList.size());

                if (!LockScreenPrefs.hasNotificationApps()) {
                    synchronized (notifyPkgs) {
                        JSONArray jsonArray = new JSONArray();
                        for (AppInfo pkgInfo : recommendAppList) {
                            notifyPkgs.add(pkgInfo.getPackageName());
                            jsonArray.put(pkgInfo.getPackageName());
                        }

                        LockScreenPrefs.setNotificationApps(jsonArray.toString());
                        Logger.debug("init notify size == " + jsonArray.length());
                    }
                } else {
                    loadNotifyPkgsFromPrefs();
                }
                if (!LockScreenPrefs.hasQuickLaunchApps()) {
                    synchronized (quickLaunchPkgs) {
                        JSONArray jsonArray = new JSONArray();
                        // Seeds at most four quick launch packages, although loading and
                        // addQuickLaunchPkg allow five. For example, with six recommended apps i
                        // reaches 4 after the fourth one and the loop breaks, so four names are
                        // kept and stored.
                        int maxSize = 4;
                        int i = 0;
                        for (AppInfo pkgInfo : recommendAppList) {
                            quickLaunchPkgs.add(pkgInfo.getPackageName());
                            jsonArray.put(pkgInfo.getPackageName());
                            i++;
                            if (i >= maxSize) break;
                        }
                        Logger.debug("init ql size == " + jsonArray.length());
                        LockScreenPrefs.setQuickLaunchApps(jsonArray.toString());
                    }
                } else {
                    loadQuickLaunchPkgsFromPrefs();
                }
            } else {
                if (LockScreenPrefs.hasNotificationApps()) {
                    loadNotifyPkgsFromPrefs();
                }
                if (LockScreenPrefs.hasQuickLaunchApps()) {
                    loadQuickLaunchPkgsFromPrefs();
                }
            }
        }
    }

    public void loadNotifyPkgsFromPrefs() {

        // If the stored text does not parse, or parses to an empty array, the in-memory list is
        // left as it was rather than cleared.
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(LockScreenPrefs.getNotificationApps());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonArray != null && jsonArray.length() > 0) {
            notifyPkgs.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // An entry that cannot be read as a string is skipped, so the list can end up
                    // shorter than the stored array.
                    notifyPkgs.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("init notify from pref size == " + notifyPkgs.size());
        }

    }


    private void loadQuickLaunchPkgsFromPrefs() {

        JSONArray jsonArray = null;

        try {
            jsonArray = new JSONArray(LockScreenPrefs.getQuickLaunchApps());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            quickLaunchPkgs.clear();
            Logger.debug("init ql size == " + jsonArray.length());

            // Caps the loaded list at five entries; with seven stored names only the first five
            // are kept.
            int maxSize = 5;
            maxSize = Math.min(jsonArray.length(), maxSize);
            for (int i = 0; i < maxSize; i++) {
                try {
                    quickLaunchPkgs.add(jsonArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("init quickapp from pref size == " + quickLaunchPkgs.size());
        }
    }

    public boolean isNotifyPkg(String pkgName) {
        // && binds tighter than ||, so the phone app counts as a notify package even when it is
        // not in the list.
        return notifyPkgs != null && notifyPkgs.contains(pkgName) ||
                "com.android.phone".equals(pkgName);
    }


    private void loadMusicPkgs() {
        ArrayList<Map<String, Object>> pkgs = (ArrayList<Map<String, Object>>) ConfigManager.getMap("Application", "RecommendedApps").get("music");
        Logger.debug("recommend config package size == " + (pkgs == null ? "null" : pkgs.size()));
        if (pkgs != null && pkgs.size() > 0) {
            synchronized (musicPkgNames) {
                for (Map<String, Object> pkg : pkgs) {
                    MusicPkgInfo pkgInfo = new MusicPkgInfo(pkg);
                    musicPkgInfos.add(pkgInfo);
                    musicPkgNames.add(pkgInfo.packageName);
                }
            }
            Logger.debug("music pkg == " + (musicPkgNames == null ? "null" : musicPkgNames.size()));
            Logger.debug("music pkg == " + musicPkgInfos);
        }
    }

    public boolean isMusicPkg(String pkgName) {
        // Returns false while the preset lock type is active, even for a package in the music
        // config.
        if (musicPkgNames != null && musicPkgNames.contains(pkgName) && !SystemUtils.isPresetLockType()) {
            Logger.debug("Music notification pkgName == " + pkgName);
            return true;
        }
        return false;
    }

    /**
     * Returns the first entry whose package name matches, or null if none does; TextUtils.equals
     * also lets a null name match a null packageName.
     */
    public MusicPkgInfo getMusicPkgInfo(String pkgName) {

        synchronized (musicPkgNames) {
            for (MusicPkgInfo pkg : musicPkgInfos) {
                if (TextUtils.equals(pkgName, pkg.packageName)) {
                    Logger.verbose("Music pkgInfo == " + pkg);

                    return pkg;
                }
            }
        }
        return null;

    }

    public List<String> getQuickLaunchPkgs() {
        // Returns the live list, so changes made through it are not written to the preferences.
        return quickLaunchPkgs;
    }

    public List<AppInfo> getQuickLaunchApps() {
        // Besides building the app list, this rewrites quickLaunchPkgs in place to hold only the
        // packages that resolved to a launchable app; the preferences are not updated.
        return toLaunchableApps(quickLaunchPkgs);
    }

    /**
     * Resolves the given packages to launchable apps and drops the packages
     * that could not be resolved from the given list.
     */
    private List<AppInfo> toLaunchableApps(List<String> pkgs) {
        List<AppInfo> appInfos = new ArrayList<>();

        if (pkgs != null && pkgs.size() > 0) {
            final List<ApplicationInfo> allApps = new ArrayList<>();
            final List<String> intentFilters = new ArrayList<>(pkgs.size());

            for (String pkg : pkgs) {
                // Every requested package becomes a "package:" filter entry, and Integer.MAX_VALUE
                // puts no limit on how many apps are collected.
                intentFilters.add("package:" + pkg);
            }
            DefaultAppFinder.addAppsFromList(AppContext.getContext(), allApps, Integer.MAX_VALUE, intentFilters);

            if (allApps.size() > 0) {
                for (ApplicationInfo app : allApps) {
                    List<android.content.pm.ActivityInfo> launchActivities = getLauncherActivities(app.packageName, packageManager);

                    // The contains check keeps only apps that were asked for, and the first
                    // launcher activity becomes the one used to start the app.
                    if (launchActivities != null && launchActivities.size() > 0 && pkgs.contains(app.packageName)) {
                        AppInfo appInfo = new AppInfo(app, true);
                        appInfo.setLaunchActivityName(launchActivities.get(0).name);
                        appInfos.add(appInfo);
                    }
                }
            }

            // The caller's list is cleared and refilled in the order of the resolved apps; if
            // nothing resolves, it ends up empty.
            pkgs.clear();

            if (appInfos.size() > 0) {
                for (AppInfo info : appInfos) {
                    pkgs.add(info.getPackageName());
                }
            }
        }

        return appInfos;
    }

    /**
     * Same scan as loadInstalledApps, but each app is flagged by whether it is in notifyPkgs. Both
     * methods lock the manager, so their rebuilds of appInfos and pkgNames do not interleave,
     * though the getters read these lists without that lock.
     */
    public synchronized List<AppInfo> loadAppsWithNotifyState() {

        final List<ApplicationInfo> allApps = packageManager.getInstalledApplications(0);
        appInfos.clear();
        pkgNames.clear();
        for (ApplicationInfo app : allApps) {
            List<android.content.pm.ActivityInfo> launchActivities = getLauncherActivities(app.packageName, packageManager);
            // A package that appears twice in the scan is added only once, with its first launcher
            // activity.
            if (launchActivities != null && launchActivities.size() > 0 && !pkgNames.contains(app.packageName)) {
                AppInfo appInfo;
                if (notifyPkgs.contains(app.packageName)) {
                    appInfo = new AppInfo(app, true);
                } else {
                    appInfo = new AppInfo(app, false);
                }
                appInfo.setLaunchActivityName(launchActivities.get(0).name);
                appInfos.add(appInfo);
                pkgNames.add(app.packageName);
            }
        }
        return appInfos;
    }

    /**
     * Runs as the last step of initAsync and flags every app as false, whatever notifyPkgs holds.
     */
    public synchronized List<AppInfo> loadInstalledApps() {

        final List<ApplicationInfo> allApps = packageManager.getInstalledApplications(0);

        appInfos.clear();
        pkgNames.clear();

        for (ApplicationInfo app : allApps) {
            List<android.content.pm.ActivityInfo> launchActivities = getLauncherActivities(app.packageName, packageManager);
            if (launchActivities != null && launchActivities.size() > 0 && !pkgNames.contains(app.packageName)) {
                AppInfo appInfo;
                appInfo = new AppInfo(app, false);
                appInfo.setLaunchActivityName(launchActivities.get(0).name);
                appInfos.add(appInfo);
                pkgNames.add(app.packageName);
            }
        }
        return appInfos;
    }


    public List<String> getPkgNames() {
        return pkgNames;
    }

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    private List<AppInfo> getRecommendedApps() {
        // Every recommended app that has a launcher activity is flagged true; apps without one are
        // dropped.
        final List<ApplicationInfo> allApps = DefaultAppFinder.getDefaultApps(AppContext.getContext(), Integer.MAX_VALUE, "Application", "RecommendedApps");
        List<AppInfo> appInfos = new ArrayList<>();

        for (ApplicationInfo app : allApps) {
            List<android.content.pm.ActivityInfo> launchActivities = getLauncherActivities(app.packageName, packageManager);
            if (launchActivities != null && launchActivities.size() > 0) {
                AppInfo appInfo = new AppInfo(app, true);
                appInfo.setLaunchActivityName(launchActivities.get(0).name);
                appInfos.add(appInfo);
            }
        }
        return appInfos;
    }

    private static List<android.content.pm.ActivityInfo> getLauncherActivities(final String pkgName, final PackageManager packageManager) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pkgName);

        List<ResolveInfo> infos = null;

        // A failing query is logged and treated as finding nothing.
        try {
            infos = packageManager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null, not an empty list, when no launcher activity is found, so every caller
        // checks for null before the size.
        List<android.content.pm.ActivityInfo> launchActivityList = null;
        if (infos != null && infos.size() > 0) {
            launchActivityList = new ArrayList<>();
            for (ResolveInfo info : infos) {
                launchActivityList.add(info.activityInfo);
            }
        }
        return launchActivityList;
    }


    /**
     * Ignores duplicates, so the preferences are written only when the list actually changes.
     */
    public void addNotifyPkg(String pkgName) {
        if (!notifyPkgs.contains(pkgName)) {
            notifyPkgs.add(pkgName);
            saveNotifyPkgs();
        }
    }

    public void removeNotifyPkg(String pkgName) {
        if (notifyPkgs.contains(pkgName)) {
            notifyPkgs.remove(pkgName);
            saveNotifyPkgs();
        }

    }


    public boolean addQuickLaunchPkg(String pkgName) {
        // Refuses a duplicate or a sixth package: with five already stored, adding another logs
        // the current list and returns false without saving.
        if (!quickLaunchPkgs.contains(pkgName) && quickLaunchPkgs.size() < 5) {
            quickLaunchPkgs.add(pkgName);
            saveQuickLaunchPkgs();
            return true;
        } else {
            Logger.error("QLAFC", "pkgNames == " + quickLaunchPkgs);
            return false;
        }
    }

    public boolean removeQuickLaunchPkg(String pkgName) {
        if (quickLaunchPkgs.contains(pkgName)) {
            // Removes the first occurrence only; add refuses duplicates, so that is the only one.
            quickLaunchPkgs.remove(pkgName);
            saveQuickLaunchPkgs();
            return true;
        }

        return false;
    }

    private void saveNotifyPkgs() {
        // The whole list is serialised again on each change, replacing the stored array rather
        // than appending to it.
        JSONArray jsonArray = new JSONArray();
        for (String pkgName : notifyPkgs) {
            jsonArray.put(pkgName);
        }

        LockScreenPrefs.setNotificationApps(jsonArray.toString());

    }

    private void saveQuickLaunchPkgs() {
        JSONArray jsonArray = new JSONArray();
        for (String pkgName : quickLaunchPkgs) {
            jsonArray.put(pkgName);
        }
        LockScreenPrefs.setQuickLaunchApps(jsonArray.toString());
    }

}
