/*
 * Runs a memory game in which cards are matched in threes, sharing its static fields with
 * MatchView, which draws the grid and handles taps. levelSizes sets each level's grid, and
 * setupBoard sizes the cells, lays three copies of each face image and shuffles them. A 500 ms
 * periodic task watches remainingCards. When it reaches zero, the task records the best score on
 * that tick and on the next tick frees the face images, moves to the next level and rebuilds the
 * board. The highest level and the best scores go to GameSettings.editor in onDestroy, and release
 * recycles the bitmaps and finishes.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.BitmapUtils;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.PeriodicTask;

import java.util.Random;

public class MatchMain extends Activity
{
	static MatchView matchView;
	static Activity activity;
	static Random random;
  private AdView adView;

	/**
	 * cellWidth and cellHeight are the pixel size of one card, topOffset is the height of the text
	 * strip above the grid, and adHeight comes from loadBanner.
	 */
	public static int columns, rows, cellWidth, cellHeight, adHeight, topOffset;

	/**
	 * The state and id arrays are allocated at this size so every level fits; a level uses only
	 * the top-left rows by columns part, up to 11 columns by 12 rows.
	 */
	public static int maxRows = 12;
	public static int maxColumns = 12;

	public enum GameState
	{
		PLAY, COMPLETE, FINISHED
	}

	public enum CardState
	{
		SHIRT, FACE, NON_VISIBLE
	}

	public static GameState gameState;
	public static CardState[][] cardStates;
	public static int[][] cardIds;
	/**
	 * Entries are {columns, rows}, and every product is a multiple of 3 so the cards split evenly
	 * into triples; for example {4, 3} gives 12 cards and 4 images.
	 */
	public static int[][] levelSizes = new int[][] { { 3, 2 }, { 3, 3 }, { 4, 3 }, { 5, 3 }, { 6, 3 }, { 7, 3 },
			{ 8, 3 }, { 6, 4 }, { 9, 3 }, { 10, 3 }, { 6, 5 }, { 9, 4 }, { 7, 6 }, { 9, 5 }, { 8, 6 }, { 9, 6 },
			{ 10, 6 }, { 9, 7 }, { 9, 8 }, { 9, 9 }, { 10, 9 }, { 12, 8 }, { 11, 9 }, { 10, 12 }, { 11, 12 } };

	public static Bitmap cardBackBitmap;
	public static Bitmap[] faceBitmaps;

	/**
	 * remainingCards counts the cards left and drops by 3 per matched triple. The timer
	 * sets it to -1 once completion has been handled.
	 */
	public static int currentLevel, remainingCards;
	public static int highestLevel;
	/**
	 * Indexed by level; 0 means no score has been recorded, and a lower number of tries is better.
	 */
	public static int[] bestScores;
	public static int tries;

	public static Paint paint;

	/**
	 * setupBoard subtracts adHeight from the usable height, so this must run before it. A height
	 * of -1 or any exception finishes the activity.
	 */
	private void loadAd()
	{
		try
		{
			Resources res = getResources();
			adHeight = AdManager.loadBanner(adView, res, activity, R.layout.game_match_admob,
					R.id.ad_view_container, AdConfig.bannerAdUnit);
			if (adHeight == -1)
				finish();
		} catch (Exception e)
		{
			finish();
		}
	}

	/**
	 * Each cell of the active grid swaps with a random cell of the same grid, so only positions
	 * change and every id still appears exactly three times.
	 */
	public void shuffleCards()
	{
		int temp, newRow, newColumn;

		for (int i = 0; i < rows; i++)
		{
			for (int j = 0; j < columns; j++)
			{
				newColumn = random.nextInt(columns);
				newRow = random.nextInt(rows);
				temp = cardIds[i][j];
				cardIds[i][j] = cardIds[newRow][newColumn];
				cardIds[newRow][newColumn] = temp;
			}
		}
	}

	public void setupBoard()
	{
		int currentRow1, currentColumn1;
		int currentRow2, currentColumn2;
		int currentRow3, currentColumn3;

		tries = 0;
		remainingCards = rows * columns;
		// Example: on a 1080 by 1920 display with density 3, an ad height of 150 and a 4 by 3
		// level, topOffset is 90, cellWidth is 270 and cellHeight is (1920 - 90 - 150) / 3 = 560.
		topOffset = (int) (DisplayUtils.getDisplayMetrics(getWindowManager()).density * 30);
		cellWidth = (DisplayUtils.getDisplayMetrics(getWindowManager()).widthPixels) / columns;
		cellHeight = (DisplayUtils.getDisplayMetrics(getWindowManager()).heightPixels - topOffset - adHeight) / rows;

		cardBackBitmap = BitmapFactory.decodeResource(getResources(), GameSettings.cardBackResId);
		cardBackBitmap = Bitmap.createScaledBitmap(cardBackBitmap, cellWidth, cellHeight, true);

		int tripletCount = rows * columns / 3;
		faceBitmaps = new Bitmap[tripletCount];

		// each image is placed on three cells, one in each third of the board
		for (int i = 0; i < tripletCount; i++)
		{
			// With 4 columns and 3 rows, tripletCount is 4, so image 1 goes to flat indices 1, 5
			// and 9, which are cells (0,1), (1,1) and (2,1) as row, column.
			currentRow1 = i / columns;
			currentColumn1 = i % columns;
			currentRow2 = (i + tripletCount) / columns;
			currentColumn2 = (i + tripletCount) % columns;
			// rows * columns * 2 / 3 equals 2 * tripletCount because each level's card count is a
			// multiple of 3.
			currentRow3 = (i + (rows * columns * 2 / 3)) / columns;
			currentColumn3 = (i + (rows * columns * 2 / 3)) % columns;

			cardStates[currentRow3][currentColumn3] = cardStates[currentRow2][currentColumn2] = cardStates[currentRow1][currentColumn1] = CardState.SHIRT;

			// Face images are three quarters of the cell height. They are as wide as the cell in a
			// tall cell and square-ish otherwise, and drawCard centres them with a cellHeight / 8
			// top margin.
			if (cellWidth < cellHeight)
			{
				faceBitmaps[i] = BitmapUtils.decodeSampledBitmap(getResources(), GameSettings.faceResIds.get(i), cellWidth, cellHeight * 3 / 4);
				faceBitmaps[i] = Bitmap.createScaledBitmap(faceBitmaps[i], cellWidth, cellHeight * 3 / 4, true);
			} else
			{
				faceBitmaps[i] = BitmapUtils.decodeSampledBitmap(getResources(), GameSettings.faceResIds.get(i), cellHeight, cellHeight * 3 / 4);
				faceBitmaps[i] = Bitmap.createScaledBitmap(faceBitmaps[i], cellHeight, cellHeight * 3 / 4, true);
			}

			cardIds[currentRow1][currentColumn1] = cardIds[currentRow2][currentColumn2] = cardIds[currentRow3][currentColumn3] = i;
		}

		shuffleCards();
		tries = 0;
		remainingCards = rows * columns;
	}

	/**
	 * Recycles the bitmaps and stops the timer before finishing.
	 */
	public void release()
	{
		if (adView != null)
			adView.destroy();

		paint = null;

		if (matchView != null)
		{
			matchView.release();
			matchView = null;
		}

		if (cardBackBitmap != null)
			cardBackBitmap.recycle();
		cardBackBitmap = null;
		MatchView.context = null;

		if (faceBitmaps != null)
		{
			for (int i = 0; i < faceBitmaps.length; i++)
			{
				if (faceBitmaps[i] != null)
				{
					faceBitmaps[i].recycle();
					faceBitmaps[i] = null;
				}
			}
			faceBitmaps = null;
		}

		// Stopped here as well as in onPause, so no tick runs while the activity finishes.
		if (gameTimer != null)
		{
			gameTimer.stop();
			gameTimer = null;
		}

		setResult(RESULT_OK);
		super.finish();
	}

	/**
	 * Started in onCreate and onResume and stopped in onPause and release.
	 */
	PeriodicTask gameTimer;
	Configuration configuration;

	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			configuration = getResources().getConfiguration();

			random = new Random();
			System.gc();

			MatchMain.activity = this;

			// currentLevel is static, so a new activity resumes at the level last reached in the
			// process; it must be a valid index into levelSizes.
			columns = levelSizes[currentLevel][0];
			rows = levelSizes[currentLevel][1];

			cardStates = new CardState[maxRows][maxColumns];
			cardIds = new int[maxRows][maxColumns];

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setTextSize(25 * getResources().getDisplayMetrics().density);
			paint.setColor(Color.WHITE);

			(gameTimer = new PeriodicTask(500, new Runnable()
			{
				// Example: the last triple brings remainingCards to 0, so this tick sets COMPLETE
				// and -1, so the check cannot fire again. It then moves to FINISHED and updates
				// the best score: an empty best and 9 tries store 9, then 7 tries store 7, while
				// 12 tries keep 7.
				@Override public void run()
				{
					try
					{
						if (remainingCards == 0)
						{
							gameState = GameState.COMPLETE;
							remainingCards = -1;
						}

						if (gameState == GameState.COMPLETE)
						{
							gameState = GameState.FINISHED;

							if (bestScores[currentLevel] == 0)
								bestScores[currentLevel] = tries;
							else if (tries < bestScores[currentLevel])
								bestScores[currentLevel] = tries;

							matchView.invalidate();
						} else if (gameState == GameState.FINISHED)
						{
							// Frees the images using the size of the level just played, so it must
							// come before columns and rows are replaced.
							for (int i = 0; i < (rows * columns / 3); i++)
							{
								faceBitmaps[i].recycle();
								faceBitmaps[i] = null;
							}
							faceBitmaps = null;

							// the last level is played again
							if (currentLevel < levelSizes.length - 1)
								currentLevel++;

							// Reaching a level beyond the highest one unlocks it and records it.
							if (currentLevel > highestLevel)
							{
								highestLevel = currentLevel;
								
								levels.newLevelUnlocked = true;
							}

							columns = levelSizes[currentLevel][0];
							rows = levelSizes[currentLevel][1];

							AdManager.showInterstitial();

							// Loads the next level's images. resetSelection clears any leftover
							// selection before play resumes.
							setupBoard();
							matchView.resetSelection();
							gameState = GameState.PLAY;
							matchView.invalidate();
						}
					} catch (Exception e)
					{
					}
				}
			})).setInterval(500);
			gameTimer.start();

			loadAd();

			// setupBoard depends on adHeight, so the ad is loaded first. A NullPointerException
			// anywhere in this setup finishes the activity with RESULT_OK.
			matchView = (MatchView) findViewById(R.id.puzzle);

			setupBoard();
			matchView.resetSelection();
		} catch (NullPointerException npe)
		{
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override public void onDestroy()
	{
		AdManager.showInterstitial();

		super.onDestroy();
		activity = null;
		try
		{
			GameSettings.editor.putInt("MatchLastOpenLevel", highestLevel);

			// Keys are numbered from 1, so the score for level index 0 is stored as
			// MatchBestScoreLevel1.
			for (int i = 0; i < levelSizes.length; i++)
			{
				GameSettings.editor.putInt("MatchBestScoreLevel" + (i + 1), bestScores[i]);
			}
			GameSettings.editor.commit();
			System.gc();
		} catch (NullPointerException npe)
		{

		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through release, which cleans up and finishes instead of using the default
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			release();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override public void onPause()
	{
		if (adView != null)
		{
			adView.pause();
		}

		super.onPause();

		// Stopping the timer while paused keeps a level from advancing in the background.
		if (gameTimer != null)
			gameTimer.stop();
	}

	@Override public void onResume()
	{
		super.onResume();

		if (adView != null)
		{
			adView.resume();
		}

		if (gameTimer != null)
			gameTimer.start();
	}
}
