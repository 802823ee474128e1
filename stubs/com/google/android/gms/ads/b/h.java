// Stand-in for Google Mobile Ads (play-services-ads <= 17, obfuscated): h = NativeContentAd.
// f() call to action, h() video controller, i() destroy.
package com.google.android.gms.ads.b;

import com.google.android.gms.ads.VideoController;

public class h extends c {
    public h(String adUnitId) {
        super(adUnitId);
    }

    public CharSequence f() {
        return "Open";
    }

    public VideoController h() {
        return new VideoController();
    }

    public void i() {
    }
}
