/*
 * Plays the shape-filling game. Tapping a SHAPE cell sets it to FILLED and asks for a pop sound;
 * filling every cell of the shape wins the level and builds the next grid in ShapeView.cells. The
 * first test fills level 0's 2×2 grid and checks the unlock and the save. It also checks that the
 * first sound's player reached END. The others replay the last level, 99, and check that taps
 * outside the shape, or lifted off the board, fill nothing. A colour picked in the colour dialog
 * must fill the next cell.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShapeTest {

    static void tapCell(ShapeView view, int row, int column) {
        // The tap lands at the cell's centre. With cellWidth 100 and cellHeight 80, row 1, column
        // 2 is tapped at (250, 120).
        Play.tap(view, column * view.cellWidth + view.cellWidth / 2, row * view.cellHeight + view.cellHeight / 2);
    }

    @Test
    public void levelOneIsFilledFromTheMenu() throws Exception {
        // Every media source is given default info, so players created for sounds can prepare
        // here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<ShapeMain> game = Play.play(R.id.shape_button, 0);
        ShapeView view = game.get().findViewById(R.id.puzzle);
        int[][] cells = ShapeView.cells;
        assertEquals(2, cells.length);

        MediaPlayer firstPop = null;
        for (int row = 0; row < 2; row++)
            for (int column = 0; column < 2; column++) {
                assertEquals(ShapeView.SHAPE, cells[row][column]);
                tapCell(view, row, column);
                assertEquals(ShapeView.FILLED, cells[row][column]);
                if (firstPop == null) {
                    // After the first fill's wait, the game's current mediaPlayer is kept to check
                    // later that it was released.
                    Play.idle(500);
                    firstPop = Play.field(game.get(), "mediaPlayer");
                }
            }
        assertTrue(ShapeMain.soundRequested);
        Play.idle(500);

        assertEquals(1, ShapeMain.maxLevel);
        assertTrue(levels.newLevelUnlocked);
        // The win loads level 1, whose top-left cell is again part of the shape.
        assertEquals(ShapeView.SHAPE, ShapeView.cells[0][0]);
        // later sounds took its place, and it let itself go when it ended
        Play.idle(1000);
        // Later pops replaced the first player; after a further second, the first one has ended.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPop).getState());
        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("ShapeLastOpenLevel", 0));
    }

    @Test
    public void theLastLevelIsPlayedAgainOnceFilled() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasPackPrefs", 0).edit()
                .putInt("ShapeLastOpenLevel", 99).commit();
        ShapeView view = Play.<ShapeMain>play(R.id.shape_button, 99).get().findViewById(R.id.puzzle);
        int[][] cells = ShapeView.cells;
        // Level 99 is a 12×12 grid; every SHAPE cell is tapped.
        assertEquals(12, cells.length);
        for (int row = 0; row < 12; row++)
            for (int column = 0; column < 12; column++)
                if (cells[row][column] == ShapeView.SHAPE)
                    tapCell(view, row, column);
        Play.idle(500);

        assertEquals(99, ShapeMain.currentLevel);
        assertEquals(99, ShapeMain.maxLevel);
        assertTrue(ShapeMain.readyForNext);
        // Replaying the last level builds a new cells array in place of the solved one.
        assertNotSame(cells, ShapeView.cells);
    }

    @Test
    public void aTapOutsideTheShapeFillsNothingAndFilledCellsTakeThePickedColour() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasPackPrefs", 0).edit()
                .putInt("ShapeLastOpenLevel", 5).commit();
        // level 6 is a diamond on a 3 x 3 grid: its corner cells lie outside it
        ShapeMain game = Play.<ShapeMain>play(R.id.shape_button, 5).get();
        ShapeView view = game.findViewById(R.id.puzzle);
        assertEquals(ShapeView.OUTSIDE, ShapeView.cells[0][0]);
        tapCell(view, 0, 0);
        assertEquals(ShapeView.OUTSIDE, ShapeView.cells[0][0]);
        // a finger pressed on a cell and lifted above the board (half a cell, then a cell and a
        // half) or left of it fills nothing
        for (int[] lift : new int[][] { { 3, -1 }, { 3, -3 }, { -1, 3 } }) {
            Play.touch(view, MotionEvent.ACTION_DOWN, view.cellWidth * 3 / 2, view.cellHeight / 2);
            Play.touch(view, MotionEvent.ACTION_UP, view.cellWidth * lift[0] / 2, view.cellHeight * lift[1] / 2);
        }
        assertEquals(ShapeView.SHAPE, ShapeView.cells[0][1]);
        assertEquals(ShapeView.SHAPE, ShapeView.cells[1][0]);
        assertFalse(ShapeMain.popSoundRequested);

        int before = ShapeMain.fillColor;
        Play.press(game.findViewById(R.id.backColor));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Idling lets the dialog lay out, so the hue view has a height to touch.
        Play.idle(0);
        View hue = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A touch a third of the way down the hue bar picks a hue other than the current one.
        Play.touch(hue, MotionEvent.ACTION_DOWN, 2, hue.getHeight() / 3);
        Play.press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotEquals(before, ShapeMain.fillColor);

        tapCell(view, 1, 1);
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // The centre of cell (1, 1), filled after the pick, must show exactly the new fillColor.
        assertEquals(ShapeMain.fillColor, frame.getPixel(view.cellWidth * 3 / 2, view.cellHeight * 3 / 2));
    }
}
