package com.bradezo.framework_library;

/** One step to a neighbouring pixel, clockwise from east; y grows downwards. */
public enum Direction {
	E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1), N(0, -1), NE(1, -1);

	public final int dx, dy;

	Direction(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}
}
