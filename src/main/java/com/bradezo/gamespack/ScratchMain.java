/*
 * Hosts the scratch-picture screen. onCreate loads the ad banner, sizes five buttons to an eighth
 * of the screen width and wires them, and on API 23 and later asks for external storage write
 * access. The pen button cycles penMode and pushes the new stroke width into
 * ScratchView.strokePaint, while the picture buttons store a PictureMode in lastPictureMode and
 * reset the scratch images. Sharing renders ScratchView's layers to a PNG on external storage,
 * turns it into a content URI through FileProvider and opens a chooser. Many fields are static and
 * outlive the instance until onDestroy clears them.
 */
package com.bradezo.gamespack;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.AppInfo;
import com.bradezo.framework_library.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SourceLockedOrientationActivity")
public class ScratchMain extends Activity {
    /**
     * Mode last chosen with a picture button; it is written before resetScratchImages is called.
     */
    public static PictureMode lastPictureMode;
    /**
     * Holds 2, 3 or 4 for the thin, medium and thick pen, and starts at 4.
     */
    public static int penMode;
    public static int adHeight;
    /**
     * Starts true and is changed only by onRequestPermissionsResult, so a denied startup request
     * makes sharing show the permission dialog instead.
     */
    public static boolean hasStoragePermission = true;
    /**
     * Path of the last PNG that saveImage started writing, or null if writing failed.
     */
    public static String savedPath;
    static int penWidth;
    static Activity activity;
    static Bitmap screenBitmap;
    static ScratchView scratchView;
    static View penButton;
    static DisplayMetrics displayMetrics;
    /**
     * The case that onRequestPermissionsResult answers.
     */
    static final int permissionRequestCode = 200;
    static String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    View grayButton, colorButton, newPicButton;
    View shareButton;
    /**
     * Time of the last accepted picture click, used for showPicture's one-second debounce.
     */
    long lastClickTime = 0;
    Configuration configuration;
    /**
     * Set when the chooser opens and cleared in onResume, so a second share waits until the
     * activity comes back.
     */
    boolean shareInProgress = false;
    private com.google.android.gms.ads.AdView adView;

