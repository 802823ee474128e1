// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): keeps the session state
// and logs each event it is handed; an event outside a session is not recorded.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static volatile boolean sessionActive;

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void onStartSession(Context context) {
        sessionActive = true;
        Log.i(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
        Log.i(TAG, "session ended");
    }

    public static boolean isSessionActive() {
        return sessionActive;
    }

    public static FlurryEventRecordStatus logEvent(String eventName, Map<String, String> params) {
        if (!sessionActive) {
            return FlurryEventRecordStatus.kFlurryEventFailed;
        }
        Log.i(TAG, "event " + eventName + " " + params);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
