package com.tormerio.clean.utils;

import com.tormerio.commons.log.Logger;

/**
 * Debug log of the clean library, written through Logger under the tag "Clean".
 */
public class DebugLog {

    private static final String TAG = "Clean";

    public static void debug(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void log(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void error(String msg) {
        Logger.error(TAG, msg);
    }

    public static void begin(String msg) {
        Logger.debug(TAG, "begin " + msg);
    }

    public static void end(String msg) {
        Logger.debug(TAG, "end " + msg);
    }

    public static void taskStart(String msg) {
        begin(msg);
    }

    public static void taskDone(String msg) {
        end(msg);
    }

    public static void logPath(String path) {
        Logger.debug(TAG, "path " + path);
    }

    public static void logStart(String msg) {
        Logger.debug(TAG, msg);
    }

    public static void logEnd(String msg) {
        Logger.debug(TAG, msg);
    }
}