    // Sets up the ad banner; finishes the activity if that fails
    private void setupAds() {
        // Any setup failure, or adHeight -1, closes the activity.
        try {
            Resources res = getResources();
            adHeight = AdManager.loadBanner(adView, res, activity,
                    R.layout.game_scratch_admob, R.id.ad_view_container, AdConfig.bannerAdUnit);
            if (adHeight == -1)
                finish();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * A check of > LOLLIPOP_MR1 is the same as >= M, the level where runtime permissions begin.
     */
    private boolean needsPermissionCheck() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Below API 23 permissions are granted at install, so true is returned without a check.
     */
    private boolean hasPermission(String permission) {
        if (needsPermissionCheck() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        } else
            return true;
    }

    /**
     * Ignores clicks within 1000 ms of the last accepted one; for example, with clicks at 5000 and
     * 5600 ms the second is dropped, since 600 is not above 1000. An accepted click spins the view
     * one full turn and resets its images, and any exception runs the garbage collector and closes
     * the activity.
     */
    void showPicture(PictureMode mode) {
        try {
            long cTime = System.currentTimeMillis();
            if ((cTime - lastClickTime) > 1000) {
                scratchView.animate().rotationBy(360.0F);
                lastPictureMode = mode;
                scratchView.resetScratchImages();
                lastClickTime = cTime;
            }
        } catch (Exception e) {
            System.gc();
            finish();
        }
    }

    /**
     * With permission, saves a new PNG and shares it at most once per resume. Without permission,
     * shows a dialog whose yes button requests permission again, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void shareImage() {
        if (hasStoragePermission) {
            if (!shareInProgress) {
                saveImage("ScrapePrincess");
                if (savedPath == null) return;   // nothing was written, so nothing is shared
                File savedImage = new File(savedPath);
                // The authority is built from the application id plus ".provider" and must match a
                // provider the app declares.
                String authority = AppInfo.applicationId + ".provider";
                Uri imageUri = FileProvider.getUriForFile(this, authority, savedImage);
                shareInProgress = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, ""));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.request_write_permission));
            builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                requestPermissions(permissions, permissionRequestCode);
                        }
                    }
            );
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    // ------------------capture screen ---------------------------------
    boolean captureScreen() {
        // Renders every ScratchView layer into a new ARGB_8888 bitmap of the view's canvas size;
        // the method always returns true.
        screenBitmap = Bitmap.createBitmap(ScratchView.canvasWidth, ScratchView.canvasHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenBitmap);
        scratchView.drawLayers(canvas);
        return true;
    }

    // --------------save captured image to local-------------------------

    public void saveImage(String filename) {

        // Writes into a ScrapePrincess folder on external storage. The current millisecond count
        // is appended to the name, so each save creates a new file such as "ScrapePrincess"
        // followed by digits and ".png".
        File imgFileDir = new File(Environment.getExternalStorageDirectory().getPath() + "/ScrapePrincess");
        imgFileDir.mkdirs();
        try {
            filename = filename + System.currentTimeMillis();
            // savedPath is set before writing, and cleared when writing fails, so shareImage
            // shares only a written file.
            savedPath = imgFileDir.toString() + "/" + filename + ".png";
            // try-with-resources closes the stream even if compress throws; PNG is lossless, so
            // the quality value 100 has no effect.
            try (FileOutputStream fos = new FileOutputStream(imgFileDir.toString() + "/" + filename + ".png")) {
                if (captureScreen()) {
                    screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            savedPath = null;
        } catch (Exception e2) {
            e2.printStackTrace();
            savedPath = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // remove title
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            configuration = getResources().getConfiguration();
            System.gc();
            activity = this;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The buttons are looked up only after setupAds, which is passed the game layout id.
            setupAds();

            scratchView = (ScratchView) findViewById(R.id.puzzle);
            newPicButton = findViewById(R.id.new_pic);
            penButton = findViewById(R.id.mode);
            grayButton = findViewById(R.id.mode2);
            colorButton = findViewById(R.id.mode3);
            shareButton = findViewById(R.id.share);
            penMode = 4;

            // Each of the five buttons becomes a square one eighth of the screen width, for
            // example 90 by 90 pixels on a 720-pixel-wide display.
            ViewGroup.LayoutParams params = penButton.getLayoutParams();
            displayMetrics = DisplayUtils.getDisplayMetrics(getWindowManager());
            params.width = displayMetrics.widthPixels / 8;
            params.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams newPicParams = newPicButton.getLayoutParams();
            newPicParams.width = displayMetrics.widthPixels / 8;
            newPicParams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams shareParams = shareButton.getLayoutParams();
            shareParams.width = displayMetrics.widthPixels / 8;
            shareParams.height = displayMetrics.widthPixels / 8;

            ViewGroup.LayoutParams grayParams = grayButton.getLayoutParams();
            grayParams.width = displayMetrics.widthPixels / 8;
            grayParams.height = displayMetrics.widthPixels / 8;
            ViewGroup.LayoutParams colorParams = colorButton.getLayoutParams();
            colorParams.width = displayMetrics.widthPixels / 8;
            colorParams.height = displayMetrics.widthPixels / 8;

            // penMode is 4 here, so the thick pencil icon and a 30 dp width apply. The dp value is
            // multiplied by density, so 30 at density 2.0 gives 60 pixels.
            switch (penMode) {
                case 2:
                    penButton.setBackgroundResource(R.drawable.pencil1);
                    penWidth = (int) (10.0f * DisplayUtils.getDisplayMetrics(getWindowManager()).density);
                    break;
                case 3:
                    penButton.setBackgroundResource(R.drawable.pencil2);
                    penWidth = (int) (20.0f * DisplayUtils.getDisplayMetrics(getWindowManager()).density);
                    break;
                case 4:
                    penButton.setBackgroundResource(R.drawable.pencil3);
                    penWidth = (int) (30.0f * DisplayUtils.getDisplayMetrics(getWindowManager()).density);
                    break;
                default:
                    break;
            }
            grayButton.setBackgroundResource(R.drawable.images_grey);
            colorButton.setBackgroundResource(R.drawable.images_color);
            newPicButton.setBackgroundResource(R.drawable.images);
            shareButton.setBackgroundResource(R.drawable.share);
            penButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (penButton != null) {
                        // Each click moves 4 to 2, 2 to 3 and 3 to 4, giving 10, 20 and then 30
                        // dp, and sets the shared stroke paint at once.
                        switch (penMode) {
                            case 2:
                                penButton.setBackgroundResource(R.drawable.pencil2);
                                penWidth = (int) (20.0f * DisplayUtils.getDisplayMetrics(getWindowManager()).density);
                                ScratchView.strokePaint.setStrokeWidth(penWidth);
                                penMode = 3;
                                break;
                            case 3:
                                penButton.setBackgroundResource(R.drawable.pencil3);
                                penWidth = (int) (30.0f * DisplayUtils.getDisplayMetrics(getWindowManager()).density);
                                ScratchView.strokePaint.setStrokeWidth(penWidth);
                                penMode = 4;
                                break;
                            case 4:
                                penButton.setBackgroundResource(R.drawable.pencil1);
                                penWidth = (int) (10.0f * DisplayUtils.getDisplayMetrics(getWindowManager()).density);
                                ScratchView.strokePaint.setStrokeWidth(penWidth);
                                penMode = 2;
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            newPicButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showPicture(PictureMode.PICTURE_HIDE);
                }
            });
            grayButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showPicture(PictureMode.PICTURE_GRAY);
                }
            });
            colorButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showPicture(PictureMode.PICTURE_COLOR);
                }
            });

            shareButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    shareImage();
                }
            });

            // Uses the same API level test as hasPermission, and asks at startup only when write
            // access is not yet granted.
            if (needsPermissionCheck()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasPermission(permissions[0])) {
                        requestPermissions(permissions, permissionRequestCode);
                    }
                }
            }
        } catch (NullPointerException e) {
            // A missing view ends the screen with RESULT_OK, while an OutOfMemoryError only runs
            // the garbage collector and setup stops where it failed.
            setResult(RESULT_OK);
            finish();
        } catch (OutOfMemoryError e) {
            System.gc();
        }
    }

    /**
     * Clears the static references to the activity, view and buttons, and recycles the captured
     * bitmap.
     */
    @Override
    public void onDestroy() {
        ScratchView.appContext = null;
        activity = null;
        AdManager.destroy();

        if (adView != null)
            adView.destroy();

        if (scratchView != null)
            scratchView = null;
        if (screenBitmap != null) {
            screenBitmap.recycle();
            screenBitmap = null;
        }

        penButton = null;
        grayButton = null;
        colorButton = null;
        newPicButton = null;
        shareButton = null;
        setResult(RESULT_OK);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // an interrupted request delivers empty results
                hasStoragePermission = (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                break;
        }

    }

    /**
     * Coming back from the share chooser resumes the activity, which clears shareInProgress so the
     * next share can go ahead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        shareInProgress = false;
        shareButton = findViewById(R.id.share);
    }

    /**
     * Chosen by the new-picture, gray and color buttons, in that order.
     */
    public enum PictureMode {
        PICTURE_HIDE, PICTURE_GRAY, PICTURE_COLOR
    }

}
