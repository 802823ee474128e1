/*
 * Guards load for express adapters. If the config is not an ExpressVendorConfig, it logs the
 * problem and posts error 6 to the load listener instead of starting a request. Otherwise it hands
 * off to AdAdapter.load.
 */
package com.bravoria.adadapter;

import android.content.Context;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.commons.log.Logger;

public abstract class AcbExpressAdapter extends AdAdapter {

    protected AcbExpressAdapter(Context context, AdConfig config) {
        super(context, config);
    }

    @Override
    public void load() {
        if (!(config instanceof ExpressVendorConfig)) {
            String msg = "vendorConfig should be instance of AcbExpressVendorConfig, but not";
            Logger.error(getClass().getName(), msg);
            postFailure(new ErrorInfo(6, "vendorConfig should be instance of AcbExpressVendorConfig"));
        } else {
            super.load();
        }
    }

}
