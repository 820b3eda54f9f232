package com.bradezo.framework_library;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every interval until stopped; start after stop goes on
 * again.
 */
public class PeriodicTask {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;
	private int interval;
	private boolean running;

	public PeriodicTask(int intervalMs, final Runnable runnable) {
		interval = intervalMs;
		tick = new Runnable() {
			@Override
			public void run() {
				runnable.run();
				if (running)
					handler.postDelayed(this, interval);
			}
		};
	}

	public void setInterval(int intervalMs) {
		interval = intervalMs;
	}

	public void start() {
		if (running)
			return;
		running = true;
		handler.postDelayed(tick, interval);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
