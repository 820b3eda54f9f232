package com.bradezo.framework_library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Random;

import unnamed.ConfettiBurstTask;
import unnamed.ConfettiParticle;

/**
 Full-screen confetti burst overlay for success moments.

 Launch statically from an Activity:

 ConfettiView.launch(activity, 160);

 To use from resources, add to your layout root Frame:

 <com.bradezo.framework_library.ConfettiView
 android:id="@+id/confetti"
 android:layout_width="match_parent"
 android:layout_height="match_parent" />

 {@link #launch} finds the view by the standard "confetti" id (with fallback scan).
 **/
public class ConfettiView extends View {

    public final ArrayList<ConfettiParticle> particles = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random random = new Random();
    public boolean running = false;

    // primary palette: pink, purple, yellow, green, blue, red, orange
    public static final int[] colors = {
            Color.parseColor("#FF6B9D"), Color.parseColor("#C44DFF"),
            Color.parseColor("#FFD93D"), Color.parseColor("#6BCB77"),
            Color.parseColor("#4D96FF"), Color.parseColor("#FF6B6B"),
            Color.parseColor("#FF9F43"),
    };

    public ConfettiView(Activity activity) {
        super(activity);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public ConfettiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public final void emit(int count) {
        // A new burst replaces any burst in progress. On a zero-size view the list is still
        // cleared, but nothing is emitted and running stays unchanged.
        particles.clear();
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) return;

        for (int i = 0; i < count; i++) {
            float x = random.nextFloat() * w;
            // Starts between 0.3 of the height above the top and the top edge; with h = 1000 that
            // is y from -300 to 0.
            float y = -random.nextFloat() * h * 0.3f; // start above screen

            // Sideways speed is in [-4, 4) and falling speed in [2, 7) pixels per frame.
            float vx = (random.nextFloat() - 0.5f) * 8f;
            float vy = 2f + random.nextFloat() * 5f;
            int color = colors[random.nextInt(colors.length)];
            float rotation = random.nextFloat() * 360f;
            float rotationSpeed = (random.nextFloat() - 0.5f) * 12f;
            // Sizes run from 6 to 20. Each piece is drawn size wide and size/2 tall, so a 20 piece
            // is 20 by 10.
            float size = 6f + random.nextFloat() * 14f;

            ConfettiParticle p = new ConfettiParticle();
            p.x = x;
            p.y = y;
            p.vx = vx;
            p.vy = vy;
            p.color = color;
            p.rotation = rotation;
            p.rotationSpeed = rotationSpeed;
            p.size = size;
            p.alpha = 1f;
            particles.add(p);
        }
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Hides a view left marked running with no particles.
        if (!running || particles.isEmpty()) {
            if (running) {
                running = false;
                setVisibility(GONE);
            }
            return;
        }

        float gravity = 0.18f;
        float drag = 0.98f;
        float rotDrag = 0.99f;
        // Alpha drops 0.004 per frame, so each piece stops drawing after about 247 frames (alpha
        // 0.01), roughly 4 seconds at 60 fps.
        float fade = 0.004f;
        boolean anyVisible = false;
        int h = getHeight();

        for (ConfettiParticle p : particles) {
            p.x += p.vx;
            p.y += p.vy;
            p.vy += gravity;
            p.vx *= drag;
            p.rotation += p.rotationSpeed;
            p.rotationSpeed *= rotDrag;
            p.alpha -= fade;
            if (p.alpha < 0f) p.alpha = 0f;

            // Pieces more than 50 px below the bottom, or faded out, are skipped but kept in the
            // list and still updated until the whole burst ends.
            if (p.y < h + 50 && p.alpha > 0.01f) {
                anyVisible = true;
                canvas.save();
                canvas.rotate(p.rotation, p.x, p.y);
                paint.setColor(p.color);
                paint.setAlpha((int) (p.alpha * 255));
                float w = p.size / 2f;
                float hh = p.size / 4f;
                canvas.drawRect(p.x - w, p.y - hh, p.x + w, p.y + hh, paint);
                canvas.restore();
            }
        }

        if (anyVisible) {
            // Frames are requested only while some piece is visible. Otherwise the view hides
            // itself until the next emit.
            postInvalidateOnAnimation();
        } else {
            running = false;
            setVisibility(GONE);
        }
    }

    /**
     * Launch a confetti burst on the resource-defined {@code confetti} view. Finds the
     * view by the standard "confetti" id (with a view-tree fallback scan) and creates a
     * full-screen overlay if none exists. If the view is not laid out yet, the burst is posted.
     *
     * @param activity the current Activity
     * @param count    number of confetti particles
     */
    public static void launch(Activity activity, int count) {
        if (activity == null) return;

        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) return;

        // Prefer the resource id; confetti views define android:id="@+id/confetti"
        ConfettiView overlay = null;
        // getIdentifier returns 0 when the app defines no "confetti" id.
        int confettiId = activity.getResources()
                .getIdentifier("confetti", "id", activity.getPackageName());
        if (confettiId != 0) {
            View existing = activity.findViewById(confettiId);
            if (existing instanceof ConfettiView) {
                overlay = (ConfettiView) existing;
            }
        }
        if (overlay == null) {
            // fallback: scan view tree for any existing ConfettiView
            for (int i = 0; i < root.getChildCount(); i++) {
                View child = root.getChildAt(i);
                if (child instanceof ConfettiView) {
                    overlay = (ConfettiView) child;
                    break;
                }
            }
        }
        if (overlay == null) {
            // programmatically create a full-screen overlay
            overlay = new ConfettiView(activity);
            root.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        ConfettiView target = overlay;
        Runnable emitTask = new ConfettiBurstTask(count, 1, target);

        // emit does nothing on a zero-size view, so before layout the burst is posted to run later
        // instead.
        if (target.getWidth() > 0 && target.getHeight() > 0) {
            emitTask.run();
        } else {
            target.post(emitTask);
        }
    }
}
