/*
 * Runs the pairs game. setupBoard sizes the cells for the current level, scales the card back and
 * one face per pair, fills the grid with pairs and shuffles them; MemoryView turns cards and
 * lowers remainingCards as pairs go. A half-second timer waits for remainingCards to reach zero,
 * then records the best score, advances and unlocks a level, requests an interstitial and builds
 * the next board. Pausing stops the timer, and onDestroy saves the unlocked level and the best
 * scores.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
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
 * The pairs game: every face lies on two cards, and two turned cards with the same face are
 * removed.
 */
public class MemoryMain extends Activity
{
	/**
	 * SHIRT is face down, FACE turned up, NON_VISIBLE a removed card that MemoryView leaves
	 * undrawn.
	 */
	public enum CARD_STATE
	{
		SHIRT, FACE, NON_VISIBLE
	}

	/**
	 * Entries are {columns, rows}, each product even; the last is the largest, with 44 pairs at
	 * most (one face each).
	 */
	public static int[][] level = { { 2, 2 }, { 3, 2 }, { 4, 2 }, { 4, 3 }, { 4, 4 }, { 5, 4 }, { 6, 4 },
			{ 6, 5 }, { 6, 6 }, { 7, 6 }, { 8, 6 }, { 8, 7 }, { 8, 8 }, { 9, 8 }, { 10, 8 }, { 11, 8 } };

	/** Allocated by Start at the last level's size; indexed [row][column]. */
	public static CARD_STATE[][] cardsState;
	/**
	 * The face index at each cell; two cells share each index.
	 */
	public static int[][] cards;
	/**
	 * Best tries per level, where 0 means no score yet.
	 */
	public static int[] BestScoreLevel;
	public static int LastOpenLevel, currentLevel;
	public static int columns, rows, cellWidth, cellHeight, topOffset, tries, remainingCards;

	public static Bitmap cardBackBitmap;
	public static Bitmap[] faceBitmaps;
	public static Paint paint;

	static MemoryView memoryView;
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
		tries = 0;
		remainingCards = rows * columns;
		DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getWindowManager());
		topOffset = (int) (metrics.density * 30);
		cellWidth = metrics.widthPixels / columns;
		// With 1080 x 1920, density 3, adHeight 150 and level {4, 3}: topOffset 90, cellWidth 270,
		// cellHeight (1920 - 90 - 150) / 3 = 560, side 270.
		cellHeight = (metrics.heightPixels - topOffset - adHeight) / rows;
		int side = Math.min(cellWidth, cellHeight);

		cardBackBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameSettings.cardBackResId),
				cellWidth, cellHeight, true);
		// remainingCards / 2 faces, so faceResIds needs that many entries, e.g. 6 for a 4 x 3
		// board.
		faceBitmaps = new Bitmap[remainingCards / 2];
		for (int i = 0; i < faceBitmaps.length; i++)
			faceBitmaps[i] = Bitmap.createScaledBitmap(BitmapUtils.decodeSampledBitmap(getResources(),
					GameSettings.faceResIds.get(i), side, side), side, side, true);

		// card i shows face i / 2; a shuffle over the whole board then mixes the pairs
		for (int i = 0; i < remainingCards; i++)
		{
			cards[i / columns][i % columns] = i / 2;
			cardsState[i / columns][i % columns] = CARD_STATE.SHIRT;
		}
		// Fisher-Yates over the flat cell index, so every face keeps exactly two cells.
		for (int i = remainingCards - 1; i > 0; i--)
		{
			int j = random.nextInt(i + 1);
			int temp = cards[i / columns][i % columns];
			cards[i / columns][i % columns] = cards[j / columns][j % columns];
			cards[j / columns][j % columns] = temp;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		adHeight = AdManager.loadBanner(adView, getResources(), this, R.layout.game_memory_admob,
				R.id.ad_view_container, AdConfig.bannerAdUnit);
		if (adHeight == -1)
		{
			finish();
			return;
		}
		memoryView = (MemoryView) findViewById(R.id.puzzle);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(25 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.WHITE);

		setupBoard();

		gameTimer = new PeriodicTask(500, new Runnable()
		{
			@Override public void run()
			{
				if (remainingCards != 0)
					return;

				// Stored when there is no score yet or this run took fewer tries.
				if (BestScoreLevel[currentLevel] == 0 || tries < BestScoreLevel[currentLevel])
					BestScoreLevel[currentLevel] = tries;

				// The last level replays once it is reached.
				if (currentLevel < level.length - 1)
					currentLevel++;
				if (currentLevel > LastOpenLevel)
				{
					LastOpenLevel = currentLevel;
					levels.newLevelUnlocked = true;
				}

				AdManager.showInterstitial();
				// setupBoard resets remainingCards, so the next tick does not finish the level
				// again.
				setupBoard();
				memoryView.invalidate();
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

		GameSettings.editor.putInt("LastOpenLevel", LastOpenLevel);
		// keys are numbered from 1
		for (int i = 0; i < level.length; i++)
			GameSettings.editor.putInt("BestScoreLevel" + (i + 1), BestScoreLevel[i]);
		// commit writes the preferences synchronously before the activity goes.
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
