/*
 * Reuses the Admob native adapter unchanged except for init, which passes its own fixed values
 * 3600, 100 and 5 to setTiming; initSDK delegates to the parent.
 */
package com.bravoria.adadapter.AdxNativeAdapter;

import android.content.Context;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdmobNativeAdapter.AdmobNativeAdapter;

public class AdxNativeAdapter extends AdmobNativeAdapter {
    public AdxNativeAdapter(Context context, AdConfig ac) {
        super(context, ac);
    }

    public static boolean initSDK(Context context) {
        return AdmobNativeAdapter.initSDK(context);
    }

    @Override
    public void init() {
        config.setTiming(3600, 100, 5);
    }
}
