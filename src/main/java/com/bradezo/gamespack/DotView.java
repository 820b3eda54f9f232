/*
 * Runs a connect-the-dots board: numbered dots are laid along the traced outline of a picture, and
 * the picture is revealed once they are all joined. prepareBoard scales the chosen image into the
 * space under the banner and hands its pixels to ContourTracer. layoutDots then walks the traced
 * directions, dropping a dot every stepsPerDot steps, and resolveOverlaps pushes colliding dots
 * apart. A tap released on the next dot in order advances lastPlaced and plays that number's sound
 * from the row picked by selectSounds. onDraw shows lines and dot images until the last dot is
 * joined, then the bitmap.
 */
package com.bradezo.gamespack;

import static com.bradezo.gamespack.R.raw.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.ContourTracer;
import com.bradezo.framework_library.Direction;
import com.bradezo.framework_library.DirectionPath;

import java.util.List;

public class DotView extends View {
    public static Context appContext;
    /**
     * Number of dots per board; prepareBoard divides the path length by it, so it must be set and
     * non-zero before a board is prepared.
     */
    public static int dotTotal;
    /**
     * Parallel per-dot bitmaps indexed by dot number: dotImages for unconnected dots, placedImages
     * for connected ones, hintImages for the next dot when a hint is shown.
     */
    public static Bitmap[] dotImages;
    public static Bitmap[] placedImages;
    public static Bitmap[] hintImages;
    /**
     * Row of soundTable chosen by selectSounds, indexed by lastPlaced; each row holds 20 entries,
     * so sounds exist only for dot indices 0 to 19.
     */
    public static Integer[] soundIds;
    public static Integer[][] soundTable = {{n1_en, n2_en, n3_en, n4_en, n5_en, n6_en, n7_en, n8_en, n9_en, n10_en,
            n11_en, n12_en, n13_en, n14_en, n15_en, n16_en, n17_en, n18_en, n19_en, n20_en},
    {n1_fr, n2_fr, n3_fr, n4_fr, n5_fr, n6_fr, n7_fr, n8_fr, n9_fr, n10_fr,
            n11_fr, n12_fr, n13_fr, n14_fr, n15_fr, n16_fr, n17_fr, n18_fr, n19_fr, n20_fr},
    {n1_it, n2_it, n3_it, n4_it, n5_it, n6_it, n7_it, n8_it, n9_it, n10_it,
                    n11_it, n12_it, n13_it, n14_it, n15_it, n16_it, n17_it, n18_it, n19_it, n20_it},
     {n1_es, n2_es, n3_es, n4_es, n5_es, n6_es, n7_es, n8_es, n9_es, n10_es,
                            n11_es, n12_es, n13_es, n14_es, n15_es, n16_es, n17_es, n18_es, n19_es, n20_es},
     {n1_ko, n2_ko, n3_ko, n4_ko, n5_ko, n6_ko, n7_ko, n8_ko, n9_ko, n10_ko,
                                    n11_ko, n12_ko, n13_ko, n14_ko, n15_ko, n16_ko, n17_ko, n18_ko, n19_ko, n20_ko},
     {n1_ja, n2_ja, n3_ja, n4_ja, n5_ja, n6_ja, n7_ja, n8_ja, n9_ja, n10_ja,
                                            n11_ja, n12_ja, n13_ja, n14_ja, n15_ja, n16_ja, n17_ja, n18_ja, n19_ja, n20_ja},
     {n1_ru, n2_ru, n3_ru, n4_ru, n5_ru, n6_ru, n7_ru, n8_ru, n9_ru, n10_ru,
                                                    n11_ru, n12_ru, n13_ru, n14_ru, n15_ru, n16_ru, n17_ru, n18_ru, n19_ru, n20_ru},
     {n1_de, n2_de, n3_de, n4_de, n5_de, n6_de, n7_de, n8_de, n9_de, n10_de,
                                                            n11_de, n12_de, n13_de, n14_de, n15_de, n16_de, n17_de, n18_de, n19_de, n20_de},
     {n1_nl, n2_nl, n3_nl, n4_nl, n5_nl, n6_nl, n7_nl, n8_nl, n9_nl, n10_nl,
                                                                    n11_nl, n12_nl, n13_nl, n14_nl, n15_nl, n16_nl, n17_nl, n18_nl, n19_nl, n20_nl},
     {n1_fi, n2_fi, n3_fi, n4_fi, n5_fi, n6_fi, n7_fi, n8_fi, n9_fi, n10_fi,
                                                                            n11_fi, n12_fi, n13_fi, n14_fi, n15_fi, n16_fi, n17_fi, n18_fi, n19_fi, n20_fi},
     {n1_no, n2_no, n3_no, n4_no, n5_no, n6_no, n7_no, n8_no, n9_no, n10_no,
                                                                                    n11_no, n12_no, n13_no, n14_no, n15_no, n16_no, n17_no, n18_no, n19_no, n20_no},
     {n1_sv, n2_sv, n3_sv, n4_sv, n5_sv, n6_sv, n7_sv, n8_sv, n9_sv, n10_sv,
                                                                                            n11_sv, n12_sv, n13_sv, n14_sv, n15_sv, n16_sv, n17_sv, n18_sv, n19_sv, n20_sv},
     {n1_da, n2_da, n3_da, n4_da, n5_da, n6_da, n7_da, n8_da, n9_da, n10_da,
                                                                                                    n11_da, n12_da, n13_da, n14_da, n15_da, n16_da, n17_da, n18_da, n19_da, n20_da},
     {n1_pt, n2_pt, n3_pt, n4_pt, n5_pt, n6_pt, n7_pt, n8_pt, n9_pt, n10_pt,
                                                                                                            n11_pt, n12_pt, n13_pt, n14_pt, n15_pt, n16_pt, n17_pt, n18_pt, n19_pt, n20_pt},
     {n1_hi, n2_hi, n3_hi, n4_hi, n5_hi, n6_hi, n7_hi, n8_hi, n9_hi, n10_hi,
                                                                                                                    n11_hi, n12_hi, n13_hi, n14_hi, n15_hi, n16_hi, n17_hi, n18_hi, n19_hi, n20_hi},
     {n1_zh, n2_zh, n3_zh, n4_zh, n5_zh, n6_zh, n7_zh, n8_zh, n9_zh, n10_zh,
                                                                                                                            n11_zh, n12_zh, n13_zh, n14_zh, n15_zh, n16_zh, n17_zh, n18_zh, n19_zh, n20_zh},
     {n1_tzs, n2_tzs, n3_tzs, n4_tzs, n5_tzs, n6_tzs, n7_tzs, n8_tzs, n9_tzs, n10_tzs,
                                                                                                                                    n11_tzs, n12_tzs, n13_tzs, n14_tzs, n15_tzs, n16_tzs, n17_tzs, n18_tzs, n19_tzs, n20_tzs},
     {n1_pl, n2_pl, n3_pl, n4_pl, n5_pl, n6_pl, n7_pl, n8_pl, n9_pl, n10_pl,
                                                                                                                                            n11_pl, n12_pl, n13_pl, n14_pl, n15_pl, n16_pl, n17_pl, n18_pl, n19_pl, n20_pl},
     {n1_ar, n2_ar, n3_ar, n4_ar, n5_ar, n6_ar, n7_ar, n8_ar, n9_ar, n10_ar,
                                                                                                                                                    n11_ar, n12_ar, n13_ar, n14_ar, n15_ar, n16_ar, n17_ar, n18_ar, n19_ar, n20_ar},
     {n1_tr, n2_tr, n3_tr, n4_tr, n5_tr, n6_tr, n7_tr, n8_tr, n9_tr, n10_tr,
                                                                                                                                                            n11_tr, n12_tr, n13_tr, n14_tr, n15_tr, n16_tr, n17_tr, n18_tr, n19_tr, n20_tr},
     {n1_bg, n2_bg, n3_bg, n4_bg, n5_bg, n6_bg, n7_bg, n8_bg, n9_bg, n10_bg,
                                                                                                                                                                    n11_bg, n12_bg, n13_bg, n14_bg, n15_bg, n16_bg, n17_bg, n18_bg, n19_bg, n20_bg},
     {n1_cz, n2_cz, n3_cz, n4_cz, n5_cz, n6_cz, n7_cz, n8_cz, n9_cz, n10_cz,
                                                                                                                                                                            n11_cz, n12_cz, n13_cz, n14_cz, n15_cz, n16_cz, n17_cz, n18_cz, n19_cz, n20_cz},
     {n1_he, n2_he, n3_he, n4_he, n5_he, n6_he, n7_he, n8_he, n9_he, n10_he,
                                                                                                                                                                                    n11_he, n12_he, n13_he, n14_he, n15_he, n16_he, n17_he, n18_he, n19_he, n20_he},
     {n1_hu, n2_hu, n3_hu, n4_hu, n5_hu, n6_hu, n7_hu, n8_hu, n9_hu, n10_hu,
                                                                                                                                                                                            n11_hu, n12_hu, n13_hu, n14_hu, n15_hu, n16_hu, n17_hu, n18_hu, n19_hu, n20_hu},
    };
    /**
     * Screen points where each dot bitmap's top-left corner is drawn; filled in order by
     * layoutDots and later nudged by resolveOverlaps, clampPosition and onDraw.
     */
    private Point[] dotPositions;
    /**
     * Outline steps between consecutive dots, equal to ContourTracer.pathLength / dotTotal with
     * integer division.
     */
    private int stepsPerDot;
    /**
     * How many entries of dotPositions layoutDots has filled; it equals dotTotal after a full
     * layout.
     */
    private int placedCount;
    /**
     * Index of the last dot the player connected; -1 means none, and the next expected dot is
     * always lastPlaced + 1.
     */
    int lastPlaced;
    MediaPlayer player;
    int[] pixels;
    Bitmap boardBitmap;
    DirectionPath outline;
    List<Direction> moves;
    /**
     * The application context is kept in a static field so getAppContext can create sound players
     * later without holding the activity.
     */
    public DotView(Context context, AttributeSet attrs) {
        super(context,attrs);
        appContext = context.getApplicationContext();

        // Focusable in touch mode so the view can take focus as well as touch events.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }


// Returns the index of the next dot if (x, y) lies on it, otherwise -1.
private int hitTest(int x, int y) {
    Point coord;
    int result = -1;
    try {
        // Only the next dot in sequence is tested, so taps on any other dot return -1 and
        // out-of-order taps are ignored.
        int nextIndex = lastPlaced + 1;
        if (nextIndex < dotTotal) {
            coord = dotPositions[nextIndex];
            // The hit box is the dot square widened by 5 pixels on every side, and the image width
            // is used for both axes. For example, a dot at (100, 200) that is 40 wide accepts x in
            // 95..144 and y in 195..244.
            if (x >= (coord.x - 5) && (x < (coord.x + dotImages[nextIndex].getWidth() + 5))) {
                if (y >= (coord.y - 5) && y < (coord.y + dotImages[nextIndex].getWidth() + 5)) {
                    result = nextIndex;
                }
            }
        }
    } catch (NullPointerException e) {
    }
    return result;
}
    /**
     * Returns the application context saved by the most recent constructor call; it is null until
     * a DotView has been built.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * lang is a row index into soundTable; an index outside its rows throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void selectSounds(int lang) {
        soundIds = soundTable[lang];
    }

    // Walks the traced outline and drops a dot every stepsPerDot steps.
    public void layoutDots(int width, int height) {

        int x, y;
        x = outline.getStartX();
        y = outline.getStartY();
        // A negative start y is mirrored to its absolute value before walking.
        if (y < 0) {
            y *= -1;
        }
        moves = outline.getDirections();
        int index = 0;
        int progress = 0;
        // Each Direction moves one pixel in screen coordinates, where y grows downward, so N
        // decrements y and S increments it.
        while (index < ContourTracer.pathLength) {
            Direction move = moves.get(index);
            switch (move) {
                case NE:
                    x++;
                    y--;
                    break;
                case E:
                    x++;
                    break;
                case NW:
                    x--;
                    y--;
                    break;
                case W:
                    x--;
                    break;
                case SW:
                    x--;
                    y++;
                    break;
                case S:
                    y++;
                    break;
                case SE:
                    x++;
                    y++;
                    break;
                case N:
                    y--;
                    break;
            }
            progress++;
            // With pathLength 1000 and dotTotal 20, stepsPerDot is 50, and dots land after steps
            // 50, 100, … 1000. If pathLength is below dotTotal, stepsPerDot is 0, progress never
            // equals it, and no dot is placed.
            if (progress == stepsPerDot) {
                Point pos = new Point();
                dotPositions[placedCount] = pos;
                int dotX = x;
                int dotY = y;
                int dotSize = DotMain.dotWidth;
                // Keeps half a dot width inside the board. With width 480 and dotWidth 40, x = 470
                // gives 470 + 20 > 480, so the dot moves to x - 20 = 450; x = 10 gives 10 - 20 <
                // 0, so the dot moves to 20.
                if (dotX - (dotSize / 2) < 0) {
                    dotX = dotSize / 2;
                } else if (dotX + (dotSize / 2) > width) {
                    dotX = x - (dotSize / 2);
                }
                dotSize = DotMain.dotHeight;
                if (dotY - (dotSize / 2) < 0) {
                    dotY = dotSize / 2;
                } else if (dotY + (dotSize / 2) > height) {
                    dotY = y - (dotSize / 2);
                }
                dotPositions[placedCount].set(dotX, dotY);
                placedCount++;
                // Stops the walk as soon as dotTotal dots exist, so steps left over from integer
                // division are never used, and overlaps are resolved only after a full set.
                if (placedCount == dotTotal) {
                    resolveOverlaps(width, height);
                    return;
                }
                progress = 0;
            }
            index++;
        }
    }


    public void prepareBoard() {
        Bitmap bmp;
        int h, w;
        // With no banner view the method does nothing and any previous board stays in place.
        View banner = DotMain.bannerView;
        if (banner != null) {
        try {
            ViewGroup.LayoutParams bannerLayoutParams = banner.getLayoutParams();
            // Board height is the screen height less the banner height, topOffset and two dot
            // heights; the width is the full screen width.
            h = DotMain.metrics.heightPixels - bannerLayoutParams.height - DotMain.topOffset - 2 * DotMain.dotHeight;
            w = DotMain.metrics.widthPixels;
            bmp = BitmapFactory.decodeResource(getResources(),
                    GameSettings.imageResIds.get(DotMain.pictureIndex).intValue());
            boardBitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
            placedCount = 0;
            pixels = new int[w * h];
            boardBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            dotPositions = new Point[dotTotal];
            ContourTracer tracer =
                    new ContourTracer(w, h, pixels);
            // The tracer has already been built from the pixel buffer, so the field reference is
            // dropped here to let the buffer be collected.
            pixels = null;
            outline = tracer.trace();
            stepsPerDot = ContourTracer.pathLength / dotTotal;
            layoutDots(w, h);
            // The connect count is reset only after a layout that did not throw.
            lastPlaced = -1;
        } catch (Exception | OutOfMemoryError e1) {
            // Retry once after asking for a garbage collection.
            try {
                // The second attempt repeats the same steps after requesting a collection; there
                // only Exception is caught, so an OutOfMemoryError there propagates to the caller.
                System.gc();
                ViewGroup.LayoutParams bannerLayoutParams = DotMain.bannerView.getLayoutParams();
                h = DotMain.metrics.heightPixels - bannerLayoutParams.height - DotMain.topOffset - 2 * DotMain.dotHeight;
                w = DotMain.metrics.widthPixels;
                bmp = BitmapFactory.decodeResource(getResources(),
                        GameSettings.imageResIds.get(DotMain.pictureIndex).intValue());
                boardBitmap = Bitmap.createScaledBitmap(bmp, w, h, true);
                placedCount = 0;
                pixels = new int[w * h];
                boardBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                dotPositions = new Point[dotTotal];
                ContourTracer tracer =
                        new ContourTracer(w, h, pixels);
                pixels = null;
                outline = tracer.trace();
                stepsPerDot = ContourTracer.pathLength / dotTotal;
                layoutDots(w, h);
                lastPlaced = -1;


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    }

    void resolveOverlaps(int maxX, int maxY) {
        // Every ordered pair is visited, so either dot of a colliding pair can be the one moved,
        // and the cost grows with the square of placedCount.
        for (int index1 = 0; index1 < placedCount; index1++) {
            for (int index2 = 0; index2 < placedCount; index2++) {
                if (index1 != index2) {
                    int attempts = 0;
                    while (true) {
                        int direction = overlapDirection(index1, index2);
                        if (direction == 0) {
                            break;
                        } else {
                            moveDot(index2, direction, maxX, maxY);
                            // Caps the pushes at 10 per pair, so a dot pinned against an edge by
                            // clampPosition cannot loop forever while still overlapping.
                            if (++attempts >= 10) {
                                break;
                            }
                        }
                    }
                }
            }
        }

    }

    void clampPosition(int index, int maxX, int maxY) {
        if (dotPositions[index].x < 0) {
            dotPositions[index].x = 0;
        }
        // A coordinate past the limit is pulled back a full dot width inside, not onto the limit.
        // With maxX 480 and dotWidth 40, x = 500 becomes 440, while x = 480 stays as it is.
        if (dotPositions[index].x > maxX) {
            dotPositions[index].x = maxX - DotMain.dotWidth;
        }
        if (dotPositions[index].y < 0) {
            dotPositions[index].y = 0;
        }
        if (dotPositions[index].y > maxY) {
            // dotWidth is also used for the vertical pull-back, so the dots are treated as
            // squares.
            dotPositions[index].y = maxY - DotMain.dotWidth;
        }
    }

    /**
     * After this the view holds no board, and prepareBoard must run again before the board can be
     * drawn. The bitmap is recycled, so it must not be drawn afterwards, and the last sound's
     * player is released.
     */
    public void releaseResources() {
        if (player != null) {
            player.release();
            player = null;
        }
        pixels = null;
        dotPositions = null;
        // boardBitmap is dereferenced without a check, so this needs a board left by a successful
        // prepareBoard.
        boardBitmap.recycle();
        boardBitmap = null;
        outline = null;
    }

    void moveDot(int index, int direction, int maxX, int maxY) {
        // Each code shifts the dot diagonally by one dot width away from the corner
        // overlapOverlapDirection found; any other value leaves it in place but still clamps it.
        switch (direction) {
            case 1:
                dotPositions[index].x -= DotMain.dotWidth;
                dotPositions[index].y += DotMain.dotWidth;
                break;
            case 2:
                dotPositions[index].x -= DotMain.dotWidth;
                dotPositions[index].y -= DotMain.dotWidth;
                break;
            case 4:
                dotPositions[index].x += DotMain.dotWidth;
                dotPositions[index].y += DotMain.dotWidth;
                break;
            case 8:
                dotPositions[index].x += DotMain.dotWidth;
                dotPositions[index].y -= DotMain.dotWidth;
                break;
        }
        clampPosition(index, maxX, maxY);
    }
    // Returns 1, 2, 4 or 8 for the side on which the second dot overlaps the first, or 0 if they do not overlap.
    int overlapDirection(int anIndex, int anotherIndex) {
        // Each branch tests whether one corner of the second dot's square (side dotWidth, bounds
        // inclusive) falls inside the first dot's square. Top-left gives 4, bottom-left gives 8,
        // top-right gives 1 and bottom-right gives 2, checked in that order, so two dots at the
        // same point return 4.
        if ((dotPositions[anotherIndex].x >= dotPositions[anIndex].x) &&
                (dotPositions[anotherIndex].x <= (dotPositions[anIndex].x +
                        DotMain.dotWidth)) && (dotPositions[anotherIndex].y >=
                dotPositions[anIndex].y) &&
                (dotPositions[anotherIndex].y <=
                        (dotPositions[anIndex].y +
                                DotMain.dotWidth))) {
            return 4;
        } else if ((dotPositions[anotherIndex].x >=
                dotPositions[anIndex].x) &&
                (dotPositions[anotherIndex].x <=
                        (dotPositions[anIndex].x +
                                DotMain.dotWidth)) &&
                (dotPositions[anotherIndex].y + DotMain.dotWidth >=
                        dotPositions[anIndex].y) &&
                (dotPositions[anotherIndex].y + DotMain.dotWidth <=
                        (dotPositions[anIndex].y +
                                DotMain.dotWidth))) {
            return 8;
        } else if ((dotPositions[anotherIndex].x + DotMain.dotWidth >=
                dotPositions[anIndex].x) &&
                (dotPositions[anotherIndex].x + DotMain.dotWidth <=
                        (dotPositions[anIndex].x +
                                DotMain.dotWidth)) &&
                (dotPositions[anotherIndex].y >=
                        dotPositions[anIndex].y) &&
                (dotPositions[anotherIndex].y <=
                        (dotPositions[anIndex].y +
                                DotMain.dotWidth))) {
            return 1;
        } else if ((dotPositions[anotherIndex].x + DotMain.dotWidth >=
                dotPositions[anIndex].x) &&
                (dotPositions[anotherIndex].x + DotMain.dotWidth <=
                        (dotPositions[anIndex].x +
                                DotMain.dotWidth)) &&
                (dotPositions[anotherIndex].y + DotMain.dotWidth >=
                        dotPositions[anIndex].y) &&
                (dotPositions[anotherIndex].y + DotMain.dotWidth <=
                        (dotPositions[anIndex].y +
                                DotMain.dotWidth))) {
            return 2;
        }
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            canvas.drawColor(0xff74a1cf);

            // When every placed dot has been connected (lastPlaced 19 with placedCount 20, for
            // example), the full picture replaces the dots.
            if ((lastPlaced + 1) == placedCount) {
                canvas.drawBitmap(boardBitmap, 0, 0, null);
            } else if (dotPositions != null) {
                int radius;
                // Draws a line from the centre of each connected dot to the centre of the one
                // before it, using half the image width as the offset on both axes.
                for (int index = 1; index <= lastPlaced; index++) {
                    radius = dotImages[index].getWidth() / 2;
                    canvas.drawLine(dotPositions[index - 1].x + radius,
                            dotPositions[index - 1].y + radius, dotPositions[index].x + radius,
                            dotPositions[index].y + radius, DotMain.linePaint);
                }


                for (int index = 0; index < placedCount; index++) {
                    int width = dotImages[index].getWidth();
                    // A dot that would run past the right screen edge is moved left so it fits,
                    // and this change to dotPositions persists after the draw.
                    if (dotPositions[index].x + width > DotMain.metrics.widthPixels) {
                        dotPositions[index].x =
                                DotMain.metrics.widthPixels - width;
                    }
                    if (index <= lastPlaced) {
                        canvas.drawBitmap(placedImages[index], dotPositions[index].x,
                                dotPositions[index].y, null);

                    } else {
                        canvas.drawBitmap(dotImages[index], dotPositions[index].x,
                                dotPositions[index].y, null);
                    }
                }
                // The hint is drawn over the next expected dot, index lastPlaced + 1.
                if (DotMain.hintVisible) {
                    canvas.drawBitmap(hintImages[lastPlaced + 1], dotPositions[lastPlaced + 1].x,
                            dotPositions[lastPlaced + 1].y, null);
                }
            }
        } catch (Exception e) {
        }

    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int spot;

        // Only the release of a touch is tested, so a tap counts where the finger lifts.
        if (action == MotionEvent.ACTION_UP) {
            spot = hitTest(x, y);
            if (spot != -1) {
                if ((spot - 1) == lastPlaced) {
                    lastPlaced = spot;
                    DotMain.dotConnected = true;
                    DotMain.hintVisible = false;
                    if (GameSettings.soundEnabled) {
                        // The previous sound's player is released before a new one is created, so
                        // at most one player is held at a time; MediaPlayer.create returns null
                        // when it cannot prepare the resource.
                        if (player != null) {
                            player.release();
                        }
                        player = MediaPlayer.create(getAppContext(),
                                soundIds[lastPlaced]);
                        if (player != null) {
                            player.start();
                        }
                    }
                }
            }
        }
        invalidate();
        // Returning true for every action, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view so that ACTION_UP arrives.
        return true;
    }
}
