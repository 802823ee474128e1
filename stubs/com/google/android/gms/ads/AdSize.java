// Stand-in for Google Mobile Ads (play-services-ads <= 17): a banner size in dp.
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {
    }
}
