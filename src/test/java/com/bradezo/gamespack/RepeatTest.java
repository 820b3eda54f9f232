/*
 * Plays the memory game from the menu at level 0. The cards in RepeatMain.order are shown one by
 * one; the player then taps them back in the same order. watchOrder lets the show run, checking
 * each card faces up. One test repeats the order, unlocking level 1, where the order grows from 4
 * to 6 cards. The other shows that a wrong tap turns the cards back and replays the order.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.RepeatMain.CARD_STATE.FACE;
import static com.bradezo.gamespack.RepeatMain.CARD_STATE.SHIRT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RepeatTest {

    static void tapCell(RepeatView view, int cell) {
        // A cell packs the row above the low 8 bits and the column in them. For cell 0x0102 (row
        // 1, column 2), the tap is at 2·cellWidth+5, cellHeight+5.
        Play.tap(view, (cell & 0xFF) * RepeatMain.cellWidth + 5, (cell >> 8) * RepeatMain.cellHeight + 5);
    }

    /** Watches the order being shown, card by card. */
    static void watchOrder() {
        for (int i = 0; i < RepeatMain.order.length; i++) {
            // Each card takes two 700 ms waits, and its face is checked between them.
            Play.idle(700);
            assertEquals(FACE, RepeatMain.cardsState[RepeatMain.order[i] >> 8][RepeatMain.order[i] & 0xFF]);
            Play.idle(700);
        }
        assertFalse(RepeatMain.showing);
    }

    @Test
    public void levelOneIsRepeatedFromTheMenu() throws Exception {
        ActivityController<RepeatMain> game = Play.play(R.id.repeat_button, 0);
        RepeatView view = game.get().findViewById(R.id.puzzle);
        assertEquals(4, RepeatMain.order.length);

        // A tap made while the order is still being shown is not counted, so repeated stays 0.
        tapCell(view, RepeatMain.order[0]);
        assertEquals(0, RepeatMain.repeated);
        watchOrder();
        for (int cell : RepeatMain.order)
            tapCell(view, cell);
        Play.idle(700);

        assertEquals(1, RepeatMain.LastOpenLevel);
        assertTrue(levels.newLevelUnlocked);
        // Level 2's order holds 6 cards.
        assertEquals(6, RepeatMain.order.length);
        game.pause().stop().destroy();
        assertEquals(1, GameSettings.settings.getInt("RepeatLastOpenLevel", 0));
    }

    @Test
    public void aWrongTapTurnsTheCardsBackAndShowsTheOrderAgain() throws Exception {
        RepeatView view = Play.<RepeatMain>play(R.id.repeat_button, 0).get().findViewById(R.id.puzzle);
        watchOrder();

        tapCell(view, RepeatMain.order[0]);
        // Tapping the third card where the second is due is the wrong step.
        tapCell(view, RepeatMain.order[2]);

        assertTrue(RepeatMain.showing);
        assertEquals(0, RepeatMain.repeated);
        // The first card, correctly tapped, is turned back face down.
        assertEquals(SHIRT, RepeatMain.cardsState[RepeatMain.order[0] >> 8][RepeatMain.order[0] & 0xFF]);
        watchOrder();
    }
}
