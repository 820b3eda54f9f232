/*
 * Runs a tile-rotation puzzle on a square board. initPieces sizes the board from the display and
 * the thumbnail's layout height, splitImage cuts the chosen picture into a grid of Piece objects,
 * and scramble turns each piece by a random multiple of a quarter turn. A tap on a piece that is
 * not released over another piece sets pendingRotate, and the next onDraw turns that piece 90
 * degrees more and raises RotateMain.advanceRequested once every piece reports rotation 0.
 * offsetY, side and context are static, so all instances share them. release drops the arrays and
 * recycles the bitmaps.
 */
package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.Piece;

import java.util.Random;

public class RotateView extends View {
    /**
     * Vertical gap above the board's top row, added to each piece's y origin.
     */
    static int offsetY;
    static int side;
    /**
     * Set by each constructor call, so getAppContext returns the context of the most recently
     * built view, or null after release.
     */
    public static Context context;
    /**
     * Set by a tap in onTouchEvent and cleared by onDraw once it has applied one quarter turn.
     */
    public boolean pendingRotate = false;
    int count;
    int columns;
    int rows;
    Bitmap[] bitmaps;
    int[] pixels;
    int pieceBuffer[];
    int pieceHeight;
    int pieceWidth;
    /**
     * 0 while no piece is held, 1 from an ACTION_DOWN on a piece until the next ACTION_UP.
     */
    int touchState = 0;
    Random random;
    /**
     * Index of the held piece; onDraw draws it last so it appears above the others.
     */
    private int selectedIndex;
    private int targetIndex;
    int width;
    int downX;
    int downY;
    private Point[] positions;
    private Piece[] pieces;
    /**
     * splitImage stores one shared Point per index in both origins and positions.
     */
    private Point[] origins;

    public RotateView(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;
        setFocusable(true);
        setFocusableInTouchMode(true);
        random = new Random();
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * True only when every piece's getRotation is exactly 0; with count 0 it returns true.
     */
    private boolean allUpright() {
        for (int r = 0; r < count; r++)
            if (pieces[r].getRotation() != 0)
                return false;
        return true;
    }

    /**
     * Passing the matrix to createBitmap yields a new bitmap with width and height swapped, and
     * filter true smooths the resampling. The Piece keeps its old bitmap until the caller stores
     * the result with setBitmap.
     */
    public static Bitmap rotate90(Piece p) {
        Bitmap b = p.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    /**
     * Works like rotate90 with any angle: a 180-degree turn keeps the size, while 90 or 270
     * degrees swaps it.
     */
    public static Bitmap rotateBitmap(Piece p, float angle) {
        Bitmap b = p.getBitmap();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
    }

    /**
     * Needs the arrays and buffers that initPieces allocates. If the resource decodes to null
     * nothing is built, and any exception is swallowed, leaving pieces unset.
     */
    private void splitImage() {
        int pixelEnd, n1, n2, i, col, row;
        selectedIndex = 0;
        targetIndex = 0;
        Piece.prepare();
        try {
            //  create Bitmap of the right size
            Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), RotateMain.previewResId);
            if (sourceBitmap != null) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, side, true);
                sourceBitmap.recycle();
                // read the pixel values
                scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, side);
                // the scaled bitmap is no longer needed once its pixels are copied
                scaledBitmap.recycle();

