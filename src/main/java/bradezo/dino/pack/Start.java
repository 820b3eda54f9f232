/*
 * Runs the pack's launcher screen. onCreate sets up a full-screen window and the ad SDKs, reads
 * saved progress into static fields of the game classes, allocates shared card grids and
 * drawable-id lists, and wires nine buttons to onClick. Each game button clears the button
 * backgrounds through UnloadBitmaps before starting the next activity, and onResume restores them
 * when the screen returns. Back presses go to Chartboost first and otherwise to an exit dialog.
 * Start, stop and destroy events are forwarded to the ad SDKs.
 */
package bradezo.dino.pack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradezo.framework_library.DisplayUtils;
import com.bradezo.gamespack.DotMain;
import com.bradezo.gamespack.GameSettings;
import com.bradezo.gamespack.MatchMain;
import com.bradezo.gamespack.MemoryMain;
import com.bradezo.gamespack.PuzzleMain;
import com.bradezo.gamespack.RepeatMain;
import com.bradezo.gamespack.RotateMain;
import com.bradezo.gamespack.ScratchMain;
import com.bradezo.gamespack.ShapeMain;
import com.bradezo.gamespack.levels;
import com.chartboost.sdk.Chartboost;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its own buttons and as the interstitial listener, so both kinds
 * of callback arrive on this one instance.
 */
public class Start extends Activity implements View.OnClickListener, MoPubInterstitial.InterstitialAdListener {
	
