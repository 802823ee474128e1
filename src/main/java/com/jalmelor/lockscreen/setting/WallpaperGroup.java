/*
 * Holds a wallpaper group's name, title, subtitle, raw wallpaper list and hot score, on top of a
 * WallpaperInfo built from the group's thumbnail. Sorting a list of groups puts them in order of
 * hot score, highest first.
 */
package com.jalmelor.lockscreen.setting;

import java.util.List;

public class WallpaperGroup extends WallpaperInfo implements Comparable{
    protected String name;
    protected String title;
    protected String subtitle;
    /**
     * Raw list stored as given; WallpaperManager fills it with config maps that it later reads by
     * resolution key and "Thumbnail".
     */
    protected List wallpapers;
    // hot用来构成动态的category，按热度排序
    protected Integer hot;

    public WallpaperGroup(String thumbnail) {
        super(thumbnail);
    }

    public String getName() {
        return name;
    }

    public Integer getHot() {
        return hot;
    }

    public void setHot(Integer hot) {
        this.hot = hot;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(List wallpapers) {
        this.wallpapers = wallpapers;
    }

    @Override
    public int compareTo(Object object) {
        return compareByHot((WallpaperGroup) object);
    }

    /**
     * Subtracts this group's score from the other's, so higher scores sort first: with this at 5
     * and the other at 9 the result is 4, placing this group after the other. Both scores must be
     * set, or unboxing throws NullPointerException.
     */
    public int compareByHot(WallpaperGroup o) {
        return o.getHot().intValue() - getHot().intValue();
    }
}
