/*
 * Reads and writes typed key/value preferences, either locally through SharedPreferences or across
 * processes through calls to a content provider. Each plain accessor picks the route by file name:
 * the package's default file (package name plus _preferences) goes through the provider, and any
 * other name goes to local SharedPreferences in private mode. The InterProcess accessors always
 * use the provider. They pack the file name, the key and the value or default into a Bundle for
 * Record.call, and fall back to the default when no reply comes back. While Logger reports
 * debugging, checkAccessMode pins each file to whichever route touched it first.
 */
package com.tormerio.commons.log;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.app.framework.AppContext;

import java.util.HashMap;
import java.util.Map;

import net.vallara.common.preference.PreferenceProvider;

/**
 * ProcessPreferences can be used for persisting interprocess data.
 * <p>
 * ProcessPreferences supports interprocess communication in API 9+
 * </p>
 */
@TargetApi(9)
public class ProcessPreferences {
    /**
     * File name to the route first used for it, with true meaning the provider. It is shared by
     * all instances and filled only while debugging.
     */
    private static Map<String, Boolean> accessModes = new HashMap<String, Boolean>();

    /**
     * Default-file instance, built lazily and returned by getDefault.
     */
    private static ProcessPreferences instance = null;
    private String fileName = null;
    private Context context;
    /**
     * Provider address, resolved once from the first context passed to getProviderUri and then
     * reused by every instance.
     */
    private static Uri providerUri;

    private ProcessPreferences(Context context) {
        // Naming the package's default file makes every plain accessor of this instance go through
        // the provider.
        fileName = context.getPackageName() + "_preferences";
        this.context = context;
    }

    private ProcessPreferences(Context context, String fileName) {
        this.fileName = fileName;
        this.context = context;
    }

