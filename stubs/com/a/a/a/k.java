// Stand-in for the Fabric Answers custom event (com.crashlytics.android.answers.CustomEvent, obfuscated
// as com.a.a.a.k): an event name with string attributes added by a(key, value).
package com.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class k {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public k(String name) {
        this.name = name;
    }

    public k a(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
