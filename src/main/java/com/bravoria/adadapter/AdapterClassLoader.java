/*
 * Resolves a vendor type string to an adapter class by naming convention. The suffix native,
 * interstitial or express picks the adapter kind, and the class is then looked up by its fully
 * qualified name. Any failure yields null rather than an exception.
 */
package com.bravoria.adadapter;

import android.text.TextUtils;

import com.tormerio.commons.log.Logger;

import java.util.Locale;

public class AdapterClassLoader {

    /**
     * Maps a type to a class name. Example: "Facebooknative" becomes
     * com.bravoria.adadapter.FacebookNativeAdapter.FacebookNativeAdapter; an unknown suffix yields an
     * empty string.
     */
    private static String toAdapterClassName(String adType) {
        String adapterClassName = "";
        adType = adType.trim().toLowerCase(Locale.US);
        if (adType.endsWith("native")) {
            // Only the first letter is capitalised and the rest stays lower case, so
            // "MyVendorNative" maps to MyvendorNativeAdapter. A bare "native" makes substring
            // throw, which loadAdapterClass catches.
            adapterClassName = adType.substring(0, 1).toUpperCase(Locale.US)
                    + adType.substring(1, adType.length() - "native".length()) + "NativeAdapter";
        } else if (adType.endsWith("interstitial")) {
            adapterClassName = adType.substring(0, 1).toUpperCase(Locale.US)
                    + adType.substring(1, adType.length() - "interstitial".length()) + "InterstitialAdapter";
        } else if (adType.endsWith("express")) {
            adapterClassName = adType.substring(0, 1).toUpperCase(Locale.US)
                    + adType.substring(1, adType.length() - "express".length()) + "ExpressAdapter";
        }

        if (!TextUtils.isEmpty(adapterClassName)) {
            // The class name doubles as a subpackage name, giving one package per vendor adapter.
            adapterClassName = "com.bravoria.adadapter." + adapterClassName
                    + "." + adapterClassName;
        } else {
            adapterClassName = "";
        }
        return adapterClassName;
    }

    /**
     * Returns null for empty input, an unknown suffix, a class that cannot be found, or any other
     * exception.
     */
    public static Class<?> loadAdapterClass(String vendorType) {
        Class<?> aClass = null;
        if (Logger.isDebugEnabled()) {
            Logger.debug("AcbAdapterClassLoader classForVendorType begin  " + vendorType);
        }
        if (!TextUtils.isEmpty(vendorType)) {
            try {
                String adapterClassName = toAdapterClassName(vendorType);
                if (!TextUtils.isEmpty(adapterClassName)) {
                    aClass = Class.forName(adapterClassName);
                }
            }
            catch (Exception ignored) {
            }
        }
        return aClass;
    }
}
