package com.jalmelor.lockscreen.util;

import com.tormerio.app.analytics.Analytics;

/**
 * Reports a coded result: the code picks the page and event name from ReportEvent, the result
 * goes along as the event's value. Unknown codes are dropped.
 */
public class ResultReporter {

    /**
     * @param immediate kept from the callers; every report is sent at once
     */
    public static void report(int code, String result, boolean immediate) {
        ReportEvent event = ReportEvent.createForCode(code, result);
        if (event != null) {
            Analytics.logPageEvent(event.page, event.eventName, event.extra);
        }
    }

    /**
     * As report, with the result sent under the given key.
     */
    public static void reportWithKey(int code, String key, String result, boolean immediate) {
        ReportEvent event = ReportEvent.createForCode(code, result);
        if (event != null) {
            Analytics.logPageEvent(event.page, event.eventName, key, event.extra);
        }
    }
}
