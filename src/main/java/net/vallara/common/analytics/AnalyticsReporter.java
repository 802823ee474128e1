package net.vallara.common.analytics;

import android.app.Application;
import android.os.Bundle;

import com.tormerio.app.framework.AppContext;

import net.vallara.common.analytics.attribution.AttributionRecord;
import net.vallara.common.analytics.sdklogging.FacebookLogger;
import net.vallara.common.analytics.sdklogging.FlurryLogger;
import net.vallara.common.analytics.tracking.TapjoyConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * The analytics library's entry: starts the SDKs once, follows the app session (Flurry caches
 * events logged outside a session and sends them when one starts) and hands each event to Flurry
 * and Facebook app events.
 */
public class AnalyticsReporter {

    private static FlurryLogger flurryLogger;
    private static FacebookLogger facebookLogger;

    /**
     * Starts Flurry, Facebook app events, AppsFlyer attribution, Tapjoy and the one-off server
     * report; called once, by the Application.
     */
    public static synchronized void init(Application application) {
        flurryLogger = new FlurryLogger(application);
        facebookLogger = new FacebookLogger();
        facebookLogger.init(application);
        AttributionRecord.init(application);
        TapjoyConnector.connectTapjoy(application);
        TapjoyConnector.startServerReport(application);
    }

    public static void onSessionStart() {
        if (flurryLogger != null) {
            flurryLogger.start(AppContext.getContext());
        }
    }

    public static void onSessionEnd() {
        if (flurryLogger != null) {
            flurryLogger.stop();
        }
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (flurryLogger != null) {
            flurryLogger.logEvent(eventName, params);
        }
        if (facebookLogger != null) {
            Bundle bundle = new Bundle();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            facebookLogger.logEventWithParams(eventName, bundle);
        }
    }

    /**
     * The value goes under the key "value".
     */
    public static void logEvent(String eventName, String value) {
        Map<String, String> params = new HashMap<>();
        params.put("value", value);
        logEvent(eventName, params);
    }

    /**
     * Values are sent as their string form.
     */
    public static void logCustomEvent(String eventName, Map<String, ?> params) {
        Map<String, String> strings = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                strings.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        logEvent(eventName, strings);
    }
}