                // divide the original bitmaps into small bitmaps
                for (row = 0; row < rows; row++) {
                    for (col = 0; col < columns; col++) {
                        n1 = 0;
                        i = row * columns + col;
                        // n2 is the offset of the piece's top-left pixel in the row-major pixel
                        // array, and each pass copies one pieceWidth-long row, then moves n2 down
                        // one full image row. Example: width 720 with 3 columns and 3 rows gives
                        // 240-pixel pieces, and row 1, col 2 starts at 2*240 + 720*1*240 = 173280.
                        n2 = col * pieceWidth + width * row * pieceHeight;
                        for (pixelEnd = n1 + pieceHeight * pieceWidth; n1 < pixelEnd; ) {
                            System.arraycopy(pixels, n2, pieceBuffer, n1, pieceWidth);
                            n1 += pieceWidth;
                            n2 += width;
                        }
                        // create bitmaps piece
                        bitmaps[i] = Bitmap.createBitmap(pieceBuffer, pieceWidth, pieceHeight,
                                Bitmap.Config.RGB_565);
                        // Pieces are stored in row-major order at row * columns + col; a piece's
                        // home is col * pieceWidth across and offsetY + row * pieceHeight down.
                        Point point = new Point();
                        point.x = pieceWidth * col;
                        point.y = offsetY + pieceHeight * row;
                        origins[i] = point;
                        positions[i] = point;
                    }
                }
                // Pieces are built only after all bitmaps and points exist, then scrambled at
                // once.
                for (int p = 0; p < count; p++)
                    pieces[p] = new Piece(bitmaps[p], origins[p], positions[p]);
                scramble();
            }
        } catch (Exception e) {
        }


    }

    /**
     * Walks the same row-major indices splitImage used, recycling each bitmap and releasing each
     * Piece, then clears the shared static context.
     */
    public void release() {
        if (pixels != null)
            pixels = null;
        if (pieceBuffer != null)
            pieceBuffer = null;

        if (origins != null)
            origins = null;

        if (positions != null)
            positions = null;

        for (int row = 0; row < rows; row++)
            for (int col = 0; col < columns; col++) {
                int i = row * columns + col;
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                    bitmaps[i] = null;
                }
                if (pieces[i] != null) {
                    pieces[i].release();
                    pieces[i] = null;
                }
            }
        bitmaps = null;
        pieces = null;
        random = null;
        context = null;
    }

    /**
     * Each piece gets r quarter turns, with r from 1 to 3, so 90, 180 or 270 degrees are added to
     * its angle. The index j + i * rows, with i below columns and j below rows, visits each index
     * from 0 to count-1 once; for example, 3 rows, i=1 and j=2 give 5.
     */
    public void scramble() {
        for (int i = 0; i < columns; i++)
            for (int j = 0; j < rows; j++) {
                int r = random.nextInt(3) + 1;
                Piece piece = pieces[j + i * rows];
                float f = pieces[j + i * rows].getRotation() + r*90;
                piece.setRotation(f);
                piece.setBitmap(rotateBitmap(piece, r*90));
            }
    }

    /**
     * Does nothing unless the thumbnail view exists, and a NullPointerException anywhere in setup
     * is swallowed.
     */
    public void initPieces() {
        try {
            if (RotateMain.thumbnailView != null) {
                // rows takes gridColumns and columns takes gridRows, and count is their product.
                rows = RotateMain.gridColumns;
                columns = RotateMain.gridRows;
                count = rows * columns;
                pieces = new Piece[count];
                origins = new Point[count];
                positions = new Point[count];
                bitmaps = new Bitmap[count];
                // The modulo wraps pictureNumber onto the image list; for example, picture 7 with
                // 5 images uses index 2.
                int imageIndex = RotateMain.pictureNumber % GameSettings.imageResIds.size();
                RotateMain.previewResId = GameSettings.imageResIds.get(imageIndex);
                // Get Preview Area LayoutParams
                ViewGroup.LayoutParams params = RotateMain.thumbnailView.getLayoutParams();
                width = RotateMain.displayMetrics.widthPixels;
                // The board is square and as wide as the screen.
                side = width;
                // Centers the square board vertically in the height left after the thumbnail and
                // adHeight. Example: 1280 - 200 - 720 - 100 = 260, so offsetY is 130.
                offsetY = (RotateMain.displayMetrics.heightPixels - params.height - side - RotateMain.adHeight) / 2;
                pixels = new int[width * side];
                // Integer division drops any remainder; for example, width 725 with 3 columns
                // gives 241-pixel pieces and a 2-pixel strip that is never copied.
                pieceWidth = width / columns;
                pieceHeight = side / rows;
                pieceBuffer = new int[pieceWidth * pieceHeight];
                splitImage();
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Draws the other pieces first, then the selected one on top. Any exception, such as pieces
     * not yet built, is swallowed after the background is painted.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {

            canvas.drawColor(0xFF68C5DC);
            for (int i = 0; i < count; i++) {
                if (i != selectedIndex) {
                    Piece p = pieces[i];
                    canvas.drawBitmap(p.getBitmap(), p.getX(), p.getY(), null);
                }
            }
            // The angle is updated and checked before the bitmap is replaced, so the solved test
            // rests on getRotation, not on the image.
            if (pendingRotate) {
                pieces[selectedIndex].setRotation(pieces[selectedIndex].getRotation() + 90);
                pendingRotate = false;
                if (allUpright())
                    RotateMain.advanceRequested = true;
                pieces[selectedIndex].setBitmap(rotate90(pieces[selectedIndex]));
            }
            canvas.drawBitmap(pieces[selectedIndex].getBitmap(), pieces[selectedIndex].getX(),
                    pieces[selectedIndex].getY(), null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the gesture. ACTION_MOVE does
     * nothing, so pieces never move with the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                try {
                    if (touchState == 0) {
                        for (int i = 0; i < count; i++) {
                            Piece p = pieces[i];
                            // Picks the first piece in array order whose bounds strictly contain
                            // the touch, so edges don't count; downX and downY record its
                            // position.
                            if ((x > p.getX() && x < (p.getX() + p.getWidth())) && (y > p.getY() && y < (p.getY() + p.getHeight()))) {
                                selectedIndex = p.getIndex();
                                downX = p.getX();
                                downY = p.getY();
                                touchState = 1;
                                break;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == 1) {
                    // targetIndex starts as the held piece and changes only if the lift point lies
                    // strictly inside a different piece.
                    targetIndex = selectedIndex;
                    for (int i = 0; i < count; i++) {
                        Piece p = pieces[i];
                        if (p.getIndex() != selectedIndex)
                            if ((x > p.getX() && x < (p.getX() + p.getWidth())) && (y > p.getY() && y < (p.getY() + p.getHeight()))) {
                                targetIndex = p.getIndex();
                                break;
                            }
                    }
                    // A release that is not over another piece counts as a tap: the piece goes
                    // back to its down position, and a quarter turn is queued for the onDraw that
                    // invalidate triggers.
                    if (selectedIndex == targetIndex) {
                        pieces[selectedIndex].setX(downX);
                        pieces[selectedIndex].setY(downY);
                        pendingRotate = true;
                    }
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        invalidate();
        return true;
    }
}
