/*
 * Keeps the placed parts as a list of SceneItem painted from first to last, and turns touches into
 * selection, dragging, resizing and toolbar actions. loadItem decodes a bitmap of
 * PumpkinMain.currentKind, places it above the pumpkin button and makes it the active item.
 * drawItems paints the list and, on screen, adds a red frame, a resize handle and a four-button
 * toolbar for the selected item. On touch-down, selectAt picks an item, grabs the handle or runs a
 * toolbar button through hitControl, and later moves drag or resize draggedItem according to
 * touchMode. The view reads PumpkinMain's statics, which must be set before it is built or drawn.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * <h1>Main view for the Halloween Dress Game</h1>
 */
public class PumpkinView extends View {

    /**
     * Context of the last constructed view; loadItem loads most drawables through it, and
     * PumpkinMain.onDestroy clears it.
     */
    public static Context appContext;
    private static Paint sharedPaint;
    ArrayList<SceneItem> items = new ArrayList<>();
    /**
     * The grab offset is the touch point minus the item's corner at touch-down, so a drag keeps
     * the finger on the same spot of the item. For example, touching (300,500) on an item at
     * (200,400) gives an offset of (100,100), and a move to (350,520) places the item at
     * (250,420).
     */
    int grabOffsetX, grabOffsetY, itemStartX, itemStartY;
    /**
     * activeItem is the item last added or picked; draggedItem is the item that moves act on, and
     * it is null between gestures.
     */
    SceneItem draggedItem = null, activeItem = null;
    /**
     * Screen height minus adOffset, fixed at construction; the toolbar row sits one or two icon
     * sizes above it.
     */
    public int toolbarTop;
    /**
     * Shared by drawSelection, hitControl and the resize branch of onTouchEvent; it holds the
     * frame of whichever item set it last.
     */
    RectF selectionBounds = new RectF();
    Paint borderPaint = new Paint();
    TouchMode touchMode = TouchMode.none;
    /**
     * Previous point of a resize or zoom, so each move adds only the change since the last event.
     */
    private float lastTouchX, lastTouchY;

    public PumpkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        toolbarTop = PumpkinMain.metrics.heightPixels - PumpkinMain.adOffset;

