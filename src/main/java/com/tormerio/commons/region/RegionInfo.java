package com.tormerio.commons.region;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.app.framework.AppContext;

import java.util.Locale;

/**
 * The device's country: the SIM's country when there is one, else the country of the default locale.
 */
public class RegionInfo {
    private static RegionInfo instance;

    public static synchronized RegionInfo getInstance() {
        if (instance == null) {
            instance = new RegionInfo();
        }
        return instance;
    }

    /**
     * Upper-case ISO country code, or null when none is known.
     */
    public String getCountryCode() {
        String code = null;
        Context context = AppContext.getContext();
        if (context != null) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                code = telephony.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return TextUtils.isEmpty(code) ? null : code.toUpperCase(Locale.US);
    }
}
