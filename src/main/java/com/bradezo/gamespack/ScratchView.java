package com.bradezo.gamespack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bradezo.framework_library.MeshHelper;

import java.util.LinkedList;
import java.util.Random;

/**
 * Scratch-off view: a picture sits under a cover layer, and finger strokes clear pixels from that
 * cover. In PICTURE_HIDE the cover is maskBitmap over a mesh-drawn baseBitmap; in the picture
 * modes the cover is filteredBitmap over baseBitmap.
 */
public class ScratchView extends View {
    // Application Context (Used for Resources)
    public static Context appContext;
    //X/Y size of the canvas we are drawing on
    static int canvasWidth;
    static int canvasHeight;
    //Paint used to clear the scratched strokes from the mask
    public static Paint strokePaint;
    static ViewGroup.LayoutParams layoutParams;
    static Xfermode eraseXfermode;
    /*
        UI State Variables
     */
    // Path of the current stroke
    static private Path scratchPath;
    // Paint used to draw everything already "stroked" (drawn) in this view.
    Paint viewPaint;
    //Represents the "scratch-off" pic
    Bitmap baseBitmap;
    //The view's bitmap for displaying what has been drawn so far (foreground layer)
    Bitmap maskBitmap;
    Bitmap filteredBitmap;
    Bitmap filterBitmap;
    // Canvas to be used to draw filteredBitmap
    Canvas filterCanvas;
    //Canvas to be used to draw maskBitmap
    private Canvas maskCanvas;
    //Matrix for changing the colors of the filteredBitmap
    float[] colorMatrix = new float[]{
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0.3f, 0.59f, 0.11f, 0, 0,
            0, 0, 0, 1, 0};
    //Filter used to color filterBitmap into greyScale
    ColorFilter colorFilter;
    // Holds the previous axis of the finger in the most recent event we handled
    private float lastX;
    private float lastY;
    //Set on touch up so the next draw resets the mesh touch point
    private boolean pendingTouchUp;
    //Last MotionEvent (touch event)
    MotionEvent lastEvent;
    // for Effects
    Paint filterPaint;
    //Random Number Generator for Random Picture and Random Color
    Random random;
    //To not lose track of created bitmaps for clean-up purposes
    LinkedList<Bitmap> bitmapHistory;

    // Constructor
    public ScratchView(Context context, AttributeSet set) {
        super(context, set);
        viewPaint = new Paint();
        filterPaint = new Paint();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        random = new Random();
        bitmapHistory = new LinkedList<>();
    }

