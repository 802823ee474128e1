/*
 * Wraps an installed application's ApplicationInfo with a display name, an icon, a selection flag
 * and a one-character index letter, all worked out once in the constructor. The index letter comes
 * from NameSortKeyGenerator applied to the trimmed display name. The launch activity name is set
 * separately through its setter. getLaunchIntent joins it with the package name into a
 * ComponentName and asks LaunchIntentProvider for the Intent, so the activity name needs to be set
 * before that call.
 */
package com.jalmelor.lockscreen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.jalmelor.lockscreen.lockscreen.LaunchIntentProvider;
import com.jalmelor.lockscreen.util.NameSortKeyGenerator;
import com.tormerio.app.framework.AppContext;

public class AppInfo {
    private ApplicationInfo appInfo;
    private Drawable icon;
    private String name;
    private String packageName;
    private String launchActivityName;
    private boolean selected = false;
    private char firstLetter;
    private NameSortKeyGenerator sorter;

    public AppInfo(ApplicationInfo info, boolean selected) {
        this.appInfo = info;
        this.packageName = info.packageName;
        // If the icon resource is missing, icon is left null, so callers of getIcon must handle
        // null.
        try {
            this.icon = info.loadIcon(AppContext.getContext().getPackageManager());
        } catch (Resources.NotFoundException e) {
            // icon stays null
        }
        this.selected = selected;
        // Picks the name in this order: the label resource when labelRes is non-zero, then
        // info.name when it is not empty, then the package name.
        if (info.labelRes != 0) {
            name = String.valueOf(info.loadLabel(AppContext.getContext().getPackageManager()));
        } else if (!TextUtils.isEmpty(info.name)) {
            name = info.name;
        } else {
            name = info.packageName;
        }
        sorter = new NameSortKeyGenerator(AppContext.getContext());
        // The name is trimmed before it becomes a sort key, so leading spaces do not affect the
        // index letter.
        String firstLetterStr = sorter.getSortKey(name.trim());
        if (!TextUtils.isEmpty(firstLetterStr)) {
            firstLetter = firstLetterStr.charAt(0);
            // Only uppercase A to Z survive as the bucket. A key starting with 'm' or '3' yields
            // '#', while one starting with 'M' yields 'M'.
            if (firstLetter < 'A' || firstLetter > 'Z') {
                firstLetter = '#';
            }
        } else {
            // An empty or null sort key also falls into the '#' bucket.
            firstLetter = '#';
        }
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public char getFirstLetter() {
        return firstLetter;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads the same field as isSelected.
     */
    public boolean isSelectedFlag() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String launchActivityName) {
        this.launchActivityName = launchActivityName;
    }

    @Override
    public String toString() {
        return "AppInfo [aInfo=" + appInfo + ", name=" + name + ", first=" + firstLetter + ", packageName="
                + packageName + ", launchActivityName=" + launchActivityName + ", isSelected=" + selected + "]";
    }

    /**
     * Builds the component from the current package and launch activity names on each call, so a
     * later setLaunchActivityName changes the Intent this returns.
     */
    public Intent getLaunchIntent() {
        ComponentName componentName = new ComponentName(getPackageName(), getLaunchActivityName());
        return LaunchIntentProvider.getInstance().getLaunchIntent(componentName);
    }
}
