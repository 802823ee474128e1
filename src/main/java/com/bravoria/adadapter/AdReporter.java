/*
 * Sends a parameterized analytics event carrying the library name, vendor name and vendor ids, for
 * native vendors only. Other vendors and a null config send nothing.
 */
package com.bravoria.adadapter;

import com.tormerio.app.analytics.Analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdReporter {

    static void reportNativeEvent(String eventName, AdConfig adConfig) {
        if (adConfig == null) {
            return;
        }
        String vendorName = adConfig.getAdapterConfig().getAdapterName();
        String idInfo = "";
        if (vendorName.toLowerCase(Locale.ROOT).endsWith("native")) {
            if (adConfig.getIds() != null && adConfig.getIds().length > 0) {
                idInfo = adConfig.getIds()[0];
            }
            // vendorID joins at most the first two ids: {"a","b","c"} gives "a_b", {"a"} gives
            // "a", and no ids give an empty string.
            if (adConfig.getIds() != null && adConfig.getIds().length > 1) {
                idInfo = idInfo + "_" + adConfig.getIds()[1];
            }
            Map<String, Object> eventArgs = new HashMap<>();
            eventArgs.put("libName", "libAdAdapter");
            eventArgs.put("vendorName", vendorName);
            eventArgs.put("vendorID", idInfo);
            Analytics.logEventWithParams(eventName, eventArgs);
        }
    }
}
