package com.jalmelor.lockscreen;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.tormerio.app.framework.AppContext;

import java.util.List;

/**
 * Tells which app is in front: from usage events (API 21+, needs usage access) or the running
 * tasks on older systems. Returns null when it can't tell.
 */
public class ForegroundAppProvider {

    private static final long EVENT_WINDOW = 60 * 1000;

    public static class ForegroundAppInfo {
        /** The top activity as "package/class" (ComponentName.flattenToString). */
        public String activityName;
    }

    @SuppressWarnings("deprecation")
    public ForegroundAppInfo getTopAppInfo() {
        Context context = AppContext.getContext();
        ComponentName top = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStats != null) {
                long now = System.currentTimeMillis();
                UsageEvents events = usageStats.queryEvents(now - EVENT_WINDOW, now);
                UsageEvents.Event event = new UsageEvents.Event();
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getClassName() != null) {
                        top = new ComponentName(event.getPackageName(), event.getClassName());
                    }
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                top = tasks.get(0).topActivity;
            }
        }
        if (top == null) {
            return null;
        }
        ForegroundAppInfo info = new ForegroundAppInfo();
        info.activityName = top.flattenToString();
        return info;
    }
}
