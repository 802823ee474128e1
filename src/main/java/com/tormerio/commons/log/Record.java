package com.tormerio.commons.log;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Supplies the static call() used by ProcessPreferences to reach the preference provider.
 */
public class Record {

    /**
     * Calls the provider behind uri; returns null when the provider is missing or the call fails.
     */
    public static Bundle call(Context context, Uri uri, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(uri, method, arg, extras);
        } catch (Exception e) {
            Logger.error("Record", "provider call " + method + " on " + uri + " failed: " + e);
            return null;
        }
    }
}
