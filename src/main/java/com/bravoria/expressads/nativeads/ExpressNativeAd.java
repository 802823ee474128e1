package com.bravoria.expressads.nativeads;

import com.bravoria.adadapter.AdAdapter2;
import com.bravoria.adadapter.ViewAd;

/**
 * A native ad shown in an express ad view. It lives and expires with the native ad it holds.
 */
public abstract class ExpressNativeAd extends ViewAd {
    protected final AdAdapter2 nativeAd;
    private boolean shown;

    protected ExpressNativeAd(AdAdapter2 nativeAd) {
        super(nativeAd.getConfig());
        this.nativeAd = nativeAd;
    }

    /**
     * Called once the ad has slid in; the first call starts the call-to-action flash.
     */
    public void markShown() {
        if (!shown) {
            shown = true;
            onFirstShown();
        }
    }

    protected abstract void onFirstShown();

    @Override
    public boolean isExpired() {
        return nativeAd.isExpired();
    }

    @Override
    public void release() {
        super.release();
        nativeAd.release();
    }
}
