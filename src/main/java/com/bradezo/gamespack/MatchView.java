/*
 * Draws the grid from MatchMain's static state and turns taps into a selection of three face-down
 * cards. Each chosen cell is packed into one int. After the third card, tries rises, a match is
 * checked, and a one-second Timer sends a message to MatchHandler, which hides a matched triple or
 * turns an unmatched one back. A first tap on a new triple settles any pending triple at once, and
 * the lock guards both the message send and the settlement.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.MatchMain.*;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class MatchView extends View
{
	/**
	 * Built in the view's constructor with no Looper, so it handles messages on the thread that
	 * created the view.
	 */
	static class MatchHandler extends Handler
	{
		@Override public void handleMessage(Message msg)
		{
			synchronized (lock)
			{
				resolveSelection();
			}
		}

		/**
		 * A matched triple becomes NON_VISIBLE and takes 3 from remainingCards; reaching 0 lets
		 * MatchMain's timer end the level. A full unmatched triple turns back to SHIRT. With fewer
		 * than three cards chosen, the method only redraws.
		 */
		public static void resolveSelection()
		{
			try
			{
				if (matchFound)
				{
					matchFound = false;

					// Example: row 2, column 3 is stored as (2 << 8) + 3 = 515, and 515 >> 8 = 2
					// and 515 & 0xFF = 3. Columns must stay below 256.
					cardStates[firstIndex >> 8][firstIndex & 0xFF] = CardState.NON_VISIBLE;
					cardStates[secondIndex >> 8][secondIndex & 0xFF] = CardState.NON_VISIBLE;
					cardStates[thirdIndex >> 8][thirdIndex & 0xFF] = CardState.NON_VISIBLE;

					thirdIndex = secondIndex = firstIndex = -1;

					remainingCards -= 3;
				} else if ((firstIndex != -1) && (secondIndex != -1) && (thirdIndex != -1))
				{
					cardStates[firstIndex >> 8][firstIndex & 0xFF] = CardState.SHIRT;
					cardStates[secondIndex >> 8][secondIndex & 0xFF] = CardState.SHIRT;
					cardStates[thirdIndex >> 8][thirdIndex & 0xFF] = CardState.SHIRT;

					thirdIndex = secondIndex = firstIndex = -1;
				}

				matchView.invalidate();
			} catch (Exception e)
			{

			}
		}
	}

	// selected cells are stored as (row << 8) + column, -1 when empty
	private static int firstIndex = -1, secondIndex = -1, thirdIndex = -1;
	private static final Object lock = new Object();
	static boolean matchFound;

	public static Context context;
	private MatchHandler handler;

	public MatchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);

		handler = new MatchHandler();

		resetSelection();
	}

	/**
	 * NON_VISIBLE cards draw nothing, so the black background shows in their place.
	 */
	private void drawCard(Canvas c, int column, int row)
	{
		int x, y;

		x = column * cellWidth;
		y = row * cellHeight;

		try
		{
			switch (cardStates[row][column])
			{
				case SHIRT:
					c.drawBitmap(cardBackBitmap, x, topOffset + y, null);
					break;

				case FACE:
					if (cellWidth < cellHeight)
					{
						c.drawBitmap(faceBitmaps[cardIds[row][column]], x, topOffset + y + (cellHeight / 8), null);
					} else
					{
						c.drawBitmap(faceBitmaps[cardIds[row][column]], x + (cellWidth - cellHeight) / 2, topOffset
								+ y + (cellHeight / 8), null);
					}

					break;
			}

		} catch (NullPointerException npe)
		{
			Log.d("Error", "Ups");
		}

	}

	public void resetSelection()
	{
		firstIndex = secondIndex = thirdIndex = -1;
		// Also puts the game back into PLAY, which MatchMain relies on after each new board.
		gameState = GameState.PLAY;
	}
	
	public void release()
	{
		// Cancelling both the task and the timer stops any pending hide message from reaching the
		// dropped handler.
		handler = null;
		
		if(hideTask != null)
		{
			hideTask.cancel();
			hideTask = null;
		}
		
		if(hideTimer != null)
		{
			hideTimer.cancel();
			hideTimer = null;
		}
	}

	@Override protected void onDraw(Canvas canvas)
	{
		if (canvas == null) return;
		
		try
		{
			canvas.drawColor(Color.BLACK);

			// Gives text such as "Tries: 5  Level: 3  Best: 4", drawn just above the grid.
			String text = "Tries: " + tries + "  Level: " + (currentLevel + 1);
			if (bestScores[currentLevel] != 0)
				text = text.concat("  Best: " + bestScores[currentLevel]);

			canvas.drawText(text, 0, topOffset - 3, paint);

			for (int i = 0; i < MatchMain.rows; i++)
			{
				for (int j = 0; j < MatchMain.columns; j++)
				{
					drawCard(canvas, j, i);
				}
			}
		} catch (Exception e)
		{

		}
	}

	Timer hideTimer;
	TimerTask hideTask;

	@Override public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();
		int x = (int) event.getX();
		// Shifting by topOffset makes y = 0 the top of the first row.
		int y = (int) event.getY() - MatchMain.topOffset;

		if (action == MotionEvent.ACTION_UP)
		{
			try
			{
				// Only face-down cards react. Taps above the grid turn nothing, and taps beyond
				// the grid arrays raise an index error that is caught.
				if (y >= 0 && cardStates[y / cellHeight][x / cellWidth] == CardState.SHIRT)
				{
					// A full triple still showing is settled now, without waiting for its timer.
					if ((firstIndex != -1) && (secondIndex != -1) && (thirdIndex != -1))
						MatchHandler.resolveSelection();

					if (firstIndex == -1)
					{
						firstIndex = (((y / cellHeight) << 8) + (x / cellWidth));
						cardStates[y / cellHeight][x / cellWidth] = CardState.FACE;
					} else if (secondIndex == -1)
					{
						secondIndex = (((y / cellHeight) << 8) + (x / cellWidth));
						cardStates[y / cellHeight][x / cellWidth] = CardState.FACE;
					} else if (thirdIndex == -1)
					{
						thirdIndex = (((y / cellHeight) << 8) + (x / cellWidth));

						if ((firstIndex == secondIndex) || (firstIndex == thirdIndex))
						{
							thirdIndex = -1;
						} else
						{
							// tries counts completed three-card attempts, not single taps.
							tries++;
							cardStates[y / cellHeight][x / cellWidth] = CardState.FACE;

							// A match needs all three cells to hold the same image id.
							if ((cardIds[firstIndex >> 8][firstIndex & 0xFF] == cardIds[secondIndex >> 8][secondIndex & 0xFF])
									&& (cardIds[firstIndex >> 8][firstIndex & 0xFF] == cardIds[thirdIndex >> 8][thirdIndex & 0xFF]))
							{
								matchFound = true;
							}

							hideTask = new TimerTask()
							{
								@Override public void run()
								{
									try
									{
										synchronized (lock)
										{
											handler.sendEmptyMessage(0);
										}
									} catch (Exception e)
									{

									}
								}
							};

							// The previous triple was settled by this triple's first tap, so its
							// timer goes: it must not hide this one, and its thread ends.
							if (hideTimer != null)
								hideTimer.cancel();
							// The task runs on the timer's thread after 1000 ms and only sends a
							// message, so the card changes happen on the handler's thread.
							hideTimer = new Timer(false);
							hideTimer.schedule(hideTask, 1000);
						}
					}
				}
			} catch (ArrayIndexOutOfBoundsException aioobe)
			{

			}

			invalidate();
		}
		return true;
	}
}
