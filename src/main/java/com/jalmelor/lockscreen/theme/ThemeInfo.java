/*
 * Theme record that extends a wallpaper item with a name, an optional package, a popularity count,
 * HD image URLs and font names. It is built either from a parsed map, which fills every field, or
 * from a JSON string via fromJson. fromJson restores only url, thumbnail, tag, type, name and
 * packageName, and leaves hot, hdList and fonts at their defaults. Sorting goes through compareTo,
 * which orders themes by hot, highest first.
 */
package com.jalmelor.lockscreen.theme;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.jalmelor.lockscreen.setting.WallpaperItem;
import com.tormerio.app.framework.AppContext;

/**
 * Theme Info
 * contains the information for a theme
 * extends the wallpaper item
 */
public class ThemeInfo extends WallpaperItem implements Comparable {

    @Override
    public int compareTo(Object another) {
        return compareByHot((ThemeInfo) another);
    }

    public ThemeInfo (){

    }

    public ThemeInfo(Map<String, Object> map) {
        // The map must hold a non-empty "HD" list, a "thumbnail" and a "name". The first HD entry
        // becomes the url, and a missing one of these keys throws.
        List<String> hdList = (List<String>) map.get("HD");
        url = hdList.get(0);
        thumbnail = map.get("thumbnail").toString();

        name = map.get("name").toString();
        packageName = map.get("packageName") == null ? "" : map.get("packageName").toString();

        if (map.get("hot") !=null) {
            // The cast unboxes an Integer, so a value stored as any other boxed type throws
            // ClassCastException.
            hot = (int) map.get("hot");
        }
        if (map.get("isAPK")!=null){
            if (map.get("isAPK") instanceof Boolean){
                // Only a Boolean true sets type to 2; a false value or a string such as "true"
                // leaves the inherited type unchanged.
                if ((Boolean) map.get("isAPK")){
                    type = 2;
                }
            }
        }

        this.hdList = hdList;

        if (map.get("font")!=null){
            // Only the font map's values are kept, and its keys are dropped.
            fonts = ((Map<String, String>) map.get("font")).values();
        }
    }

    public List<String> getHdList() {
        return hdList;
    }

    public Collection<String> getFonts() {
        return fonts;
    }

    private String name;
    private String packageName;
    private int hot;
    private List<String> hdList;
    private Collection<String> fonts;

    public String getResolvedPackageName() {
        // An empty or null packageName falls back to this app's own package name.
        return !TextUtils.isEmpty(packageName) ? packageName : AppContext.getContext().getPackageName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("name", name);
        json.put("packageName", packageName);
        return json;
    }

    @Override
    public String toString() {
        return "ThemeInfo {" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", hot=" + hot +
                "}  " + super.toString();
    }

    public static ThemeInfo fromJson(String value) throws JSONException {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        JSONObject json = new JSONObject(value);
        ThemeInfo themeInfo = new ThemeInfo();
        if (json.has("url")) {
            themeInfo.setUrl(json.getString("url"));
        }
        if (json.has("thumb")) {
            themeInfo.setThumbnail(json.getString("thumb"));
        }
        if (json.has("tag")) {
            themeInfo.setTag(json.getInt("tag"));
        }
        if (json.has("type")){
            themeInfo.setType(json.getInt("type"));
        }
        if (json.has("name")){
            themeInfo.setName(json.getString("name"));
        }
        if (json.has("packageName")) {
            themeInfo.packageName = json.getString("packageName");
        }
        return themeInfo;
    }

    public int compareByHot(ThemeInfo another) {
        // Sorts in descending order of hot: with this.hot 5 and another.hot 9 the result is 4, so
        // the other theme sorts first.
        return another.hot - hot;
    }
}
