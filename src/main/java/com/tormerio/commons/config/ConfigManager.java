package com.tormerio.commons.config;

import android.content.Context;

import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.tormerio.commons.log.ProcessPreferences;
import com.tormerio.commons.utils.MapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Reads the app's config, the JSON object shipped as assets/config.json, by key path:
 * path "A","B","C" reads json.A.B.C. Missing paths give the caller's default.
 */
public class ConfigManager {

    public static final String CONFIG_FILE = "config.json";

    private static final String KEY_USER_TOKEN = "hs.commons.config.USER_TOKEN";

    private static Map<String, Object> config;

    /**
     * The whole config as nested maps and lists; loaded once, on first use.
     */
    public static synchronized Map<String, Object> getConfig() {
        if (config == null) {
            config = load(AppContext.getContext());
        }
        return config;
    }

    /**
     * Drops the loaded config so the next read loads the file again.
     */
    public static synchronized void reload() {
        config = null;
    }

    public static int getInt(int defaultValue, String... path) {
        return MapUtils.optInt(getConfig(), defaultValue, path);
    }

    public static int getInt(String... path) {
        return getInt(0, path);
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        return MapUtils.optBoolean(getConfig(), defaultValue, path);
    }

    public static String getString(String defaultValue, String... path) {
        return MapUtils.optString(getConfig(), defaultValue, path);
    }

    /**
     * An empty list when the path is missing.
     */
    @SuppressWarnings("rawtypes")
    public static List getList(String... path) {
        List list = MapUtils.getList(getConfig(), path);
        return list == null ? new ArrayList() : list;
    }

    /**
     * An empty map when the path is missing.
     */
    @SuppressWarnings("rawtypes")
    public static Map getMap(String... path) {
        Map map = MapUtils.getMap(getConfig(), path);
        return map == null ? new HashMap() : map;
    }

    /**
     * Dates are written "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (local time), or as milliseconds.
     */
    public static Date getDate(Date defaultValue, String... path) {
        Object value = MapUtils.getValue(getConfig(), path);
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        if (value instanceof String) {
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse((String) value);
                } catch (ParseException ignored) {
                }
            }
        }
        return defaultValue;
    }

    public static Date getDate(String... path) {
        return getDate((Date) null, path);
    }

    /**
     * This install's sampling token, 1..100, drawn once and kept; a feature sampled at N percent
     * is on when the token is at most N.
     */
    public static synchronized int getUserToken() {
        ProcessPreferences preferences = ProcessPreferences.getDefault();
        int token = preferences.getInt(KEY_USER_TOKEN, 0);
        if (token <= 0) {
            token = new Random().nextInt(100) + 1;
            preferences.putInt(KEY_USER_TOKEN, token);
        }
        return token;
    }

    private static Map<String, Object> load(Context context) {
        if (context == null) {
            return Collections.emptyMap();
        }
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return toMap(new JSONObject(out.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            Logger.error("ConfigManager", "cannot read " + CONFIG_FILE + ": " + e);
            return Collections.emptyMap();
        }
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
