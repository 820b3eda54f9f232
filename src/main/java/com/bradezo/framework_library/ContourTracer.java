package com.bradezo.framework_library;

import java.util.ArrayList;
import java.util.List;

/**
 * Traces the outline of the opaque shape in a picture (Moore neighbour tracing): from the first
 * opaque pixel met scanning rows from the top, it follows the boundary one neighbouring pixel at
 * a time, clockwise, until it is back at the start.
 */
public class ContourTracer {
	/** The number of steps of the last trace. */
	public static int pathLength;

	private final int width, height;
	private final int[] pixels;

	public ContourTracer(int width, int height, int[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	private boolean opaque(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height && (pixels[y * width + x] >>> 24) >= 128;
	}

	public DirectionPath trace() {
		List<Direction> steps = new ArrayList<>();
		Direction[] around = Direction.values();
		int start = 0;
		while (start < width * height && !opaque(start % width, start / width))
			start++;
		pathLength = 0;
		if (start == width * height)
			return new DirectionPath(0, 0, steps);

		int startX = start % width, startY = start / width;
		int x = startX, y = startY;
		// the pixel west of the start is transparent: the search around each pixel begins
		// just after the transparent neighbour it was entered from
		int back = Direction.W.ordinal();
		do {
			int found = -1;
			for (int k = 1; k <= 8 && found < 0; k++) {
				Direction d = around[(back + k) % 8];
				if (opaque(x + d.dx, y + d.dy))
					found = (back + k) % 8;
			}
			if (found < 0)
				break;
			Direction d = around[found];
			Direction before = around[(found + 7) % 8];
			// the transparent pixel checked last, seen from the new pixel
			int bx = x + before.dx - (x + d.dx), by = y + before.dy - (y + d.dy);
			x += d.dx;
			y += d.dy;
			steps.add(d);
			for (Direction n : around)
				if (n.dx == bx && n.dy == by)
					back = n.ordinal();
		} while (x != startX || y != startY);

		pathLength = steps.size();
		return new DirectionPath(startX, startY, steps);
	}
}
