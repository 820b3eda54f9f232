/*
 * Runs a full-screen portrait screen where the user places pumpkin parts on a canvas and shares
 * the result as a PNG. onCreate fills eight static id lists by probing drawable names and asks for
 * storage write permission where runtime permissions apply. initViews then loads the banner, binds
 * the buttons and scales the toolbar icons to the button height. Each part button stores its kind
 * in currentKind before opening choose_book. PumpkinView reads these statics (metrics, adOffset,
 * icons, id lists, pumpkinButton) to load and draw items, and sharing saves a capture drawn by
 * PumpkinView.drawItems and passes it on through a FileProvider URI.
 */
package com.bradezo.gamespack;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.bradezo.framework_library.AdConfig;
import com.bradezo.framework_library.AdManager;
import com.bradezo.framework_library.AppInfo;
import com.bradezo.framework_library.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>Main activity for the Halloween Dress Game</h1>
 */
public class PumpkinMain extends Activity {

	/**
	 * Part categories; each value selects one pair of id lists, and PumpkinView.loadItem switches
	 * on it to pick the drawable.
	 */
	public enum ItemKind { pumpkin, rot, nos, glaza }

	/**
	 * Set by AdManager.loadBanner. PumpkinView subtracts it from the screen height to place its
	 * toolbar and treats 0 as a separate layout.
	 */
	public static int adOffset;
	/**
	 * Default until initViews replaces it with the pumpkin button's layout height; icons are
	 * scaled to this square size, and PumpkinView places its handle and toolbar in multiples of
	 * it.
	 */
	public static int iconSize = 64;
	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to this activity's storage
	 * request.
	 */
	static int permissionRequestCode = 200;
	/**
	 * Starts true, and only onRequestPermissionsResult changes it; while it is false, shareImage
	 * shows a request dialog instead of sharing.
	 */
	public static boolean writePermissionGranted=true;

	/**
	 * Filled by captureScreenshot and compressed by saveScreenshot; each capture replaces it.
	 */
	static Bitmap screenshot;
	Configuration configuration;
	/**
	 * Blocks a second share chooser: it is set when the chooser starts and cleared in onResume
	 * when the user comes back.
	 */
	boolean sharing = false;

	public static Bitmap resizeHandleIcon, rotateLeftIcon, rotateRightIcon, toFrontIcon, deleteIcon;
	/**
	 * Path of the last PNG written, or null after a failed write; shareImage reads it right after
	 * calling saveScreenshot.
	 */
	public static String savedImagePath;

	/**
	 * Read by captureScreenshot and by PumpkinView, whose constructor uses heightPixels, so
	 * onCreate sets it before initViews.
	 */
	public static DisplayMetrics metrics;

	/**
	 * Parallel lists: index i of an item list and of its preview list come from names with the
	 * same number, e.g. pumpkin3 and pr_pumpkin3.
	 */
	public static List<Integer> pumpkinIds, pumpkinPreviewIds;
	public static List<Integer> rotIds, rotPreviewIds;
	public static List<Integer> nosIds, nosPreviewIds;
	public static List<Integer> glazaIds, glazaPreviewIds;

	static String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static Button pumpkinButton, shareButton;
	private Button rotButton, nosButton, glazaButton;
	private AdView adView;

	static PumpkinView pumpkinView;
	static Activity activity;
	public static ItemKind currentKind;


