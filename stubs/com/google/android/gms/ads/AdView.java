// Stand-in for the Google Mobile Ads SDK's banner view: ad services are not rebuilt here.
// It shows an empty strip and loads no ad (there is no network).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.d("AdView", "no ad for " + adUnitId);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
