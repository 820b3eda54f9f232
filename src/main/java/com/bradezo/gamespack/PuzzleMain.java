/*
 * onCreate loads the banner layout, sizes the thumbnail and builds the first board; buildBoard
 * reads rows and columns for currentLevel, calls PuzzleView.initBoard and shows imageResId in the
 * thumbnail. A half-second timer waits for solved, then clears it, plays the next level sound,
 * advances and unlocks a level, requests an interstitial and builds the next board. onDestroy
 * saves the unlocked level and releases the view.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.PeriodicTask;

/**
 * Hosts the jigsaw view. Level state lives in static fields so the view and the timer callback
 * can read it.
 */
public class PuzzleMain extends Activity {
	/** Each row is {rows, columns} for one level, the largest last. */
	public static int[][] levelTable = { { 2, 2 }, { 2, 3 }, { 3, 3 }, { 3, 4 }, { 4, 4 }, { 4, 5 }, { 5, 5 },
			{ 5, 6 }, { 6, 6 } };

	public static int rows, columns, currentLevel, imageResId, adHeight, soundIndex;
	public static int LastOpenLevel;
	public static boolean solved;
	static ImageView thumbnailView;
	static DisplayMetrics displayMetrics;
	static PuzzleView puzzleView;
	private AdView adView;
	PeriodicTask timer;

	private void buildBoard() {
		// levelTable rows are {rows, columns}: level 3 gives 3 rows by 4 columns.
		rows = levelTable[currentLevel][0];
		columns = levelTable[currentLevel][1];
		puzzleView.initBoard();
		thumbnailView.setImageResource(imageResId);
		puzzleView.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adHeight = AdManager.loadBanner(adView, getResources(), this, R.layout.game_puzzle_admob,
				R.id.ad_view_container, AdConfig.bannerAdUnit);
		if (adHeight == -1) {
			finish();
			return;
		}
		puzzleView = (PuzzleView) findViewById(R.id.puzzle);
		thumbnailView = (ImageView) findViewById(R.id.show);
		displayMetrics = DisplayUtils.getDisplayMetrics(getWindowManager());
		// a square one eighth of the screen wide
		ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
		// On a 1080 px wide screen the thumbnail is 135 px square.
		lp.width = lp.height = displayMetrics.widthPixels / 8;
		// solved is static and may still be set from an earlier run, so it is cleared before the
		// timer starts.
		solved = false;
		buildBoard();

		timer = new PeriodicTask(500, new Runnable() {
			@Override
			public void run() {
				if (!solved)
					return;
				// Cleared first so later ticks do not advance again.
				solved = false;
				if (GameSettings.soundEnabled) {
					MediaPlayer player = MediaPlayer.create(PuzzleView.getAppContext(), GameSettings.levelSounds[soundIndex]);
					// Advances even when create fails, cycling 0, 1, 0 with the two sounds.
					soundIndex = (soundIndex + 1) % GameSettings.levelSounds.length;
					// MediaPlayer.create returns null when the sound cannot be prepared.
					if (player != null)
						player.start();
				}
				// The last level replays once it is reached.
				if (currentLevel < levelTable.length - 1)
					currentLevel++;
				if (currentLevel > LastOpenLevel) {
					LastOpenLevel = currentLevel;
					levels.newLevelUnlocked = true;
				}
				AdManager.showInterstitial();
				buildBoard();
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
		// Saved under its own key, apart from the pairs game's.
		GameSettings.editor.putInt("JigsawLastOpenLevel", LastOpenLevel);
		GameSettings.editor.commit();
		if (puzzleView != null)
			puzzleView.release();
		puzzleView = null;
		thumbnailView = null;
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
