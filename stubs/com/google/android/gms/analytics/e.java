// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics, obfuscated as e):
// a(Context) = getInstance, a(int) = setLocalDispatchPeriod, a(String) = newTracker. Sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class e {
    private static e instance;

    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public void a(int dispatchPeriodSeconds) {
    }

    public i a(String trackingId) {
        return new i(trackingId);
    }
}
