package com.tormerio.app.analytics;

import com.tormerio.commons.log.Logger;

import net.vallara.common.analytics.AnalyticsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics entry: events with their parameters, written to the log and handed to the
 * analytics library (AnalyticsReporter).
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Values are read as key/value pairs; an odd trailing value is kept under the key "value".
     */
    public static void logEvent(String eventName, String... values) {
        Map<String, String> params = new HashMap<>();
        if (values != null) {
            int i = 0;
            for (; i + 1 < values.length; i += 2) {
                params.put(values[i], values[i + 1]);
            }
            if (i < values.length) {
                params.put("value", values[i]);
            }
        }
        record(eventName, params);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        record(eventName, params);
    }

    public static void logEventWithParams(String eventName, Map<String, ?> params) {
        record(eventName, params);
    }

    /**
     * A page event: the page, the event and up to the given values, logged in order.
     */
    public static void logPageEvent(String page, String eventName, String... values) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    params.put("value" + (i + 1), values[i]);
                }
            }
        }
        record(eventName, params);
    }

    public static void reportEvent(String eventName, Map<String, ?> params) {
        record(eventName, params);
    }

    private static void record(String eventName, Map<String, ?> params) {
        Logger.info(TAG, eventName + (params == null ? "" : " " + params));
        AnalyticsReporter.logCustomEvent(eventName, params);
    }
}
