/*
 * Lists the guide kinds; GuideInfo.TYPE_NAMES is indexed by ordinal, so a new constant needs a
 * matching name in the same position.
 */
package com.jalmelor.lockscreen.lockscreen.guide;

public enum GuideType {
    TYPE_UNDEFINED,
    TYPE_NOTIFICATION,
    TYPE_INTRUDER_GUIDE,
    TYPE_DAILY_WALLPAPER_GUIDE,
    TYPE_CHARGE_GUIDE_VIEW,
    TYPE_CLOSE_SYS_LOCK_GUIDE,
    TYPE_AD_VIEW,
    TYPE_CHARGING_VIEW,
    TYPE_REMIND_THEME_GUIDE,
    TYPE_NEW_THEME_GUIDE,
    TYPE_MUSIC_CONTROL,
    TYPE_EXTREME_WEATHER,
    TYPE_LIGHT_SCROLLER,
    TYPE_CLEAN_APPS,;

    /**
     * Counts all constants, 14 here.
     */
    public final static int TYPE_COUNT = GuideType.values().length;
}
