/*
 * Runs the repeat game. setupBoard sizes the cells, gives each card its own face, shuffles the
 * list of cells to tap and calls showOrder. A 700 ms timer plays the order, each card up for one
 * tick and down the next; once RepeatView has counted every right tap, it advances and unlocks a
 * level, requests an interstitial and builds the next board. A wrong tap in RepeatView calls
 * showOrder, which replays the order from the start.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.BitmapUtils;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.PeriodicTask;

import java.util.Random;

/**
 * The cards are turned up one at a time in a random order, and the player taps them in that
 * order.
 */
public class RepeatMain extends Activity
{
	public enum CARD_STATE
	{
		SHIRT, FACE
	}

	/** Entries are {columns, rows}; the last is the largest, with one face a card (44 at most). */
	public static int[][] level = { { 2, 2 }, { 3, 2 }, { 4, 2 }, { 3, 3 }, { 4, 3 }, { 4, 4 }, { 5, 4 },
			{ 6, 4 }, { 6, 5 }, { 6, 6 }, { 7, 6 } };

	/** Allocated by Start at the last level's size; indexed [row][column]. */
	public static CARD_STATE[][] cardsState;
	/**
	 * The face index at each cell; cell i keeps face i, as only the order is shuffled.
	 */
	public static int[][] cards;
	public static int LastOpenLevel, currentLevel;
	public static int columns, rows, cellWidth, cellHeight;

	/** The cells to tap, as (row << 8) + column; repeated counts the right taps so far. */
	public static int[] order;
	public static int repeated;
	/** While the order is shown, showStep counts its half steps: a card up, then down. */
	public static boolean showing;
	public static int showStep;

	public static Bitmap cardBackBitmap;
	public static Bitmap[] faceBitmaps;

	static RepeatView repeatView;
	static Random random = new Random();
	private AdView adView;
	PeriodicTask gameTimer;
	/**
	 * Height of the banner container, kept off the board.
	 */
	int adHeight;

	public void setupBoard()
	{
		columns = level[currentLevel][0];
		rows = level[currentLevel][1];
		int count = rows * columns;
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager());
		cellWidth = metrics.widthPixels / columns;
		// With no text strip the board starts at the top: 1080 x 1920 with adHeight 150 and level
		// {3, 3} gives cells 360 x 590, side 360.
		cellHeight = (metrics.heightPixels - adHeight) / rows;
		int side = Math.min(cellWidth, cellHeight);

		cardBackBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameSettings.cardBackResId),
				cellWidth, cellHeight, true);
		faceBitmaps = new Bitmap[count];
		order = new int[count];
		for (int i = 0; i < count; i++)
		{
			faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapUtils.decodeSampledBitmap(getResources(),
					GameSettings.faceResIds.get(i), side, side), side, side, true);
			cards[i / columns][i % columns] = i;
			cardsState[i / columns][i % columns] = CARD_STATE.SHIRT;
			// With 3 columns, cell 5 is row 1, column 2, stored as (1 << 8) + 2 = 258.
			order[i] = ((i / columns) << 8) + i % columns;
		}
		for (int i = count - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int temp = order[i];
			order[i] = order[j];
			order[j] = temp;
		}
		// Sets showing, so the next tick starts the show.
		showOrder();
	}

	/** Turns every card down and shows the order again. */
	public static void showOrder()
	{
		for (int i = 0; i < order.length; i++)
			cardsState[order[i] >> 8][order[i] & 0xFF] = CARD_STATE.SHIRT;
		repeated = 0;
		showStep = 0;
		showing = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adHeight = AdManager.loadBanner(adView, getResources(), this, R.layout.game_repeat_admob,
				R.id.ad_view_container, AdConfig.bannerAdUnit);
		if (adHeight == -1)
		{
			finish();
			return;
		}
		repeatView = (RepeatView) findViewById(R.id.puzzle);
		setupBoard();

		gameTimer = new PeriodicTask(700, new Runnable()
		{
			@Override public void run()
			{
				if (showing)
				{
					// Even steps turn a card up, odd ones down: step 5 turns order[2] back down.
					int cell = order[showStep / 2];
					cardsState[cell >> 8][cell & 0xFF] = showStep % 2 == 0 ? CARD_STATE.FACE : CARD_STATE.SHIRT;
					// With 4 cards the show runs steps 0 to 7 and ends when showStep reaches 8,
					// 5.6 s in all.
					showing = ++showStep < order.length * 2;
				} else if (repeated == order.length)
				{
					// The last level replays once it is reached.
					if (currentLevel < level.length - 1)
						currentLevel++;
					if (currentLevel > LastOpenLevel)
					{
						LastOpenLevel = currentLevel;
						levels.newLevelUnlocked = true;
					}
					AdManager.showInterstitial();
					// setupBoard restarts the show and resets repeated through showOrder, so this
					// branch runs once per level.
					setupBoard();
				}
				repeatView.invalidate();
			}
		});
		gameTimer.start();
	}

	@Override public void onDestroy()
	{
		super.onDestroy();
		if (gameTimer != null)
			gameTimer.stop();
		AdManager.destroy();
		GameSettings.editor.putInt("RepeatLastOpenLevel", LastOpenLevel);
		GameSettings.editor.commit();
	}

	@Override public void onPause()
	{
		super.onPause();
		if (gameTimer != null)
			gameTimer.stop();
	}

	@Override public void onResume()
	{
		super.onResume();
		if (gameTimer != null)
			gameTimer.start();
	}
}
