/*
 * Reuses the Admob express adapter unchanged except for init, which passes its own fixed values
 * 3600, 200 and 5 to setTiming; initSDK delegates to the parent.
 */
package com.bravoria.adadapter.AdxExpressAdapter;

import android.content.Context;

import com.bravoria.adadapter.AdConfig;
import com.bravoria.adadapter.AdmobExpressAdapter.AdmobExpressAdapter;

public class AdxExpressAdapter extends AdmobExpressAdapter {

    public AdxExpressAdapter(Context context, AdConfig ac) {
        super(context, ac);
    }

    public static boolean initSDK(Context context) {
        return AdmobExpressAdapter.initSDK(context);
    }

    @Override
    public void init() {
        config.setTiming(3600, 200, 5);
    }
}
