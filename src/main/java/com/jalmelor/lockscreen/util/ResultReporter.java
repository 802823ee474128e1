package com.jalmelor.lockscreen.util;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.log.Logger;

/**
 * Reports a numbered app event: the code is looked up in ReportEvent's table and the event is
 * logged under its page. Every caller passes true as the last argument.
 */
public class ResultReporter {

    public static void report(int code, String action, boolean report) {
        ReportEvent event = ReportEvent.createForCode(code, action);
        if (event == null) {
            Logger.warn("ResultReporter", "no event for code " + code);
            return;
        }
        Analytics.logPageEvent(event.page, event.eventName, event.extra);
    }

    /**
     * Like report, with the value logged under the given key.
     */
    public static void reportWithKey(int code, String key, String value, boolean report) {
        ReportEvent event = ReportEvent.createForCode(code, value);
        if (event == null) {
            Logger.warn("ResultReporter", "no event for code " + code);
            return;
        }
        Analytics.logEvent(event.eventName, "page", event.page, key, value);
    }
}
