// Stand-in for Google Mobile Ads (play-services-ads <= 17): a native ad's video controller; b() = has video content.
package com.google.android.gms.ads;

public class VideoController {
    public boolean b() {
        return false;
    }
}
