// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated): a bid response; e() gives the MoPub keywords.
package com.amazon.device.ads;

public class bj {
    private final String keywords;

    bj(String keywords) {
        this.keywords = keywords;
    }

    public String e() {
        return keywords;
    }
}
