package com.bradezo.framework_library;

import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * One tile of a picture puzzle. Pieces are numbered 0, 1, 2... in creation order since the
 * last prepare(), and keep their own copies of the home and position coordinates.
 */
public class Piece {
	private static int nextIndex;

	private final int index;
	private final int homeX, homeY;
	private int x, y;
	private float rotation;
	private Bitmap bitmap;

	public static void prepare() {
		nextIndex = 0;
	}

	public Piece(Bitmap bitmap, Point home, Point position) {
		this.bitmap = bitmap;
		homeX = home.x;
		homeY = home.y;
		x = position.x;
		y = position.y;
		index = nextIndex++;
	}

	public int getIndex() { return index; }

	public int getX() { return x; }

	public int getY() { return y; }

	public void setX(int x) { this.x = x; }

	public void setY(int y) { this.y = y; }

	public int getHomeX() { return homeX; }

	public int getHomeY() { return homeY; }

	public int getWidth() { return bitmap.getWidth(); }

	public int getHeight() { return bitmap.getHeight(); }

	public Bitmap getBitmap() { return bitmap; }

	public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

	public float getRotation() { return rotation; }

	/** Kept in [0, 360), so a full turn reads 0 again. */
	public void setRotation(float rotation) {
		this.rotation = ((rotation % 360) + 360) % 360;
	}

	public void release() {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
		bitmap = null;
	}
}
