// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 4.x): renderer registered for static native ads.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
