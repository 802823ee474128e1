package com.jalmelor.lockscreen.setting;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wallpaper: its image url and thumbnail, where it came from (source: 1 local, 3 daily) and,
 * for daily wallpapers, its date (yyyyMMdd).
 */
public class WallpaperInfo extends WallpaperItem {

    private int source;

    public WallpaperInfo(String url) {
        this(url, url);
    }

    public WallpaperInfo(String url, String thumbnail) {
        this.url = url;
        this.thumbnail = thumbnail;
    }

    /**
     * The last segment of the url: the file name under /local/ and the key that tells whether a
     * wallpaper is the current one.
     */
    public String getId() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String segment = Uri.parse(url).getLastPathSegment();
        return segment != null ? segment : url;
    }

    public String getName() {
        return getId();
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setDate(int date) {
        this.date = date;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("source", source);
        json.put("date", date);
        return json;
    }

    /**
     * Returns null for an empty string, which is how "no wallpaper stored yet" is kept.
     */
    public static WallpaperInfo fromJson(String jsonString) throws JSONException {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject json = new JSONObject(jsonString);
        WallpaperInfo info = new WallpaperInfo(json.optString("url"), json.optString("thumb"));
        info.setTag(json.optInt("tag"));
        info.setType(json.optInt("type"));
        info.setSource(json.optInt("source"));
        info.setDate(json.optInt("date"));
        return info;
    }
}
