package com.bradezo.framework_library;

import java.util.List;

/** A traced outline: its first pixel and the steps that walk it. */
public class DirectionPath {
	private final int startX, startY;
	private final List<Direction> directions;

	public DirectionPath(int startX, int startY, List<Direction> directions) {
		this.startX = startX;
		this.startY = startY;
		this.directions = directions;
	}

	public int getStartX() { return startX; }

	public int getStartY() { return startY; }

	public List<Direction> getDirections() { return directions; }
}