    public static ProcessPreferences getDefault() {
        // Checked again inside the class lock, so two threads racing here build only one instance.
        if (instance == null) {
            synchronized (ProcessPreferences.class) {
                if (instance == null) {
                    instance = new ProcessPreferences(AppContext.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new instance on each call, bound to the given context's default file, so it takes
     * the provider route just like getDefault.
     */
    public static ProcessPreferences forContext(Context context) {
        return new ProcessPreferences(context);
    }

    /**
     * Builds a new instance for the named file. Any name other than the package's default file is
     * read and written locally.
     */
    public static ProcessPreferences forName(Context context, String name) {
        return new ProcessPreferences(context, name);
    }

    public boolean contains(String key) {
        boolean ret;
        // For example, with package p.q a file named p.q_preferences goes to the provider, while a
        // file named settings goes to local storage.
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            ret = containsInterProcess(key);
        } else {
            // Pins this file to the local route when it is first seen. While debugging, a file
            // already pinned to the provider route makes this throw.
            checkAccessMode(fileName, false, "should use containsInterProcess() instead");
            ret = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).contains(key);
        }
        return ret;
    }

    public boolean containsInterProcess(String key) {
        checkAccessMode(fileName, true, "should use contains() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        // Record.call yields null when the provider is missing or the call fails, and this reports
        // that as false.
        Bundle ret = Record.call(this.context, getProviderUri(this.context), "METHOD_CONTAINS", null, extras);
        // The answer is read under the key's own name, not under EXTRA_VALUE as in the getters.
        return ret != null && ret.getBoolean(key);
    }

    public int getInt(String key, int defaultValue) {
        int ret;
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            ret = getIntInterProcess(key, defaultValue);
        } else {
            checkAccessMode(fileName, false, "should use getIntInterProcess() instead");
            // If the key was stored with another type, SharedPreferences throws ClassCastException
            // here.
            ret = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
        }
        return ret;
    }

    public int getIntInterProcess(String key, int defaultValue) {
        checkAccessMode(fileName, true, "should use getInt() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        // The default goes out with the request and is also returned here when the reply is null
        // or lacks EXTRA_VALUE.
        extras.putInt("EXTRA_DEFAULT_VALUE", defaultValue);
        Bundle ret = Record.call(this.context, getProviderUri(this.context), "METHOD_GET_INT", null, extras);
        return ret != null ? ret.getInt("EXTRA_VALUE", defaultValue) : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        String ret;
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            ret = getStringInterProcess(key, defaultValue);
        } else {
            checkAccessMode(fileName, false, "should use getStringInterProcess() instead");
            ret = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
        }
        return ret;
    }

    public String getStringInterProcess(String key, String defaultValue) {
        checkAccessMode(fileName, true, "should use getString() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putString("EXTRA_DEFAULT_VALUE", defaultValue);
        Bundle ret = Record.call(this.context, getProviderUri(this.context), "METHOD_GET_STRING", null, extras);
        // Bundle.getString with a default returns that default when the key is absent or maps to
        // null.
        return ret != null ? ret.getString("EXTRA_VALUE", defaultValue) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        long ret;
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            ret = getLongInterProcess(key, defaultValue);
        } else {
            checkAccessMode(fileName, false, "should use getLongInterProcess() instead");
            // Same local route as the other getters, reading a long stored under the key in the
            // named file.
            ret = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defaultValue);
        }
        return ret;
    }

    public long getLongInterProcess(String key, long defaultValue) {
        checkAccessMode(fileName, true, "should use getLong() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putLong("EXTRA_DEFAULT_VALUE", defaultValue);
        Bundle ret = Record.call(this.context, getProviderUri(this.context), "METHOD_GET_LONG", null, extras);
        // A failed provider call gives a null reply, so the caller gets its own default back.
        return ret != null ? ret.getLong("EXTRA_VALUE", defaultValue) : defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        float ret;
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            ret = getFloatInterProcess(key, defaultValue);
        } else {
            checkAccessMode(fileName, false, "should use getFloatInterProcess() instead");
            ret = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, defaultValue);
        }
        return ret;
    }

    public float getFloatInterProcess(String key, float defaultValue) {
        checkAccessMode(fileName, true, "should use getFloat() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putFloat("EXTRA_DEFAULT_VALUE", defaultValue);
        Bundle ret = Record.call(this.context, getProviderUri(this.context), "METHOD_GET_FLOAT", null, extras);
        return ret != null ? ret.getFloat("EXTRA_VALUE", defaultValue) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        boolean ret;
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            ret = getBooleanInterProcess(key, defaultValue);
        } else {
            checkAccessMode(fileName, false, "should use getBooleanInterProcess() instead");
            ret = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
        }
        return ret;
    }

    public boolean getBooleanInterProcess(String key, boolean defaultValue) {
        checkAccessMode(fileName, true, "should use getBoolean() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putBoolean("EXTRA_DEFAULT_VALUE", defaultValue);
        Bundle ret = Record.call(this.context, getProviderUri(this.context), "METHOD_GET_BOOLEAN", null, extras);
        // If the reply's EXTRA_VALUE holds another type, Bundle falls back to the default instead
        // of throwing.
        return ret != null ? ret.getBoolean("EXTRA_VALUE", defaultValue) : defaultValue;
    }

    public void putString(String key, String value) {
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            putStringInterProcess(key, value);
        } else {
            checkAccessMode(fileName, false, "should use putStringInterProcess() instead");
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // later local read in this process already sees the value.
            preferences.edit().putString(key, value).apply();
        }
    }

    public void putStringInterProcess(String key, String value) {
        checkAccessMode(fileName, true, "should use putString() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putString("EXTRA_VALUE", value);
        // The reply is discarded. Record only logs a failure, so the caller cannot tell whether
        // the value was stored.
        Record.call(this.context, getProviderUri(this.context), "METHOD_PUT_STRING", null, extras);
    }

    public void putInt(String key, int value) {
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            putIntInterProcess(key, value);
        } else {
            checkAccessMode(fileName, false, "should use putIntInterProcess() instead");
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // Written with apply like the other local puts, so the disk write happens in the
            // background.
            preferences.edit().putInt(key, value).apply();
        }
    }

    public void putIntInterProcess(String key, int value) {
        checkAccessMode(fileName, true, "should use putInt() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putInt("EXTRA_VALUE", value);
        // The int goes under EXTRA_VALUE, the same key the matching getter reads back from the
        // reply.
        Record.call(this.context, getProviderUri(this.context), "METHOD_PUT_INT", null, extras);
    }

    public void putLong(String key, long value) {
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            putLongInterProcess(key, value);
        } else {
            checkAccessMode(fileName, false, "should use putLongInterProcess() instead");
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            preferences.edit().putLong(key, value).apply();
        }
    }

    public void putLongInterProcess(String key, long value) {
        checkAccessMode(fileName, true, "should use putLong() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putLong("EXTRA_VALUE", value);
        // As with the other provider puts, no result reaches the caller.
        Record.call(this.context, getProviderUri(this.context), "METHOD_PUT_LONG", null, extras);
    }

    public void putBoolean(String key, boolean value) {
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            putBooleanInterProcess(key, value);
        } else {
            checkAccessMode(fileName, false, "should use putBooleanInterProcess() instead");
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            // Writes to the named file only, so a file under this name is never seen by the
            // provider route.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void putBooleanInterProcess(String key, boolean value) {
        checkAccessMode(fileName, true, "should use putBoolean() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putBoolean("EXTRA_VALUE", value);
        // The method string tells the provider which typed store to use.
        Record.call(this.context, getProviderUri(this.context), "METHOD_PUT_BOOLEAN", null, extras);
    }

    public void putFloat(String key, float value) {
        if (this.fileName.equals(context.getPackageName() + "_preferences")) {
            putFloatInterProcess(key, value);
        } else {
            checkAccessMode(fileName, false, "should use putFloatInterProcess() instead");
            SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            preferences.edit().putFloat(key, value).apply();
        }
    }

    public void putFloatInterProcess(String key, float value) {
        checkAccessMode(fileName, true, "should use putFloat() instead");
        Bundle extras = new Bundle();
        extras.putString("EXTRA_FILE_NAME", this.fileName);
        extras.putString("EXTRA_KEY", key);
        extras.putFloat("EXTRA_VALUE", value);
        Record.call(this.context, getProviderUri(this.context), "METHOD_PUT_FLOAT", null, extras);
    }

    /**
     * Does nothing unless Logger reports debugging. The first call for a file records its route,
     * and a later call on the other route throws with the remind text. For example, putInt on a
     * file named settings followed by getIntInterProcess on an instance for settings throws
     * "should use getInt() instead".
     */
    private void checkAccessMode(String file, boolean isInterProcessAccess, String remind) {
        if (Logger.isDebugging()) {
            Boolean isInterProcess = accessModes.get(file);
            if (isInterProcess == null) {
                accessModes.put(file, isInterProcessAccess ? Boolean.TRUE : Boolean.FALSE);
            } else if (isInterProcess.booleanValue() != isInterProcessAccess) {
                throw new RuntimeException(remind);
            }
        }
    }

    /**
     * Cached in a static field, so every call after the first ignores its context argument.
     */
    private static Uri getProviderUri (Context context) {
        if (providerUri == null) {
            providerUri = PreferenceProvider.getContentUri(context);
        }
        return providerUri;
    }
}
