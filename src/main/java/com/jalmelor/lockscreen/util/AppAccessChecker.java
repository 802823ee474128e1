package com.jalmelor.lockscreen.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContext;

import java.util.NoSuchElementException;

/**
 * Checks for installed apps and launches them.
 */
public class AppAccessChecker {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * An app can be used when it is installed.
     */
    public static boolean hasAccess(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isAccessible(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Starts the intent as a new task; false when it is null or no activity takes it.
     */
    public static boolean canLaunch(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Starts the package's launcher activity.
     *
     * @throws NoSuchElementException when the package has no launcher activity
     */
    public static void launchApp(String packageName) {
        Context context = AppContext.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new NoSuchElementException("no launch intent for " + packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