        sharedPaint = new Paint();
        sharedPaint.setAntiAlias(true);
    }

    /**
     * Draws the frame from the item's stored corner and size, centres the handle on its top-right
     * corner, and draws the four icons left to right at x = 0, 1, 2 and 3 icon sizes. With no
     * banner (adOffset 0) the row sits two icon sizes above toolbarTop, otherwise one; for
     * example, toolbarTop 1800 and iconSize 100 put it at 1600 or 1700.
     */
    private void drawSelection(Canvas canvas, SceneItem sceneItem) {
        borderPaint.setColor(Color.RED);
        borderPaint.setStrokeWidth(3);
        borderPaint.setAntiAlias(true);

        selectionBounds.left = sceneItem.getX();
        selectionBounds.top = sceneItem.getY();
        selectionBounds.right = selectionBounds.left + sceneItem.getWidth();
        selectionBounds.bottom = selectionBounds.top + sceneItem.getHeight();

        canvas.drawLine(selectionBounds.left, selectionBounds.top, selectionBounds.right, selectionBounds.top,
                borderPaint);
        canvas.drawLine(selectionBounds.left, selectionBounds.bottom, selectionBounds.right, selectionBounds.bottom,
                borderPaint);
        canvas.drawLine(selectionBounds.left, selectionBounds.top, selectionBounds.left, selectionBounds.bottom,
                borderPaint);
        canvas.drawLine(selectionBounds.right, selectionBounds.top, selectionBounds.right, selectionBounds.bottom,
                borderPaint);

        canvas.drawBitmap(PumpkinMain.resizeHandleIcon, selectionBounds.right - PumpkinMain.iconSize / 2,
                selectionBounds.top - PumpkinMain.iconSize / 2, null);

        float iconTop = PumpkinMain.adOffset == 0 ? toolbarTop - PumpkinMain.iconSize * 2 :
                toolbarTop - PumpkinMain.iconSize;

        canvas.drawBitmap(PumpkinMain.rotateLeftIcon, 0, iconTop, null);
        canvas.drawBitmap(PumpkinMain.rotateRightIcon, PumpkinMain.iconSize, iconTop, null);
        canvas.drawBitmap(PumpkinMain.toFrontIcon, PumpkinMain.iconSize * 2, iconTop, null);
        canvas.drawBitmap(PumpkinMain.deleteIcon, PumpkinMain.iconSize * 3, iconTop, null);
    }

    /**
     * Tests against selectionBounds as last set by drawSelection or a resize move. The handle is
     * checked before the toolbar, so it wins where they overlap. The toolbar row is tested where
     * drawSelection draws it.
     */
    private int hitControl(int x, int y) {
        /*
        4 = resize handle
        5 = toolbar button one or two (rotate)
        3 = toolbar button three (bring to front) or four (delete)
        -1 = no control hit
         */

        if (x >= selectionBounds.right - PumpkinMain.iconSize / 2 &&
                x <= selectionBounds.right + PumpkinMain.iconSize / 2)
            if (y >= selectionBounds.top - PumpkinMain.iconSize / 2 &&
                    y < selectionBounds.top + PumpkinMain.iconSize / 2) {
                // A handle hit only switches the mode; the size changes in the ACTION_MOVE events
                // that follow.
                touchMode = TouchMode.resize;
                invalidate();
                return 4;
            }

        float iconTop = PumpkinMain.adOffset == 0 ? toolbarTop - PumpkinMain.iconSize * 2 :
                toolbarTop - PumpkinMain.iconSize;
        if (x >= 0 && x < PumpkinMain.iconSize)
            if (y >= iconTop && y < iconTop + PumpkinMain.iconSize) {
                // rotateItem turns the first selected item in the list by 10 degrees.
                rotateItem(false);
                invalidate();
                return 5;
            }

        if (x >= PumpkinMain.iconSize && x < PumpkinMain.iconSize * 2)
            if (y >= iconTop && y < iconTop + PumpkinMain.iconSize) {
                rotateItem(true);
                invalidate();
                return 5;
            }

        if (x >= PumpkinMain.iconSize * 2 && x < PumpkinMain.iconSize * 3)
            if (y >= iconTop && y < iconTop + PumpkinMain.iconSize) {
                // Removing and then appending moves the item to the end of the list, which
                // drawItems paints last and selectAt tests first.
                items.remove(activeItem);
                items.add(activeItem);   //send to top
                invalidate();
                return 3;
            }
        if (x >= PumpkinMain.iconSize * 3 && x < PumpkinMain.iconSize * 4)
            if (y >= iconTop && y < iconTop + PumpkinMain.iconSize) {
                // Once it is out of the list and recycled, drawItems no longer meets this item.
                items.remove(activeItem);
                activeItem.recycle();
                invalidate();
                return 3;
            }

        return -1;
    }

    /**
     * Straight-line distance between the first two pointers, e.g. (0,0) and (30,40) give 50; the
     * event needs at least two pointers.
     */
    private float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void setLastTouch(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
    }

    /**
     * The index is into the id list for currentKind. An index past the list leaves proto null, and
     * the resulting NullPointerException is caught, so no item is added.
     */
    public void loadItem(int imageIndex) {
        Bitmap proto = null;
        try {
            // load proper item based on prefix
            switch (PumpkinMain.currentKind) {
                case pumpkin:
                    if (imageIndex < PumpkinMain.pumpkinIds.size()) {
                        proto = BitmapFactory.decodeResource(appContext.getResources(),
                                PumpkinMain.pumpkinIds.get(imageIndex));
                        // Pumpkins are scaled to a square as wide as the screen; the other kinds
                        // keep their decoded size.
                        proto = Bitmap.createScaledBitmap(Bitmap.createBitmap(proto),
                                PumpkinMain.metrics.widthPixels, PumpkinMain.metrics.widthPixels, true);
                    }
                    break;
                case rot:
                    if (imageIndex < PumpkinMain.rotIds.size()) {
                        proto = BitmapFactory.decodeResource(getResources(),
                                PumpkinMain.rotIds.get(imageIndex));
                    }
                    break;
                case nos:
                    if (imageIndex < PumpkinMain.nosIds.size()) {
                        proto = BitmapFactory.decodeResource(appContext.getResources(),
                                PumpkinMain.nosIds.get(imageIndex));
                        proto = Bitmap.createBitmap(proto);   // make immutable
                    }
                    break;
                case glaza:
                    if (imageIndex < PumpkinMain.glazaIds.size()) {
                        proto = BitmapFactory.decodeResource(appContext.getResources(),
                                PumpkinMain.glazaIds.get(imageIndex));
                        proto = Bitmap.createBitmap(proto);   // make immutable
                    }
                    break;
            }


            SceneItem sceneItem;
            Point pt = new Point();
            // Centred horizontally with the bottom edge on the pumpkin button's top; for example,
            // screen width 1080, a 400x300 bitmap and a button top of 1700 give (340,1400).
            pt.x = (PumpkinMain.metrics.widthPixels - proto.getWidth()) / 2;
            pt.y = PumpkinMain.pumpkinButton.getTop() - proto.getHeight();


            // The previous item loses its selection before the new one becomes active.
            if (activeItem != null) activeItem.setSelected(false);

            sceneItem = new SceneItem(proto, pt, PumpkinMain.currentKind);
            items.add(sceneItem);
            activeItem = sceneItem;
            invalidate();

        } catch (OutOfMemoryError e) {

            // A bitmap too large for memory is dropped, and no item is added.
            System.gc();
            e.printStackTrace();

        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Items whose top lies below the pumpkin button's top minus its height are recycled and
     * removed during drawing. For example, with a button top of 1700 and a height of 150, an item
     * at y 1560 goes. ctr-- re-reads the index so the item that shifts into the freed slot is not
     * skipped. With selects false, as captureScreenshot passes, frames and toolbar are left out.
     */
    public void drawItems(Canvas canvas, boolean selects) {
        SceneItem sceneItem;
        try {
            for (int ctr = 0; ctr < items.size(); ctr++) {
                sceneItem = items.get(ctr);
                if (items.get(ctr).getY() > PumpkinMain.pumpkinButton.getTop() - PumpkinMain.pumpkinButton.getHeight()) {
                    sceneItem.recycle();
                    items.remove(ctr--);
                    continue;
                }

                if (sceneItem.getBitmap() != null) {
                    canvas.drawBitmap(sceneItem.getBitmap(), sceneItem.getX(), sceneItem.getY(), null);

                    if (sceneItem.isSelected())
                        if (selects) drawSelection(canvas, sceneItem);
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Tests, in order, the body of the selected active item (which starts a drag), its controls
     * through hitControl, and then every item from the top of the stack down. The bounds use
     * strict inequalities, so a touch exactly on an edge misses.
     */
    void selectAt(int x, int y) {
        int control;

        if (activeItem != null && activeItem.isSelected()) {

            if (x > activeItem.getX() && x < (activeItem.getX() + activeItem.getWidth())
                    && y > activeItem.getY() && y < (activeItem.getY() + activeItem.getHeight())) {
                draggedItem = activeItem;
                itemStartX = activeItem.getX();
                itemStartY = activeItem.getY();
                grabOffsetX = x - itemStartX;
                grabOffsetY = y - itemStartY;

                activeItem.setSelected(true);
                return;   // the selected item is touched again: make it draggable
            }
            // hitControl performs toolbar actions itself; only the handle result (4) needs
            // handling here, and a hit control ends the search so no action runs twice.
            control = hitControl(x, y);
            if (control == 4) {
                draggedItem = activeItem;
                return;
            }
            if (control != -1) return;
        }

        // Walking from the end finds the topmost item under the finger first, and the break stops
        // there.
        for (int ctr = items.size() - 1; ctr >= 0; ctr--) {
            SceneItem sceneItem = items.get(ctr);
            if (sceneItem == null) continue;
            if (x > sceneItem.getX() && x < (sceneItem.getX() + sceneItem.getWidth())
                    && y > sceneItem.getY() && y < (sceneItem.getY() + sceneItem.getHeight())) {

                draggedItem = sceneItem;
                itemStartX = sceneItem.getX();
                itemStartY = sceneItem.getY();
                grabOffsetX = x - itemStartX;
                grabOffsetY = y - itemStartY;

                activeItem.setSelected(false);
                // Picking an item also sets currentKind to that item's kind.
                PumpkinMain.currentKind = sceneItem.getKind();
                sceneItem.setSelected(true);
                activeItem = sceneItem;

                break;
            }
            if (sceneItem.isSelected()) { // another item still holds the selection
                // For a selected item the touch missed, a control hit keeps it selected (the
                // handle also makes it the dragged item), and any other touch clears the
                // selection.
                control = hitControl(x, y);
                if (control == 4) {
                    draggedItem = sceneItem;
                }
                if (control == -1) sceneItem.setSelected(false);
            }
        }
    }

    /**
     * cw true passes +10 degrees and false passes −10; if nothing is selected, nothing turns.
     */
    public void rotateItem(boolean cw) {
        for (int ctr = 0; ctr < items.size(); ctr++) {
            SceneItem sceneItem = items.get(ctr);

            if (sceneItem.isSelected()) {
                if (cw) sceneItem.rotate(10);
                else sceneItem.rotate(-10);
                break;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (canvas != null)
            drawItems(canvas, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first switch compares the unmasked action; the second masks off the pointer index so
        // that multi-touch events match.
        final int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        try {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    if (draggedItem == null) break;

                    // The first move of a gesture in mode none becomes a drag; resize and zoom
                    // take the else branch.
                    if (touchMode == TouchMode.none || touchMode == TouchMode.drag) {
                        touchMode = TouchMode.drag;
                        draggedItem.setX(x - grabOffsetX);
                        draggedItem.setY(y - grabOffsetY);
                    } else {
                        // The frame is rebuilt from the item, then its top and right edges follow
                        // the finger while bottom and left stay, so the item grows up and to the
                        // right. For example, 200x200 at (100,500) with the finger moving +20,-30
                        // gives top 470 and a size of 230 high by 220 wide.
                        selectionBounds.left = draggedItem.getX();
                        selectionBounds.top = draggedItem.getY();
                        selectionBounds.right = selectionBounds.left + draggedItem.getWidth();
                        selectionBounds.bottom = selectionBounds.top + draggedItem.getHeight();

                        selectionBounds.top += y - lastTouchY;
                        selectionBounds.right += x - lastTouchX;

                        lastTouchY = y;
                        lastTouchX = x;

                        draggedItem.setY((int) selectionBounds.top);
                        draggedItem.resize((int) (selectionBounds.bottom - selectionBounds.top),
                                (int) (selectionBounds.right - selectionBounds.left));
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    selectAt(x, y);
                    // Gives a resize started from the handle its first reference point.
                    setLastTouch(x, y);
                    break;

                case MotionEvent.ACTION_UP:
                    if (draggedItem == null) break;
                    // Returning to none lets the next gesture's first move decide the mode again.
                    touchMode = TouchMode.none;
                    draggedItem = null;
                    break;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (draggedItem == null) break;
                    // A second finger during a drag switches to zoom, which moves through the same
                    // branch as resize.
                    touchMode = TouchMode.zoom;
                    pointerDistance(event);
                    // the zoom's moves count from here, not from where the drag began
                    setLastTouch(x, y);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    if (draggedItem == null) break;
                    touchMode = TouchMode.drag;
                    // Lifting one finger resets the item size to its bitmap's size and clears
                    // draggedItem, so the remaining finger moves nothing.
                    draggedItem.setWidth(draggedItem.getBitmap().getWidth());
                    draggedItem.setHeight(draggedItem.getBitmap().getHeight());
                    draggedItem = null;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Every event redraws, and returning true keeps the rest of the gesture coming to this
        // view.
        invalidate();
        return true;
    }

    public enum TouchMode {drag, zoom, resize, none}
}
