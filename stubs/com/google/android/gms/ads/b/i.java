// Stand-in for Google Mobile Ads (play-services-ads <= 17, obfuscated): i = NativeContentAdView.
package com.google.android.gms.ads.b;

import android.content.Context;
import android.view.View;

public class i extends NativeAdView {
    public i(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
    }

    public void setNativeAd(h nativeAd) {
    }
}
