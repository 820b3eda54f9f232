/*
 * Hosts the rotation puzzle level by level. onCreate reads the grid size for currentLevel from
 * levelTable, builds the hint dialog, sets up the ad banner and thumbnail, and has the RotateView
 * build its pieces. A 500 ms PeriodicTask polls advanceRequested; when it is set, the task may
 * play the next level sound and then calls advanceLevel, which unlocks and loads the next level
 * and shows an interstitial. Much state lives in static fields shared with RotateView, so exitGame
 * and onDestroy clear them, and onDestroy saves the highest unlocked level.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.PeriodicTask;


public class RotateMain extends Activity {
	/**
	 * One entry per level, indexed by currentLevel; the first two values are read into gridRows
	 * and gridColumns.
	 */
	public static int[][] levelTable = { { 2, 2, 0 }, { 2, 2, 1 }, { 2, 2, 2 }, { 2, 2, 3 }, 
		{ 3, 3, 0 }, { 3, 3, 1 }, { 3, 3, 2 }, { 3, 3, 3 },
		{ 4, 4, 1 }, { 4, 4, 2 }, { 4, 4, 3 }, { 4, 4, 4 },
		{ 5, 5, 1 }, { 5, 5, 2 }, { 5, 5, 4 }, { 5, 5, 6 }, { 5, 5, 8 }, { 5, 5, 10 }, { 5, 5, 12 }, { 5, 5, 14 },
		{ 6, 6, 2 }, { 6, 6, 5 }, { 6, 6, 8 }, { 6, 6, 11 }, { 6, 6, 13 }, { 6, 6, 15 }, { 6, 6, 17 }, { 6, 6, 19 }, { 6, 6, 20 },
		{ 7, 7, 4 }, { 7, 7, 6 }, { 7, 7, 8 }, { 7, 7, 10 }, { 7, 7, 12 }, { 7, 7, 14 }, { 7, 7, 16 }, { 7, 7, 18 }, { 7, 7, 20 }, { 7, 7, 22 }, { 7, 7, 24 },
		{ 8, 8, 2 }, { 8, 8, 6 }, { 8, 8, 10 }, { 8, 8, 14 }, { 8, 8, 18 }, { 8, 8, 22 }, { 8, 8, 26 }, { 8, 8, 30 }, { 8, 8, 34 }, { 8, 8, 38 },
		{ 9, 9, 5 }, { 9, 9, 10 }, { 9, 9, 15 }, { 9, 9, 20 }, { 9, 9, 25 }, { 9, 9, 30 }, { 9, 9, 35 }, { 9, 9, 40 }, { 9, 9, 45 },{ 9, 9, 50 },
		{ 10, 10, 6 }, { 10, 10, 12 }, { 10, 10, 18 }, { 10, 10, 24 }, { 10, 10, 30 }, { 10, 10, 36 }, { 10, 10, 42 }, { 10, 10, 48 }, { 10, 10, 54 }, { 10, 10, 60 },
		{ 11, 11, 7 }, { 11, 11, 14 }, { 11, 11, 21 }, { 11, 11, 28 }, { 11, 11, 35 }, { 11, 11, 42 }, { 11, 11, 49 }, { 11, 11, 56 }, { 11, 11, 63 }, { 11, 11, 70 },
		{ 12, 12, 8 }, { 12, 12, 16 }, { 12, 12, 24 }, { 12, 12, 32 }, { 12, 12, 40 }, { 12, 12, 48 }, { 12, 12, 56 }, { 12, 12, 64 }, { 12, 12, 72 }, { 12, 12, 80 } };

	public static int gridRows;
	public static int gridColumns;
	/**
	 * The timer task clears this before advancing, so each request advances one level.
	 */
	public static boolean advanceRequested;
	static ImageView hintImageView;
	public static int previewResId;
	public static int currentLevel;
	public static int pictureNumber;	
	/**
	 * Highest level reached so far, saved under "RotateLastOpenLevel" in onDestroy.
	 */
	public static int maxOpenLevel;

	static RotateView puzzleView;	
	PeriodicTask timer;
	private int thumbDivisor = 8;
	static View thumbnailView;
	static DisplayMetrics displayMetrics;
	static Activity activity;
	MediaPlayer soundPlayer;
	private static Dialog hintDialog;
	Configuration configuration;

	public static int soundIndex;

	public static int adHeight;

	private AdView adView;

	private void advanceLevel() {
		// maxOpenLevel only grows, and the levels list is flagged for refresh only when a new
		// level is unlocked. The last level is played again.
		boolean hasNext = currentLevel + 1 < levelTable.length;
		// With currentLevel 4 and maxOpenLevel 4, level 5 becomes open; replaying level 2 with
		// maxOpenLevel 4 unlocks nothing.
		if (hasNext && RotateMain.currentLevel + 1 > maxOpenLevel) {
			maxOpenLevel = currentLevel + 1;
			levels.newLevelUnlocked = true;
		}
		if (hasNext)
			++RotateMain.currentLevel;
		gridRows = levelTable[currentLevel][0];
		gridColumns = levelTable[currentLevel][1];
		// pictureNumber starts equal to currentLevel in onCreate and advances with it. It picks the
		// preview image.
		pictureNumber++;
		// Called after gridRows and gridColumns change, so the view rebuilds for the new grid.
		puzzleView.initPieces();
		puzzleView.invalidate();
		AdManager.showInterstitial();
	}

	private void loadAd() {
		
		try {
			Resources res = getResources();
			adHeight =  AdManager.loadBanner( adView, res, activity, R.layout.game_rotate_admob, 
					R.id.ad_view_container,AdConfig.bannerAdUnit );
			// A height of -1 from loadBanner ends the activity.
			if ( adHeight == -1 ) {
				finish();
			} 
		} catch (Exception e) {
			finish();
			return;
		}
		
	}

	/**
	 * Static so it can be reached without the activity instance; it does nothing until onCreate
	 * builds the dialog, or after exitGame clears it.
	 */
	public static void showHint() {
		try {
			if (hintImageView == null) {
				return;
			} else {
				hintImageView.setImageResource(RotateMain.previewResId);
				if (hintDialog != null) {
					hintDialog.show();
				}
			}	
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private void clearThumbBackground() {
		if ( RotateMain.thumbnailView != null ) {
			RotateMain.thumbnailView.setBackgroundResource(0);
		}		
	}
	
	private void setupViews() {
		loadAd();

		
		//Get a reference to the puzzle view
		puzzleView = (RotateView) findViewById(R.id.puzzle);

		//  Get reference to the thumbnail view and get its size
		thumbnailView = findViewById(R.id.show);
		ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
		displayMetrics = DisplayUtils.getDisplayMetrics(getWindowManager());
		int windowWidth = displayMetrics.widthPixels;
		// The thumbnail is a square one eighth of the screen width, for example 135 by 135 pixels
		// on a 1080-pixel-wide screen.
		lp.width = windowWidth / thumbDivisor;
		lp.height = windowWidth/thumbDivisor; 

		thumbnailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHint();
				if (puzzleView != null) {
					puzzleView.invalidate();
				}
			}
		});	
	}

	/**
	 * Clears the static view, dialog and context references so they do not keep this activity's
	 * views reachable after it finishes, and stops the timer before finishing with RESULT_OK.
	 */
	public void exitGame() {
		if ( adView != null ) {
			adView.destroy();
		}
		clearThumbBackground();
		RotateView.context = null;
		setResult(Activity.RESULT_OK);
		thumbnailView = null;
		hintDialog = null;
		hintImageView = null;
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		super.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			configuration = getResources().getConfiguration();

			System.gc();

			RotateMain.activity = this;

			requestWindowFeature(Window.FEATURE_NO_TITLE);


			gridRows = RotateMain.levelTable[ RotateMain.currentLevel][0];
			gridColumns = RotateMain.levelTable[ RotateMain.currentLevel][1];
			pictureNumber = RotateMain.currentLevel;

			// The preview image wraps around the image list: with five images, picture number 7
			// shows image 2.
			RotateMain.previewResId = GameSettings.imageResIds.get(RotateMain.pictureNumber % GameSettings.imageResIds.size());
			timer = new PeriodicTask( 500, new Runnable () {
				@Override
				public void run () {
					try {
						// Both branches clear advanceRequested and call advanceLevel; only playing
						// a sound depends on soundEnabled.
						if ( GameSettings.soundEnabled == true )  {
							if( RotateMain.advanceRequested ) {
								RotateMain.advanceRequested = false;
								if (soundPlayer != null)
									soundPlayer.release();
								// The previous player is released before a new one is created, and
								// soundIndex cycles through levelSounds, wrapping to 0 after the
								// last.
								soundPlayer = MediaPlayer.create(RotateView.getAppContext(), GameSettings.levelSounds[ RotateMain.soundIndex]);
								RotateMain.soundIndex++;

								if ( RotateMain.soundIndex == GameSettings.levelSounds.length ) {
									RotateMain.soundIndex = 0;
								}

								if ( soundPlayer != null ) {
									soundPlayer.start();
								}
								advanceLevel();
							}
						} else {
							if( RotateMain.advanceRequested ) {
								RotateMain.advanceRequested = false;
								advanceLevel();		            		
							}
						}
					} catch (Exception e) {
					}
				}
			}
					);

			timer.setInterval( 500);
			timer.start();


			// Create our Dialog
			hintDialog = new Dialog(this);
			hintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Layout and image ids come from GameSettings; tapping the image dismisses the dialog.
			hintDialog.setContentView(GameSettings.hintLayoutId);
			hintImageView = (ImageView) hintDialog.findViewById(GameSettings.hintImageId);
			hintImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RotateMain.hintDialog.dismiss();
					hintImageView.destroyDrawingCache();
				}
			});

		} catch ( NullPointerException npe) {
			setResult( Activity.RESULT_OK);
			finish();
			return;
		}
		try {
			this.setupViews();
			// initPieces needs setupViews to have assigned puzzleView first.
			RotateMain.puzzleView.initPieces();
		} catch (OutOfMemoryError om) {
			try {
				System.gc();
				this.setupViews();
				RotateMain.puzzleView.initPieces();
			} catch (OutOfMemoryError om1) {
				setResult( Activity.RESULT_OK);
				finish();
				return;
			} catch ( NullPointerException npe2) {
				setResult( Activity.RESULT_OK);
				finish();
				return;
			}
		} catch (Exception om) {			
			setResult( Activity.RESULT_OK);
			finish();
			return;
		} 
	}

	@Override
	public void onDestroy() {
		AdManager.showInterstitial();
		super.onDestroy();
		try {
			// If the editor or the view is missing, the NullPointerException catch skips the
			// remaining cleanup.
			GameSettings.editor.putInt( "RotateLastOpenLevel", maxOpenLevel);
			GameSettings.editor.commit();
	
			if ( puzzleView != null ) {
				puzzleView.release();
			}
	
			puzzleView = null;
			activity = null;
	
			System.gc();
		} catch ( NullPointerException npe ) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.exitGame();
			return true;
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onPause() {
		if ( adView != null ) {
			adView.pause();
		}
		super.onPause();
		// While the timer is stopped, advance requests wait until onResume starts it again.
		if (timer != null) {
			timer.stop();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		if ( adView != null ) {
			adView.resume();
		}
		if ( RotateMain.thumbnailView != null ) {
			// The background set here is cleared again in exitGame.
			RotateMain.thumbnailView.setBackgroundResource(GameSettings.thumbnailBackgroundId);
		}
		if (timer != null) {
			timer.start();
		}
	}
}
