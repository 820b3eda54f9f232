/*
 * Builds a grid of numbered level buttons for the game whose ordinal arrives in the "Game" extra,
 * enabling each level up to that game's last open one. Tapping a button stores that level as the
 * game's current level and starts the game's screen. The grid is rebuilt in onResume only when a
 * game has raised newLevelUnlocked, and the flag is then cleared.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

import bradezo.dino.pack.Start;

/**
 * One button a level of the chosen game; levels past the game's last open one are locked.
 */
public class levels extends Activity implements View.OnClickListener {
	/** Raised by a game that opened a new level; lowered once the buttons show it. */
	public static boolean newLevelUnlocked;

	Start.CHOSED_GAME game;
	GridLayout grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levels);
		// the extra holds a CHOSED_GAME ordinal
		game = Start.CHOSED_GAME.values()[getIntent().getIntExtra("Game", 0)];
		grid = (GridLayout) findViewById(R.id.level_grid);
		showLevels();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (newLevelUnlocked) {
			// The flag is cleared before rebuilding, so later resumes skip the rebuild until
			// another level opens.
			newLevelUnlocked = false;
			showLevels();
		}
	}

	private void showLevels() {
		// Both values stay 0 for any constant the switch does not name, which leaves the grid
		// empty.
		int count = 0, lastOpen = 0;
		switch (game) {
		case MEMORY: count = MemoryMain.level.length; lastOpen = MemoryMain.LastOpenLevel; break;
		case MATCH: count = MatchMain.levelSizes.length; lastOpen = MatchMain.highestLevel; break;
		case REPEAT: count = RepeatMain.level.length; lastOpen = RepeatMain.LastOpenLevel; break;
		case JIGSAW: count = PuzzleMain.levelTable.length; lastOpen = PuzzleMain.LastOpenLevel; break;
		case ROTATE: count = RotateMain.levelTable.length; lastOpen = RotateMain.maxOpenLevel; break;
		case SHAPE: count = ShapeMain.gridSizes.length; lastOpen = ShapeMain.maxLevel; break;
		}
		// Old buttons are removed first, so a rebuild does not add a second set.
		grid.removeAllViews();
		for (int i = 0; i < count; i++) {
			Button button = new Button(this);
			button.setText(String.valueOf(i + 1));
			button.setTag(i);
			// lastOpen is a 0-based index: with lastOpen 2, buttons 1 to 3 are enabled and buttons
			// from 4 onward are disabled.
			button.setEnabled(i <= lastOpen);
			button.setOnClickListener(this);
			// an equal share of the screen's width each, so every column shows
			grid.addView(button, getResources().getDisplayMetrics().widthPixels / grid.getColumnCount(),
					GridLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onClick(View v) {
		int level = (Integer) v.getTag();
		Class<?> screen = null;
		switch (game) {
		case MEMORY: MemoryMain.currentLevel = level; screen = MemoryMain.class; break;
		case MATCH: MatchMain.currentLevel = level; screen = MatchMain.class; break;
		case REPEAT: RepeatMain.currentLevel = level; screen = RepeatMain.class; break;
		case JIGSAW: PuzzleMain.currentLevel = level; screen = PuzzleMain.class; break;
		case ROTATE: RotateMain.currentLevel = level; screen = RotateMain.class; break;
		case SHAPE: ShapeMain.currentLevel = level; screen = ShapeMain.class; break;
		}
		startActivity(new Intent(this, screen));
	}
}
