// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated): bid callback, a(l) on failure, a(bj) on success.
package com.amazon.device.ads;

public interface bh {
    void a(l error);

    void a(bj response);
}
