// Stand-in for the AppsFlyer SDK (com.appsflyer.AppsFlyerLib): logs what it is handed and keeps the
// conversion listener. No attribution server exists: sendConversionData(map) stands in for the server
// delivering an install's conversion data to that listener.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void enableUninstallTracking(String senderId) {
        Log.i(TAG, "enableUninstallTracking " + senderId);
    }

    public void startTracking(Application application, String devKey) {
        Log.i(TAG, "startTracking " + devKey);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        this.conversionListener = listener;
        Log.i(TAG, "registerConversionListener");
    }

    public void sendConversionData(java.util.Map<String, String> conversionData) {
        if (conversionListener != null) {
            conversionListener.onInstallConversionDataLoaded(conversionData);
        }
    }
}
