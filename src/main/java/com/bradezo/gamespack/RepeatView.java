/*
 * Draws the repeat board from RepeatMain's static fields, each card face up or down in its cell,
 * and checks taps against order. A face-down cell matching order[repeated] turns up and advances
 * repeated; any other face-down cell calls showOrder to replay the order.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.RepeatMain.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RepeatView extends View
{
	public RepeatView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(Color.BLACK);
		for (int row = 0; row < rows; row++)
		{
			for (int column = 0; column < columns; column++)
			{
				if (cardsState[row][column] == CARD_STATE.SHIRT)
					canvas.drawBitmap(cardBackBitmap, column * cellWidth, row * cellHeight, null);
				else
					canvas.drawBitmap(faceBitmaps[cards[row][column]], column * cellWidth, row * cellHeight, null);
			}
		}
	}

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		int column = (int) event.getX() / cellWidth;
		// No top offset here: the board starts at y 0.
		int row = (int) event.getY() / cellHeight;

		// taps count once the order has been shown, on face-down cards only
		if (event.getAction() == MotionEvent.ACTION_UP && !showing && repeated < order.length
				&& row < rows && column < columns && cardsState[row][column] == CARD_STATE.SHIRT)
		{
			// Compares in the (row << 8) + column form that order uses.
			if (order[repeated] == (row << 8) + column)
			{
				cardsState[row][column] = CARD_STATE.FACE;
				repeated++;
			} else
				showOrder();
			invalidate();
		}
		return true;
	}
}
