/*
 * Turns an event name plus key/value strings into a map and hands that event to three places: a
 * debug log line tagged "FlurryWithAnswers", a second event object built from the same pairs, and
 * Analytics.logEvent. The varargs and list overloads both end in the map overload.
 */
package com.jalmelor.lockscreen;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLogger {

    public static void logEvent(String event, String... values) {
        HashMap<String, String> map = new HashMap<>();

        // Values are read as key/value pairs; an odd trailing value is ignored
        int i = 0;
        if (values != null) {
            // length is rounded down to an even number, so three values store only values[0]
            // mapped to values[1]. A repeated key keeps its later value.
            for (int length = (values.length % 2 == 0) ? values.length : (values.length - 1); i < length; i += 2) {
                map.put(values[i], values[i + 1]);
            }
        }

        logEvent(event, map);
    }

    /**
     * The list holds key/value pairs, as in logEvent(String, String...).
     */
    public static void logEvent(String event, List<String> values) {
        // A null list becomes a null array, which the varargs overload turns into an empty map.
        logEvent(event, values == null ? null : values.toArray(new String[0]));
    }

    public static void logEvent(String event, Map<String, String> map) {
        com.a.a.a.k customEvent = new com.a.a.a.k(event);
        // map must not be null here, because keySet() on null throws NullPointerException.
        for (String key : map.keySet()) {
            customEvent.a(key, map.get(key));
        }
        Logger.debugWithTag("FlurryWithAnswers", event);
        com.a.a.a.a_2.c().a(customEvent);
        Analytics.logEvent(event, map);
    }
}
