// Stand-in for Google Analytics HitBuilders (obfuscated as f); a_2 = EventBuilder:
// a/b/c(String) = setCategory/setAction/setLabel, a(long) = setValue, a(int,String) = setCustomDimension,
// a(int,float) = setCustomMetric, a() = build.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {
    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        public a_2 a(String category) {
            hit.put("category", category);
            return this;
        }

        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        public a_2 a(long value) {
            hit.put("value", String.valueOf(value));
            return this;
        }

        public a_2 a(int index, String dimension) {
            hit.put("cd" + index, dimension);
            return this;
        }

        public a_2 a(int index, float metric) {
            hit.put("cm" + index, String.valueOf(metric));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
