// Stand-in for the Tapjoy SDK (com.tapjoy.Tapjoy): connect logs the key and reports success.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i("Tapjoy", "connect " + sdkKey);
        if (listener != null) {
            listener.onConnectSuccess();
        }
        return true;
    }

    public static void setDebugEnabled(boolean enabled) {
    }
}
