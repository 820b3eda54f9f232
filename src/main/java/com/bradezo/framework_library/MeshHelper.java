package com.bradezo.framework_library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * A 20 x 20 mesh over a picture whose vertices bulge towards the touch point.
 */
public class MeshHelper {
	public static final int MESH_SIZE = 20;
	private static final int POINTS = (MESH_SIZE + 1) * (MESH_SIZE + 1);
	/** How far the pull reaches, in square pixels. */
	private static final float REACH = 100000;

	/** x and y of each of the 21 x 21 points, drawn by drawBitmapMesh. */
	public static float[] vertices = new float[POINTS * 2];
	private static final float[] grid = new float[POINTS * 2];
	private static final Matrix matrix = new Matrix();

	/** Lays the vertices out as an even grid over the picture. */
	public static void setSourceBitmap(Bitmap bitmap) {
		int index = 0;
		for (int row = 0; row <= MESH_SIZE; row++) {
			for (int col = 0; col <= MESH_SIZE; col++) {
				grid[index] = vertices[index] = (float) bitmap.getWidth() * col / MESH_SIZE;
				grid[index + 1] = vertices[index + 1] = (float) bitmap.getHeight() * row / MESH_SIZE;
				index += 2;
			}
		}
	}

	public static Matrix getMatrix() {
		return matrix;
	}

	/** Pulls each grid point towards the touch, less the farther it lies; a lift lays them back. */
	public static void handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			System.arraycopy(grid, 0, vertices, 0, grid.length);
			return;
		}
		float touchX = event.getX(), touchY = event.getY();
		for (int i = 0; i < POINTS * 2; i += 2) {
			float dx = touchX - grid[i];
			float dy = touchY - grid[i + 1];
			float distanceSquared = dx * dx + dy * dy;
			float pull = REACH / (distanceSquared + 1) / ((float) Math.sqrt(distanceSquared) + 1);
			if (pull >= 1) {
				vertices[i] = touchX;
				vertices[i + 1] = touchY;
			} else {
				vertices[i] = grid[i] + dx * pull;
				vertices[i + 1] = grid[i + 1] + dy * pull;
			}
		}
	}
}
