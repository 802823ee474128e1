// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 4.x): a loaded native ad.
package com.mopub.nativeads;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;
    private boolean destroyed;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
