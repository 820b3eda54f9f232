/*
 * Draws the pairs board from MemoryMain's static fields and turns cards on taps. A first tap
 * stores its cell in firstIndex, a second stores secondIndex, counts a try and posts
 * resolveSelection a second later; a tap on a further card while a pair is pending resolves that
 * pair at once.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.MemoryMain.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MemoryView extends View
{
	// selected cells are stored as (row << 8) + column, -1 when empty
	private int firstIndex = -1, secondIndex = -1;

	private final Runnable resolver = new Runnable()
	{
		@Override public void run()
		{
			resolveSelection();
		}
	};

	public MemoryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Removes a shown pair with one face, or turns two faces back. It runs a second after the
	 * pair was turned, or at once when the next card is tapped first.
	 */
	void resolveSelection()
	{
		// Drops a pending delayed run, so after a direct call it cannot later resolve the next
		// pair early.
		removeCallbacks(resolver);
		if (secondIndex == -1)
			return;

		CARD_STATE state = CARD_STATE.SHIRT;
		// Cells decode as row = index >> 8, column = index & 0xFF, e.g. 517 is row 2, column 5.
		if (cards[firstIndex >> 8][firstIndex & 0xFF] == cards[secondIndex >> 8][secondIndex & 0xFF])
		{
			state = CARD_STATE.NON_VISIBLE;
			remainingCards -= 2;
		}
		cardsState[firstIndex >> 8][firstIndex & 0xFF] = cardsState[secondIndex >> 8][secondIndex & 0xFF] = state;
		firstIndex = secondIndex = -1;
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);

		String text = "Tries: " + tries + "  Level: " + (currentLevel + 1);
		if (BestScoreLevel[currentLevel] != 0)
			text = text.concat("  Best: " + BestScoreLevel[currentLevel]);
		canvas.drawText(text, 0, topOffset - 3, paint);

		for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < columns; column++)
			{
				int x = column * cellWidth, y = topOffset + row * cellHeight;
				if (cardsState[row][column] == CARD_STATE.SHIRT)
					canvas.drawBitmap(cardBackBitmap, x, y, null);
				else if (cardsState[row][column] == CARD_STATE.FACE)
					canvas.drawBitmap(faceBitmaps[cards[row][column]], x, y, null);
			}
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			int column = (int) event.getX() / cellWidth;
			// The getY check below is needed because integer division rounds toward zero: a tap 10
			// px above the board still gives row 0.
			int row = ((int) event.getY() - topOffset) / cellHeight;

			// only face-down cards of the board react
			if (event.getY() >= topOffset && row < rows && column < columns
					&& cardsState[row][column] == CARD_STATE.SHIRT)
			{
				if (secondIndex != -1)
					resolveSelection();

				cardsState[row][column] = CARD_STATE.FACE;
				if (firstIndex == -1)
					firstIndex = (row << 8) + column;
				else
				{
					secondIndex = (row << 8) + column;
					tries++;
					postDelayed(resolver, 1000);
				}
			}
			invalidate();
		}
		// Returning true keeps the gesture coming, so ACTION_UP is delivered.
		return true;
	}
}
