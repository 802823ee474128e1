package com.jalmelor.lockscreen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tormerio.commons.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds installed apps from filters: "package:&lt;name&gt;" names an app, "category:&lt;category&gt;"
 * the app that handles a launcher category (e.g. android.intent.category.APP_EMAIL).
 */
public class DefaultAppFinder {

    private static final String PACKAGE_PREFIX = "package:";
    private static final String CATEGORY_PREFIX = "category:";

    /**
     * The apps found from the filter list "Apps" in the config map at the given path, at most max.
     */
    @SuppressWarnings("unchecked")
    public static List<ApplicationInfo> getDefaultApps(Context context, int max, String... path) {
        List<ApplicationInfo> apps = new ArrayList<>();
        Object filters = ConfigManager.getMap(path).get("Apps");
        if (filters instanceof List) {
            addAppsFromList(context, apps, max, (List<String>) filters);
        }
        return apps;
    }

    /**
     * Adds to apps, in filter order, each installed app a filter finds and that is not there yet,
     * until apps holds max entries.
     */
    public static void addAppsFromList(Context context, List<ApplicationInfo> apps, int max, List<String> filters) {
        PackageManager packageManager = context.getPackageManager();
        for (String filter : filters) {
            if (apps.size() >= max) {
                return;
            }
            ApplicationInfo app = null;
            if (filter.startsWith(PACKAGE_PREFIX)) {
                try {
                    app = packageManager.getApplicationInfo(filter.substring(PACKAGE_PREFIX.length()), 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            } else if (filter.startsWith(CATEGORY_PREFIX)) {
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(filter.substring(CATEGORY_PREFIX.length()));
                ResolveInfo resolved = packageManager.resolveActivity(intent, 0);
                if (resolved != null && resolved.activityInfo != null && !"android".equals(resolved.activityInfo.packageName)) {
                    app = resolved.activityInfo.applicationInfo;
                }
            }
            if (app != null && !contains(apps, app.packageName)) {
                apps.add(app);
            }
        }
    }

    private static boolean contains(List<ApplicationInfo> apps, String packageName) {
        for (ApplicationInfo app : apps) {
            if (app.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
