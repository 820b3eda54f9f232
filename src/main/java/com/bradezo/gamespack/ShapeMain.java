/*
 * Runs the shape level game screen and drives the ShapeView found in its layout. Grid size comes
 * from gridSizes by currentLevel, and the shape image comes from GameSettings.imageResIds by
 * shapeIndex. A 500 ms PeriodicTask polls the static flags soundRequested and popSoundRequested,
 * which are set outside this class. It plays the matching sound when sound is enabled and moves to
 * the next level when a level sound is requested. The timer is stopped in onPause and restarted in
 * onResume, and maxLevel is saved to preferences in onDestroy.
 */
package com.bradezo.gamespack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.framework_library.PeriodicTask;


import yuku.ambilwarna.AmbilWarnaDialog;

public class ShapeMain extends Activity
{
    public static float offsetRatio = 0.3f;

    public static int gridColumns, gridRows, currentShapeId;
    /**
     * Each row is {columns, rows} for the level at that index. There are 100 rows, so currentLevel
     * runs 0..99. Most sizes last five levels: indexes 0-4 are 2x2, 5-9 are 3x3, and index 20 is
     * the first 5x6. The last 15 rows are all 12x12.
     */
    public static int[][] gridSizes = {{2, 2}, {2, 2}, {2, 2}, {2, 2}, {2, 2}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {3, 3}, {4, 4},
            {4, 4}, {4, 4}, {4, 4}, {4, 4}, {5, 5}, {5, 5}, {5, 5}, {5, 5}, {5, 5},
            {5, 6}, {5, 6}, {5, 6}, {5, 6}, {5, 6}, {6, 6}, {6, 6}, {6, 6}, {6, 6}, {6, 6},
            {6, 7}, {6, 7}, {6, 7}, {6, 7}, {6, 7}, {7, 7}, {7, 7}, {7, 7}, {7, 7}, {7, 7},
            {7, 8}, {7, 8}, {7, 8}, {7, 8}, {7, 8}, {8, 8}, {8, 8}, {8, 8}, {8, 8}, {8, 8},
            {8, 9}, {8, 9}, {8, 9}, {8, 9}, {8, 9}, {9, 9}, {9, 9}, {9, 9}, {9, 9}, {9, 9},
            {9, 10}, {9, 10}, {9, 10}, {9, 10}, {9, 10}, {10, 10}, {10, 10}, {10, 10}, {10, 10}, {10, 10},
            {10, 11}, {10, 11}, {10, 11}, {10, 11}, {10, 11}, {11, 11}, {11, 11}, {11, 11}, {11, 11}, {11, 11},
            {11, 12}, {11, 12}, {11, 12}, {11, 12}, {11, 12},
            {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12},
            {12, 12}, {12, 12}, {12, 12}, {12, 12}, {12, 12},
    };

    /**
     * The background color swatch is a square of screen width divided by this, e.g. 1080 / 8 = 135
     * px.
     */
    private int tileDivisor = 8;

    static ShapeView shapeView;
    static DisplayMetrics displayMetrics;
    static Activity activity;

    PeriodicTask tickTimer;
    /**
     * readyForNext is cleared when the tick handles a level sound request and is set back to true
     * by startNewShape during that same tick.
     */
    public static boolean soundRequested, readyForNext = true, popSoundRequested;

    public static int currentLevel, shapeIndex, maxLevel, soundIndex;
    /**
     * fillColor starts as an opaque dark blue and is replaced by the color chosen in the picker.
     */
    public static int screenHeight, fillColor = 0xff00243d, adHeight;
    MediaPlayer mediaPlayer;
    Configuration configuration;
    public static View backgroundView;

    // ShapeMain Ad View
    private AdView adView;

