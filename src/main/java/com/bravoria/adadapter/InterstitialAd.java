package com.bravoria.adadapter;

/**
 * Base for interstitial ads; the config is handed on to Ad, whose constructor reads it.
 */
public abstract class InterstitialAd extends Ad {
    protected InterstitialAd(AdConfig config) {
        super(config);
    }

    public abstract void startLoading();
    public void stopLoading() {
        startLoading();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by identity only.
        return obj != null && obj instanceof InterstitialAd && this == obj;
    }
}
