package com.bravoria.adadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * An ad rendered as a View that tells its Listener on the main thread when it is clicked.
 */
public abstract class ViewAd extends Ad {
    private Listener listener;

    public ViewAd(AdConfig adConfig) {
        super(adConfig);
    }

    public abstract View createView(Context context);

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is checked again inside the post, because cancelTimer may clear it before the
     * post runs.
     */
    protected void notifyAdClicked() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked(ViewAd.this);
                    }
                }
            });
        }
    }

    @Override
    protected void cancelTimer() {
        super.cancelTimer();
        // Clearing the listener here stops a pending onAdClicked from being delivered.
        listener = null;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    public interface Listener {
        void onAdClicked(ViewAd ad);
    }
}
