package com.bradezo.framework_library;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Field;

import unnamed.AppState;
import unnamed.GameConfig;
import unnamed.GameLifecycle;
import unnamed.ImmersiveModeHelper;
import unnamed.ResourceCleaner;
import unnamed.SoundController;

/**
 Base class for game activities.
 Handles lifecycle setup, immersive mode, and audio management.
 **/
public abstract class BaseGameActivity extends Activity {

    /** Game setup, called at the end of onCreate. **/
    public abstract void setUpGame();

    /** Returns null by default. Subclasses providing a game lifecycle return it here;
     *  it is paused and resumed together with the activity. **/
    public GameLifecycle getLifecycleListener() { return null; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Must run before any content view is set, and setUpGame runs later, so this comes
            // first; Android throws if a window feature is requested after content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Apply immersive mode.
            ImmersiveModeHelper.apply(this);

            // Initial Game Control Setup
            SoundController.getInstance().register(this);
            boolean soundEnabled = true;
            try {
                // Read reflectively so a missing field, or one that is not public and static,
                // falls back to sound on instead of failing setup.
                Field effectField = GameConfig.class.getField("EffectIsOn");
                soundEnabled = effectField.getBoolean(null);
            } catch (Exception e) {
                // GameConfig.EffectIsOn not present; default to true
            }
            SoundController.getInstance().enabled = soundEnabled;
            // SoundController and AppState get the same flag, so both agree from the first frame.
            AppState.effectsOn = soundEnabled;

            setUpGame();
        } catch (Exception e) {
            // Any setup exception ends the activity here; the caller still receives RESULT_OK.
            Log.e("BaseGameActivity", "onCreate error in " + getClass().getSimpleName(), e);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Resources are released before the framework tears the activity down.
        ResourceCleaner.INSTANCE.cleanUp();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fetched on every call, so a subclass may create its lifecycle late or return null.
        GameLifecycle lifecycleListener = getLifecycleListener();
        if (lifecycleListener != null) lifecycleListener.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameLifecycle lifecycleListener = getLifecycleListener();
        if (lifecycleListener != null) lifecycleListener.resume();
    }

    /** Re-apply immersive mode whenever the window regains focus (e.g. after an
     *  overlay dialog or notification panel dismisses). **/
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ImmersiveModeHelper.apply(this);
        }
    }
}
