package com.bradezo.framework_library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import unnamed.Particle;

/**
 Lightweight particle emitter for fun / reward effects.

 Particles originate at an emit point, fall with gravity, shrink and fade via alpha.

 Usage from an Activity/Fragment:
 particleView.emit(x, y, 20);
 **/
public class ParticleSystemView extends View {

    public final ArrayList<Particle> particles = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random random = new Random();

    public ParticleSystemView(Activity activity) {
        super(activity);
    }

    public ParticleSystemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Emit `count` particles fanning outward from (x, y).
     * Each particle gets a random angle, speed, and size, falling with gravity
     * and fading via alpha.
     */
    public final void emit(float x, float y, int count) {
        // Adds to any live particles rather than replacing them, so bursts overlap.
        for (int i = 0; i < count; i++) {
            // Uniform direction over a full circle with speed 2 to 12. The spread is circular
            // before gravity bends it down.
            float angle = (float) (random.nextFloat() * 2 * Math.PI);
            float speed = 2 + random.nextFloat() * 10;
            float vx = (float) Math.cos(angle) * speed;
            float vy = (float) Math.sin(angle) * speed;
            float size = 5 + random.nextFloat() * 10;

            Particle p = new Particle();
            p.x = x;
            p.y = y;
            p.vx = vx;
            p.vy = vy;
            p.size = size;
            p.alpha = 1.0f;
            particles.add(p);
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (particles.isEmpty()) return;

        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle p = iterator.next();

            // Update position and physics
            p.x += p.vx;
            p.y += p.vy;
            p.vy += 0.2f;    // gravity
            // Alpha reaches zero after about 50 frames. Shrinking by 0.98 takes about 114 frames
            // to bring size 5 down to 0.5, so fading normally ends a particle first.
            p.alpha -= 0.02f; // fade out
            p.size *= 0.98f;  // shrink slightly

            if (p.alpha <= 0 || p.size <= 0.5f) {
                // Removal goes through the iterator to avoid ConcurrentModificationException.
                iterator.remove();
                continue;
            }

            paint.setColor(Color.YELLOW);
            paint.setAlpha((int) (p.alpha * 255));
            canvas.drawCircle(p.x, p.y, p.size, paint);
        }

        // Stops requesting frames once empty; the invalidate in the next emit restarts drawing.
        if (!particles.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
