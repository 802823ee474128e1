/*
 * Holds the lock screen's current theme as a lazily created singleton and keeps it in step with
 * stored preferences, the wallpaper and registered listeners. Theme definitions are read from the
 * configuration list on each call to getThemes, so lookups by name reflect the current config. On
 * first use the current theme is parsed from saved JSON, falling back to the config entry named
 * defaulttheme. setCurrentTheme and applyTheme update memory, preferences, wallpaper and
 * listeners, in that order. A separate preference file keeps a set of local theme names.
 */
package com.jalmelor.lockscreen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jalmelor.lockscreen.WallpaperManager;
import com.jalmelor.lockscreen.setting.WallpaperItem;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ThemeManager {

    public interface ThemeChangeListener {
        void onThemeChanged(ThemeInfo theme);
    }

    private ThemeInfo currentTheme;
    private List<ThemeChangeListener> listeners;

    /**
     * getCurrentTheme runs while currentTheme is still null, so getThemes moves no entry to the
     * front here; listeners is also still null during that call.
     */
    private ThemeManager() {
        getCurrentTheme();
        listeners = new ArrayList<>();
    }

    /**
     * The holder class delays construction until the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addListener(ThemeChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ThemeChangeListener listener) {
        listeners.remove(listener);
    }

    public List<ThemeInfo> getThemes() {
        List<ThemeInfo> themes = new ArrayList<>();
        List themesConfig = ConfigManager.getList("Application", "Theme");
        // Each config entry must be a Map. The current theme is inserted at the front, so config
        // order a, b, c with b current yields b, a, c.
        if (themesConfig != null && themesConfig.size() > 0) {
            for (int i = 0; i < themesConfig.size(); i++) {
                Map themeMap = (Map) themesConfig.get(i);
                ThemeInfo theme = new ThemeInfo(themeMap);
                if (isCurrentTheme(theme)) {
                    themes.add(0, theme);
                } else {
                    themes.add(theme);
                }
            }
        }
        return themes;
    }

    /**
     * Rebuilds the whole list from config and returns the first exact name match, or null when
     * none matches.
     */
    public ThemeInfo getThemeByName(String name) {
        for (ThemeInfo theme : getThemes()) {
            if (theme.getName().equals(name)) {
                return theme;
            }
        }
        return null;
    }

    /**
     * Caches the parsed theme. When the stored JSON is empty or fails to parse, the default theme
     * is used; if config has no default, the result is null and the next call tries again.
     */
    public ThemeInfo getCurrentTheme() {
        if (currentTheme == null) {
            String jsonString = LockScreenPrefs.getTheme();
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    currentTheme = ThemeInfo.fromJson(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (currentTheme == null) {
            currentTheme = getDefaultTheme();
        }
        return currentTheme;
    }

    /**
     * Looks up a layout named frame_theme_ plus the theme name, so defaulttheme resolves to
     * frame_theme_defaulttheme; 0 means no such layout.
     */
    public int getThemeLayoutId(ThemeInfo theme) {
        return AppContext.getContext().getResources().getIdentifier(
                "frame_theme_" + theme.getName(), "layout", AppContext.getContext().getPackageName());
    }

    public ThemeInfo getDefaultTheme() {
        return getThemeByName("defaulttheme");
    }

    /**
     * Keeps the passed object itself as current, persists its JSON and name, sets the wallpaper
     * from it as a WallpaperItem, then notifies listeners. A JSON failure is only printed, and the
     * later steps still run.
     */
    public void setCurrentTheme(ThemeInfo theme) {
        currentTheme = theme;
        try {
            LockScreenPrefs.setTheme(currentTheme.toJson().toString(), theme.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WallpaperManager.getInstance().setWallpaperFromPhotoAsync((WallpaperItem) theme);
        if (listeners != null) {
            for (ThemeChangeListener listener : listeners) {
                listener.onThemeChanged(theme);
            }
        }
    }

    /**
     * Unlike setCurrentTheme, this stores and broadcasts the config entry with the same name
     * rather than the passed object, and it uses setThemeWallpaper. An unknown name only logs an
     * error and changes nothing.
     */
    public void applyTheme(ThemeInfo themeInfo) {
        ThemeInfo configTheme = getThemeByName(themeInfo.getName());
        if (configTheme != null) {
            currentTheme = configTheme;
            try {
                LockScreenPrefs.setTheme(configTheme.toJson().toString(), configTheme.getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WallpaperManager.getInstance().setThemeWallpaper(configTheme);
            if (listeners != null) {
                for (ThemeChangeListener listener : listeners) {
                    listener.onThemeChanged(configTheme);
                }
            }
        } else {
            Logger.e("no theme found from config, name == " + themeInfo.getName());
        }
    }

    /**
     * Themes match by name alone, and a null on either side never matches.
     */
    public boolean isCurrentTheme(ThemeInfo theme) {
        boolean ret = currentTheme != null && theme != null && TextUtils.equals(currentTheme.getName(), theme.getName());
        if (ret) {
            Logger.e("isCurrentThemeInfo " + currentTheme.getName());
        }
        return ret;
    }

    public void addLocalTheme(String themeName) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        // Nothing is stored until the first add, so a null set is treated as empty.
        Set<String> themes = preferences.getStringSet("pref_key_string_local_theme_list", null);
        if (themes == null) {
            themes = new LinkedHashSet<>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            themes = new LinkedHashSet<>(themes);
        }
        themes.add(themeName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("pref_key_string_local_theme_list", themes);
        editor.apply();
    }

    public List<String> getLocalThemeNames() {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        Set<String> themes = preferences.getStringSet("pref_key_string_local_theme_list", null);
        // Returns null, not an empty list, when no set has been stored, and the names come in
        // whatever order the stored set yields.
        return themes != null ? new ArrayList<String>(themes) : null;
    }

    /**
     * When no set exists, null is written, which the editor treats as removing the key.
     */
    public void removeLocalTheme(String themeName) {
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        Set<String> themes = preferences.getStringSet("pref_key_string_local_theme_list", null);
        if (themes != null) {
            // The set returned by SharedPreferences must not be modified in place
            themes = new LinkedHashSet<>(themes);
            themes.remove(themeName);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("pref_key_string_local_theme_list", themes);
        editor.apply();
    }

}