	View playMemoryButton;
	View playMatchButton;
	View playRepeatButton;
	View playPuzzleButton;
	View playRotatePuzzleButton;
	View playShapeButton;
	View playDotButton;
	View playScratchButton;
	View moreGameButton;
	/**
	 * Holds the configuration read in onCreate, before the layout is set; onConfigurationChanged
	 * passes it on.
	 */
	Configuration PortraitConfig;
	RelativeLayout relative;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		  // Hands the superclass the configuration saved in onCreate, not newConfig.
		  super.onConfigurationChanged(PortraitConfig);
	}
		
	
	/**
	 * Used only for the "Game" extra sent to the levels screen. Its ordinals differ from
	 * CHOOSED_GAME after MATCH (REPEAT is 5 here but 7 there), so the receiver must decode the
	 * value with this enum.
	 */
	public static enum CHOSED_GAME  {
		MEMORY, JIGSAW, ROTATE, SHAPE, MATCH, REPEAT
	}
	
	public static enum CHOOSED_GAME  {
		MEMORY, JIGSAW, ROTATE, SHAPE, MATCH, DOT, SCRATCH, REPEAT, LEVEL
	}
	
	/**
	 * Set on every game button press; the six level-based games all store LEVEL rather than their
	 * own value.
	 */
	public static CHOOSED_GAME runGame;
	/**
	 * Written each time showInterstitialAd runs; it is static, so the value survives this activity
	 * being recreated.
	 */
	static Long lastInterstitialRunTime=0L;
	
	
	/**
	 * Pictures and Images are the same list objects as GameSettings.faceResIds and imageResIds,
	 * assigned in onCreate, so filling one fills the other.
	 */
	public static List<Integer> Pictures;
	public static List<Integer> Images;
	public static List<Integer> Numbers_blue;
	public static List<Integer> Numbers_red;
	public static List<Integer> Numbers_green;
	
	public static String AdHubId = "YOUR_ADHUB_ID";
	public static String MoPubBigId = "YOUR_MOPUB_BIG_AD_UNIT_ID";
	public static String MoPubSmallId = "YOUR_MOPUB_SMALL_AD_UNIT_ID";
	public static String MoPubPhoneInterstitialId = "YOUR_MOPUB_PHONE_INTERSTITIAL_ID";
	public static String MoPubTabletInterstitialId = "YOUR_MOPUB_TABLET_INTERSTITIAL_ID";
	public static int INSTERTITIAL_WAIT_TIME = 0;

	public static String ChartboostAppId = "YOUR_CHARTBOOST_APP_ID";
	public static String ChartboostAppSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	static Chartboost cb;
	static MoPubInterstitial interstitial;
	/**
	 * Set from getApplicationContext in onCreate; getAppContext returns null until that has run.
	 */
	private static Context context;


	public static Context getAppContext() {
        return Start.context;
    }
	
	public void showInterstitialAd()
	{
		// The timestamp is taken before the load starts, so it records the request, not when an ad
		// appears.
		lastInterstitialRunTime = System.currentTimeMillis();
		interstitial.setInterstitialAdListener(this);
		// Loading is asynchronous; the outcome arrives through the listener methods below.
		interstitial.load();
	}
	
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
	
		Log.d("AD_FAIL","No ad available");
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
	 
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
	}


	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) {
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Build.VERSION.SDK is a string, so it is parsed before being compared with FROYO. The
		// same guard around every cb call matches the one in onCreate, where cb is assigned.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO ){
			cb.onStop(this);
		}
	}
	
    @SuppressLint("NewApi")
	@Override
    public void onBackPressed() {

    	if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO ){
			// Chartboost gets the first chance to consume the press. Only if it declines does the
			// exit dialog ask; its buttons decide.
			if (cb.onBackPressed())
				return;
			else
			    confirmExit();
    	}
    		
    }
    
    @Override
	protected void onStart() {
    	super.onStart();
    	// Starts the Chartboost session and pre-caches interstitial and more-apps content each
    	// time the screen becomes visible.
    	if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO ){
	    		cb.onStart(this);
	    		cb.startSession();
	    		cb.cacheInterstitial();
	    		cb.cacheMoreApps();
    	}
    }

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //To remove title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		System.gc();


		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO ){
			cb = Chartboost.sharedChartboost();
			cb.onCreate(this, ChartboostAppId, ChartboostAppSignature, null);
		}
		
		// The tablet flag decides which ad unit id the interstitial is built with; the instance is
		// replaced on every onCreate.
		if (GameSettings.isTablet)
			interstitial = new MoPubInterstitial(this, MoPubTabletInterstitialId);
		else
			interstitial = new MoPubInterstitial(this, MoPubPhoneInterstitialId);
		
		showInterstitialAd();
		Start.context = getApplicationContext();
		
		PortraitConfig = this.getResources().getConfiguration();
		
	    this.setContentView(R.layout.main);
	    
	    
		MemoryMain.BestScoreLevel = new int[MemoryMain.level.length];
		// Mode 0 is MODE_PRIVATE. Every saved value defaults to 0 when its key is absent, so a
		// fresh install starts at level 0 with zero best scores.
		GameSettings.settings = getSharedPreferences("ChristmasPackPrefs", 0);
		GameSettings.editor = GameSettings.settings.edit();
		MemoryMain.LastOpenLevel = GameSettings.settings.getInt("LastOpenLevel", 0);
		
		for(int i = 0; i < MemoryMain.level.length ; i++) {
			// The keys are 1-based: with i = 0 this reads "BestScoreLevel1", and the last index
			// reads "BestScoreLevel" + level.length.
			MemoryMain.BestScoreLevel[i] = GameSettings.settings.getInt("BestScoreLevel" + (i+1), 0);
		}
		
		
		MatchMain.bestScores = new int[MatchMain.levelSizes.length];
		GameSettings.settings = getSharedPreferences("ChristmasPackPrefs", 0);
		GameSettings.editor = GameSettings.settings.edit();
		MatchMain.highestLevel = GameSettings.settings.getInt("MatchLastOpenLevel", 0);
		
		for(int i = 0; i < MatchMain.levelSizes.length ; i++) {
			MatchMain.bestScores[i] = GameSettings.settings.getInt("MatchBestScoreLevel" + (i+1), 0);
		}
		
		// These three games and those below keep only their highest opened level, with no
		// per-level scores, and they reuse the same preferences object.
		RepeatMain.LastOpenLevel = GameSettings.settings.getInt("RepeatLastOpenLevel", 0);
		
		PuzzleMain.LastOpenLevel = GameSettings.settings.getInt("JigsawLastOpenLevel", 0);
		
		RotateMain.maxOpenLevel = GameSettings.settings.getInt("RotateLastOpenLevel", 0);
		
		ShapeMain.maxLevel = GameSettings.settings.getInt("ShapeLastOpenLevel", 0);
		
		relative = (RelativeLayout) findViewById(R.id.myLayout);
	    
		playMemoryButton = findViewById(R.id.memory_button);
	    playMemoryButton.setOnClickListener(this);
	    
	    playMatchButton = findViewById(R.id.match_button);
	    playMatchButton.setOnClickListener(this);

	    playRepeatButton = findViewById(R.id.repeat_button);
	    playRepeatButton.setOnClickListener(this);
	    
	    playPuzzleButton = findViewById(R.id.puzzle_button);
	    playPuzzleButton.setOnClickListener(this);
	    
	    playRotatePuzzleButton = findViewById(R.id.rotate_puzzle_button);
	    playRotatePuzzleButton.setOnClickListener(this);
	    
	    playShapeButton = findViewById(R.id.shape_button);
	    playShapeButton.setOnClickListener(this);
	    
	    playDotButton = findViewById(R.id.dot_button);
	    playDotButton.setOnClickListener(this);
	    
	    playScratchButton = findViewById(R.id.scratch_button);
	    playScratchButton.setOnClickListener(this);

	    moreGameButton = findViewById(R.id.more_button);
	    moreGameButton.setOnClickListener(this);
	    
	    
	    //LINES FOR SETTING PROPER HEIGTH AND WIDTH OF BUTTON BACKGROUNDS
	    ViewGroup.LayoutParams params = playMemoryButton.getLayoutParams();
	    // Integer division: a 1080 px wide screen gives w = 360, so each button becomes 720 × 720,
	    // about two thirds of the width; 800 px gives 266 and 532.
	    int w = DisplayUtils.getDisplayMetrics(this.getWindowManager()).widthPixels / 3; //Getting width resoluiton of current screen
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playMatchButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playRepeatButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playPuzzleButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playRotatePuzzleButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playShapeButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playDotButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = playScratchButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
    	params = moreGameButton.getLayoutParams();
    	params.width = w*2;
    	params.height = w*2;
    	
	    try
	    {
	    	// Takes the larger of the last level's two dimensions, on the assumption that the last
	    	// level is the biggest. A last level of 4 by 5 gives max = 5, so square 5 × 5 arrays
	    	// fit either orientation.
	    	int max = MemoryMain.level[MemoryMain.level.length - 1][0];
	    	if(max < MemoryMain.level[MemoryMain.level.length - 1][1]) max = MemoryMain.level[MemoryMain.level.length - 1][1];
	    	
	    	MemoryMain.cardsState = new MemoryMain.CARD_STATE[max][max];
	    	MemoryMain.cards = new int[max][max];
	    	
	    	max = MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0];
	    	if(max < MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]) max = MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1];
	    	
	    	MatchMain.cardStates = new MatchMain.CardState[max][max];
	    	MatchMain.cardIds = new int[max][max];
	    	
	    	max = RepeatMain.level[RepeatMain.level.length - 1][0];
	    	if(max < RepeatMain.level[RepeatMain.level.length - 1][1]) max = RepeatMain.level[RepeatMain.level.length - 1][1];
	    	
			RepeatMain.cardsState = new RepeatMain.CARD_STATE[max][max];
	    	RepeatMain.cards = new int[max][max];
	    	
	    	// The chained assignment makes each static field here and its GameSettings counterpart
	    	// refer to one new list.
	    	Pictures = GameSettings.faceResIds = new ArrayList<Integer>();
	    	Images = GameSettings.imageResIds = new ArrayList<Integer>();
	    	Numbers_blue = new ArrayList<Integer>();
	    	Numbers_red = new ArrayList<Integer>();
	    	Numbers_green = new ArrayList<Integer>();
	    	
	    	// The prefixes are loaded in this order into their lists; each list holds only the ids
	    	// found before the first gap in its numbering.
	    	loadResource("p", Start.Pictures);
	    	loadResource("img", Start.Images);
	    	loadResource("n", Start.Numbers_blue);
	    	loadResource("nred", Start.Numbers_red);
	    	loadResource("ngreen", Start.Numbers_green);
	    	
	    }
	    catch(Exception e) {
	    	System.gc();
	    	MemoryMain.cardsState = new MemoryMain.CARD_STATE[MemoryMain.level[MemoryMain.level.length - 1][0]][MemoryMain.level[MemoryMain.level.length - 1][1]];
	    	MemoryMain.cards = new int[MemoryMain.level[MemoryMain.level.length - 1][0]][MemoryMain.level[MemoryMain.level.length - 1][1]];

	    	MatchMain.cardStates = new MatchMain.CardState[MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]];
	    	MatchMain.cardIds = new int[MatchMain.levelSizes[MatchMain.levelSizes.length - 1][0]][MatchMain.levelSizes[MatchMain.levelSizes.length - 1][1]];
	    	
	    	Pictures = GameSettings.faceResIds = new ArrayList<Integer>();
	    	Images = GameSettings.imageResIds = new ArrayList<Integer>();
	    	Numbers_blue = new ArrayList<Integer>();
	    	Numbers_red = new ArrayList<Integer>();
	    	Numbers_green = new ArrayList<Integer>();
	    	
	    	loadResource("p", Start.Pictures);
	    	loadResource("img", Start.Images);
	    	loadResource("n", Start.Numbers_blue);
	    	loadResource("nred", Start.Numbers_red);
	    	loadResource("ngreen", Start.Numbers_green);
	    	
	    }
	    
    
	}
	
	
	// Collects drawable ids named Mask1, Mask2, ... until the first missing one
	private void loadResource(String Mask, List<Integer> ar){
		int i = 1;
		
		while(true)
		{
			int j = getResources().getIdentifier(Mask +  i, "drawable",	"bradezo.dino.pack");
			if (j == 0) break;
			ar.add(j);
			i++;		
		}
	}
    

	   @Override
       public void onDestroy() {
	         super.onDestroy();
	         // interstitial is always created in onCreate, so it is destroyed without a check; cb
	         // only exists on FROYO or later, hence the guard.
	         interstitial.destroy();
	         if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO ) 
		         cb.onDestroy(this);
       }
	
	@Override
	public void onResume() {
		// onResume runs after onCreate and after returning from a game, so it both sets the first
		// backgrounds and replaces those removed by UnloadBitmaps.
		super.onResume();
		playMemoryButton.setBackgroundResource(R.drawable.button_memory);
		playMatchButton.setBackgroundResource(R.drawable.button_match);
		playRepeatButton.setBackgroundResource(R.drawable.button_repeat);
		playPuzzleButton.setBackgroundResource(R.drawable.button_puzzle);
		playRotatePuzzleButton.setBackgroundResource(R.drawable.button_rotate_puzzle);
	    playShapeButton.setBackgroundResource(R.drawable.button_shape);
	    playDotButton.setBackgroundResource(R.drawable.button_dot);
	    playScratchButton.setBackgroundResource(R.drawable.button_scratch);
	    moreGameButton.setBackgroundResource(R.drawable.more_games);
	    relative.setBackgroundResource(R.drawable.img22);
	}
	
    public void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_msg));
		// Not cancelable, so back or an outside touch cannot dismiss it; one of the two buttons
		// must be pressed.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.yes_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
            	// The flag is set before finish so code elsewhere that reads GameSettings can see
            	// the launcher is closing.
            	GameSettings.isStartFinished = true;
            	UnloadBitmaps();
            	finish();
			}
		});

		builder.setNegativeButton(getString(R.string.no_msg), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only closes the dialog; the activity keeps running.
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
    }

    private void UnloadBitmaps() {
    	// Resource id 0 removes the background, so the views no longer hold those drawables while
    	// another screen is in front or the activity finishes.
    	playMemoryButton.setBackgroundResource(0);
    	playMatchButton.setBackgroundResource(0);
    	playRepeatButton.setBackgroundResource(0);
    	playPuzzleButton.setBackgroundResource(0);
    	playRotatePuzzleButton.setBackgroundResource(0);
    	playShapeButton.setBackgroundResource(0);
    	playDotButton.setBackgroundResource(0);
    	playScratchButton.setBackgroundResource(0);
    	moreGameButton.setBackgroundResource(0);
    	relative.setBackgroundResource(0);
    }

	@Override
	public void onClick(View v) {
		System.gc();
	    Intent intent;
	    // Cases that match no id, such as a click from any other view, fall through without
	    // starting anything.
	    switch(v.getId()) {
	    case R.id.memory_button:
	    	runGame = CHOOSED_GAME.LEVEL;
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extra is an int ordinal: MEMORY sends 0, JIGSAW 1, ROTATE 2, SHAPE 3, MATCH 4
            // and REPEAT 5.
            intent.putExtra("Game", CHOSED_GAME.MEMORY.ordinal());
            // Backgrounds are cleared before startActivity; onResume puts them back when the user
            // returns.
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	    
	    case R.id.match_button:
	    	runGame = CHOOSED_GAME.LEVEL;
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", CHOSED_GAME.MATCH.ordinal());
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	    	
	    case R.id.repeat_button:
	    	runGame = CHOOSED_GAME.LEVEL;
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", CHOSED_GAME.REPEAT.ordinal());
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	    
	    case R.id.puzzle_button:
	    	runGame = CHOOSED_GAME.LEVEL;
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", CHOSED_GAME.JIGSAW.ordinal());
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	   
	    case R.id.rotate_puzzle_button:
	    	runGame = CHOOSED_GAME.LEVEL;
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", CHOSED_GAME.ROTATE.ordinal());
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	    
	    case R.id.shape_button:
	    	runGame = CHOOSED_GAME.LEVEL;
            intent = new Intent(this, levels.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Game", CHOSED_GAME.SHAPE.ordinal());
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	    	
	    case R.id.dot_button:
	    	runGame = CHOOSED_GAME.DOT;
            // Dot and Scratch skip the levels screen and send no "Game" extra; runGame alone tells
            // them apart.
            intent = new Intent(this, DotMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	    	
	    case R.id.scratch_button:
	    	runGame = CHOOSED_GAME.SCRATCH;
	    	intent = new Intent(this, ScratchMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UnloadBitmaps();
            startActivity(intent);
	    	break;
	   
	    case R.id.more_button:
	    	// Not wrapped in the SDK version check that guards the other cb calls.
	    	cb.showMoreApps();
	    	break;
	    }
	}

}
