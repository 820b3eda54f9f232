/*
 * Drives the pumpkin-dressing screen through real touch and key events. It covers picking parts
 * from the chooser screen, dragging, two-finger resizing, the turn, front and delete toolbar
 * icons, sharing a saved picture through the file provider, and closing via the back dialog. open
 * builds the activity, which sets the static PumpkinMain fields the tests read (pumpkinView,
 * pumpkinButton, iconSize, savedImagePath, screenshot). choose walks a part button through the
 * chooser and returns the item that pumpkinView marks as active. tapToolbar and twoFingers turn
 * icon numbers and view positions into touches.
 */
package com.bradezo.gamespack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PumpkinTest {

    /**
     * setup() runs create, start and resume, so PumpkinMain.pumpkinView exists before any test
     * reads it.
     */
    static PumpkinMain open() {
        return Robolectric.buildActivity(PumpkinMain.class,
                new Intent(RuntimeEnvironment.getApplication(), PumpkinMain.class)).setup().get();
    }

    /** A part button → the chooser → its first picture, by touch. */
    static SceneItem choose(PumpkinMain screen, int button) throws Exception {
        Play.press(screen.findViewById(button));
        // next(screen) takes the activity that the button press started from screen.
        choose_book chooser = Play.<choose_book>next(screen).get();
        ViewGroup previews = chooser.findViewById(R.id.preview_list);
        // The chooser lists two previews here; the test always takes the first.
        assertEquals(2, previews.getChildCount());
        Play.press(previews.getChildAt(0));
        // Picking a preview finishes the chooser, so the chosen part is read back from the main
        // view's active item rather than from the chooser.
        assertTrue(chooser.isFinishing());
        return PumpkinMain.pumpkinView.activeItem;
    }

    static void tapToolbar(PumpkinView view, int icon) {
        // The icon number times iconSize, plus 5, lands just inside that icon; the y sits 5 px
        // into the iconSize-high row ending at toolbarTop. With iconSize 64, icon 2 and toolbarTop
        // 900, the tap is at (133, 841).
        Play.tap(view, PumpkinMain.iconSize * icon + 5, view.toolbarTop - PumpkinMain.iconSize + 5);
    }

    /** Two fingers through the window: the first at (x, y) of the view, the second 100 px right. */
    static void twoFingers(PumpkinView view, int action, float x, float y) {
        // The event goes to the root view, which routes it by window position, so view coordinates
        // are shifted by the view's place in the window.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] spots = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        for (int i = 0; i < 2; i++) {
            // Pointer ids equal their indices, so the index put into the action bits in the test
            // names pointer id 1.
            ids[i].id = i;
            spots[i].x = at[0] + x + 100 * i;
            spots[i].y = at[1] + y;
        }
        // The arguments are: times 0, the action, 2 pointers, their ids and spots, no meta or
        // button state, precision 1 on both axes, then device, edge flags, source and flags all 0.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, spots, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void anItemIsChosenPlacedDraggedTurnedAndDeleted() throws Exception {
        PumpkinMain screen = open();
        PumpkinView view = PumpkinMain.pumpkinView;
        SceneItem item = choose(screen, R.id.pumpkin);
        assertTrue(item.isSelected());
        assertEquals(PumpkinMain.ItemKind.pumpkin, item.getKind());
        // A new part is placed so its bottom edge meets the top of the pumpkin button.
        assertEquals(PumpkinMain.pumpkinButton.getTop(), item.getY() + item.getHeight());

        int x = item.getX(), y = item.getY();
        // The press lands 50 px inside the item; a move of (+20, −20) must shift the item by
        // exactly that.
        Play.touch(view, MotionEvent.ACTION_DOWN, x + 50, y + 50);
        Play.touch(view, MotionEvent.ACTION_MOVE, x + 70, y + 30);
        Play.touch(view, MotionEvent.ACTION_UP, x + 70, y + 30);
        assertEquals(x + 20, item.getX());
        assertEquals(y - 20, item.getY());

        // a second finger after a drag: the size follows the first finger from there on
        int width = item.getWidth(), height = item.getHeight();
        // The first finger moves (+20, +20) alone, which must not resize. Only the first finger's
        // 5 px move after the second finger lands widens the item by 5; the unchanged y keeps the
        // height.
        Play.touch(view, MotionEvent.ACTION_DOWN, x + 70, y + 30);
        Play.touch(view, MotionEvent.ACTION_MOVE, x + 90, y + 50);
        // The pointer index 1, shifted into the action's index bits, marks the second pointer as
        // the one going down.
        twoFingers(view, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 90, y + 50);
        twoFingers(view, MotionEvent.ACTION_MOVE, x + 95, y + 50);
        assertEquals(width + 5, item.getWidth());
        assertEquals(height, item.getHeight());
        twoFingers(view, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 95, y + 50);
        Play.touch(view, MotionEvent.ACTION_UP, x + 95, y + 50);

        // one tap turns it by one step of 10 degrees
        double step = Math.toRadians(10);
        tapToolbar(view, 1);
        // A turned picture's width is the bounding box of the rotated rectangle, allowing 2 px.
        // With a width of 105 and a height of 100: 105·cos10° + 100·sin10° ≈ 103.4 + 17.4 ≈ 120.8.
        assertEquals((width + 5) * Math.cos(step) + height * Math.sin(step), item.getBitmap().getWidth(), 2);

        // Icon 3 deletes the selected item; it was the only one, so the list empties.
        tapToolbar(view, 3);
        assertEquals(0, view.items.size());

        // "to front" while the deleted part is still the active one: it draws, and stays gone
        tapToolbar(view, 2);
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // A pixel value of 0 is fully transparent, so nothing at all was painted where the deleted
        // item was.
        assertEquals(0, frame.getPixel(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2));
    }

    @Test
    public void theFrontButtonPutsTheSelectedItemLast() throws Exception {
        PumpkinMain screen = open();
        PumpkinView view = PumpkinMain.pumpkinView;
        // Each chosen part is appended, so the third one, the nose, sits at index 2.
        SceneItem pumpkin = choose(screen, R.id.pumpkin);
        assertEquals(PumpkinMain.ItemKind.rot, choose(screen, R.id.rot).getKind());
        SceneItem nose = choose(screen, R.id.nos);
        assertSame(nose, view.items.get(2));

        // Tapping inside the pumpkin selects it again; icon 2 must then move it from index 0 to
        // the end of the list.
        Play.tap(view, pumpkin.getX() + 10, pumpkin.getY() + pumpkin.getHeight() / 2);
        assertTrue(pumpkin.isSelected());
        tapToolbar(view, 2);
        assertSame(pumpkin, view.items.get(2));
    }

    @Test
    public void shareWritesThePictureAndSendsItThroughTheProvider() throws Exception {
        // The share goes through the provider authority, so the provider is prepared before the
        // activity starts.
        Play.freshFileProvider();
        PumpkinMain screen = open();
        PumpkinMain.nosIds.clear(); // a pack without noses still has its eyes
        choose(screen, R.id.glaza);
        Play.press(screen.findViewById(R.id.share));

        // Share starts a chooser whose EXTRA_INTENT carries the send intent with the picture's
        // stream uri.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("bradezo.dino.pack.provider", uri.getAuthority());
        File saved = new File(PumpkinMain.savedImagePath);
        assertTrue(saved.length() > 0);
        // The uri path ending in the saved file's name ties the shared uri to the file written at
        // savedImagePath.
        assertTrue(uri.getPath().endsWith(saved.getName()));
        // The capture taken for sharing must not be blank at screen centre, half an icon above the
        // pumpkin button, where parts are placed.
        assertNotEquals(0, PumpkinMain.screenshot.getPixel(PumpkinMain.metrics.widthPixels / 2,
                PumpkinMain.pumpkinButton.getTop() - PumpkinMain.iconSize / 2));
    }

    @Test
    public void aPictureThatCannotBeWrittenIsNotShared() throws Exception {
        Play.freshFileProvider();
        PumpkinMain screen = open();
        shadowOf(screen).clearNextStartedActivities(); // the permission request at the start
        // a file stands where the pictures' folder would be
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HalloweenDress").createNewFile());
        Play.press(screen.findViewById(R.id.share));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void anInterruptedPermissionRequestMakesShareAskFirst() throws Exception {
        Play.freshFileProvider();
        PumpkinMain screen = open();
        shadowOf(screen).clearNextStartedActivities();
        // the host ends the request made at the start without an answer
        screen.onRequestPermissionsResult(200, new String[0], new int[0]);
        Play.press(screen.findViewById(R.id.share));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The positive button re-asks; the grant is then fed in by hand, after which share reaches
        // the chooser.
        Play.press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        screen.onRequestPermissionsResult(200, PumpkinMain.permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        Play.press(screen.findViewById(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void backThenYesClosesTheScreen() {
        PumpkinMain screen = open();
        // The back key needs both down and up before the confirm dialog appears; its positive
        // button finishes the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Play.press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
    }
}
