package com.jalmelor.lockscreen.util;

import android.text.TextUtils;

import net.vallara.common.analytics.sdklogging.GoogleAnalyticsTracker;

import java.util.List;

/**
 * Sends coded events to Google Analytics: the code picks the page (screen and category) and the
 * event name (action) from ReportEvent; the value is the label. Unknown codes are dropped.
 */
public class GoogleAnalyticsUtils {

    public static void trackEvent(int code, String label) {
        ReportEvent event = ReportEvent.createForCode(code, label);
        if (event != null) {
            GoogleAnalyticsTracker.getInstance().sendEvent(event.page, event.page, event.eventName, event.extra, null, null, null);
        }
    }

    /**
     * The list's entries are joined with "_" into the label.
     */
    public static void trackEvent(int code, List<String> values) {
        trackEvent(code, values == null ? null : TextUtils.join("_", values));
    }
}
