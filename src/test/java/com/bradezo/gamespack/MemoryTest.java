/*
 * Robolectric tests of the memory game's 2 x 2 first level, reached from the menu. Helpers map a
 * cell to a tap point, read a cell's state and group the four cells by face. One test plays level
 * one through and checks the best score, the opened level, the levels screen's newly enabled
 * button after a resume and the saved preferences. The other test checks that a mismatched pair
 * turns back to SHIRT.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.MemoryMain.CARD_STATE.NON_VISIBLE;
import static com.bradezo.gamespack.MemoryMain.CARD_STATE.SHIRT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    static void tapCard(MemoryView view, int cell) {
        // Cells count row by row, so with 2 columns cell 3 is row 1, column 1.
        int column = cell % MemoryMain.columns, row = cell / MemoryMain.columns;
        Play.tap(view, column * MemoryMain.cellWidth + 5, MemoryMain.topOffset + row * MemoryMain.cellHeight + 5);
    }

    static MemoryMain.CARD_STATE state(int cell) {
        return MemoryMain.cardsState[cell / MemoryMain.columns][cell % MemoryMain.columns];
    }

    /** The cells of the 2 x 2 board by face: pairs[face][0 or 1]. */
    static int[][] pairs() {
        int[][] pairs = { { -1, -1 }, { -1, -1 } };
        for (int cell = 0; cell < 4; cell++) {
            // Faces are 0 and 1, so the face indexes pairs directly, and a face's first cell goes
            // to slot 0 and its second to slot 1: cards {{1,0},{0,1}} give pairs {{1,2},{0,3}}.
            int[] pair = pairs[MemoryMain.cards[cell / 2][cell % 2]];
            pair[pair[0] == -1 ? 0 : 1] = cell;
        }
        return pairs;
    }

    @Test
    public void levelOneIsPlayedThroughFromTheMenu() throws Exception {
        ActivityController<levels> levelsScreen = Play.levelsOf(R.id.memory_button);
        levels screen = levelsScreen.get();
        Play.press(((ViewGroup) screen.findViewById(R.id.level_grid)).getChildAt(0));
        ActivityController<MemoryMain> game = Play.next(screen);
        MemoryView view = game.get().findViewById(R.id.puzzle);
        int[][] pairs = pairs();

        tapCard(view, pairs[0][0]);
        tapCard(view, pairs[0][1]);
        tapCard(view, pairs[1][0]);
        // A matched pair leaves the board as NON_VISIBLE straight away.
        assertEquals(NON_VISIBLE, state(pairs[0][0]));
        tapCard(view, pairs[1][1]);
        assertEquals(2, MemoryMain.tries);
        // Lets the delay after the last pair run, so the next level is set up.
        Play.idle(1500);

        assertEquals(2, MemoryMain.BestScoreLevel[0]);
        assertEquals(1, MemoryMain.LastOpenLevel);
        assertEquals(1, MemoryMain.currentLevel);
        assertEquals(6, MemoryMain.remainingCards);

        // Pausing and resuming the levels screen runs its onResume, which rebuilds the grid with
        // the second button enabled and clears the flag.
        levelsScreen.pause().resume();
        assertTrue(((ViewGroup) screen.findViewById(R.id.level_grid)).getChildAt(1).isEnabled());
        assertFalse(levels.newLevelUnlocked);

        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("LastOpenLevel", 0));
        assertEquals(2, GameSettings.settings.getInt("BestScoreLevel1", 0));
    }

    @Test
    public void aMismatchedPairTurnsBack() throws Exception {
        MemoryView view = Play.<MemoryMain>play(R.id.memory_button, 0).get().findViewById(R.id.puzzle);
        int[][] pairs = pairs();

        tapCard(view, pairs[0][0]);
        tapCard(view, pairs[1][0]);
        // 1.1 seconds of looper time lets the turn-back of the mismatched pair run.
        Play.idle(1100);

        assertEquals(SHIRT, state(pairs[0][0]));
        assertEquals(SHIRT, state(pairs[1][0]));
        assertEquals(1, MemoryMain.tries);
        assertEquals(4, MemoryMain.remainingCards);
    }
}
