// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated): a bid error; b() gives its message.
package com.amazon.device.ads;

public class l {
    private final String message;

    l(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
