/*
 * Plays the tile puzzle from the menu at level 0 by dragging tiles. drag presses just inside a
 * tile's corner, moves to the target and lifts. One test swaps and then puts every tile home until
 * the level is won, the next one unlocks and the level is saved. The other checks that a tile
 * dropped on no tile returns.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.bradezo.framework_library.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

    static void drag(PuzzleView view, Piece piece, int toX, int toY) {
        // The press lands 3 px inside the piece's top-left corner, so it hits that piece and not a
        // neighbour's edge.
        int x = piece.getX() + 3, y = piece.getY() + 3;
        Play.touch(view, MotionEvent.ACTION_DOWN, x, y);
        Play.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        Play.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void levelOneIsSolvedByDraggingTilesHome() throws Exception {
        ActivityController<PuzzleMain> game = Play.play(R.id.puzzle_button, 0);
        PuzzleView view = game.get().findViewById(R.id.puzzle);
        Piece[] pieces = Play.field(view, "pieces");
        assertEquals(4, pieces.length);

        // a tile dragged onto another one changes places with it
        drag(view, pieces[0], pieces[1].getX() + 3, pieces[1].getY() + 3);
        // Tiles swap on drop, so putting one home can push another away; the loop repeats until a
        // full pass moves nothing.
        boolean moved = true;
        while (moved) {
            moved = false;
            for (Piece piece : pieces)
                if (piece.getX() != piece.getHomeX() || piece.getY() != piece.getHomeY()) {
                    drag(view, piece, piece.getHomeX() + 3, piece.getHomeY() + 3);
                    moved = true;
                }
        }
        // Waiting 500 ms lets the delayed win handling run before the level fields are checked.
        Play.idle(500);

        assertEquals(1, PuzzleMain.LastOpenLevel);
        assertEquals(1, PuzzleMain.currentLevel);
        assertTrue(levels.newLevelUnlocked);
        // The next level's grid has 6 cells in all.
        assertEquals(6, PuzzleMain.rows * PuzzleMain.columns);
        // Destroying the activity stores the progress; settings must then hold level 1 under
        // JigsawLastOpenLevel.
        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("JigsawLastOpenLevel", 0));
    }

    @Test
    public void aTileDroppedOnNoOtherTileGoesBack() throws Exception {
        PuzzleView view = Play.<PuzzleMain>play(R.id.puzzle_button, 0).get().findViewById(R.id.puzzle);
        Piece piece = Play.<Piece[]>field(view, "pieces")[0];
        int x = piece.getX(), y = piece.getY();

        // A drop 10 px from the press point lands on the same tile, not another, so the tile must
        // return to its start.
        drag(view, piece, x + 13, y + 13);

        assertEquals(x, piece.getX());
        assertEquals(y, piece.getY());
    }
}
