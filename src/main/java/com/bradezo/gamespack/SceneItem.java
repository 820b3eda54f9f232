/*
 * Holds one placed item's position, size, angle and selection, and keeps a display bitmap derived
 * from a source picture that never changes. rotate and resize update the angle or size and then
 * call redraw, which rebuilds the bitmap from the source and frees the bitmap it replaces.
 * setWidth and setHeight change the stored size without redrawing, so the bitmap follows only at
 * the next rotate or resize. After recycle, getBitmap returns null.
 */
package com.bradezo.gamespack;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

/**
 * A part placed on the Halloween Dress scene. Turning and resizing redraw the bitmap from the
 * picture the item was made with, so repeated steps don't blur it.
 */
public class SceneItem {
	private final Bitmap picture;
	private final PumpkinMain.ItemKind kind;
	private Bitmap bitmap;
	private int x, y, width, height;
	private float angle;
	private boolean selected = true;

	public SceneItem(Bitmap picture, Point position, PumpkinMain.ItemKind kind) {
		this.picture = bitmap = picture;
		this.kind = kind;
		x = position.x;
		y = position.y;
		width = picture.getWidth();
		height = picture.getHeight();
	}

	public int getX() { return x; }

	public int getY() { return y; }

	public void setX(int x) { this.x = x; }

	public void setY(int y) { this.y = y; }

	public int getWidth() { return width; }

	public int getHeight() { return height; }

	public void setWidth(int width) { this.width = width; }

	public void setHeight(int height) { this.height = height; }

	public Bitmap getBitmap() { return bitmap; }

	public boolean isSelected() { return selected; }

	public void setSelected(boolean selected) { this.selected = selected; }

	public PumpkinMain.ItemKind getKind() { return kind; }

	public void rotate(float degrees) {
		// The angle wraps by remainder: 350 + 20 gives 10, while a negative turn keeps its sign,
		// so 10 - 30 gives -20.
		angle = (angle + degrees) % 360;
		redraw();
	}

	/**
	 * Takes height before width, and raises each to at least 1 so the scale factors in redraw
	 * never reach zero.
	 */
	public void resize(int height, int width) {
		this.height = Math.max(1, height);
		this.width = Math.max(1, width);
		redraw();
	}

	private void redraw() {
		Matrix matrix = new Matrix();
		// The scale is measured against the source's own size, so a 100 px wide picture resized to
		// 50 scales by 0.5, and the rotation is applied after the scale.
		matrix.postScale((float) width / picture.getWidth(), (float) height / picture.getHeight());
		matrix.postRotate(angle);
		Bitmap old = bitmap;
		bitmap = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
		// On the first redraw the source is still in bitmap, so it is kept; every later redraw
		// frees the derived bitmap it replaces.
		if (old != picture)
			old.recycle();
	}

	public void recycle() {
		// The derived bitmap is freed only when it is not the source, so the source is not
		// recycled twice.
		if (bitmap != picture)
			bitmap.recycle();
		picture.recycle();
		bitmap = null;
	}
}
