// Stand-in for the crash reporter's analytics (Fabric Answers, obfuscated as com.a.a.a.a_2):
// getInstance() is c(), logCustom(event) is a(k); it logs what it is handed.
package com.a.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        Log.i("Answers", "custom event " + event.name + " " + event.attributes);
    }
}
