/*
 * Runs a swap-the-tiles picture puzzle. initBoard sizes a board below the thumbnail and ad strip,
 * and loadPieces cuts the level's picture into a rows-by-columns grid of Piece bitmaps with home
 * corners, then shuffles them. Touch handling drags the piece under the finger. On release it
 * swaps places with the piece it is dropped on, or it snaps back, and PuzzleMain.solved is set
 * once every piece sits at its home corner. release frees the bitmaps and arrays, so initBoard
 * must run again before the board is drawn.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.Piece;

import java.util.Random;

public class PuzzleView extends View {
	/**
	 * Distance from the piece's top-left corner to the finger at ACTION_DOWN, so the piece keeps
	 * the same grab point while it moves.
	 */
	int grabOffsetX;
	int grabOffsetY;

	/**
	 * 0 while idle and 1 while a piece is dragged; ACTION_MOVE and ACTION_UP act only in state 1.
	 */
	int dragState = 0;
	/**
	 * Corner of the dragged piece when it was picked up, used to snap it back or as the swap
	 * partner's new place.
	 */
	int dragStartX;

	int dragStartY;
	private int selectedIndex;
	private int targetIndex;

	private Piece[] pieces;

	private Point[] homePoints;

	private Point[] slotPoints;

	public static Context appContext; 

	Bitmap pieceBitmaps[];
	int[] pixels;
	int[] pieceBuffer;

	int pieceWidth;
	int pieceHeight;
	int pieceCount;
	int rows;
	int columns;
	int viewWidth;
	static int viewHeight;
	Random random;

	//=================================================================================================	
	public PuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		appContext = context.getApplicationContext();

		setFocusable(true);
		setFocusableInTouchMode(true);

		random = new Random();
	}
	//=================================================================================================

	static public Context getAppContext() {
		return appContext;
	} 

	/**
	 * Stops at the first piece whose corner differs from its home corner; true when all match or
	 * pieceCount is zero.
	 */
	private boolean isSolved() {
		boolean solved = true;

		for (int i = 0; i < pieceCount; i++) {
			Piece p = pieces[i];
			if (p.getX() != p.getHomeX() || p.getY() != p.getHomeY()) {
				solved = false;
				break;
			}
		}

		return solved;
	}

	private void loadPieces() {

		selectedIndex = 0;
		targetIndex = 0;

		// Touch handling uses getIndex() as an index into pieces, so indices must match the
		// array order used when the pieces are created below.
		Piece.prepare();
		
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), PuzzleMain.imageResId);

			if (bitmap != null) {
				// Scaled to exactly the board size so getPixels below fills the viewWidth by
				// viewHeight array that initBoard allocated.
				Bitmap scaledPhoto = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);
				bitmap.recycle();

				int w = viewWidth;
				int h = viewHeight;

				// get pixel data from pic
				scaledPhoto.getPixels(pixels, 0, w, 0, 0, w, h);
				scaledPhoto.recycle();

				for (int j = 0; j < rows; j++) {
					for (int i = 0; i < columns; i++) {
						int index = (j * columns) + i;
						// Start of this tile's top row in the row-major pixel array; with w = 480
						// and pieceWidth = 160, tile i = 2 in row j = 1 starts at pieceHeight *
						// 480 + 320. Each pass below copies one tile row, then adding w steps down
						// one image row.
						int offset = (j * pieceHeight * w) + (i * pieceWidth);
						int pos = 0;
						for (int y = 0; y < pieceHeight; y++) {
							System.arraycopy(pixels, offset, pieceBuffer, pos, pieceWidth);
							offset += w;
							pos += pieceWidth;
						}

						pieceBitmaps[index] = Bitmap.createBitmap(pieceBuffer, pieceWidth, pieceHeight,
								Bitmap.Config.RGB_565);

						Point p = new Point();
						p.x = i * pieceWidth;
						p.y = j * pieceHeight;

						homePoints[index] = p;
						slotPoints[index] = p;
					}
				}
				for (int i = 0; i < pieceCount; i++) {
					pieces[i] = new Piece(pieceBitmaps[i], homePoints[i], slotPoints[i] );
				}

				shuffle();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Moves pos1 to pos2's corner and pos2 to the saved corner. During shuffle that is pos1's own
	 * position; after a drag pos1 has already moved, so the caller passes its pick-up corner
	 * instead.
	 */
	private void swapPieces(int pos1, int pos2, int x1, int y1, boolean isShuffle) {
		// Save pos1 to a temp var
		Point temp = new Point();
		if (isShuffle == true) {
			temp.x = pieces[pos1].getX();
			temp.y = pieces[pos1].getY();
		} else {
			temp.x = x1;
			temp.y = y1;
		}

		// Copy pos2 to pos1
		pieces[pos1].setX( pieces[pos2].getX());
		pieces[pos1].setY( pieces[pos2].getY());

		// Copy temp to pos2
		pieces[pos2].setX( temp.x);
		pieces[pos2].setY( temp.y);
	}

	public void release() {
		pixels = null;
		pieceBuffer = null;

		homePoints = null;
		slotPoints = null;

		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				int index = (j * columns) + i;
				if (pieceBitmaps[index] != null) {
					pieceBitmaps[index].recycle();
					pieceBitmaps[index] = null;
				}

				if (pieces[index] != null) {
					pieces[index].release();
					pieces[index] = null;
				}
			}
		}

		pieceBitmaps = null;
		pieces = null;

		random = null;
	}

	public void shuffle() {
		// Visit every piece once
		for (int l = 0; l < columns; l++) {
			for (int n = 0; n < rows; n++) {
				// Index of the current piece
				int index = (rows * l) + n;
				// Generate two random numbers
				int random1 = random.nextInt(columns);
				int random2 = random.nextInt(rows);

				random1 *= rows;

				// Index of a random piece to swap with
				random2 = (random1 + random2);

				if (index != random2) {
					// Swap
					swapPieces(index, random2, pieces[index].getX(), pieces[index].getY(), true);
				}
			}
		}
	}

	public void initBoard() {
		// Sanity check
		if (PuzzleMain.thumbnailView == null) {
			return;
		}

		try {
			rows = PuzzleMain.rows;
			columns = PuzzleMain.columns;
			pieceCount = rows * columns;

			pieces = new Piece[pieceCount];
			homePoints = new Point[pieceCount];
			slotPoints = new Point[pieceCount];

			pieceBitmaps = new Bitmap[pieceCount];

			PuzzleMain.imageResId = GameSettings.imageResIds.get(PuzzleMain.currentLevel % GameSettings.imageResIds.size());

			// Get the window dimensions
			ViewGroup.LayoutParams lp = PuzzleMain.thumbnailView.getLayoutParams();
			// The board takes the full screen width and the height left after the thumbnail and
			// the ad.
			viewHeight = PuzzleMain.displayMetrics.heightPixels - lp.height - PuzzleMain.adHeight;
			viewWidth = PuzzleMain.displayMetrics.widthPixels;


			pixels = new int[viewHeight * viewWidth];

			pieceWidth = viewWidth / columns;
			pieceHeight = viewHeight / rows;
			pieceBuffer = new int[pieceHeight * pieceWidth];

			loadPieces();
		} catch (NullPointerException e) {
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.drawColor(Color.BLACK);

			for (int i = 0; i < pieceCount; i++) {
				// The selected piece is drawn last so it stays on top while dragged.
				if (i != selectedIndex) {
					Piece p = pieces[i];
					canvas.drawBitmap(p.getBitmap(), p.getX(), p.getY(), null);
				}
			}

			canvas.drawBitmap(pieces[selectedIndex].getBitmap(), pieces[selectedIndex].getX(),
					pieces[selectedIndex].getY(), null);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			try {
				if (dragState == 1) {
					pieces[selectedIndex].setX(x - grabOffsetX);
					pieces[selectedIndex].setY(y - grabOffsetY);					
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_DOWN:
			try {
				if (dragState == 0) {
					// Find the selected piece
					Piece p;
					for (int i = 0; i < pieceCount; i++) {
						p = pieces[i];

						// Strict comparisons, so a touch exactly on an edge selects nothing.
						if (x > p.getX() && x < (p.getX() + p.getWidth()) && y > p.getY()
								&& y < (p.getY() + p.getHeight())) {
							selectedIndex = p.getIndex();
							dragStartX = p.getX();
							dragStartY = p.getY();
							grabOffsetX = x - dragStartX;
							grabOffsetY = y - dragStartY;
							dragState = 1;
							break;
						}
					}
				}
			} catch (NullPointerException e) {
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				if (dragState == 1) {
					Piece p;
					// Starting the target at the selected index sends a drop over no other piece
					// to the snap-back branch.
					targetIndex = selectedIndex;
					for (int i = 0; i < pieceCount; i++) {
						p = pieces[i];
						if (p.getIndex() != selectedIndex) {
							if (x > p.getX() && x < (p.getX() + p.getWidth())
									&& y > p.getY() && y < (p.getY() + p.getHeight())) {
								targetIndex = p.getIndex();
								break;
							}
						}
					}
					
					if ( selectedIndex != targetIndex ) {
						// Dropped on another piece without having moved: only the drag ends.
						if ( pieces[selectedIndex].getX() == dragStartX && pieces[selectedIndex].getY() == dragStartY) {
							dragState = 0;
						} else {
							// do swap
							swapPieces(selectedIndex, targetIndex, dragStartX, dragStartY, false);
					
							if ( isSolved() ) {
								PuzzleMain.solved = true;							
							}
							dragState = 0;
						}
					} else {
						// No piece under the finger, so the dragged piece returns to its pick-up
						// corner.
						pieces[selectedIndex].setX( dragStartX);
						pieces[selectedIndex].setY(dragStartY);
						
						if (isSolved()) {
							PuzzleMain.solved = true;
						}
						dragState = 0;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			break;
		}
		invalidate();
		return true;
	}
}
