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
 * Finds the installed apps named by filters: "package:&lt;name&gt;" for one app, or
 * "category:&lt;intent category&gt;" for the apps handling a main intent of that category (the
 * messaging or e-mail apps, say).
 */
public class DefaultAppFinder {

    /** The apps named by the "Apps" filter list of the config map at the path. */
    public static List<ApplicationInfo> getDefaultApps(Context context, int max, String... path) {
        List<ApplicationInfo> apps = new ArrayList<>();
        List<String> filters = new ArrayList<>();
        Object list = ConfigManager.getMap(path).get("Apps");
        if (list instanceof List) {
            for (Object filter : (List<?>) list) {
                filters.add(String.valueOf(filter));
            }
        }
        addAppsFromList(context, apps, max, filters);
        return apps;
    }

    /** Adds to out, in filter order and at most up to max apps, each installed app not there yet. */
    public static void addAppsFromList(Context context, List<ApplicationInfo> out, int max, List<String> filters) {
        PackageManager pm = context.getPackageManager();
        for (String filter : filters) {
            if (out.size() >= max) {
                return;
            }
            List<String> packages = new ArrayList<>();
            if (filter.startsWith("package:")) {
                packages.add(filter.substring("package:".length()));
            } else if (filter.startsWith("category:")) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(filter.substring("category:".length()));
                for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                    packages.add(info.activityInfo.packageName);
                }
            }
            for (String pkg : packages) {
                if (out.size() >= max || contains(out, pkg)) {
                    continue;
                }
                try {
                    out.add(pm.getApplicationInfo(pkg, 0));
                } catch (PackageManager.NameNotFoundException ignored) {
                    // not installed
                }
            }
        }
    }

    private static boolean contains(List<ApplicationInfo> apps, String pkg) {
        for (ApplicationInfo app : apps) {
            if (pkg.equals(app.packageName)) {
                return true;
            }
        }
        return false;
    }
}
