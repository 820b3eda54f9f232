package com.bradezo.gamespack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

/** Plays the app as a person does: from the launcher, by taps, with the host's clock. */
public class Play {

    /** The launcher activity, resolved from the manifest and started as Android would. */
    public static ActivityController<Activity> launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("bradezo.dino.pack");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The screen that `from` started last, built from the intent that was recorded. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Menu button → the levels screen. */
    public static ActivityController<levels> levelsOf(int menuButton) throws Exception {
        Activity menu = launch().get();
        press(menu.findViewById(menuButton));
        return next(menu);
    }

    /** Menu button → levels → the level's button → the game. */
    public static <T extends Activity> ActivityController<T> play(int menuButton, int level) throws Exception {
        levels screen = levelsOf(menuButton).get();
        press(((ViewGroup) screen.findViewById(R.id.level_grid)).getChildAt(level));
        return next(screen);
    }

    /** A finger at (x, y) of the view, delivered through its window as the phone does. */
    public static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + x, at[1] + y, 0));
    }

    /** Down and up, then what is due now runs: a button posts its click on the lift. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /**
     * Scrolled to, then a tap on its middle once the screen is drawn: a view that lies off the
     * screen or under another is missed.
     */
    public static void press(View view) {
        idle(0);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle(0);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * FileProvider keeps each authority's roots for the life of the process, and every test has
     * its own external storage folder: each test starts as a fresh device.
     */
    public static void freshFileProvider() throws Exception {
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
