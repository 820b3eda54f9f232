/*
 * Exercises the scratch game opened from the menu. A stroke clears the opaque maskBitmap cover
 * along its path. The scratched area must match what drawLayers, the share rendering, produces.
 * The mode buttons set lastPictureMode and rebuild filteredBitmap as grey or tinted; new_pic
 * restores the cover; each press of the mode button steps the pen width. Share writes a PNG whose
 * name ends the provider uri, and sends nothing if the folder cannot be made.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {

    static ScratchMain open() throws Exception {
        // The game is reached as a user would: launch the menu, press the scratch button and take
        // the activity it started.
        Activity menu = Play.launch().get();
        Play.press(menu.findViewById(R.id.scratch_button));
        return Play.<ScratchMain>next(menu).get();
    }

    @Test
    public void aStrokeClearsTheCoverAlongItsPath() throws Exception {
        ScratchView view = open().findViewById(R.id.puzzle);
        assertEquals(ScratchMain.PictureMode.PICTURE_HIDE, ScratchMain.lastPictureMode);
        // The cover starts fully opaque.
        assertEquals(255, Color.alpha(view.maskBitmap.getPixel(100, 100)));

        // down the diagonal, across the edge of each picture's shape
        Play.touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        Play.touch(view, MotionEvent.ACTION_MOVE, 80, 80);
        Play.touch(view, MotionEvent.ACTION_MOVE, 160, 160);
        Play.touch(view, MotionEvent.ACTION_UP, 160, 160);

        // (100, 100) lies on the stroke's diagonal and is cleared; (100, 300) is off the path and
        // stays covered.
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(100, 100)));
        assertEquals(255, Color.alpha(view.maskBitmap.getPixel(100, 300)));

        // after the lift, the scratched band shows the picture as Share saves it
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap saved = shown.copy(Bitmap.Config.ARGB_8888, true);
        for (int frame = 0; frame < 2; frame++) { // the frame after the lift, and the one it asks for
            shown.eraseColor(0);
            view.draw(new Canvas(shown));
        }
        // drawLayers paints the same picture into saved. Only pixels in the stroke's 180×180
        // corner where the mask is fully cleared are compared, since elsewhere the cover hides the
        // picture.
        view.drawLayers(new Canvas(saved));
        for (int y = 0; y < 180; y++)
            for (int x = 0; x < 180; x++)
                if (Color.alpha(view.maskBitmap.getPixel(x, y)) == 0)
                    assertEquals(x + "," + y, saved.getPixel(x, y), shown.getPixel(x, y));
    }

    @Test
    public void theModeButtonsGiveTheirLayersAndThePenCycles() throws Exception {
        ScratchMain game = open();
        ScratchView view = game.findViewById(R.id.puzzle);

        Play.press(game.findViewById(R.id.mode2));
        assertEquals(ScratchMain.PictureMode.PICTURE_GRAY, ScratchMain.lastPictureMode);
        int grey = view.filteredBitmap.getPixel(view.filteredBitmap.getWidth() / 2, view.filteredBitmap.getHeight() / 2);
        // Grey means the red, green and blue channels at the centre agree within 2.
        assertEquals(Color.red(grey), Color.green(grey), 2);
        assertEquals(Color.green(grey), Color.blue(grey), 2);

        Thread.sleep(1100); // clicks within a second of the last one are ignored, by the wall clock
        view.random = new Random(5); // weights 0.18, 0.09, 0.61: no channel saturates, so red and blue part
        Play.press(game.findViewById(R.id.mode3));
        assertEquals(ScratchMain.PictureMode.PICTURE_COLOR, ScratchMain.lastPictureMode);
        Bitmap tinted = view.filteredBitmap;
        int[] pixels = new int[tinted.getWidth() * tinted.getHeight()];
        tinted.getPixels(pixels, 0, tinted.getWidth(), 0, 0, tinted.getWidth(), tinted.getHeight());
        // One pixel whose red differs from its blue shows the tint is not grey.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> Color.red(pixel) != Color.blue(pixel)));
        Thread.sleep(1100);
        Play.press(game.findViewById(R.id.new_pic));
        assertEquals(ScratchMain.PictureMode.PICTURE_HIDE, ScratchMain.lastPictureMode);
        // A new picture puts the cover back, so a once-scratched corner is opaque again.
        assertNotEquals(0, Color.alpha(view.maskBitmap.getPixel(10, 10)));

        float density = game.getResources().getDisplayMetrics().density;
        // The pen starts at 30 dp; three presses step 10, 20, 30, wrapping back to the start. At
        // density 1.5, 30 dp is 45 px.
        assertEquals(30 * density, ScratchView.strokePaint.getStrokeWidth(), 0.5);
        for (int width : new int[] { 10, 20, 30 }) {
            Play.press(game.findViewById(R.id.mode));
            assertEquals(width * density, ScratchView.strokePaint.getStrokeWidth(), 0.5);
        }
    }

    @Test
    public void shareWritesThePictureAndSendsItThroughTheProvider() throws Exception {
        Play.freshFileProvider();
        ScratchMain game = open();
        Play.press(game.findViewById(R.id.share));

        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content scheme and the provider authority show the file is shared through the
        // provider, not as a raw path.
        assertEquals("content", uri.getScheme());
        assertEquals("bradezo.dino.pack.provider", uri.getAuthority());

        File saved = new File(ScratchMain.savedPath);
        assertTrue(uri.getPath().endsWith(saved.getName()));
        try (FileInputStream in = new FileInputStream(saved)) {
            // A PNG file opens with one non-text byte followed by the letters PNG, so bytes 1 to 3
            // are compared.
            byte[] signature = new byte[4];
            in.read(signature);
            assertEquals("PNG", new String(signature, 1, 3, "US-ASCII"));
        }
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotShared() throws Exception {
        Play.freshFileProvider();
        ScratchMain game = open();
        shadowOf(game).clearNextStartedActivities(); // the permission request at the start
        // a file stands where the pictures' folder would be
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ScrapePrincess").createNewFile());
        Play.press(game.findViewById(R.id.share));
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
