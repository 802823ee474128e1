// Stand-in for the Google Analytics Tracker (obfuscated as i): a/b/c(boolean) are its enable* flags,
// a(String) = setScreenName, a(Map) = send; it logs each hit it is handed.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class i {
    private final String trackingId;
    private String screenName;

    i(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " screen=" + screenName + " " + hit);
    }
}
