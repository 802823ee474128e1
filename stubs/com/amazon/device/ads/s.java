// Stand-in for the Amazon ads SDK (APS/DTB, obfuscated names as the code uses them): registration.
// a(appKey) registers the app key, a(boolean) turns the SDK's logging on.
package com.amazon.device.ads;

public class s {
    static String appKey;
    static boolean logging;

    public static void a(String appKey) {
        s.appKey = appKey;
    }

    public static void a(boolean enabled) {
        logging = enabled;
    }
}
