/*
 * Starts the GomokuHelp activity directly and checks that its about_content text shows the
 * gomoku_rules string, that the rules mention "five", and that the text scrolls through a
 * ScrollingMovementMethod.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GomokuHelpTest {

    @Test
    public void showsTheRulesInAScrollingText() {
        // setupActivity runs create, start and resume, so the text is set before it is read.
        GomokuHelp help = Robolectric.setupActivity(GomokuHelp.class);
        TextView text = help.findViewById(R.id.about_content);

        assertEquals(help.getString(R.string.gomoku_rules), text.getText().toString());
        assertTrue(text.getText().toString().contains("five"));
        assertTrue(text.getMovementMethod() instanceof ScrollingMovementMethod);
    }
}
