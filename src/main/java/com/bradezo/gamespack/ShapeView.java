/*
 * Cuts the current shape picture into ShapeMain's grid and lets the player fill the cells the
 * shape covers. prepareShape must run before drawing or touching does anything: it sizes the cells
 * from the screen and fills the shared static cells array, which onDraw paints and onTouchEvent
 * changes. A tap lifted on a SHAPE cell makes it FILLED and raises flags in ShapeMain asking for a
 * pop sound, and for the completion sound once no SHAPE cell remains. release clears the static
 * array and context, so later draws and taps do nothing.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A shape picture cut into a grid; the player fills the cells that the shape covers.
 */
public class ShapeView extends View {
	public static final int OUTSIDE = 0, SHAPE = 1, FILLED = 2;

	public static Context appContext;
	/** The cells, [row][column]: OUTSIDE, SHAPE or FILLED. */
	public static int[][] cells;
	int cellWidth, cellHeight;
	Paint paint = new Paint();

	public ShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Scales the shape picture onto the board below the colour button and above the banner, and
	 * marks the cells that its opaque pixels cover by more than ShapeMain.offsetRatio.
	 */
	public void prepareShape() {
		int width = ShapeMain.displayMetrics.widthPixels;
		// The board height is the screen height less the colour button's layout height and the
		// banner height.
		int height = ShapeMain.screenHeight - ShapeMain.backgroundView.getLayoutParams().height - ShapeMain.adHeight;
		// Integer division drops the remainder: 1080 px over 7 columns gives 154 px cells and
		// leaves 2 px unused.
		cellWidth = width / ShapeMain.gridColumns;
		cellHeight = height / ShapeMain.gridRows;

		Bitmap source = BitmapFactory.decodeResource(getResources(), ShapeMain.currentShapeId);
		// The picture is scaled to exactly the whole-cell area, so each cell's getPixels window
		// stays inside the bitmap.
		Bitmap board = Bitmap.createScaledBitmap(source, cellWidth * ShapeMain.gridColumns, cellHeight * ShapeMain.gridRows, true);
		source.recycle();
		// One buffer is reused for every cell, because all cells share one size.
		int[] pixels = new int[cellWidth * cellHeight];
		cells = new int[ShapeMain.gridRows][ShapeMain.gridColumns];
		for (int row = 0; row < ShapeMain.gridRows; row++) {
			for (int column = 0; column < ShapeMain.gridColumns; column++) {
				board.getPixels(pixels, 0, cellWidth, column * cellWidth, row * cellHeight, cellWidth, cellHeight);
				int covered = 0;
				// A pixel counts as covered when its alpha, the top 8 bits, is at least 128; the
				// >>> shift keeps the value non-negative.
				for (int pixel : pixels)
					if ((pixel >>> 24) >= 128)
						covered++;
				// If offsetRatio were 0.5 with 100-pixel cells, 51 covered pixels would make a
				// SHAPE cell and 50 would not; other cells stay OUTSIDE, which is the array's
				// default 0.
				if (covered > ShapeMain.offsetRatio * pixels.length)
					cells[row][column] = SHAPE;
			}
		}
		board.recycle();
	}

	public void release() {
		cells = null;
		appContext = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until prepareShape has filled cells, or after release.
		if (cells == null)
			return;
		canvas.drawColor(Color.WHITE);
		for (int row = 0; row < cells.length; row++) {
			for (int column = 0; column < cells[row].length; column++) {
				int x = column * cellWidth, y = row * cellHeight;
				paint.setStyle(Paint.Style.FILL);
				// SHAPE cells show light grey and FILLED cells the current fill colour; OUTSIDE
				// cells get only the outline drawn next.
				paint.setColor(cells[row][column] == FILLED ? ShapeMain.fillColor : Color.LTGRAY);
				if (cells[row][column] != OUTSIDE)
					canvas.drawRect(x, y, x + cellWidth, y + cellHeight, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(Color.DKGRAY);
				canvas.drawRect(x, y, x + cellWidth, y + cellHeight, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch maps to a cell by dividing by the cell size; a touch past the last whole cell
		// gives an index that the bounds check below rejects.
		int column = (int) Math.floor(event.getX() / cellWidth);
		int row = (int) Math.floor(event.getY() / cellHeight);
		// Only a lift counts, only while ShapeMain.readyForNext is set, and only on a SHAPE cell,
		// so tapping a FILLED cell again changes nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && ShapeMain.readyForNext && cells != null
				&& row >= 0 && column >= 0 && row < cells.length && column < cells[row].length
				&& cells[row][column] == SHAPE) {
			cells[row][column] = FILLED;
			ShapeMain.popSoundRequested = true;
			// The whole grid is scanned after each fill, so soundRequested becomes true only when
			// no SHAPE cell is left.
			boolean complete = true;
			for (int[] cellRow : cells)
				for (int cell : cellRow)
					complete &= cell != SHAPE;
			ShapeMain.soundRequested = complete;
			invalidate();
		}
		// Returning true for every event keeps the gesture coming to this view through to its
		// ACTION_UP.
		return true;
	}
}
