/*
 * Handles the daily wallpaper alarm, date changes and connectivity changes, and swaps in the next
 * daily wallpaper when the user's network setting allows it. scheduleDailyAlarm replaces the
 * single repeating alarm that sends the daily action. isUpdateNotNeeded decides, when the network
 * comes back, whether a missed change should run now. Both read the last change time and last try
 * time from LockScreenPrefs. isUpdateNotNeeded may also rewrite the change time and reset the try
 * count.
 */
package com.jalmelor.lockscreen.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;

import java.util.Calendar;
import java.util.Date;

public class DailyWallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The alarm's own action and the system date change both trigger an attempt.
        if ("com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE".equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)) {
            com.tormerio.commons.log.Logger.info("DailyWallpaper onReceive  " + action);
            WallpaperInfo info = WallpaperManager.getInstance().getNextDailyWallpaper();
            if (info != null) {
                // 0: any network, 1: Wi-Fi only, 2: never
                int dailyWallpaperType = LockScreenPrefs.getDailyWallpaperType();
                // A cached image lets the change go ahead without a network; type 2 matches
                // neither branch, so it never changes here.
                if (dailyWallpaperType == 1) {
                    if (SystemUtils.isWifiConnected() || com.jalmelor.lockscreen.setting.WallpaperManager.getInstance().isCached(info.getUrl()))
                        WallpaperManager.getInstance().changeDailyWallpaper(info);
                } else if (dailyWallpaperType == 0) {
                    if (SystemUtils.isAnyNetworkConnected() || com.jalmelor.lockscreen.setting.WallpaperManager.getInstance().isCached(info.getUrl()))
                        WallpaperManager.getInstance().changeDailyWallpaper(info);
                }
            }
        }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            if(SystemUtils.isAnyNetworkConnected()) {
                com.tormerio.commons.log.Logger.error("DailyWallpaper has network");
                // Called for its side effects; the returned boolean is ignored.
                isUpdateNotNeeded();
                com.tormerio.commons.event.EventManager.sendEvent("notification_event_get_network");
            }else{
                com.tormerio.commons.log.Logger.error("DailyWallpaper NO network");
            }
        }
    }

    /**
     * Reschedules the daily alarm. -1 only cancels it, -2 derives the time from the last
     * change and try times, -3 schedules it for the start of tomorrow.
     */
    public static void scheduleDailyAlarm(long alarmTime) {
        AlarmManager alarmManager = (AlarmManager) com.tormerio.app.framework.AppContext.getContext().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE");
        // The action, request code 0 and flags are the same every time, so this PendingIntent
        // matches any earlier one and cancel removes it before rescheduling.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(com.tormerio.app.framework.AppContext.getContext(), 0, intent, 0);
        alarmManager.cancel(pendingIntent);

        if (alarmTime == -1L) {
            return;
        } else if (alarmTime == -2L) {
            long timeMill = LockScreenPrefs.getDailyWallpaperChangedTime();
            long curTime = System.currentTimeMillis();
            long tryTime = LockScreenPrefs.getDailyWallpaperTryTime();
            // Order for -2: changed today within the last day goes to the next midnight; otherwise
            // a try within the last 30 minutes waits until 30 minutes after that try; otherwise it
            // fires almost at once. Example: no change today, last try at 10:00, now 10:10 gives
            // 10:30.
            if (curTime - timeMill < 86400000L && DateUtils.isToday(timeMill)) {
                alarmTime = getTodayStartMillis() + 86400000L;
            } else if (curTime - tryTime < 1800000L) {
                alarmTime = tryTime + 1800000L;
            } else {
                alarmTime = curTime + 200L;
            }
        } else if (alarmTime == -3L) {
            alarmTime = getTodayStartMillis() + 86400000L;
        }
        com.tormerio.commons.log.Logger.info("DailyWallpaper time == " + new Date(alarmTime));

        // Repeats every 86,400,000 ms (one day) from alarmTime; an alarmTime already past fires
        // right away.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, 86400000L, pendingIntent);
    }


    private static long getTodayStartMillis() {
        Calendar todayCalender = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        // clear drops the time-of-day fields, so setting only the date gives local midnight today.
        calendar.clear();
        calendar.set(todayCalender.get(Calendar.YEAR), todayCalender.get(Calendar.MONTH), todayCalender.get(Calendar.DAY_OF_MONTH));
        return calendar.getTimeInMillis();
    }

    public static boolean isUpdateNotNeeded() {
        boolean result = false;
        int dailyWallpaperType = LockScreenPrefs.getDailyWallpaperType();
        // true means no change was started: the setting is 2, there is no Wi-Fi for type 1, or
        // there is no network for type 0.
        if (dailyWallpaperType == 2) {
            result = true;
        } else if (dailyWallpaperType == 1 &&
                !SystemUtils.isWifiConnected()) {
            result = true;
        } else if (dailyWallpaperType == 0 &&
                !SystemUtils.isAnyNetworkConnected()) {
            result = true;
        } else {
            long timeMill = LockScreenPrefs.getDailyWallpaperChangedTime();
            long curTime = System.currentTimeMillis();

            // More than two days since the last change: reset the tries and move the change time up to yesterday
            if (curTime - timeMill > 172800000L) {
                LockScreenPrefs.resetDailyWallpaperTryCount();
                long delta = (curTime - timeMill) / 86400000L;
                timeMill = timeMill + (delta - 1) * 86400000L;
                LockScreenPrefs.setDailyWallpaperChangedTime(timeMill);
            }

            long tryTime = LockScreenPrefs.getDailyWallpaperTryTime();
            com.tormerio.commons.log.Logger.info("DailyWallpaper lastTime == " + new Date(timeMill));
            com.tormerio.commons.log.Logger.info("DailyWallpaper lastTryTime == " + new Date(tryTime));
            if (!DateUtils.isToday(timeMill) && SystemUtils.isAnyNetworkConnected()) {
                if (LockScreenPrefs.isDailyWallpaperTryBelow(5)) {
                    // Math.abs also lets a try time more than 30 minutes in the future count as
                    // old enough.
                    if (Math.abs(curTime - tryTime) > 1800000L) {
                        WallpaperInfo info = WallpaperManager.getInstance().getNextDailyWallpaper();
                        WallpaperManager.getInstance().changeDailyWallpaper(info);
                        // Next alarm at the coming midnight; returning false signals that a change
                        // was started.
                        scheduleDailyAlarm(getTodayStartMillis() + 86400000L);
                        return false;
                    }
                }else {
                    com.tormerio.commons.log.Logger.error("DailyWallpaper, larger than try count ");
                }
                if (curTime - tryTime <= 1800000L) {
                    com.tormerio.commons.log.Logger.error("DailyWallpaper, smaller than try interval times ");
                }
            }else{
                com.tormerio.commons.log.Logger.error("DailyWallpaper, isToday ");
            }
            // Every path that did not start a change ends here with true.
            result = true;
        }
        return result;
    }


}
