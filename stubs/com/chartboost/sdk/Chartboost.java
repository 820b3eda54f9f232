// Stand-in for the Chartboost SDK: ad services are not rebuilt here. Nothing is cached or shown;
// a request to show more apps is logged.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final Chartboost shared = new Chartboost();
	private String appId;

	public static Chartboost sharedChartboost() {
		return shared;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.appId = appId;
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void startSession() {
	}

	public void cacheInterstitial() {
	}

	public void cacheMoreApps() {
	}

	public void showMoreApps() {
		Log.d("Chartboost", "showMoreApps for " + appId);
	}

	/** Returns false: nothing of its own is showing to close. */
	public boolean onBackPressed() {
		return false;
	}
}
