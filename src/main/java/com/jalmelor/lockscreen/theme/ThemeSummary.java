/*
 * Summary of a theme, read from a map as strings plus a popularity count, and sortable by that
 * count with the most popular first.
 */
package com.jalmelor.lockscreen.theme;

import java.util.Map;

/**
 * Theme Summary
 * The description of a theme
 */
public class ThemeSummary implements Comparable {

    private String name;
    private String shortDescription;
    private String banner;
    private String icon;
    private int hot;
    public String packageName;

    @Override
    public int compareTo(Object another) {
        return compareByHot((ThemeSummary) another);
    }

    public ThemeSummary(Map<String, Object> summaryMap) {
        // String.valueOf turns a missing key into the text "null" rather than leaving the field
        // null.
        packageName = String.valueOf(summaryMap.get("packageName"));
        name = String.valueOf(summaryMap.get("name"));
        shortDescription = String.valueOf(summaryMap.get("shortDescription"));
        icon = String.valueOf(summaryMap.get("icon"));
        banner = String.valueOf(summaryMap.get("banner"));
        // Unlike the text fields, hot must be present as an Integer, because a missing key throws
        // NullPointerException on unboxing.
        hot = (int) summaryMap.get("hot");
    }

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public String getIcon() {
        return icon;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getHot() {
        return hot;
    }

    public int compareByHot(ThemeSummary another) {
        return another.getHot() - getHot();
    }
}
