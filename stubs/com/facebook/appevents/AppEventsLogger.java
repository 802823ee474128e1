// Stand-in for Facebook app events (com.facebook.appevents.AppEventsLogger): logs each event it is handed.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "event " + eventName + " value " + valueToSum);
    }

    public void logEvent(String eventName, Bundle params) {
        Log.i(TAG, "event " + eventName + " " + params);
    }

    public void logEvent(String eventName, double valueToSum, Bundle params) {
        Log.i(TAG, "event " + eventName + " value " + valueToSum + " " + params);
    }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
        Log.i(TAG, "purchase " + amount + " " + currency + " " + params);
    }
}
