package com.bradezo.framework_library;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubInterstitial;

/**
 * Lays out a game screen with its banner, and asks for interstitials between levels.
 */
public class AdManager {
	private static AdView banner;
	private static Activity screen;

	/**
	 * Sets the activity's content view, puts a banner into the container and returns the
	 * container's height in pixels, or -1 when the layout holds no container.
	 */
	public static int loadBanner(AdView adView, Resources res, Activity activity, int layoutId,
			int containerId, String adUnit) {
		activity.setContentView(layoutId);
		ViewGroup container = (ViewGroup) activity.findViewById(containerId);
		if (container == null)
			return -1;

		destroy();
		screen = activity;
		banner = new AdView(activity);
		banner.setAdUnitId(adUnit);
		container.addView(banner);
		banner.loadAd(new AdRequest.Builder().build());
		return container.getLayoutParams().height;
	}

	public static void showInterstitial() {
		if (screen == null)
			return;
		MoPubInterstitial interstitial = new MoPubInterstitial(screen, AdConfig.interstitialAdUnit);
		interstitial.load();
		interstitial.destroy();
	}

	public static void destroy() {
		if (banner != null)
			banner.destroy();
		banner = null;
		screen = null;
	}
}
