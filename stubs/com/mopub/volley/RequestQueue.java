// Stand-in for the MoPub SDK's bundled Volley (com.mopub.volley): only looked up by name to check the SDK is there.
package com.mopub.volley;

public class RequestQueue {
}
