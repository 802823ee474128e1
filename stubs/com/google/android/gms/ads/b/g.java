// Stand-in for Google Mobile Ads (play-services-ads <= 17, obfuscated): g = NativeAppInstallAdView.
package com.google.android.gms.ads.b;

import android.content.Context;
import android.view.View;

public class g extends NativeAdView {
    public g(Context context) {
        super(context);
    }

    public void setIconView(View view) {
    }

    public void setNativeAd(f nativeAd) {
    }
}
