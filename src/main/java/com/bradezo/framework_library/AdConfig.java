/*
 * Ad unit ids: screens load banners with one, interstitials with the other.
 */
package com.bradezo.framework_library;

public class AdConfig {
	public static String bannerAdUnit = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
	public static String interstitialAdUnit = "YOUR_MOPUB_INTERSTITIAL_ID";
}
