/*
 * Base for the loaders: holds one listener and forwards success and error reports to it, doing
 * nothing while no listener is set.
 */
package com.bravoria.loader;

import com.bravoria.adadapter.Ad;
import com.tormerio.commons.log.ErrorInfo;

import java.util.List;

public abstract class AdLoaderBase {
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    protected void notifySuccess(List<Ad> ads) {
        if (listener != null) {
            listener.onSuccess(this, ads);
        }
    }

    protected void notifyError(ErrorInfo error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    public enum LoadStatus {
        RUNNING,
        IDLE,
        DESTROYED,
    }

    /**
     * Both callbacks pass the reporting loader, so one listener can serve several loaders.
     */
    public interface Listener {
        void onSuccess(AdLoaderBase loader, List<Ad> ads);
        void onError(AdLoaderBase loader, ErrorInfo error);
    }
}
