// Stand-in for Google Mobile Ads (play-services-ads <= 17, obfuscated): f = NativeAppInstallAd.
// f() call to action, j() video controller, k() destroy.
package com.google.android.gms.ads.b;

import com.google.android.gms.ads.VideoController;

public class f extends c {
    public f(String adUnitId) {
        super(adUnitId);
    }

    public CharSequence f() {
        return "Install";
    }

    public VideoController j() {
        return new VideoController();
    }

    public void k() {
    }
}
