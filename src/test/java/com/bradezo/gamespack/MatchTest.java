package com.bradezo.gamespack;

import static com.bradezo.gamespack.MatchMain.CardState.FACE;
import static com.bradezo.gamespack.MatchMain.CardState.SHIRT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    static void tapCard(MatchView view, int cell) {
        Play.tap(view, cell % MatchMain.columns * MatchMain.cellWidth + 5,
                MatchMain.topOffset + cell / MatchMain.columns * MatchMain.cellHeight + 5);
    }

    /** The cells of the 3 x 2 board showing `face`. */
    static List<Integer> cellsOf(int face) {
        List<Integer> cells = new ArrayList<>();
        for (int cell = 0; cell < 6; cell++)
            if (MatchMain.cardIds[cell / 3][cell % 3] == face)
                cells.add(cell);
        return cells;
    }

    static MatchMain.CardState state(int cell) {
        return MatchMain.cardStates[cell / 3][cell % 3];
    }

    @Test
    public void levelOneIsFinishedFromTheMenu() throws Exception {
        ActivityController<MatchMain> game = Play.play(R.id.match_button, 0);
        MatchView view = game.get().findViewById(R.id.puzzle);

        for (int face = 0; face < 2; face++)
            for (int cell : cellsOf(face))
                tapCard(view, cell);
        assertEquals(2, MatchMain.tries);
        // the last triple goes after the one-second delay, on the view's timer
        Thread.sleep(1200);
        Play.idle(1000);

        assertEquals(2, MatchMain.bestScores[0]);
        assertEquals(1, MatchMain.highestLevel);
        assertEquals(1, MatchMain.currentLevel);
        assertTrue(levels.newLevelUnlocked);
        assertEquals(9, MatchMain.remainingPairs);

        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("MatchLastOpenLevel", 0));
        assertEquals(2, GameSettings.settings.getInt("MatchBestScoreLevel1", 0));
    }

    @Test
    public void aMismatchedTripleTurnsBackAndATwiceTappedCardIsNoTry() throws Exception {
        MatchView view = Play.<MatchMain>play(R.id.match_button, 0).get().findViewById(R.id.puzzle);
        List<Integer> first = cellsOf(0), second = cellsOf(1);

        tapCard(view, first.get(0));
        tapCard(view, first.get(0));
        tapCard(view, first.get(1));
        assertEquals(0, MatchMain.tries);
        tapCard(view, second.get(0));
        assertEquals(1, MatchMain.tries);

        tapCard(view, second.get(1));
        assertEquals(SHIRT, state(first.get(0)));
        assertEquals(SHIRT, state(first.get(1)));
        assertEquals(SHIRT, state(second.get(0)));
        assertEquals(FACE, state(second.get(1)));
        assertEquals(6, MatchMain.remainingPairs);
    }
}
