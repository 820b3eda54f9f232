/*
 * Plays the rotate puzzle, in which each tap turns a piece by a quarter turn until every piece
 * reads rotation 0. turn taps a piece's centre and draws one frame; solve turns every piece
 * upright, then waits for the win. The tests cover a full turn cycle and unlocking level 1. They
 * also check that the last level, 89, is replayed and stays saved as 89, and that a tap released
 * over another piece does nothing.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.bradezo.framework_library.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RotateTest {

    /** A tap, then the frame that draws it. */
    static void turn(RotateView view, Piece piece) {
        Play.tap(view, piece.getX() + piece.getWidth() / 2, piece.getY() + piece.getHeight() / 2);
        // The tests read the rotation only after this draw, so each tap is followed by one frame.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void solve(RotateView view) throws Exception {
        for (Piece piece : Play.<Piece[]>field(view, "pieces"))
            while (piece.getRotation() != 0)
                turn(view, piece);
        Play.idle(500);
    }

    @Test
    public void levelOneIsSolvedByTurningEveryPieceUpright() throws Exception {
        ActivityController<RotateMain> game = Play.play(R.id.rotate_puzzle_button, 0);
        RotateView view = game.get().findViewById(R.id.puzzle);
        Piece[] pieces = Play.field(view, "pieces");

        Piece first = pieces[0];
        float rotation = first.getRotation();
        turn(view, first);
        // From 270, one turn gives (270 + 90) % 360 = 0; four turns return to the start.
        assertEquals((rotation + 90) % 360, first.getRotation(), 0);
        for (int i = 0; i < 3; i++)
            turn(view, first);
        assertEquals(rotation, first.getRotation(), 0);

        solve(view);

        assertEquals(1, RotateMain.maxOpenLevel);
        assertTrue(levels.newLevelUnlocked);
        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("RotateLastOpenLevel", 0));
    }

    @Test
    public void theLastLevelIsPlayedAgainOnceSolved() throws Exception {
        // The saved level is raised to 89 first, so the menu allows opening level 89.
        RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasPackPrefs", 0).edit()
                .putInt("RotateLastOpenLevel", 89).commit();
        ActivityController<RotateMain> game = Play.play(R.id.rotate_puzzle_button, 89);
        RotateView view = game.get().findViewById(R.id.puzzle);
        solve(view);

        assertEquals(89, RotateMain.currentLevel);
        assertEquals(89, RotateMain.maxOpenLevel);
        // Replaying level 89 rebuilds it with 144 pieces.
        assertEquals(144, Play.<Piece[]>field(view, "pieces").length);
        game.pause().stop().destroy();
        assertEquals(89, GameSettings.settings.getInt("RotateLastOpenLevel", 0));
    }

    @Test
    public void aTapReleasedOverAnotherPieceTurnsNothing() throws Exception {
        RotateView view = Play.<RotateMain>play(R.id.rotate_puzzle_button, 0).get().findViewById(R.id.puzzle);
        Piece[] pieces = Play.field(view, "pieces");
        float before = pieces[0].getRotation();

        Play.touch(view, MotionEvent.ACTION_DOWN, pieces[0].getX() + 5, pieces[0].getY() + 5);
        // The release over pieces[3] is not a tap on pieces[0]; the piece keeps its rotation and
        // stays at its home x.
        Play.touch(view, MotionEvent.ACTION_UP, pieces[3].getX() + 5, pieces[3].getY() + 5);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        assertEquals(before, pieces[0].getRotation(), 0);
        assertEquals(pieces[0].getHomeX(), pieces[0].getX());
    }
}
