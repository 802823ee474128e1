// Stand-in for the MoPub SDK (com.mopub:mopub-sdk 4.x): banner error codes.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_NO_FILL, SERVER_ERROR, NETWORK_TIMEOUT, NO_CONNECTION, UNSPECIFIED, VIDEO_NOT_AVAILABLE
}
