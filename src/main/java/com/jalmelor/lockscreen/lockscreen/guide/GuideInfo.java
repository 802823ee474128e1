/*
 * Base class for a guide card: each subclass sets its type, id and dismissible flag. The open,
 * dismiss and auto-dismiss callbacks record the appearance for tracked types and tell GuideManager
 * the guide has closed, which starts its cooldown. Static tables map each type and config key to
 * the names used to read per-type rules from remote config.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

public abstract class GuideInfo {
    protected GuideType type;
    protected long id = 0;
    protected boolean dismissible = true;

    public long getId() {
        return id;
    }

    public GuideType getType() {
        return type;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public void onOpen() {
        Logger.debug("guide_log", type.toString() + " info open!");
        if (isGuideType(type)) {
            recordAndReset();
        }
    }

    public void onDismiss() {
        Logger.debug("guide_log", type.toString() + " info dismiss!");
        if (isGuideType(type)) {
            recordAndReset();
        }
    }

    public void onAutoDismiss() {
        Logger.debug("guide_log", type.toString() + " info auto dismiss!");
        if (isGuideType(type)) {
            recordAndReset();
        }
    }

    /**
     * Bumps the stored appear count and disappear time that GuideManager.fitConfigRules checks,
     * then marks the current guide closed so that the next one waits PRE_COUNT unlocks.
     */
    private void recordAndReset() {
        LockScreenPrefs.incrementGuideAppearCount(type);
        LockScreenPrefs.setGuideDisappearTime(type);
        GuideManager.getInstance().onGuideClosed();
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of id; equals below compares these values, so two
        // infos with the same id are equal.
        return (int) id;
    }

    @Override
    public boolean equals(Object other) {
        return hashCode() == other.hashCode();
    }

    protected static long baseIdA = 9223372036854774807L;
    protected static long baseIdB = 9223372036854773807L;
    protected static long baseIdC = 9223372036854772807L;
    /**
     * The later ids step down by one from baseIdC, so baseIdD is baseIdC - 1 and baseIdK is
     * baseIdC - 8.
     */
    protected static long baseIdD = baseIdC - 1;
    protected static long baseIdE = baseIdC - 2;
    protected static long baseIdF = baseIdC - 3;
    protected static long baseIdG = baseIdC - 4;
    protected static long baseIdH = baseIdC - 5;
    protected static long baseIdI = baseIdC - 6;
    protected static long baseIdJ = baseIdC - 7;
    protected static long baseIdK = baseIdC - 8;

    /**
     * Indexed by GuideType ordinal, so the order must match the enum; for example, TYPE_CLEAN_APPS
     * at ordinal 13 reads "CleanApps".
     */
    public static final String[] TYPE_NAMES = {
            "Undefined", "Notification",
            "IntruderShot", "DailyWallpaper", "Charge", "CloseSysLock",
            "ADView", "ChargingView", "RemindTheme", "NewTheme", "MusicControl", "ExtremeWeather", "LightScroller", "CleanApps"
    };

    /**
     * Indexed by CardKind ordinal, so the positions must match that enum's order.
     */
    public static final String[] CONFIG_KEYS = {
            "AppearCount", "AppearInterval",
            "ConflictDelayTimes", "InstallInterval", "UnlockTimes", "AutoDismissTimes"
    };

    public static int getConfigValue(GuideType type, CardKind kind) {
        // Builds the config path Application / NotificationGuide / type name / key name.
        return ConfigManager.getInt(10800, "Application", "NotificationGuide", TYPE_NAMES[type.ordinal()], CONFIG_KEYS[kind.ordinal()]);
    }

    /**
     * Types outside this list, such as TYPE_NOTIFICATION, skip recordAndReset, so their base
     * callbacks only log.
     */
    private boolean isGuideType(GuideType type) {
        return type == GuideType.TYPE_CLOSE_SYS_LOCK_GUIDE
                || type == GuideType.TYPE_INTRUDER_GUIDE
                || type == GuideType.TYPE_DAILY_WALLPAPER_GUIDE
                || type == GuideType.TYPE_CHARGE_GUIDE_VIEW
                || type == GuideType.TYPE_CLEAN_APPS
                || type == GuideType.TYPE_LIGHT_SCROLLER
                || type == GuideType.TYPE_EXTREME_WEATHER
                || type == GuideType.TYPE_NEW_THEME_GUIDE
                || type == GuideType.TYPE_REMIND_THEME_GUIDE;
    }
}
