package com.jalmelor.lockscreen.lockscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the launch intents the lock screen starts (apps, calculator) and tells whether a top
 * activity belongs to a camera or calculator app.
 */
public class LaunchIntentProvider {

    /** Phone and messaging packages whose notifications always reach the lock screen. */
    public static final Collection<String> DEFAULT_PACKAGES = new HashSet<>(Arrays.asList(
            "com.android.phone", "com.android.server.telecom", "com.android.dialer",
            "com.google.android.dialer", "com.android.mms", "com.google.android.apps.messaging"));

    /** Packages whose missed-call notifications open the dialer. */
    public static final Collection<String> contactsPackages = new HashSet<>(Arrays.asList(
            "com.android.phone", "com.android.server.telecom", "com.android.contacts"));

    private static LaunchIntentProvider instance;

    public static synchronized LaunchIntentProvider getInstance() {
        if (instance == null) {
            instance = new LaunchIntentProvider();
        }
        return instance;
    }

    public Intent getLaunchIntent(ComponentName componentName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public Intent getCalculatorIntent() {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public boolean isCameraApp(String activityName) {
        return matches(activityName, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))
                || matches(activityName, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public boolean isCalculatorApp(String activityName) {
        return matches(activityName, getCalculatorIntent());
    }

    /** True when the activity (class name, or package name) belongs to an app that handles intent. */
    private boolean matches(String activityName, Intent intent) {
        if (TextUtils.isEmpty(activityName)) {
            return false;
        }
        PackageManager pm = AppContext.getContext().getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo info : infos) {
            String pkg = info.activityInfo.packageName;
            if (activityName.equals(pkg) || activityName.equals(info.activityInfo.name)
                    || activityName.startsWith(pkg + "/") || activityName.startsWith(pkg + ".")) {
                return true;
            }
        }
        return false;
    }
}
