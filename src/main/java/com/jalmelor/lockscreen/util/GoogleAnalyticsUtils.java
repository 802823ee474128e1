package com.jalmelor.lockscreen.util;

import android.text.TextUtils;

import java.util.List;

/**
 * Tracks a numbered event with its value(s); the codes are those of ReportEvent, so the event goes
 * out through ResultReporter.
 */
public class GoogleAnalyticsUtils {

    public static void trackEvent(int code, String value) {
        ResultReporter.report(code, value, true);
    }

    /**
     * The values are joined with ';' into one action.
     */
    public static void trackEvent(int code, List<String> values) {
        ResultReporter.report(code, values == null ? null : TextUtils.join(";", values), true);
    }
}
