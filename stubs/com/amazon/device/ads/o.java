// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated): only looked up by name to check the SDK is there.
package com.amazon.device.ads;

public class o {
}
