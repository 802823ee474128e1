// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics, obfuscated as com.a.a.a_2):
// a new instance is handed to Fabric, and a(priority, tag, msg) is Crashlytics.log, which here goes to logcat.
package com.a.a;

import android.util.Log;

public class a_2 {
    public static void a(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
