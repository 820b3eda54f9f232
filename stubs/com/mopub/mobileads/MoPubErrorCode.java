// Stand-in for the MoPub SDK's error codes: ad services are not rebuilt here.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
