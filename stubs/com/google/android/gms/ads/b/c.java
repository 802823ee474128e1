// Stand-in for Google Mobile Ads (play-services-ads <= 17, obfuscated names as the code uses them):
// c = NativeAd, built from the unit id it was asked for: b() headline, c() images, d() body, e() icon or logo.
// c.a_2 = NativeAd.Image (b() = its uri).
package com.google.android.gms.ads.b;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class c {
    public abstract static class a_2 {
        public abstract Uri b();
    }

    private final String adUnitId;

    c(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public CharSequence b() {
        return "Ad " + adUnitId;
    }

    public List<a_2> c() {
        return new ArrayList<>();
    }

    public CharSequence d() {
        return "Body of " + adUnitId;
    }

    public a_2 e() {
        return null;
    }
}
