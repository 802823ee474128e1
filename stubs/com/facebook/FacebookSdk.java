// Stand-in for the Facebook SDK entry (com.facebook.FacebookSdk): sdkInitialize only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
