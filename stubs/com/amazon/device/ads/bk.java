// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated): an ad size for a slot (width, height, slot id).
package com.amazon.device.ads;

public class bk {
    final int width;
    final int height;
    final String slotId;

    public bk(int width, int height, String slotId) {
        this.width = width;
        this.height = height;
        this.slotId = slotId;
    }
}
