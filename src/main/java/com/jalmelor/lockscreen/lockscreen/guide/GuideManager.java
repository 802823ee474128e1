/*
 * Chooses which guide card the lock screen shows, one at a time. getGuide keeps returning the
 * current card until enough unlocks pass to auto-dismiss it. It then waits PRE_COUNT unlocks after
 * the last close before trying the candidate types in a fixed priority order. Each candidate must
 * pass shouldShow, which combines the per-type remote config rules with a type-specific condition.
 * Guide cards call onGuideClosed when opened or dismissed, which resets the unlock baseline that
 * both counts use.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import android.app.AlarmManager;
import android.text.TextUtils;

import com.jalmelor.lockscreen.lockscreen.charging.ChargingManager;
import com.jalmelor.lockscreen.util.LockScreenChecker;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import java.util.Calendar;
import java.util.Date;

public class GuideManager {
    private GuideInfo currentGuide;
    /**
     * Holds the unlock count when the current guide appeared or the last one closed; starting at
     * -PRE_COUNT lets the very first call pass the cooldown even with zero unlocks.
     */
    private int lastUnlockTimes = -PRE_COUNT;
    /**
     * True while no guide is on screen; getGuide sets it to false when it picks one.
     */
    private boolean dismissed = true;

    public static GuideManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public GuideInfo getGuide() {
        GuideInfo result = null;
        if (!dismissed) {
            Logger.debug("guide_log", "get guide auto dismiss times is " + currentGuide.getType().toString() + " " + GuideInfo.getConfigValue(currentGuide.getType(), CardKind.TYPE_AUTO_DISMISS_TIMES) + " and unlock times is " + LockScreenPrefs.getUnlockedTimes() + " and last unlock times is " + lastUnlockTimes);
            int dismissTimes = GuideInfo.getConfigValue(currentGuide.getType(), CardKind.TYPE_AUTO_DISMISS_TIMES);
            // For example, a guide picked at unlock 20 with an auto-dismiss value of 3 is returned
            // again by calls at unlock totals 21 and 22, and is auto-dismissed at 23.
            if ((LockScreenPrefs.getUnlockedTimes() - lastUnlockTimes) < dismissTimes) {
                Logger.debug("guide_log", "last info not dealt, returns last info!");
                return currentGuide;
            }
            // For tracked types this reaches onGuideClosed, which sets dismissed and moves
            // lastUnlockTimes to now, so the cooldown check below then returns null.
            currentGuide.onAutoDismiss();
        }
        // Cooldown example: if the last guide closed at unlock 10, the next can be picked at
        // unlock 14; at 12 this logs two to go and returns null.
        if ((lastUnlockTimes + PRE_COUNT) > (LockScreenPrefs.getUnlockedTimes())) {
            Logger.debug("guide_log", "there are " + (lastUnlockTimes + PRE_COUNT - LockScreenPrefs.getUnlockedTimes()) + " time of unlock to go before next guide appear!!");
        } else {
            // Candidates are tried in this order and the first that passes wins, so earlier types
            // take priority; if none pass, the method returns null.
            currentGuide = null;
            if (shouldShow(GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE)) {
                currentGuide = new CloseSysLockGuideCard();
                ResultReporter.reportWithKey(511, "Status", LockScreenPrefs.getGuideAppearCount(GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE) + "", true);
            } else if (shouldShow(GuideType.TYPE_INTRUDER_GUIDE)) {
                currentGuide = new IntruderGuideInfo();
                ResultReporter.report(376, "", true);
            } else if (shouldShow(GuideType.TYPE_DAILY_WALLPAPER_GUIDE)) {
                currentGuide = new DailyWallpaperGuideCard();
                ResultReporter.report(377, "", true);
            } else if (shouldShow(GuideType.TYPE_CHARGE_GUIDE_VIEW)) {
                currentGuide = new ChargeGuideCard();
                ResultReporter.report(378, "", true);
            } else if (shouldShow(GuideType.TYPE_CLEAN_APPS)) {
                currentGuide = new CleanAppsCard();
                ResultReporter.report(524, "", true);
            } else if (shouldShow(GuideType.TYPE_LIGHT_SCROLLER)) {
                currentGuide = new LightScrollerGuideInfo();
                ResultReporter.report(527, "", true);
            } else if (shouldShow(GuideType.TYPE_EXTREME_WEATHER)) {
                // findExtremeWeather is called again here after shouldShow, and the result is cast
                // to ExtremeWeatherCard to report its weather code as a string resource.
                currentGuide = ExtremeWeatherHelper.findExtremeWeather();
                ResultReporter.report(522, AppContext.getContext().getString(((ExtremeWeatherCard) currentGuide).weatherCode), true);
            } else if(shouldShow(GuideType.TYPE_NEW_THEME_GUIDE)){
                NewThemeGuide newTheme = new NewThemeGuide();
                // If the theme image is not cached yet, loading starts and no guide is set this
                // time; a later call that finds it cached can show it, provided no higher-priority
                // type wins first.
                if (!SystemUtils.isImageCached(newTheme.getImageUrl())) {
                    preloadThemeResources(newTheme.getImageUrl(), newTheme.getIconUrl());
                } else {
                    currentGuide = newTheme;
                    ResultReporter.report(515, "", true);
                }
            } else if (shouldShow(GuideType.TYPE_REMIND_THEME_GUIDE)) {
                ThemeGuide remindTheme = new ThemeGuide();
                if (!SystemUtils.isImageCached(remindTheme.getImageUrl())) {
                    preloadThemeResources(remindTheme.getImageUrl(), remindTheme.getIconUrl());
                } else {
                    currentGuide = remindTheme;
                    ResultReporter.report(513, "", true);
                }
            }

            // Only a chosen guide starts the auto-dismiss count from the current unlock total.
            if (currentGuide != null) {
                dismissed = false;
                lastUnlockTimes = LockScreenPrefs.getUnlockedTimes();
            }
            result = currentGuide;
        }
        return result;
    }

    public void onGuideClosed() {
        dismissed = true;
        // The PRE_COUNT cooldown in getGuide counts from this unlock total.
        lastUnlockTimes = LockScreenPrefs.getUnlockedTimes();
    }

    private boolean shouldShow(GuideType type) {
        // The system-lock guide is exempt from the morning-hour rule but must still pass the
        // config rules.
        boolean should = (fitConfigRules(type) && (type == GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE || isAfterMorningHour()));
        Logger.debug("guide_log", "should show " + type.toString() + " guide ? fit pre judges ? " + should + " !!");
        switch (type) {
            case TYPE_CLOSE_SYS_LOCK_GUIDE:
                should &= LockScreenChecker.isSystemLockerEnabled();
                break;
            case TYPE_INTRUDER_GUIDE:
                should &= !LockScreenPrefs.isIntruderGuideShown();
                break;
            case TYPE_DAILY_WALLPAPER_GUIDE:
                // The wallpaper guide needs at least five wallpapers set and the daily wallpaper
                // type stored as 2.
                should &= LockScreenPrefs.getSetWallpaperCount() >= 5 && LockScreenPrefs.getDailyWallpaperType() == 2;
                break;
            case TYPE_CHARGE_GUIDE_VIEW:
                should &= ChargingManager.getInstance().isCharging() && !LockScreenPrefs.isSpeedCharging();
                break;
            case TYPE_CLEAN_APPS:
                should &= CleanGuideManager.getInstance().getPendingType() == GuideType.TYPE_CLEAN_APPS;
                break;
            case TYPE_LIGHT_SCROLLER:
                should &= CleanGuideManager.getInstance().getPendingType() == GuideType.TYPE_LIGHT_SCROLLER;
                break;
            case TYPE_EXTREME_WEATHER:
                should &= ExtremeWeatherHelper.findExtremeWeather() != null;
                break;
            case TYPE_NEW_THEME_GUIDE:
                Date date = ConfigManager.getDate(new Date(0L), "Application", "ThemeGuide", "NewTheme", "Time");
                long disappearTime = LockScreenPrefs.getGuideDisappearTime(type);
                long currentTimeMillis = System.currentTimeMillis();
                // True only when the configured release time is after the guide last disappeared
                // and is already in the past; once the guide closes, its disappear time passes the
                // release time and this stays false until a newer time is configured.
                should &= disappearTime < date.getTime() && date.getTime() < currentTimeMillis;
                break;
            case TYPE_REMIND_THEME_GUIDE:
                // 604800000 ms is 7 × 24 × 3600 × 1000.
                Calendar calendar = Calendar.getInstance();
                // one week after the theme was set
                should &= LockScreenPrefs.getThemeSetTime() + 604800000L < calendar.getTimeInMillis();
                break;
            default:
                break;
        }
        Logger.debug("guide_log", "should show " + type.toString() + " guide ? " + should + " !!");
        return should;
    }

    /**
     * there are more than "pre count" time of unlock need until next guide appear!
     */
    private static final int PRE_COUNT = 4;

    private boolean fitConfigRules(GuideType type) {
        // Each value is a per-type config number; the intervals are in hours and are converted to
        // milliseconds with INTERVAL_HOUR.
        int unlockTimes = GuideInfo.getConfigValue(type, CardKind.TYPE_UNLOCK_TIMES);
        int installInterval = GuideInfo.getConfigValue(type, CardKind.TYPE_INSTALL_INTERVAL);
        int appearCount = GuideInfo.getConfigValue(type, CardKind.TYPE_APPEAR_COUNT);
        int appearInterval = GuideInfo.getConfigValue(type, CardKind.TYPE_APPEAR_INTERVAL);

        Logger.debug("guide_log", "fit config rules config is " + type.toString() + " " + unlockTimes + " " + installInterval + " " + appearCount + " " + appearInterval);
        Logger.debug("guide_log", "fit config rules judge  is " + type.toString() + " " + (LockScreenPrefs.getUnlockedTimes() > unlockTimes) + " " + (LockScreenPrefs.getInstallTime() + installInterval * AlarmManager.INTERVAL_HOUR < System.currentTimeMillis()) + " " + (LockScreenPrefs.getGuideAppearCount(type) < (appearCount == 0 ? Integer.MAX_VALUE : appearCount)) + " " + (LockScreenPrefs.getGuideDisappearTime(type) + appearInterval * AlarmManager.INTERVAL_HOUR < System.currentTimeMillis()));

        // All four must hold: enough unlocks, install interval elapsed, appear count below its
        // limit (0 means no limit), and appear interval elapsed since the last disappearance; for
        // example, installInterval 24 requires 86,400,000 ms since install.
        return (LockScreenPrefs.getUnlockedTimes() >= unlockTimes
                && LockScreenPrefs.getInstallTime() + installInterval * AlarmManager.INTERVAL_HOUR < System.currentTimeMillis()
                && LockScreenPrefs.getGuideAppearCount(type) < (appearCount == 0 ? Integer.MAX_VALUE : appearCount)
                && LockScreenPrefs.getGuideDisappearTime(type) + appearInterval * AlarmManager.INTERVAL_HOUR < System.currentTimeMillis());
    }

    private boolean isAfterMorningHour() {
        // HOUR_OF_DAY runs from 0 to 23, so this is true from 06:00 through 23:59.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 0 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 6;
    }

    /**
     * Starts loading the image and icon so a later check finds them cached.
     * Empty URLs are skipped.
     */
    private void preloadThemeResources(String imageUrl, String iconUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            SystemUtils.preloadImage(imageUrl);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            SystemUtils.preloadImage(iconUrl);
        }
    }

    private static class InstanceHolder {
        private final static GuideManager INSTANCE = new GuideManager();
    }
}
