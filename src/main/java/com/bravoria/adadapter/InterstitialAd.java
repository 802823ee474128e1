/*
 * Abstract interstitial ad created without an AdConfig; subclasses supply startLoading, and two
 * ads are equal only if they are the same instance.
 */
package com.bravoria.adadapter;

public abstract class InterstitialAd extends Ad {
    protected InterstitialAd() {
        super(null);
    }

    public abstract void startLoading();
    public void stopLoading() {
        startLoading();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof InterstitialAd && this == obj;
    }
}
