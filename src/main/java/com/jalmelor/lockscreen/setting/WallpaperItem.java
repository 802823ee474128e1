package com.jalmelor.lockscreen.setting;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the items shown in the wallpaper and theme grids: an image url, its thumbnail, a badge
 * tag (2 = new), a type (1 = the "add" cell, 2 = APK theme) and a date (yyyyMMdd, 0 = none).
 */
public class WallpaperItem {

    protected String url;
    protected String thumbnail;
    protected int tag;
    protected int type;
    protected int date;

    public WallpaperItem() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The image a grid cell shows: the thumbnail, or the full image when there is none.
     */
    public String getImageUrl() {
        return !TextUtils.isEmpty(thumbnail) ? thumbnail : url;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTagType() {
        return tag;
    }

    public int getBadgeType() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAddType() {
        return type;
    }

    public int getDate() {
        return date;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("thumb", thumbnail);
        json.put("tag", tag);
        json.put("type", type);
        return json;
    }

    @Override
    public String toString() {
        return "WallpaperItem {url='" + url + "', thumbnail='" + thumbnail + "', tag=" + tag
                + ", type=" + type + ", date=" + date + "}";
    }
}
