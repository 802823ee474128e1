package com.tormerio.clean;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.tormerio.app.framework.AppContext;

/**
 * An app as a scan sees it: package, label, size (memory or cache bytes), processes and, for a
 * residual folder, its path with file and folder counts.
 */
public class HSBoostApp {

    private String packageName;
    private String appName;
    private String path;
    private long size;
    private long externalCacheSize;
    private int files;
    private int dirs;
    private int pid = -1;
    private int[] pids;
    private PackageStats packageStats;
    private PackageInfo packageInfo;

    public HSBoostApp(String packageName) {
        this.packageName = packageName;
    }

    public HSBoostApp(String packageName, long size) {
        this.packageName = packageName;
        this.size = size;
    }

    public HSBoostApp(String packageName, long size, int files, int dirs, String appName, String path) {
        this.packageName = packageName;
        this.size = size;
        this.files = files;
        this.dirs = dirs;
        this.appName = appName;
        this.path = path;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The label of the installed app, looked up once; empty when the package is not installed.
     */
    public String getAppName() {
        if (appName == null) {
            try {
                PackageManager pm = AppContext.getContext().getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                CharSequence label = info.loadLabel(pm);
                appName = label == null ? "" : label.toString();
            } catch (Exception e) {
                appName = "";
            }
        }
        return appName;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getExternalCacheSize() {
        return externalCacheSize;
    }

    public void setExternalCacheSize(long externalCacheSize) {
        this.externalCacheSize = externalCacheSize;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int[] getPids() {
        return pids;
    }

    public void setPids(int[] pids) {
        this.pids = pids;
    }

    public void setPackageStats(PackageStats packageStats) {
        this.packageStats = packageStats;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
