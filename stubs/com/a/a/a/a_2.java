// Stand-in for Fabric Answers (com.crashlytics.android.answers.Answers, obfuscated as com.a.a.a.a_2):
// c() is getInstance(), a(CustomEvent) is logCustom, which here writes the event to logcat.
package com.a.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 c() {
        return INSTANCE;
    }

    public void a(k event) {
        Log.d("Answers", event.name + " " + event.attributes);
    }
}
