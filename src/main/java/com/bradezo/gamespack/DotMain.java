/*
 * Runs the dot-to-dot screen. onCreate loads the banner layout, sizes the dots, scales three dot
 * image sets, picks a sound row for the device language, prepares the first picture and starts a
 * half-second timer. Each tick counts ticks since the last connected dot: ten of them raise the
 * hint, and four after the last dot is placed bring the next picture. onPause and onResume stop
 * and restart the timer; onDestroy also frees the banner and the view's resources.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.PeriodicTask;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import bradezo.dino.pack.Start;

/**
 * Dot-to-dot screen: the dots of a picture's outline are tapped in order, then the picture shows
 * and the next one comes.
 */
public class DotMain extends Activity {
	/** The languages of DotView.soundTable's rows, in its order (Czech's suffix is cz, Bokmål's no). */
	static final List<String> soundLanguages = Arrays.asList("en", "fr", "it", "es", "ko", "ja", "ru", "de", "nl",
			"fi", "nb", "sv", "da", "pt", "hi", "zh", "tzs", "pl", "ar", "tr", "bg", "cs", "he", "hu");

	public static int dotWidth, dotHeight, topOffset, pictureIndex;
	public static View bannerView;
	public static DisplayMetrics metrics;
	public static Paint linePaint;
	public static boolean hintVisible, dotConnected;

	static DotView dotView;
	private AdView adView;
	/**
	 * Stays null when onCreate finishes early for want of a banner container, hence the null
	 * checks in the lifecycle methods.
	 */
	PeriodicTask timer;
	/** Timer ticks since the last connected dot. */
	int idleTicks;

	/**
	 * Needs dotTotal and dotWidth set first: it decodes the first dotTotal ids and scales each to
	 * dotWidth x dotHeight.
	 */
	private static Bitmap[] scaledDots(List<Integer> ids, Activity activity) {
		Bitmap[] dots = new Bitmap[DotView.dotTotal];
		for (int i = 0; i < dots.length; i++)
			dots[i] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(activity.getResources(), ids.get(i)),
					dotWidth, dotHeight, true);
		return dots;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// loadBanner returns -1 when the layout has no banner container; the screen then closes
		// before any view or timer is set up.
		if (AdManager.loadBanner(adView, getResources(), this, R.layout.game_dot_admob,
				R.id.ad_view_container, AdConfig.bannerAdUnit) == -1) {
			finish();
			return;
		}
		bannerView = findViewById(R.id.ad_view_container);
		dotView = (DotView) findViewById(R.id.puzzle);
		metrics = DisplayUtils.getDisplayMetrics(getWindowManager());
		// Square dots a tenth of the width: on a 1080 px wide screen they are 108 px, with
		// topOffset 54.
		dotWidth = dotHeight = metrics.widthPixels / 10;
		topOffset = dotHeight / 2;

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(4 * metrics.density);

		// Caps the dot arrays at the shorter of a sound row and the blue list, and must be set
		// before scaledDots sizes its arrays.
		DotView.dotTotal = Math.min(DotView.soundTable[0].length, Start.Numbers_blue.size());
		DotView.dotImages = scaledDots(Start.Numbers_blue, this);
		DotView.placedImages = scaledDots(Start.Numbers_green, this);
		DotView.hintImages = scaledDots(Start.Numbers_red, this);
		// indexOf gives -1 for a language not in the list, so max falls back to row 0, English.
		DotView.selectSounds(Math.max(0, soundLanguages.indexOf(Locale.getDefault().getLanguage())));

		pictureIndex = 0;
		dotView.prepareBoard();

		// every half second: the hint shows after 5 s without a connected dot, and a finished
		// picture stays 2 s before the next one
		timer = new PeriodicTask(500, new Runnable() {
			@Override
			public void run() {
				if (dotConnected) {
					dotConnected = false;
					idleTicks = 0;
				} else
					idleTicks++;

				if (dotView.lastPlaced + 1 == DotView.dotTotal) {
					if (idleTicks >= 4) {
						idleTicks = 0;
						// Wraps to the first picture after the last one in imageResIds.
						pictureIndex = (pictureIndex + 1) % GameSettings.imageResIds.size();
						dotView.prepareBoard();
					}
				} else if (idleTicks >= 10)
					hintVisible = true;
				dotView.invalidate();
			}
		});
		timer.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.stop();
		AdManager.destroy();
		if (dotView != null)
			dotView.releaseResources();
		dotView = null;
		bannerView = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null)
			timer.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timer != null)
			timer.start();
	}
}