    /**
     * Called when activity is created
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            configuration = getResources().getConfiguration();
            System.gc();

            activity = this;
            displayMetrics = DisplayUtils.getDisplayMetrics(getWindowManager());
            screenHeight = displayMetrics.heightPixels;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // currentLevel is static, so it carries over between activity instances. It must be
            // within 0..99 here; an out-of-range value throws ArrayIndexOutOfBoundsException,
            // which the NullPointerException handler below does not catch.
            gridColumns = gridSizes[currentLevel][0];
            gridRows = gridSizes[currentLevel][1];
            shapeIndex = currentLevel;
            // The modulo wraps the level onto the image list, e.g. 12 images and level 15 give
            // image 3.
            currentShapeId = GameSettings.imageResIds.get(shapeIndex % GameSettings.imageResIds.size());
            tickTimer = new PeriodicTask(500, new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (GameSettings.soundEnabled)
                        {
                            if (soundRequested)
                            {
                                soundRequested = false;
                                readyForNext = false;
                                // The completion listener is attached before start, so the player
                                // releases itself when its sound ends.
                                mediaPlayer = MediaPlayer.create(ShapeView.getAppContext(), GameSettings.levelSounds[soundIndex]);
                                releaseWhenDone(mediaPlayer);

                                // soundIndex cycles through levelSounds, e.g. with 4 sounds it
                                // goes 0, 1, 2, 3, 0.
                                if (++soundIndex == GameSettings.levelSounds.length)
                                    soundIndex = 0;

                                if (mediaPlayer != null)
                                    mediaPlayer.start();

                                // The level advances right after the sound starts and does not
                                // wait for it to end.
                                advanceLevel();
                            }

                            if (popSoundRequested)
                            {
                                popSoundRequested = false;
                                mediaPlayer = MediaPlayer.create(ShapeView.getAppContext(), R.raw.pok);
                                releaseWhenDone(mediaPlayer);

                                if (mediaPlayer != null)
                                    mediaPlayer.start();
                            }
                        }
                        else
                        {
                            // With sound off, soundIndex still steps and the level still advances,
                            // so progress does not depend on the sound setting; a pop request is
                            // simply dropped.
                            if (soundRequested)
                            {
                                soundRequested = false;
                                readyForNext = false;

                                if (++soundIndex == GameSettings.levelSounds.length)
                                    soundIndex = 0;

                                advanceLevel();
                            }

                            if (popSoundRequested)
                            {
                                popSoundRequested = false;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            tickTimer.setInterval(500);
            tickTimer.start();
            initViews();

            try
            {
                // On OutOfMemoryError the shape is prepared once more after a GC. A second failure
                // closes the screen with RESULT_OK.
                shapeView.prepareShape();
            }
            catch (OutOfMemoryError e)
            {
                System.gc();
                try
                {
                    shapeView.prepareShape();
                }
                catch (OutOfMemoryError e2)
                {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        catch (NullPointerException ne)
        {
            // A NullPointerException anywhere in setup, such as a missing view, closes the screen
            // the same way.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Called when activity is exited/closed
     */
    @Override
    public void onDestroy()
    {
        AdManager.showInterstitial();
        super.onDestroy();

        // ShapeView.cells is static, so it is cleared here so the next ShapeView instance does not
        // see the old cells.
        ShapeView.cells = null;

        try
        {
            // The highest reached level is saved under "ShapeLastOpenLevel"; commit writes it
            // synchronously.
            GameSettings.editor.putInt("ShapeLastOpenLevel", maxLevel);
            GameSettings.editor.commit();

            if (shapeView != null)
                shapeView.release();

            shapeView = null;
            activity = null;
            System.gc();
        }
        catch (NullPointerException e)
        {
        }
    }

    private void loadAd()
    {
        try
        {
            Resources adResources = getResources();

            // loadBanner's result is stored in adHeight as the banner height.
            adHeight = AdManager.loadBanner(adView, adResources, ShapeMain.activity, R.layout.game_shape_admob, R.id.ad_view_container, AdConfig.bannerAdUnit);
            // A -1 height from AdManager.loadBanner closes this screen.
            if(adHeight==-1)
                this.finish();
        }
        catch (Exception e)
        {
            this.finish();
        }
    }

