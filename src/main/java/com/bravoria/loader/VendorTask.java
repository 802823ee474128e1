/*
 * Wraps a SingleVendorTask and turns its success or failure into one ResultListener call: ads with
 * a null error, or null ads with the error.
 */
package com.bravoria.loader;

import android.content.Context;

import com.bravoria.adadapter.Ad;
import com.bravoria.adadapter.AdConfig;
import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.util.task.AbstractTask;

import java.util.List;

public class VendorTask extends AbstractTask {
    private ResultListener listener;

    protected VendorTask(Context context, AdConfig adConfig) {
        super(new SingleVendorTask(context, adConfig));
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSucceeded() {
        super.onSucceeded();
        if (listener != null) {
            listener.onResult(((SingleVendorTask) getTask()).getAds(), null);
            // The listener is cleared after its call, so it fires at most once; cancel clears it
            // as well.
            listener = null;
        }
    }

    @Override
    protected void onFailed(ErrorInfo errorInfo) {
        super.onFailed(errorInfo);
        if (listener != null) {
            listener.onResult(null, errorInfo);
            listener = null;
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener = null;
        }
    }

    public interface ResultListener {
        void onResult(List<Ad> ads, ErrorInfo error);
    }
}
