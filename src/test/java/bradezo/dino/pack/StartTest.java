/*
 * Robolectric tests of the launcher menu, driven through Play so the menu starts from the
 * manifest's launcher entry and is tapped as a user would tap it. They check that the menu buttons
 * are square and sized to the screen, the sizes of the picture tables, that each game button opens
 * the levels screen with its game's ordinal or opens its own screen, that saved progress sets best
 * scores and locks later levels, that back asks before closing, and that the more button reaches
 * Chartboost.
 */
package bradezo.dino.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.bradezo.gamespack.DotMain;
import com.bradezo.gamespack.GameSettings;
import com.bradezo.gamespack.MatchMain;
import com.bradezo.gamespack.MemoryMain;
import com.bradezo.gamespack.Play;
import com.bradezo.gamespack.RotateMain;
import com.bradezo.gamespack.ScratchMain;
import com.bradezo.gamespack.levels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The first six entries follow the CHOSED_GAME order used in eachMenuButtonOpensItsScreen,
     * where index i is paired with games[i]; then come the dot, scratch and more buttons.
     */
    static final int[] BUTTONS = { R.id.memory_button, R.id.match_button, R.id.repeat_button, R.id.puzzle_button,
            R.id.rotate_puzzle_button, R.id.shape_button, R.id.dot_button, R.id.scratch_button, R.id.more_button };

    /** Also the README's start command: it prints what the menu shows. */
    @Test
    public void menuStartsFromTheLauncherWithItsButtonsAndPictures() throws Exception {
        Start menu = (Start) Play.launch().get();
        // Each button is expected to be a square two thirds of the screen's width, with the
        // division done first: on a 720 px screen, 720 / 3 * 2 = 480.
        int side = menu.getResources().getDisplayMetrics().widthPixels / 3 * 2;

        System.out.println("Menu (" + menu.getClass().getName() + "):");
        for (int id : BUTTONS) {
            Button button = menu.findViewById(id);
            // Prints the laid-out size next to the layout params that are checked below.
            System.out.println("  [" + button.getText() + "] " + button.getWidth() + " x " + button.getHeight() + " px");
            assertEquals(side, button.getLayoutParams().width);
            assertEquals(side, button.getLayoutParams().height);
        }
        System.out.println("  pictures: " + GameSettings.faceResIds.size() + " faces, " + GameSettings.imageResIds.size()
                + " images, " + Start.Numbers_blue.size() + " numbered dots");
        assertEquals(44, Start.Pictures.size());
        assertEquals(Start.Pictures, GameSettings.faceResIds);
        assertEquals(22, GameSettings.imageResIds.size());
        assertEquals(20, Start.Numbers_red.size());
        // Expects at least one line logged under the AD_FAIL tag while the menu starts.
        assertTrue(ShadowLog.getLogsForTag("AD_FAIL").size() > 0);
    }

    @Test
    public void eachMenuButtonOpensItsScreen() throws Exception {
        Start menu = (Start) Play.launch().get();
        Start.CHOSED_GAME[] games = { Start.CHOSED_GAME.MEMORY, Start.CHOSED_GAME.MATCH, Start.CHOSED_GAME.REPEAT,
                Start.CHOSED_GAME.JIGSAW, Start.CHOSED_GAME.ROTATE, Start.CHOSED_GAME.SHAPE };
        for (int i = 0; i < games.length; i++) {
            // getNextStartedActivity removes the recorded intent it returns, so each press is
            // checked against its own intent.
            Play.press(menu.findViewById(BUTTONS[i]));
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(levels.class.getName(), intent.getComponent().getClassName());
            assertEquals(games[i].ordinal(), intent.getIntExtra("Game", -1));
        }
        Play.press(menu.findViewById(R.id.dot_button));
        assertEquals(DotMain.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        Play.press(menu.findViewById(R.id.scratch_button));
        assertEquals(ScratchMain.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedProgressIsReadBackAndLocksLaterLevels() throws Exception {
        // The preferences are written before launching so that the start reads them; the memory
        // game's key is the plain "LastOpenLevel".
        RuntimeEnvironment.getApplication().getSharedPreferences("ChristmasPackPrefs", 0).edit()
                .putInt("LastOpenLevel", 2).putInt("BestScoreLevel1", 7).putInt("MatchLastOpenLevel", 3)
                .putInt("MatchBestScoreLevel25", 90).putInt("RotateLastOpenLevel", 4).commit();

        levels screen = Play.levelsOf(R.id.memory_button).get();
        assertEquals(7, MemoryMain.BestScoreLevel[0]);
        assertEquals(3, MatchMain.highestLevel);
        // Best-score keys count levels from 1 and the array from 0, so MatchBestScoreLevel25 lands
        // in bestScores[24].
        assertEquals(90, MatchMain.bestScores[24]);
        assertEquals(4, RotateMain.maxOpenLevel);

        ViewGroup grid = screen.findViewById(com.bradezo.gamespack.R.id.level_grid);
        assertEquals(MemoryMain.level.length, grid.getChildCount());
        // LastOpenLevel 2 enables the buttons at indexes 0 to 2 and no later ones.
        assertTrue(grid.getChildAt(2).isEnabled());
        assertFalse(grid.getChildAt(3).isEnabled());
        // the last of the five columns lies inside the screen
        assertTrue(grid.getChildAt(4).getRight() <= screen.getResources().getDisplayMetrics().widthPixels);

        // A disabled button takes no click, so no screen is started.
        Play.press(grid.getChildAt(3));
        assertNull(shadowOf(screen).getNextStartedActivity());
        Play.press(grid.getChildAt(2));
        assertEquals(MemoryMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, MemoryMain.currentLevel);
    }

    /** The back key as the phone sends it: down, then up. */
    static void pressBack(Start menu) {
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backAsksAndOnlyYesClosesTheMenu() throws Exception {
        Start menu = (Start) Play.launch().get();
        pressBack(menu);
        // The back press opens a confirmation dialog, and the menu is not finishing while the
        // dialog asks.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.exit_msg), shadowOf(dialog).getMessage().toString());
        assertFalse(menu.isFinishing());

        // The negative button only dismisses the dialog.
        Play.press(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(dialog.isShowing());
        assertFalse(menu.isFinishing());

        pressBack(menu);
        // A fresh dialog is fetched because the first one was dismissed; its positive button
        // finishes the menu.
        Play.press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void moreGamesAsksChartboost() throws Exception {
        View more = Play.launch().get().findViewById(R.id.more_button);
        Play.press(more);
        // One press is expected to log exactly one line under the Chartboost tag.
        assertEquals(1, ShadowLog.getLogsForTag("Chartboost").size());
    }
}