    private void initViews()
    {
        loadAd();
        shapeView = (ShapeView) findViewById(R.id.puzzle);
        backgroundView = findViewById(R.id.backColor);
        ViewGroup.LayoutParams params = backgroundView.getLayoutParams();
        int width = ShapeMain.displayMetrics.widthPixels;

        // Width and height both come from the screen width, so the swatch stays square.
        params.width = width / tileDivisor;
        params.height = width / tileDivisor;

        backgroundView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openColorPicker();
            }
        });
    }

    public void openColorPicker()
    {
        AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener()
        {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color)
            {
                fillColor = color;

                if (shapeView != null)
                {
                    shapeView.invalidate();
                }
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog)
            {
            }
        };

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, fillColor, listener);
        dialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called once for each completed level from the tick task. It moves to the next grid size and
     * the next shape, e.g. level 4 (2x2) becomes level 5 (3x3).
     */
    private void advanceLevel()
    {
        // the last level is played again
        if (currentLevel < gridSizes.length - 1)
            currentLevel++;

        // maxLevel only ever rises, and levels.newLevelUnlocked is set only when a new highest level
        // is reached.
        if (currentLevel > maxLevel)
        {
            maxLevel = currentLevel;
            levels.newLevelUnlocked = true;
        }

        gridColumns = gridSizes[currentLevel][0];
        gridRows = gridSizes[currentLevel][1];
        // shapeIndex wraps to 0 after the last image, e.g. with 10 images, 9 becomes 0.
        shapeIndex = (shapeIndex + 1 < GameSettings.imageResIds.size()) ? shapeIndex + 1 : 0;
        startNewShape();
    }

    /**
     * This works through the static shapeView, so shapeView must be set, which initViews does.
     */
    public static void startNewShape()
    {
        readyForNext = true;

        currentShapeId = GameSettings.imageResIds.get(shapeIndex % GameSettings.imageResIds.size());
        shapeView.prepareShape();
        shapeView.invalidate();
        AdManager.showInterstitial();
    }

    /**
     * Called when "back" button on the device is pressed
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back goes through finishWithResult so the ad, background and media player are
            // released before the activity finishes.
            finishWithResult();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when activity is paused by the system
     */
    public void onPause()
    {
        if (adView != null)
            adView.pause();

        super.onPause();

        // Stopping the timer keeps sounds from playing and levels from advancing while the
        // activity is paused.
        if (tickTimer != null)
            tickTimer.stop();
    }

    /**
     * Called when activity is resuming
     */
    public void onResume()
    {
        super.onResume();

        if (adView != null)
            adView.resume();

        if (backgroundView != null)
            backgroundView.setBackgroundResource(GameSettings.backgroundResource);

        if (tickTimer != null)
            tickTimer.start();
    }

    public void finishWithResult()
    {
        if (adView != null)
            adView.destroy();

        clearBackground();
        releaseMediaPlayer();
        setResult(RESULT_OK);
        // backgroundView is static, so the reference is dropped here and does not outlive the
        // activity.
        backgroundView = null;
        super.finish();
    }

    private void clearBackground()
    {
        if (backgroundView != null)
            backgroundView.setBackgroundResource(0);
    }

    /**
     * A pop and a level sound can start on the same tick, so each player lets itself go when its
     * sound ends; mediaPlayer then no longer names it.
     */
    private void releaseWhenDone(MediaPlayer player)
    {
        if (player != null)
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer done)
                {
                    if (done == mediaPlayer)
                        mediaPlayer = null;
                    done.release();
                }
            });
    }

    private void releaseMediaPlayer()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onStop()
    {
        // Any sound still playing is stopped and released when the screen is no longer visible.
        releaseMediaPlayer();
        super.onStop();
    }
}
