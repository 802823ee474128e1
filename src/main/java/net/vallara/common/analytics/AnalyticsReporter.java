package net.vallara.common.analytics;

import com.tormerio.app.analytics.Analytics;

import java.util.Map;

/**
 * The session library's analytics entry; passes events on to the app's Analytics.
 */
public class AnalyticsReporter {

    public static void logEvent(String eventName, Map<String, String> params) {
        Analytics.logEvent(eventName, params);
    }

    public static void logEvent(String eventName, String value) {
        Analytics.logEvent(eventName, value);
    }

    public static void logCustomEvent(String eventName, Map<String, Object> params) {
        Analytics.logEventWithParams(eventName, params);
    }

    public static void onSessionStart() {
        Analytics.logEvent("Session_Start");
    }

    public static void onSessionEnd() {
        Analytics.logEvent("Session_End");
    }
}
