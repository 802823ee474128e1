// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 4.x): base of native ad data.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
    public void destroy() {
    }
}
