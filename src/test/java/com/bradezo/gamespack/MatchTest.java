/*
 * Robolectric tests of the match game, reached from the menu through the levels screen. Helpers
 * turn a board cell index into a tap point, find the cells that show a face, read a cell's state
 * and list the live Timer threads. The tests finish level one and check the saved score and the
 * opened level. They also check that a mismatched triple turns back while a card tapped twice
 * costs no try, that a later triple's timer replaces the old thread, and that the last level is
 * replayed once it is finished.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.MatchMain.CardState.FACE;
import static com.bradezo.gamespack.MatchMain.CardState.SHIRT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    static void tapCard(MatchView view, int cell) {
        // Cells count row by row, so with 4 columns cell 6 is row 1, column 2; topOffset skips the
        // area above the board and the 5 px nudge keeps the tap inside the card.
        Play.tap(view, cell % MatchMain.columns * MatchMain.cellWidth + 5,
                MatchMain.topOffset + cell / MatchMain.columns * MatchMain.cellHeight + 5);
    }

    /** The cells of the board showing `face`. */
    static List<Integer> cellsOf(int face) {
        List<Integer> cells = new ArrayList<>();
        // Reads the shared static board, so it must run after the level has dealt its cards.
        for (int cell = 0; cell < MatchMain.rows * MatchMain.columns; cell++)
            if (MatchMain.cardIds[cell / MatchMain.columns][cell % MatchMain.columns] == face)
                cells.add(cell);
        return cells;
    }

    static Set<Thread> timerThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its threads Timer-0, Timer-1 and so on, so only the timers'
        // threads are kept.
        threads.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        return threads;
    }

    static MatchMain.CardState state(int cell) {
        return MatchMain.cardStates[cell / MatchMain.columns][cell % MatchMain.columns];
    }

    @Test
    public void levelOneIsFinishedFromTheMenu() throws Exception {
        ActivityController<MatchMain> game = Play.play(R.id.match_button, 0);
        MatchView view = game.get().findViewById(R.id.puzzle);

        // Level one holds two faces, and tapping every cell of each face clears the board in two
        // tries, one per face.
        for (int face = 0; face < 2; face++)
            for (int cell : cellsOf(face))
                tapCard(view, cell);
        assertEquals(2, MatchMain.tries);
        // the last triple goes after the one-second delay, on the view's timer
        Thread.sleep(1200);
        Play.idle(1000);

        // Finishing level one records 2 tries as its best, opens level index 1, moves to it and
        // raises levels.newLevelUnlocked, and 9 cards are dealt for the new level.
        assertEquals(2, MatchMain.bestScores[0]);
        assertEquals(1, MatchMain.highestLevel);
        assertEquals(1, MatchMain.currentLevel);
        assertTrue(levels.newLevelUnlocked);
        assertEquals(9, MatchMain.remainingCards);

        // The keys are read after the game has been paused, stopped and destroyed.
        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("MatchLastOpenLevel", 0));
        assertEquals(2, GameSettings.settings.getInt("MatchBestScoreLevel1", 0));
    }

    @Test
    public void aMismatchedTripleTurnsBackAndATwiceTappedCardIsNoTry() throws Exception {
        MatchView view = Play.<MatchMain>play(R.id.match_button, 0).get().findViewById(R.id.puzzle);
        List<Integer> first = cellsOf(0), second = cellsOf(1);

        // Tapping the same card twice and then turning a second card costs no try; the try is
        // counted when the third card turns.
        tapCard(view, first.get(0));
        tapCard(view, first.get(0));
        tapCard(view, first.get(1));
        assertEquals(0, MatchMain.tries);
        // The Timer threads are recorded before the third card, so the one it starts can be found
        // by difference.
        Set<Thread> timers = timerThreads();
        tapCard(view, second.get(0));
        assertEquals(1, MatchMain.tries);
        Set<Thread> firstTimer = timerThreads();
        firstTimer.removeAll(timers);
        assertEquals(1, firstTimer.size());

        // This tap comes before the turn-back timer fires: the mismatched three go back to SHIRT,
        // the newly tapped card stays face up, and 6 cards remain.
        tapCard(view, second.get(1));
        assertEquals(SHIRT, state(first.get(0)));
        assertEquals(SHIRT, state(first.get(1)));
        assertEquals(SHIRT, state(second.get(0)));
        assertEquals(FACE, state(second.get(1)));
        assertEquals(6, MatchMain.remainingCards);

        // the next triple's timer takes over, and the first one's thread ends
        tapCard(view, first.get(0));
        tapCard(view, first.get(1));
        // join waits up to a second for the first timer's thread to end.
        Thread timer = firstTimer.iterator().next();
        timer.join(1000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void theLastLevelIsPlayedAgainOnceFinished() throws Exception {
        // Level 24 is the last one, and opening it here gives a 132-card board of 44 faces in
        // triples.
        RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasPackPrefs", 0).edit()
                .putInt("MatchLastOpenLevel", 24).commit();
        MatchView view = Play.<MatchMain>play(R.id.match_button, 24).get().findViewById(R.id.puzzle);
        assertEquals(132, MatchMain.rows * MatchMain.columns);

        for (int face = 0; face < 44; face++)
            for (int cell : cellsOf(face))
                tapCard(view, cell);
        Thread.sleep(1200);
        Play.idle(1000);

        // With no next level to open, the best score is 44 tries, both the current and the highest
        // level stay 24, and a full board of 132 is dealt again in PLAY state.
        assertEquals(44, MatchMain.bestScores[24]);
        assertEquals(24, MatchMain.currentLevel);
        assertEquals(24, MatchMain.highestLevel);
        assertEquals(132, MatchMain.remainingCards);
        assertEquals(MatchMain.GameState.PLAY, MatchMain.gameState);
    }
}
