package com.bradezo.gamespack;

import android.content.SharedPreferences;

import java.util.List;

/**
 * Settings and resource lists that the screens share. Start fills the preferences and the picture
 * lists.
 */
public class GameSettings {
	public static SharedPreferences settings;
	public static SharedPreferences.Editor editor;

	public static boolean isTablet;
	public static boolean isStartFinished;
	public static boolean soundEnabled = true;

	/** Start's p1, p2... */
	public static List<Integer> faceResIds;
	/** Start's img1, img2... */
	public static List<Integer> imageResIds;

	/** Played in turn as levels are finished. */
	public static int[] levelSounds = { R.raw.level_done1, R.raw.level_done2 };

	public static int cardBackResId = R.drawable.card_back;
	public static int hintLayoutId = R.layout.hint;
	public static int hintImageId = R.id.hint_image;
	public static int thumbnailBackgroundId = R.drawable.thumbnail;
	public static int backgroundResource = R.drawable.color_button;
	public static int resizeHandleImage = R.drawable.resize_handle;
	public static int rotateLeftImage = R.drawable.toolbar_left;
	public static int rotateRightImage = R.drawable.toolbar_right;
	public static int toFrontImage = R.drawable.toolbar_front;
	public static int deleteImage = R.drawable.toolbar_delete;
}