	/**
	 * Draws the items without frames or toolbar onto a bitmap that is as wide as the screen and as
	 * tall as the screen minus the pumpkin button height. For example, a 1080x1920 screen with a
	 * 160-pixel button gives 1080x1760. Once onDestroy has cleared the button, nothing is drawn
	 * and the previous screenshot stays.
	 */
	static void captureScreenshot() {
		if(pumpkinButton!=null) {
			ViewGroup.LayoutParams layoutParams = pumpkinButton.getLayoutParams();
			int height = metrics.heightPixels - layoutParams.height;

			screenshot = Bitmap.createBitmap(metrics.widthPixels, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(screenshot);
			pumpkinView.drawItems(canvas, false);
		}
	}

	/**
	 * loadBanner's result becomes adOffset; a result of -1 or any exception closes the activity.
	 */
	private void initAds() {
		try {
			Resources resources = getResources();
			adOffset = AdManager.loadBanner(adView, resources, activity,
					R.layout.pumpkin_layout_admob, R.id.ad_view_container, AdConfig.bannerAdUnit);
			if (adOffset == -1) finish();
		} catch (Exception ex){
			finish();
		}
	}

	/**
	 * True from API 23 on, the level at which permissions are granted at run time.
	 */
	private boolean needsRuntimePermissions() {
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}


	@TargetApi(Build.VERSION_CODES.M)
	private boolean hasPermission(String permission) {
		// Below API 23 the permission counts as held; from API 23 on, the platform check decides.
		return (!needsRuntimePermissions() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
				checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Probes glaza1, glaza2 and so on until a name has no drawable (getIdentifier returns 0), so
	 * numbering must be contiguous: a gap at glaza4 hides glaza5 and later. A preview id is added
	 * for every item found, even when it is 0, which keeps the two lists the same length.
	 */
	private void loadGlazaIds() {
		String name, resPackage = AppInfo.applicationId;
		int resourceId, ctr = 1;
		for (;;) {
			name = "glaza" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			if (resourceId == 0) break;
			glazaIds.add(resourceId);

			name = "pr_glaza" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			glazaPreviewIds.add(resourceId);
			ctr++;
		}
	}

	/**
	 * Same probing as loadGlazaIds, using nos and pr_nos names.
	 */
	private void loadNosIds() {
		String name, resPackage = AppInfo.applicationId;
		int resourceId, ctr = 1;
		for (;;) {
			name = "nos" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			if (resourceId == 0) break;
			nosIds.add(resourceId);

			name = "pr_nos" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			nosPreviewIds.add(resourceId);
			ctr++;
		}
	}

	/**
	 * Same probing as loadGlazaIds, using pumpkin and pr_pumpkin names.
	 */
	private void loadPumpkinIds() {
		String name, resPackage = AppInfo.applicationId;
		int resourceId, ctr = 1;
		for (;;) {
			name = "pumpkin" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			if (resourceId == 0) break;
			pumpkinIds.add(resourceId);

			name = "pr_pumpkin" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			pumpkinPreviewIds.add(resourceId);
			ctr++;
		}
	}

	/**
	 * Replaces all eight static lists with empty ones first, so a repeated onCreate does not
	 * append duplicate ids.
	 */
	private void loadResourceIds() {
		pumpkinIds = new ArrayList<>();
		rotIds = new ArrayList<>();
		nosIds= new ArrayList<>();
		glazaIds = new ArrayList<>();

		pumpkinPreviewIds = new ArrayList<>();
		rotPreviewIds = new ArrayList<>();
		nosPreviewIds= new ArrayList<>();
		glazaPreviewIds = new ArrayList<>();

		loadPumpkinIds();
		loadNosIds();
		loadGlazaIds();
		loadRotIds();
	}

	/**
	 * Same probing as loadGlazaIds, using rot and pr_rot names.
	 */
	private void loadRotIds() {
		String name, resPackage = AppInfo.applicationId;
		int resourceId, ctr = 1;
		for (;;) {
			name = "rot" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			if (resourceId == 0) break;
			rotIds.add(resourceId);

			name = "pr_rot" + ctr;
			resourceId = getResources().getIdentifier(name, "drawable", resPackage);
			rotPreviewIds.add(resourceId);
			ctr++;
		}
	}

	private void openChooser(PumpkinMain.ItemKind kind, View v) {
		// Set before the chooser starts, so PumpkinView.loadItem reads the id list that matches
		// this button.
		PumpkinMain.currentKind = kind;
		Intent intent = new Intent(v.getContext(), choose_book.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		startActivity(intent);
	}

	private void initViews() {
		// A failed banner load finishes the activity here, but the rest of the setup still runs.
		initAds();

		pumpkinView = (PumpkinView) findViewById(R.id.puzzle);
		pumpkinButton = (Button) findViewById(R.id.pumpkin);
		rotButton = (Button) findViewById(R.id.rot);
		nosButton = (Button) findViewById(R.id.nos);
		glazaButton = (Button) findViewById(R.id.glaza);
		shareButton = (Button) findViewById(R.id.share);

		// The icons become squares of the button's layout height; for example, a 96-pixel button
		// gives 96x96 icons.
		iconSize = pumpkinButton.getLayoutParams().height;

		Bitmap proto = BitmapFactory.decodeResource(getResources(), GameSettings.resizeHandleImage);
		resizeHandleIcon = Bitmap.createScaledBitmap(proto, iconSize, iconSize, true);
		proto = BitmapFactory.decodeResource(getResources(), GameSettings.rotateLeftImage);
		rotateLeftIcon = Bitmap.createScaledBitmap(proto, iconSize, iconSize, true);

		proto = BitmapFactory.decodeResource(getResources(), GameSettings.rotateRightImage);
		rotateRightIcon = Bitmap.createScaledBitmap(proto, iconSize, iconSize, true);

		proto = BitmapFactory.decodeResource(getResources(), GameSettings.toFrontImage);
		toFrontIcon = Bitmap.createScaledBitmap(proto, iconSize, iconSize, true);

		proto = BitmapFactory.decodeResource(getResources(), GameSettings.deleteImage);
		deleteIcon = Bitmap.createScaledBitmap(proto, iconSize, iconSize, true);

		pumpkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty list means no drawable of that kind was found, so no chooser opens.
				if (pumpkinIds.size() != 0)
					openChooser(PumpkinMain.ItemKind.pumpkin, v);
			}
		});

		rotButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rotIds.size() != 0)
					openChooser(PumpkinMain.ItemKind.rot, v);
			}
		});

		nosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nosIds.size() != 0)
					openChooser(PumpkinMain.ItemKind.nos, v);
			}
		});

		glazaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (glazaIds.size() != 0)
					openChooser(PumpkinMain.ItemKind.glaza, v);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareImage();
			}
		});
	}

	public void shareImage() {
		if(writePermissionGranted){
		if (!sharing) {
			// Saved silently, so no toast or media broadcast is shown while sharing.
			saveScreenshot("HalloweenDress", true);
			if (savedImagePath == null) return;   // nothing was written, so nothing is shared
			File imageFile = new File(savedImagePath);
			// getUriForFile throws IllegalArgumentException if no provider has this authority or
			// the file lies outside the provider's configured paths.
			Uri uri = FileProvider.getUriForFile(this,
					AppInfo.applicationId + ".provider", imageFile);
			// Set only after a file and URI exist; a failed save returns earlier and leaves
			// sharing off.
			sharing = true;

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/png");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(shareIntent, ""));
		}
		}
		else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(getString(R.string.request_write_permission));
			alertDialogBuilder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// requestPermissions exists only from API 23, so on older devices a yes does
					// nothing.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						requestPermissions(permissions, permissionRequestCode);
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Reached from the back key; only yes finishes the activity, and no just closes the dialog.
	 */
	public void confirmExit() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getString(R.string.exit_msg));
		alertDialogBuilder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
            finish();
			}
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Writes a PNG named after name plus the current millisecond count into HalloweenDress on
	 * external storage, so repeated saves get distinct files. savedImagePath is set before the
	 * file is opened, and cleared when the file can't be written.
	 */
	public void saveScreenshot(String name, boolean silent) {
		File exportDir = new File(Environment.getExternalStorageDirectory().getPath() + "/HalloweenDress");
		exportDir.mkdirs();
			try {
				// The millisecond count makes each name unique, e.g. HalloweenDress plus 123456
				// gives HalloweenDress123456.png.
				name = name + System.currentTimeMillis();
				savedImagePath = exportDir.toString() + "/" + name + ".png";
				try (FileOutputStream out = new FileOutputStream(exportDir.toString() + "/" + name + ".png")) {
					// Capturing inside the try-with-resources block means the stream is closed
					// even if drawing throws.
					captureScreenshot();

					// The quality value has no effect for PNG, which is lossless.
					screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				}

				if (!silent) {
					Toast.makeText(getBaseContext(), getString(R.string.img_saved), Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			} catch (IOException e) {
				e.printStackTrace();
				savedImagePath = null;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		configuration = getResources().getConfiguration();

		System.gc();

		// Set before initViews, because initAds passes it to loadBanner.
		activity=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		metrics = DisplayUtils.getDisplayMetrics(getWindowManager());
		currentKind = ItemKind.pumpkin;

		// The lists are filled before any button listener can test their sizes.
		loadResourceIds();

		// The request is answered asynchronously: initViews runs at once, and
		// writePermissionGranted keeps its value until onRequestPermissionsResult arrives.
		if (needsRuntimePermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			if (!hasPermission(permissions[0])) {
				requestPermissions(permissions, permissionRequestCode);
			}
		initViews();
	}

	@Override
	public void onDestroy() {
		// Clears the statics that hold this activity, its views and the view's context, since
		// statics outlive the instance; icons, lists and metrics stay set.
		AdManager.destroy();
		PumpkinView.appContext = null;
		activity = null;
		pumpkinButton = rotButton = nosButton = glazaButton = shareButton = null;
		pumpkinView = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
			// Back asks for confirmation instead of closing, and the event is consumed.
			if (key == KeyEvent.KEYCODE_BACK) {
				confirmExit();
				return true;
			}
			else return super.onKeyDown(key, event);
	}

	@Override
	public void onPause() {
		if(adView != null) adView.pause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (requestCode == permissionRequestCode) {
			// Only the first result is read, since exactly one permission is requested; an
			// interrupted request delivers none.
			writePermissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		// Coming back from the share chooser clears the guard so that sharing can run again.
		sharing = false;}
}
