/*
 * Robolectric tests of the connect-the-dots game and of ContourTracer. They open the game from the
 * menu and tap dots at their centres, checking that lastPlaced moves only in order, that the
 * finished picture shows, and that the next picture loads after three seconds. They also check
 * that Czech and Norwegian Bokmål locales play their own number sounds, and that the traced
 * outline of a notched block returns to its start after visiting exactly the block's border
 * pixels.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.bradezo.framework_library.ContourTracer;
import com.bradezo.framework_library.Direction;
import com.bradezo.framework_library.DirectionPath;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class DotTest {

    static void tapDot(DotView view, Point dot) {
        // dotPositions holds each dot's top-left corner, so adding half of dotWidth and dotHeight
        // taps its centre.
        Play.tap(view, dot.x + DotMain.dotWidth / 2, dot.y + DotMain.dotHeight / 2);
    }

    static DotView open() throws Exception {
        android.app.Activity menu = Play.launch().get();
        Play.press(menu.findViewById(R.id.dot_button));
        return Play.<DotMain>next(menu).get().findViewById(R.id.puzzle);
    }

    @Test
    public void theDotsAreConnectedInOrderThenTheNextPictureComes() throws Exception {
        DotView view = open();
        Point[] dots = Play.field(view, "dotPositions");
        assertEquals(20, dots.length);

        // Tapping the second dot first is ignored, and lastPlaced stays -1 until dot 0 is hit.
        tapDot(view, dots[1]);
        assertEquals(-1, view.lastPlaced);
        for (int i = 0; i < dots.length; i++) {
            tapDot(view, dots[i]);
            assertEquals(i, view.lastPlaced);
        }

        // The view is drawn to an off-screen bitmap and the centre pixel is compared with the
        // board picture's, which shows the finished picture at the same coordinates.
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        Bitmap picture = Play.field(view, "boardBitmap");
        int x = picture.getWidth() / 2, y = picture.getHeight() / 2;
        assertEquals(picture.getPixel(x, y), frame.getPixel(x, y));

        // Three seconds of main-looper time let the next picture load: pictureIndex moves to 1,
        // progress resets and a new dotPositions array replaces the old one.
        Play.idle(3000);
        assertEquals(1, DotMain.pictureIndex);
        assertEquals(-1, view.lastPlaced);
        assertNotSame(dots, Play.field(view, "dotPositions"));
    }

    @Test
    public void aCzechOrBokmalPhoneHearsTheNumbersInItsLanguage() throws Exception {
        // Gives every media source empty info so the shadow MediaPlayer accepts the sound
        // resources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        for (Object[] phone : new Object[][] { { "cs-rCZ", R.raw.n1_cz }, { "nb", R.raw.n1_no } }) {
            // The locale qualifier changes the resources before the game opens, so the first dot
            // plays n1_cz or n1_no.
            RuntimeEnvironment.setQualifiers((String) phone[0]);
            DotView view = open();
            tapDot(view, Play.<Point[]>field(view, "dotPositions")[0]);
            assertEquals(phone[1], shadowOf(view.player).getSourceResId());
        }
    }

    @Test
    public void theTracedOutlineReturnsToItsStartAlongTheShapesBorder() {
        // a 12 x 10 block with a notch cut into its top edge, on a transparent ground
        int width = 16, height = 14;
        int[] pixels = new int[width * height];
        for (int y = 2; y < 12; y++)
            for (int x = 2; x < 14; x++)
                if (!(y < 6 && x >= 6 && x < 9))
                    pixels[y * width + x] = 0xff000000;

        // The trace is expected to start at the top-left opaque pixel (2, 2), and
        // ContourTracer.pathLength is expected to equal the number of steps.
        DirectionPath path = new ContourTracer(width, height, pixels).trace();
        assertEquals(2, path.getStartX());
        assertEquals(2, path.getStartY());
        assertEquals(path.getDirections().size(), ContourTracer.pathLength);

        Set<Integer> border = new HashSet<>(), walked = new HashSet<>();
        // A border pixel is opaque with a transparent neighbour to its left, right, top or bottom;
        // the 2-pixel transparent frame keeps i - width and i + width inside the array for every
        // opaque pixel.
        for (int i = 0; i < pixels.length; i++)
            if (pixels[i] != 0 && (pixels[i - 1] == 0 || pixels[i + 1] == 0 || pixels[i - width] == 0 || pixels[i + width] == 0))
                border.add(i);
        // Only the positions after each step are collected, so the start pixel is counted because
        // the walk ends back on it.
        int x = path.getStartX(), y = path.getStartY();
        for (Direction step : path.getDirections()) {
            x += step.dx;
            y += step.dy;
            walked.add(y * width + x);
        }
        assertEquals(2, x);
        assertEquals(2, y);
        // it stays on the border, and walks all of it: the block's edge and the notch's sides
        assertEquals(border, walked);
    }
}
