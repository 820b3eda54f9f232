/*
 * Fills a DisplayMetrics from the default display; the game screens size their cells, dots and
 * thumbnail from its pixel counts.
 */
package com.bradezo.framework_library;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

	public static DisplayMetrics getDisplayMetrics(WindowManager windowManager) {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
