package com.tormerio.commons.log;

import android.util.Log;

/**
 * The app's log, written through android.util.Log. Debug, verbose and info lines are written only
 * while debugging is on (it is off); warnings and errors always.
 */
public class Logger {

    private static final String TAG = "LockScreen";

    private static final boolean debugging = false;

    public static boolean isDebugging() {
        return debugging;
    }

    public static boolean isDebug() {
        return debugging;
    }

    public static boolean isDebugEnabled() {
        return debugging;
    }

    public static boolean isLoggable() {
        return debugging;
    }

    public static void d(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debugTagged(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void i(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void info(String msg) {
        print(Log.INFO, TAG, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void log(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void logError(String msg) {
        print(Log.ERROR, TAG, msg);
    }

    public static void logTagged(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logWarning(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void verbose(String msg) {
        print(Log.VERBOSE, TAG, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warn(String msg) {
        print(Log.WARN, TAG, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warning(String msg) {
        print(Log.WARN, TAG, msg);
    }

    private static void print(int priority, String tag, String msg) {
        if (priority < Log.WARN && !debugging) {
            return;
        }
        Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
    }
}