    //Initialize State
    public static void initScratchState() {
        layoutParams = ScratchMain.penButton.getLayoutParams();
        // Canvas height is the screen height minus the pen button row and ScratchMain.adHeight,
        // e.g. 1920 - 160 - 0 = 1760 px. The width is the full screen width.
        canvasHeight = ScratchMain.displayMetrics.heightPixels - layoutParams.height - ScratchMain.adHeight ;
        canvasWidth = ScratchMain.displayMetrics.widthPixels;
        scratchPath = new Path();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        // SRC writes the transparent stroke colour straight into the destination, so strokes clear
        // pixels to alpha 0. With the default SRC_OVER, a transparent stroke would leave the cover
        // unchanged.
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        strokePaint.setXfermode(eraseXfermode);
        // strokePaint is static and set only here, so a new ScratchMain.penWidth takes effect only
        // after initScratchState runs again (from onSizeChanged).
        strokePaint.setStrokeWidth(ScratchMain.penWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setColor(Color.TRANSPARENT);
    }

    // Handle finger drag movement on canvas
    private void continueStroke(float xPixel, float yPixel) {
        if (scratchPath != null) {
            // Moves under 4 px on both axes are skipped without updating lastX/lastY, so small
            // jitter adds up until one axis reaches 4 px.
            float touchTolerance = 4;
            float deltaX = Math.abs(xPixel - lastX);
            float deltaY = Math.abs(yPixel - lastY);

            if (deltaX >= touchTolerance || deltaY >= touchTolerance) {
                // The previous point is the control point and the midpoint is the end. For last
                // (10,10) and new (20,14), that gives control (10,10) and end (15,12), which
                // smooths the stroke.
                scratchPath.quadTo(lastX, lastY, (xPixel + lastX) / 2, (yPixel + lastY) / 2);
                lastX = xPixel;
                lastY = yPixel;
            }
        }
    }

    // Finger touched the canvas, so start a new stroke
    private void startStroke(float xPixel, float yPixel) {
        if (scratchPath != null) {
            scratchPath.reset();
            scratchPath.moveTo(xPixel, yPixel);
            lastX = xPixel;
            lastY = yPixel;
        }
    }

    //Finger was lifted, so finish up.
    private void endStroke() {
        if (scratchPath != null && strokePaint != null) {
            // The path ends at the last midpoint, so this closes the gap to the last accepted
            // finger point before the stroke is written into the cover.
            scratchPath.lineTo(lastX, lastY);
            // maskCanvas is null until images are built. The resulting NullPointerException is
            // swallowed by onTouchEvent.
            maskCanvas.drawPath(scratchPath, strokePaint);
            scratchPath.reset();
        }
    }

    //Called when picture is created to apply the main color
    public Bitmap applyColorFilter(Bitmap source) {
        //Create Bitmap
        filterBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // Tracked so the next resetScratchImages recycles it, even though callers also recycle it
        // themselves.
        bitmapHistory.add(filterBitmap);

        // PICTURE_COLOR draws fresh weights in [0,1) on every call. Other modes write back the
        // grey weights, which sum to 1.0, so white stays white: 255*(0.3+0.59+0.11) = 255.
        if (ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {
            //Random Color
            colorMatrix[0] = colorMatrix[5] = colorMatrix[10] = random.nextFloat();
            colorMatrix[1] = colorMatrix[6] = colorMatrix[10] = random.nextFloat();
            colorMatrix[2] = colorMatrix[7] = colorMatrix[10] = random.nextFloat();
        } else {
            //Color grey
            colorMatrix[0] = colorMatrix[5] = colorMatrix[10] = 0.3f;
            colorMatrix[1] = colorMatrix[6] = colorMatrix[11] = 0.59f;
            colorMatrix[2] = colorMatrix[7] = colorMatrix[12] = 0.11f;
        }

        //Apply colorFilter
        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        filterPaint.setColorFilter(colorFilter);

        //Apply filterPaint to filterCanvas.Result is filterBitmap
        filterCanvas = new Canvas(filterBitmap);
        filterCanvas.drawBitmap(source, 0, 0, filterPaint);

        // Return Resultant Bitmap
        return filterBitmap;
    }

    //Allows To correctly apply layers canvas drawings that depend on state
    public void drawLayers(Canvas drawingCanvas) {
        // PICTURE_HIDE stacks maskBitmap over the picture; the other modes stack filteredBitmap.
        if (ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_HIDE) {
            drawingCanvas.drawBitmap(baseBitmap, 0, 0, null);
            drawingCanvas.drawBitmap(maskBitmap, 0, 0, null);
        } else {
            drawingCanvas.drawBitmap(baseBitmap, 0, 0, null);
            drawingCanvas.drawBitmap(filteredBitmap, 0, 0, null);
        }
    }

    //Recreate the picture and the scratch layers
    public void resetScratchImages() {
        final Context ctx = getContext();
        Bitmap tempPicBitmap;

        //clear bitmaps we created
        while (!bitmapHistory.isEmpty()) bitmapHistory.removeLast().recycle();

        //clear base if set
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
        }

        //clear filtered if set
        if (filteredBitmap != null) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }

        //clear mask if set
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        //clear mask Canvas if set
        maskCanvas = null;
        // Freeing old bitmaps first lowers peak memory before the full-screen allocations below.
        System.gc();

        // Any exception or out-of-memory error gets one full retry after a GC. A second failure is
        // swallowed, and if baseBitmap stays null, onDraw calls this again on the next frame.
        try {
            //Recreate Mask Image
            maskBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            bitmapHistory.add(maskBitmap);

            //Pick the layers for the current PictureMode
            if (ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_GRAY || ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {
                //Picture View is being used. Create picture views

                //Create Random Layered Images
                tempPicBitmap = BitmapFactory.decodeResource(ctx.getResources(), GameSettings.imageResIds.get(random.nextInt(GameSettings.imageResIds.size())));
                baseBitmap = Bitmap.createScaledBitmap(tempPicBitmap, canvasWidth, canvasHeight, true);
                bitmapHistory.add(baseBitmap);

                //Map Colored Picture-View
                Bitmap tempFilterBitmap = applyColorFilter(baseBitmap);
                filteredBitmap = Bitmap.createScaledBitmap(tempFilterBitmap, canvasWidth, canvasHeight, false);
                bitmapHistory.add(filteredBitmap);

                //Recycle (Clean-up) Temp Images
                tempPicBitmap.recycle();
                tempFilterBitmap.recycle();

                //Prepare Mask Canvas for drawing
                maskCanvas = new Canvas(filteredBitmap);
                //fill mask with opaque light blue
                maskBitmap.eraseColor(0xff8888ff);

            } else {
                //Not using Picture View.

                //Color and Prepare Mask Image
                maskBitmap.eraseColor(random.nextInt() | 0xff000000);

                //Prepare Canvas for drawing
                maskCanvas = new Canvas(maskBitmap);

                //Map a random Image as baseBitmap
                tempPicBitmap = BitmapFactory.decodeResource(ctx.getResources(), GameSettings.imageResIds.get(random.nextInt(GameSettings.imageResIds.size())));
                baseBitmap = Bitmap.createScaledBitmap(tempPicBitmap, canvasWidth, canvasHeight, true);
                bitmapHistory.add(baseBitmap);
                tempPicBitmap.recycle();

            }

            //Set SourceBitmap used for Mesh
            MeshHelper.setSourceBitmap(baseBitmap);

            //clear internal path var
            scratchPath.reset();

            //Redraw
            invalidate();

        } catch (Exception | OutOfMemoryError e)
        {
            try {
                //FORCE GC
                System.gc();

                //Recreate Mask Image
                maskBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                bitmapHistory.add(maskBitmap);

                //Pick the layers for the current PictureMode
                if (ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_GRAY || ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_COLOR) {
                    //Picture View is being used. Create picture views

                    //Create Random Layered Images
                    tempPicBitmap = BitmapFactory.decodeResource(ctx.getResources(), GameSettings.imageResIds.get(random.nextInt(GameSettings.imageResIds.size())));
                    baseBitmap = Bitmap.createScaledBitmap(tempPicBitmap, canvasWidth, canvasHeight, true);
                    bitmapHistory.add(baseBitmap);

                    //Map Colored Picture-View
                    Bitmap tempFilterBitmap = applyColorFilter(baseBitmap);
                    filteredBitmap = Bitmap.createScaledBitmap(tempFilterBitmap, canvasWidth, canvasHeight, false);
                    bitmapHistory.add(filteredBitmap);

                    //Recycle (Clean-up) Temp Images
                    tempPicBitmap.recycle();
                    tempFilterBitmap.recycle();

                    //Prepare Mask Canvas for drawing
                    maskCanvas = new Canvas(filteredBitmap);
                    //fill mask with opaque light blue
                    maskBitmap.eraseColor(0xff8888ff);

                } else {
                    //Not using Picture View.

                    //Color and Prepare Mask Image
                    maskBitmap.eraseColor(random.nextInt() | 0xff000000);

                    //Prepare Canvas for drawing
                    maskCanvas = new Canvas(maskBitmap);

                    //Map a random Image as baseBitmap
                    tempPicBitmap = BitmapFactory.decodeResource(ctx.getResources(), GameSettings.imageResIds.get(random.nextInt(GameSettings.imageResIds.size())));
                    baseBitmap = Bitmap.createScaledBitmap(tempPicBitmap, canvasWidth, canvasHeight, true);
                    bitmapHistory.add(baseBitmap);
                    tempPicBitmap.recycle();

                }

                //Set SourceBitmap used for Mesh
                MeshHelper.setSourceBitmap(baseBitmap);

                //clear internal path var
                scratchPath.reset();

                //Redraw
                invalidate();

            } catch (Exception e1) {
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When baseBitmap is null this frame only rebuilds; the invalidate inside
        // resetScratchImages brings the next frame that draws.
        try {
            //Check if Images needs to be created
            if (baseBitmap == null)
                resetScratchImages();
            else if (ScratchMain.lastPictureMode == ScratchMain.PictureMode.PICTURE_HIDE) {

                // The mesh matrix applies to everything drawn after it in this frame, including
                // the cover.
                canvas.concat(MeshHelper.getMatrix());
                //draw mesh
                canvas.drawBitmapMesh(baseBitmap, MeshHelper.MESH_SIZE, MeshHelper.MESH_SIZE, MeshHelper.vertices, 0, null, 0, null);
                //set path (current touch) to mask canvas and draw mask canvas over bitmap
                maskCanvas.drawPath(scratchPath, strokePaint);
                canvas.drawBitmap(maskBitmap, 0, 0, viewPaint);

                // After a lift, the stored UP event is sent once more with its location moved to
                // 0,0. The flag is then cleared, and a redraw is requested to show the result.
                if (pendingTouchUp) {
                    lastEvent.setLocation(0, 0);
                    MeshHelper.handleTouch(lastEvent);
                    pendingTouchUp = false;
                    invalidate();
                }
            } else {
                //picture is being used. draw base bitmap first
                canvas.drawBitmap(baseBitmap, 0, 0, viewPaint);

                //set path (current touch) to mask canvas and draw mask canvas over bitmap
                maskCanvas.drawPath(scratchPath, strokePaint);
                canvas.drawBitmap(filteredBitmap, 0, 0, viewPaint);
            }
        } catch (NullPointerException ne) {
            Log.d("ERRORRRRRRRRRRRR", "Null PointerException");

        } catch (RuntimeException re) {
            System.gc();
            resetScratchImages();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // w and h are not used; sizes come from display metrics in initScratchState.
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            //Re-Calculate Sizes
            initScratchState();

            //Create the Initial Mask
            maskBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            bitmapHistory.add(maskBitmap);

            //Create Initial Mask Canvas
            maskCanvas = new Canvas(maskBitmap);

            // Set the PictureMode to use Mesh
            ScratchMain.lastPictureMode = ScratchMain.PictureMode.PICTURE_HIDE;

            //Set base & mask bitmap to their initial states.
            resetScratchImages();
        } catch (NullPointerException e) {
            Log.d("ERRORRRRRRRRRRRR", "Null PointerException");
        }
    }

    //Responds to User Touch-Events on canvas. Handles the correct response
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // getAction keeps pointer-index bits, so secondary-pointer actions match none of the
            // cases and only trigger a redraw.
            int pointerAction = event.getAction();
            // Coordinates are truncated, e.g. 10.7 becomes 10.
            int xPixel = (int) event.getX();
            int yPixel = (int) event.getY();

            // A copy is kept for the touch-up handling in onDraw: the system recycles the event
            // itself once it is handled.
            if (lastEvent != null)
                lastEvent.recycle();
            lastEvent = MotionEvent.obtain(event);
            // MeshHelper sees every event, including ones that do not extend the stroke.
            MeshHelper.handleTouch(event);

            switch (pointerAction) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(xPixel, yPixel);
                    break;

                case MotionEvent.ACTION_MOVE:
                    continueStroke(xPixel, yPixel);
                    break;

                case MotionEvent.ACTION_UP:
                    endStroke();
                    pendingTouchUp = true;
                    break;
            }
        } catch (NullPointerException ne) {
        }

        invalidate();

        // Returning true on ACTION_DOWN is what keeps the later MOVE and UP events of the gesture
        // coming here.
        return true;
    }
}
