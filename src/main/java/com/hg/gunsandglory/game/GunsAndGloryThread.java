package com.hg.gunsandglory.game;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.datastorage.BasicMap;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.GameDesignWaves;
import com.hg.gunsandglory.datastorage.PriorityMap;
import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.fx.GameObjectFX;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.EnemyDirector;
import com.hg.gunsandglory.gamelogic.EnemyDirectorField;
import com.hg.gunsandglory.gamelogic.GameCursor;
import com.hg.gunsandglory.gamelogic.GameObject;
import com.hg.gunsandglory.gamelogic.GameObjectEnemy;
import com.hg.gunsandglory.gamelogic.GameObjectManager;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.gamelogic.SpawnPoolManager;
import com.hg.gunsandglory.gamelogic.UnitDirector;
import com.hg.gunsandglory.gamelogic.Wave;
import com.hg.gunsandglory.gamelogic.WaveManager;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.Minimap;
import com.hg.gunsandglory.graphics.MoveArrow;
import com.hg.gunsandglory.graphics.SheriffStarWidget;
import com.hg.gunsandglory.graphics.SpeechBubble;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.Gambler;
import com.hg.gunsandglory.units.GameObjectUnit;

import java.lang.reflect.Method;
import java.util.LinkedList;

/**
 * Thread for the actual game rendering
 * All images and bitmaps have to be loaded in the constructor
 * After that the game is running in run() - all input is received here
 */
public class GunsAndGloryThread extends Thread {

	// final fields
	public static final int TILESIZE = 32;
	public static final int EVENT_RETURN_TRUE = 1;
	public static final int EVENT_RETURN_FALSE = 2;
	public static final int EVENT_RETURN_SUPER = 3;

	// final fields for Message.what
	public static final int MESSAGE_CODE_SYNC = 1;
	public static final int MESSAGE_CODE_KEYEVENT = 2;
	public static final int MESSAGE_CODE_TOUCHEVENT = 3;
	public static final int MESSAGE_CODE_CUSTOM = 4;

	public static boolean useBackgroundBuffer = true;
	public static boolean mUpdateBackgroundBuffer = true;
	
	private static final int TILED_MARGIN_SIZE = 2;
	private static final long MEMORY_LIMITATION = 64 * 1024 * 1024;

	/**
	 * the game cursor
	 */
	private GameCursor mCursor;

	private float mWaveArrowAnimator;

	// frame time
	public static float dt;

	// game relevant
	public static int cash, lives, wave, maxLives, maxWave, difficulty;
	public static int maxUpgrades, cashMade;

	// threshold for triggering the enemy message
	public static int triggerMessageMinEnemy;

	// managers
	public static SpawnPoolManager spm;
	public static WaveManager wm;
	public static GameObjectManager gom;
	public static UnitDirector ud;
	public static PriorityMap pm;
	public static EnemyDirector ed;
	public static BasicMap bm;
	public static BackgroundMap bgm;
	public static CollisionManager cmUnits;
	public static CollisionManager cmEnemys;
	public static Randomizer random;
	public static SfxManager sfxm;

	// for scaling
	public static float tileSizeFactor = 1; // tile related extra factor to scaling
	public static int originalTilesize = 32; // tile related starting size
	/**
	 * standard_scale is a compile-time constant, so using it before its declaration still gives (6
	 * * 16) / 2 = 48 px.
	 */
	public static int realTilesize = (6 * 16) / GunsAndGloryThread.standard_scale;
	public static float mScalingFactor;

	public static final int standard_scale = 2;
	public static int scale = 6;
	private float mScaleValue = 0f;
	private float mDisplayFocusX = 0f;
	private float mDisplayFocusY = 0f;
	private float mCameraFocusXOrig = 0f;
	private float mCameraFocusYOrig = 0f;

	// camera movement, has to be set to invalidate immediately
	public static int cameraX = 0;
	public static int cameraY = 0;
	public static int gotoCameraX;
	public static int gotoCameraY;
	public boolean mInvalidateForMovement;
	public static boolean mStopUnits;
	public int eventX;
	public int eventY;
	public boolean mPaused;
	public boolean mRestartLevel;
	public static boolean continueGame = true;

	private boolean syncTouch;
	private LinkedList<Message> mMessageBuffer = new LinkedList<Message>();
	private Message mSync;
	private Message mLastTouch;

	public static boolean actionInProgress = false;
	static Paint mEnemiesPaint = new Paint();
	private Rect mHudBarRect = new Rect();
	public static float mMinScaleFactor = 1;
	public static float mMaxScaleFactor = 1;
	private Rect mUpgradeSignRect = new Rect();
	private boolean mStartedOnUpgradeSign;
	private boolean mStartedOnHudArea;
	private boolean mStartedOnPauseButton;
	private Matrix mHudTopMatrixCenter = new Matrix();
	private Matrix mHudTopMatrixLeft = new Matrix();
	private Matrix mHudTopMatrixRight = new Matrix();
	private Rect mHudPauseRect = new Rect();
	private Matrix mHudPauseMatrix = new Matrix();
	public static boolean upgradeUnitPossible = false;
	private int mUpgradeSignWidth;
	private int mUpgradeSignHeight;
	private Animation mUpgradeSignShowAnimation;
	private Animation mUpgradeSignHideAnimation;
	public static boolean mUpgradeSignHidden = true;
	public static boolean mIncreaseShowUnitOffset;
	public static boolean mDecreaseShowUnitOffset;

	// frames left until joystick input counts as released
	private int pad1Timer = -1;
	private int pad2Timer = -1;
	public static float showUnitOffsetY = 0;
	public static float mShowUnitOffsetAnimator = 0;
	private int mCursorAnimationdirection = 2;
	private int mWaveArrowAnimationdirection = 1;
	private int mGlowAnimationdirection = 1;
	private float mCursorAnimator = 20;
	public static float cameraXgoal, cameraYgoal;
	public static boolean mSmoothScroll;
	public static SheriffStarWidget mSheriffStar;
	private int requestStartWaveDialog;
	private float mGlowAnimator = 1f;
	public static int specialEndText = -1;
	public static int specialEndPortrait = R.drawable.portrait_gunslinger;
	static Rect drawUnitInfoSrc = new Rect();
	static Rect drawUnitInfoDst = new Rect();
	public static boolean mWaitStartLevel;
	public static GameObjectUnit selectedUnit;
	public static GameObjectUnit lastSelectedUnit;
	public static GameObjectEnemy selectedPrioEnemy;
	public static GameObjectUnit askedForHireUnit;
	public static GameObjectUnit selectedUnitForDialog;
	public static Gambler askedGambler;
	public static GamblerDialog gamblerDialog;
	public static boolean mWaveArrowVisible;
	public int mCanvasWidth;
	public int mCanvasHeight;
	public static Minimap mMinimap;
	public static Paint mGlowingCirclePaint = new Paint();
	public static int camMinX, camMinY, camMaxX, camMaxY;
	private boolean reInit = true;
	public static EnemyDirectorField[] mSpawnFields;
	private static long mTimeElapsed;
	private MoveArrow mMoveArrow;
	public static float mDirSelectedObjectX, mDirSelectedObjectY;
	Rect mFrameSrc = new Rect();
	RectF mFrameDst = new RectF();
	public static Rect mSafeArea;
	private Point mLastPosition = new Point();
	private int mMoveTolerance = 20;
	Rect mBackgroundSrc;
	Rect mBackgroundDst;
	private boolean mDialogShown;
	public boolean mStartNextLevel;
	private LevelPack mLevelPack;
	// game time
	public static long NOW;
	long lastNOW;
	public LinkedList<SpeechBubble> mBalloonQueue = new LinkedList<SpeechBubble>();
	public boolean mRequestClose;
	private boolean mMoved;
	private static final float filterKernel = 0.7f;
	private boolean mScrolling;
	private int eventXOnDown;
	private int eventYOnDown;
	private boolean mScrollFromMinimap;
	public GameObjectUnit selUnit;
	private static BitmapManager bmpCache;
	int mPlayfieldRealHeight, mPlayfieldRealWidth;
	
	byte mPlayfieldHeigthInTiles, mPlayfieldWidthInTiles;

	Rect selectorSrc = new Rect();
	RectF selectorDst = new RectF();
	int selectorAddH;
	Rect crosshairSrc = new Rect();
	RectF crosshairDst = new RectF();
	public InputEvent padEvent = new InputEvent(2);

	// bounds of the bridge and pier images currently drawn
	private float left, top, right, bottom;

	public GunsAndGloryThread(SurfaceHolder surfaceHolder, Context context, Playfield playfield) {
		//Initialize reference
		Playfield.mThread = this;
		
		mLevelPack = LevelPack.create();
		mStartNextLevel = false;

		// load ingame images, reduced in size on devices with little memory
		bmpCache = BitmapManager.sharedInstance();
		Runtime r = Runtime.getRuntime();
		long maxM = r.maxMemory();
		// Devices with less than 64 MB of heap get smaller bitmaps.
		if (maxM < MEMORY_LIMITATION) {
			bmpCache.setReducedBitmapSize(true);
		}
		// Whether a full background buffer fits is decided per density: more than 16 MB on low
		// density, more than 24 MB on medium and more than 30 MB on high density.
		if (GunsAndGloryApp.screenDensity < 1) {
			useBackgroundBuffer = maxM > (16 * 1024 * 1024);
		} else if (GunsAndGloryApp.screenDensity > 1) {
			useBackgroundBuffer = maxM > (30 * 1024 * 1024);
		} else {
			useBackgroundBuffer = maxM > (24 * 1024 * 1024);
		}
		bmpCache.loadIngameImagesBySize();

		// area in which the selected unit may move without scrolling
		mSafeArea = new Rect();

		// initialize all graphical HUD stuffs
		mGlowingCirclePaint.setColor(Color.argb(40, 255, 255, 255));
		GunsAndGloryApp app = GunsAndGloryApp.getApplication();
		resetHUDLayout(app.getScreenWidth(GameScreenActivity.instance), app.getScreenHeight(GameScreenActivity.instance));

		// recalculate the layout once the surface size is known
		mResetLayout = true;

		mMoveArrow = new MoveArrow();

		// rects used for drawing tiles and arrows
		mBackgroundSrc = new Rect();
		mBackgroundDst = new Rect();

		NOW = 0;
		mSurfaceHolder = surfaceHolder;

		mTimeElapsed = System.currentTimeMillis();
		random = new Randomizer();
		actionInProgress = false;
		sfxm = new SfxManager();

		// onLoadGame must run before bgm is used for the playfield size and minimap below.
		onLoadGame();

		mPlayfieldRealWidth = bgm.width * realTilesize;
		mPlayfieldRealHeight = bgm.height * realTilesize;

		mMinimap = new Minimap();
		mSmoothScroll = false;
		initCamera();
		onEnterGame();
		// if game is newly loaded, the game is paused for display of start of the game dialog
		setRunning(true);
		setPaused(true);

		mSafeArea.set(realTilesize * 2, realTilesize * 4, mCanvasWidth - realTilesize * 2, mCanvasHeight - realTilesize * 2);
		setScaleFactorForMap(bgm);

		mCursor = new GameCursor(playfield);

		// The collect and finalize calls after image loading try to free memory from the previous
		// level before the loop starts.
		System.gc();
		System.runFinalization();
		System.gc();
	}

	/**
	 * Resets layout
	 */
	private void resetHUDLayout(int width, int height) {
		// save surface dimensions
		mCanvasWidth = width;
		mCanvasHeight = height;

		// reset transformation matrix
		mHudPauseMatrix.reset();

		// size of the upgrade sign
		mUpgradeSignWidth = bmpCache.getBitmap(R.drawable.hud_wooden_sign_left).getWidth();
		mUpgradeSignHeight = bmpCache.getBitmap(R.drawable.hud_wooden_sign_left).getHeight();

		// top related
		// store X coordinate for offset
		// set HUD area
		int offsetTopX = (mCanvasWidth - bmpCache.getBitmap(R.drawable.gng_hud_0_top).getWidth()) / 2;
		int offsetLeftX = offsetTopX - bmpCache.getBitmap(R.drawable.gng_hud_0_top_left).getWidth();
		int offsetRightX = offsetTopX + bmpCache.getBitmap(R.drawable.gng_hud_0_top).getWidth();
		int offsetPauseX = offsetTopX + 5;

		mHudBarRect.top = 0;
		mHudBarRect.bottom = bmpCache.getBitmap(R.drawable.gng_hud_0_top).getHeight();
		mHudBarRect.left = offsetLeftX;
		mHudBarRect.right = offsetRightX + bmpCache.getBitmap(R.drawable.gng_hud_0_top_right).getWidth();

		// reset matrix and distribute screen width horizontally based on HUD parts width
		if (GunsAndGloryApp.screenDensity < 1 && mCanvasWidth <= 320) {
			mHudTopMatrixCenter.setScale(0.95f, 0.95f);
			mHudTopMatrixCenter.postTranslate(offsetTopX, 0);
			mHudPauseMatrix.setScale(0.95f, 0.95f);
			mHudPauseMatrix.postTranslate(offsetPauseX, 0);
		} else {
			mHudTopMatrixCenter.setTranslate(offsetTopX, 0);
			mHudPauseMatrix.setTranslate(offsetPauseX, 0);
		}
		mHudTopMatrixLeft.setTranslate(offsetLeftX, 0);
		mHudTopMatrixRight.setTranslate(offsetRightX, 0);

		// pause HUD bar related
		mHudPauseRect.top = 0;
		mHudPauseRect.bottom = bmpCache.getBitmap(R.drawable.gng_hud_1_top_pause).getHeight();
		mHudPauseRect.left = offsetPauseX;
		mHudPauseRect.right = mHudPauseRect.left + bmpCache.getBitmap(R.drawable.gng_hud_1_top_pause).getWidth();

		// reset minimap position
		if (mMinimap != null) {
			mMinimap.resetMinimapPosition(mCanvasWidth, mCanvasHeight);
		}

		// reset sheriff star widget
		if (mSheriffStar != null) {
			mSheriffStar.resetSheriffStarWidget(mCanvasWidth / 2 + GameScreenActivity.instance.getResources().getDimensionPixelOffset(R.dimen.gs_sheriff_image_left_margin), 0);
		}

		mResetLayout = false;
	}

	/**
	 * Calculates the scaling factor based on the screen width and passed {@link BackgroundMap}
	 * The calculated factor is limited by the minimum and maximum scalefactor
	 * 
	 * @param map
	 *            - {@link BackgroundMap} to be used
	 */
	private void setScaleFactorForMap(BackgroundMap map) {
		// retrieve display information
		DisplayMetrics dm = new DisplayMetrics();
		GunsAndGloryApp.getApplication().getMetrics(dm);

		// calculate scale factor based on width
		int dimFactor = dm.widthPixels;
		// This is the zoom at which the whole map width fits the screen. For example, 1280 px
		// across a 20-tile map is 1280 / 640 = 2.0, then clamped to [mMinScaleFactor,
		// mMaxScaleFactor].
		float newScaleFactor = (float) dimFactor / (map.width * TILESIZE);

		// check scaling result
		if (newScaleFactor < mMinScaleFactor) {
			newScaleFactor = mMinScaleFactor;
		} else if (newScaleFactor > mMaxScaleFactor) {
			newScaleFactor = mMaxScaleFactor;
		}

		// calculate difference (positive or negative) and set scale factor
		mScaleValue = newScaleFactor - mScalingFactor;
	}

	public static boolean checkOnOutputForHighscore() {
		GunsAndGloryApp app = GunsAndGloryApp.getApplication();
		// The score is the difficulty-adjusted sum of cash spent and cash held, compared with the
		// stored highscore for this level.
		return Playfield.mThread.mLevelPack.getDifficultyModValue(0, cashMade + cash) > app.getHighscore(LevelPack.getLevel(false));
	}

	public void setPaused(boolean paused) {
		this.mPaused = paused;
		// Pausing or resuming restores NOW from the last frame and restarts the wall clock, so the
		// paused time is not counted as one big dt.
		NOW = lastNOW;
		mTimeElapsed = System.currentTimeMillis();
		GameScreenActivity.mLastTimeElapsed = mTimeElapsed;
	}

	/**
	 * Starts the next level of the level pack for the currently selected mode.
	 */
	public void startNextLevel() {
		// The next level is stored first because restartLevel reads the level number.
		LevelPack.setLevel(LevelPack.getLevel(false) + 1);
		mSmoothScroll = false;
		restartLevel();
		setPaused(false);
		mInvalidateForMovement = true;

		UserProfile.getCurrentProfile().setSaveGameStatus(LevelPack.getStateCode(), 0);
		mLevelPack.setBackgroundLoop(true);
	}

	/**
	 * Updates the scaling factor of the {@link Playfield} and things on it
	 * 
	 * @param scaleValue
	 *            - value to be added to the current scale factor
	 */
	public void updateScreenScaling(float scaleValue, float focusX, float focusY) {
		// calculate potential new value
		float newRawScaleFactor = mScalingFactor + mScaleValue + scaleValue;
		// round to nearest hundredth
		float newScaleFactor = Math.round(newRawScaleFactor * 100) / 100f;

		// check for minimum scale factor for scaling out
		boolean canScale = false;
		if (scaleValue < 0) {
			// check for minimum/maximum scale factor
			if (newScaleFactor >= mMinScaleFactor) {
				mScaleValue += scaleValue;
				canScale = true;
			} else if (newScaleFactor < mMinScaleFactor && mScalingFactor > mMinScaleFactor) {
				// clamp to the minimum scale factor
				mScaleValue = mMinScaleFactor - mScalingFactor;
				canScale = true;
			}
			// check for maximum scale factor for scaling in
		} else if (scaleValue > 0) {
			// check for minimum/maximum scale factor
			if (newScaleFactor <= mMaxScaleFactor) {
				mScaleValue += scaleValue;
				canScale = true;
			} else if (newScaleFactor > mMaxScaleFactor && mScalingFactor < mMaxScaleFactor) {
				// clamp to the maximum scale factor
				mScaleValue = mMaxScaleFactor - mScalingFactor;
				canScale = true;
			}
		}

		// update new focus-points
		if (canScale && (focusX != 0 || focusY != 0)) {
			mDisplayFocusX = focusX;
			mDisplayFocusY = focusY;

			// calculate original focus-points
			mCameraFocusXOrig = ((mDisplayFocusX - cameraX * realTilesize / 7680) / realTilesize) * originalTilesize;
			mCameraFocusYOrig = ((mDisplayFocusY - cameraY * realTilesize / 7680) / realTilesize) * originalTilesize;
		}
	}

	/**
	 * Restarts the currently selected level
	 */
	public void restartLevel() {
		int level = LevelPack.getLevel(false);

		// Difficulty starts each level at 1000 and is then averaged with the enemies' measured
		// difficulty after each wave.
		difficulty = 1000;
		wave = 0;
		mWaitStartLevel = true;
		cashMade = 0;
		selectedUnit = null;
		lastSelectedUnit = null;
		bm = new BasicMap(level);
		mLevelPack.resetBackgroundBuffer();
		bgm = new BackgroundMap(bm);

		mPlayfieldRealWidth = bgm.width * realTilesize;
		mPlayfieldRealHeight = bgm.height * realTilesize;

		mSmoothScroll = true;
		initCamera();

		random.reset();

		cmUnits = new CollisionManager(bgm, true, false);
		cmEnemys = new CollisionManager(bgm, false, false);
		gom = new GameObjectManager(bm, cmUnits, false);

		ed = new EnemyDirector(bm, bgm, gom, cmEnemys, difficulty);

		pm = new PriorityMap(bm, ed);

		ud = new UnitDirector(pm, bgm, gom);
		spm = new SpawnPoolManager(gom, ud);

		wm = new WaveManager(100, ed);

		GameDesignWaves.setWaves(wm, spm, level);
		maxWave = wm.waveListCounter;

		if (spm != null) {
			spm.performActionsForWave(wave);
		}

		// get values from GameDesignData
		cash = GameDesignData.gameDesignData[level - 1][0];
		lives = GameDesignData.gameDesignData[level - 1][1];
		maxLives = lives;
		ed.setEnemyHPMultiplier(GameDesignData.gameDesignData[level - 1][mLevelPack.getDifficultyIndex(3)]);

		// used for HUD stuff
		maxUpgrades = GameDesignData.gameDesignData[level - 1][4];

		// threshold for the enemy message
		triggerMessageMinEnemy = GameDesignData.gameDesignData[level - 1][6];

		onEnterGame();

		// force invalidation of all related HUD information
		GameScreenActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameScreenActivity.instance.setImageTextView();
			}
		});
	}

	public void onLoadGame() {
		int level = LevelPack.getLevel(false);

		boolean isFromSaveGame;
		// Status 1 means a wave-boundary save exists for this level pack state. Then the
		// start-level dialog is skipped and the objects are restored after the managers are built.
		if (UserProfile.getCurrentProfile().getSaveGameStatus(LevelPack.getStateCode()) == 1) {
			// load a saved game
			isFromSaveGame = true;

			// do not show start level dialog
			mWaitStartLevel = false;
		} else {
			// create a save game from scratch
			isFromSaveGame = false;

			// reset values
			difficulty = 1000;
			wave = 0;
			cashMade = 0;

			mWaitStartLevel = true;
			UserProfile.getCurrentProfile().setSaveGameStatus(LevelPack.getStateCode(), 0);
		}

		bm = new BasicMap(level);
		mLevelPack.resetBackgroundBuffer();
		bgm = new BackgroundMap(bm);

		cmUnits = new CollisionManager(bgm, true, false);
		cmEnemys = new CollisionManager(bgm, false, false);
		gom = new GameObjectManager(bm, cmUnits, isFromSaveGame);
		ed = new EnemyDirector(bm, bgm, gom, cmEnemys, difficulty);
		pm = new PriorityMap(bm, ed);
		ud = new UnitDirector(pm, bgm, gom);
		spm = new SpawnPoolManager(gom, ud);
		wm = new WaveManager(100, ed);
		GameDesignWaves.setWaves(wm, spm, level);
		maxWave = wm.waveListCounter;

		if (spm != null) {
			spm.performActionsForWave(wave);
		}

		// get values from GameDesignData
		cash = GameDesignData.gameDesignData[level - 1][0];
		lives = GameDesignData.gameDesignData[level - 1][1];
		maxLives = lives;

		// used for HUD stuff
		maxUpgrades = GameDesignData.gameDesignData[level - 1][4];

		// threshold for the enemy message
		triggerMessageMinEnemy = GameDesignData.gameDesignData[level - 1][6];

		selectedPrioEnemy = null;

		// The save game is applied after the design values, so saved cash, lives and waves
		// override the level defaults.
		if (isFromSaveGame) {
			SaveGame.loadSavegameData(Playfield.instance.getContext(), LevelPack.getStateCode(), false, this);
		}

		// The HP multiplier is set last, after any save data was loaded.
		ed.setEnemyHPMultiplier(GameDesignData.gameDesignData[level - 1][mLevelPack.getDifficultyIndex(3)]);
	}

	/**
	 * actions, when the player enters the level so some messages could be drawn before the game starts
	 */
	public void onEnterGame() {
		mWaveArrowVisible = true;
		Resources r = GunsAndGloryApp.getApplication().getResources();
		mLevelPack.setBackgroundLoop(true);

		// reset sheriff star related values
		SheriffStarWidget.lastStarMoveCounter = 0;
		SheriffStarWidget.starMoveCounter = 0;
		// reset selected unit
		selectedPrioEnemy = null;
		mDialogShown = false;
		// reset values in case its a new level
		selectedUnit = null;
		upgradeUnitPossible = false;
		GameObjectUnit o = null;
		actionInProgress = false;

		// Init Minimap
		mMinimap.initMiniMap(mCanvasWidth / 2 + r.getDimensionPixelOffset(R.dimen.gs_mini_map_left_margin), r.getDimensionPixelOffset(R.dimen.gs_mini_map_top_margin), bgm);

		// on new start preselect the player character to show the unit hud
		if (1 == LevelPack.getLevel(false) && wave == 0) {
			// loop through array to find playable sneaky unit to preselect it
			for (int i = 0; i < gom.gameObjectsUnit.size(); i++) {
				o = gom.gameObjectsUnit.elementAt(i);
				if (o.activityStatus == 5) {
					selectedUnit = o;
					// stop searching
					i = gom.gameObjectsUnit.size();
				}
			}
			if (selectedUnit != null) {
				// o is the unit from the matching iteration, because the loop stops right after
				// assigning it.
				ud.setupUnitPreferences(wm, o);
			}
		}

		// show the unit info bar if a unit is preselected
		if (selectedUnit != null) {
			mShowUnitOffsetAnimator = 1f;
			showUnitOffsetY = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_bottom).getHeight() + GameScreenActivity.mAdHeight;
		} else {
			mShowUnitOffsetAnimator = 0f;
			showUnitOffsetY = GameScreenActivity.mAdHeight;
		}

		GameScreenActivity.mIsFirstWave = true;

		// on new start, show start of the wave dialog
		requestStartWaveDialog = 1;
	}

	/**
	 * Initializes the camera
	 */
	public void initCamera() {
		// update minima and maxima for the camera
		updateCamDimensions();
		// The starting position centres the map on screen. The pixel offset is negated and
		// converted to fine units. For example, a 960 px map on an 800 px screen at 48 px tiles
		// gives -80 / 48 * 7680 = -12800.
		float cameraStartingPosX = (mPlayfieldRealWidth - mCanvasWidth) / 2;
		float cameraStartingPosY = (mPlayfieldRealHeight - mCanvasHeight) / 2;

		// With smooth scrolling only the goal is set, and the filter in run() glides the camera
		// there.
		if (mSmoothScroll) {
			cameraXgoal = -cameraStartingPosX / realTilesize * 7680;
			cameraYgoal = -cameraStartingPosY / realTilesize * 7680;
			mInvalidateForMovement = true;
		} else {
			cameraX = (int) (-cameraStartingPosX / realTilesize * 7680);
			cameraY = (int) (-cameraStartingPosY / realTilesize * 7680);
			cameraXgoal = cameraX;
			cameraYgoal = cameraY;
		}
	}

	/**
	 * Updates the camera with regards to the zooming changes
	 * 
	 * @param cameraPosX
	 *            - X offset for the camera in pixels
	 * @param cameraPosY
	 *            - Y offset for the camera in pixels
	 */
	private void updateCamera(float cameraPosX, float cameraPosY) {
		// update minima and maxima for the camera
		updateCamDimensions();

		// set new camera dimensions
		cameraX -= cameraPosX / realTilesize * 7680;
		cameraY -= cameraPosY / realTilesize * 7680;

		cameraXgoal = cameraX;
		cameraYgoal = cameraY;
		mInvalidateForMovement = true;
	}

	/**
	 * Updates the camera dimensions dependend on the {@link Playfield} canvas and the scaling factor
	 */
	private void updateCamDimensions() {
		// Camera limits are in pixels. They allow two tiles of frame margin on each side, and the
		// bottom also leaves room for the ad banner. When the map is smaller than the screen, the
		// max centres it.
		camMinX = mCanvasWidth - mPlayfieldRealWidth - (realTilesize * 2);
		camMinY = (mCanvasHeight - mPlayfieldRealHeight - (Math.max(realTilesize * 2, GameScreenActivity.mAdHeight
				+ (int) ((float) realTilesize / 4))));
		camMaxX = Math.max(realTilesize * 2, realTilesize * 2 + (((mCanvasWidth - (mPlayfieldRealWidth + realTilesize * 4)) / 2)));
		camMaxY = Math.max(realTilesize * 2, realTilesize * 2 + (((mCanvasHeight - (mPlayfieldRealHeight + realTilesize * 4)) / 2)));

		mPlayfieldWidthInTiles = bgm.width;
		mPlayfieldHeigthInTiles = bgm.height;
	}

	/**
	 * Tests if the given rectangle is at least partly visible on the screen and overlaps the {@link Playfield}
	 * 
	 * @param objectRect
	 *            - Rectangle used to test against screen area
	 * @return boolean - <code>true</code> if the rectangle is inside screen area, else <code>false</code>
	 */
	public boolean isObjectOnScreen(Rect objectRect) {
		return isObjectOnScreen(objectRect.left, objectRect.top, objectRect.right, objectRect.bottom, true);
	}

	/**
	 * Tests if the given rectangle is at least partly visible on the screen and overlaps the {@link Playfield}
	 * 
	 * @param left
	 *            - left corner of the rectangle
	 * @param top
	 *            - top corner of the rectangle
	 * @param right
	 *            - right corner of the rectangle
	 * @param bottom
	 *            - bottom corner of the rectangle
	 * 
	 * @return boolean - <code>true</code> if the rectangle is inside screen area, else <code>false</code>
	 */
	public boolean isObjectOnScreen(int left, int top, int right, int bottom) {
		return (left < mCanvasWidth && right > 0 && top < mCanvasHeight && bottom > 0 && isObjectOnPlayfield(left, top, right, bottom));
	}

	/**
	 * Tests if the given rectangle is at least partly visible on the screen
	 * 
	 * @param left
	 *            - left corner of the rectangle
	 * @param top
	 *            - top corner of the rectangle
	 * @param right
	 *            - right corner of the rectangle
	 * @param bottom
	 *            - bottom corner of the rectangle
	 * @param testPlayfield
	 *            - flag to indicate wheter to test against the drawn {@link Playfield}
	 * 
	 * @return boolean - <code>true</code> if the rectangle is inside screen area, else <code>false</code>
	 */
	public boolean isObjectOnScreen(int left, int top, int right, int bottom, boolean testPlayfield) {
		// With testPlayfield false, only the screen bounds are checked. Used for HUD-like items
		// such as the crosshair.
		return (left < mCanvasWidth && right > 0 && top < mCanvasHeight && bottom > 0 && (testPlayfield ? isObjectOnPlayfield(left, top, right, bottom) : true));
	}

	/**
	 * Tests if a 4-tuple of points is overlapping an on-screen {@link Playfield}
	 * 
	 * @param left
	 *            - 1st point
	 * @param top
	 *            - 2nd point
	 * @param right
	 *            - 3rd point
	 * @param bottom
	 *            - 4th point
	 * 
	 * @return true if the area spawned by the 4 points is overlapping the on-screen {@link Playfield}
	 */
	private boolean isObjectOnPlayfield(float left, float top, float right, float bottom) {
		// Camera values are in fine units of 7680 per tile, so cameraX * realTilesize / 7680 is
		// the camera offset in pixels. For example, cameraX -15360 with 48 px tiles gives -96 px.
		return ((left - cameraX * realTilesize / 7680 < mPlayfieldRealWidth && (right - cameraX) * realTilesize / 7680 > 0
				&& top - cameraY * realTilesize / 7680 < this.mPlayfieldRealHeight && (bottom - cameraY) * realTilesize / 7680 > 0));
	}

	/**
	 * Tests if a 4-tuple of points is overlapping an on-screen {@link Playfield}
	 * 
	 * @param left
	 *            - 1st point
	 * @param top
	 *            - 2nd point
	 * @param right
	 *            - 3rd point
	 * @param bottom
	 *            - 4th point
	 * 
	 * @return true if the area spawned by the 4 points is overlapping the on-screen {@link Playfield}
	 */
	private boolean isObjectOnPlayfield(int left, int top, int right, int bottom) {
		// Integer overload: each term is divided separately, so results may differ by a pixel from
		// the float overload.
		return ((left - cameraX * realTilesize / 7680 < mPlayfieldRealWidth && right - cameraX * realTilesize / 7680 > 0 && top - cameraY * realTilesize / 7680 < this.mPlayfieldRealHeight && bottom
				- cameraY * realTilesize / 7680 > 0));
	}

	/**
	 * Tests if the given rectangle is at least partly visible on the screen
	 * 
	 * @param objectRect
	 *            - Rectangle used to test against screen area
	 * @return boolean - <code>true</code> if the rectangle is inside screen area, else <code>false</code>
	 */
	public boolean isObjectOnScreen(RectF objectRect) {
		return isObjectOnScreen(objectRect.left, objectRect.top, objectRect.right, objectRect.bottom, false);
	}

	/**
	 * Tests if the given rectangle is at least partly visible on the screen and overlaps the {@link Playfield}
	 * 
	 * @param left
	 *            - left corner of the rectangle
	 * @param top
	 *            - top corner of the rectangle
	 * @param right
	 *            - right corner of the rectangle
	 * @param bottom
	 *            - bottom corner of the rectangle
	 * 
	 * @return boolean - <code>true</code> if the rectangle is inside screen area, else <code>false</code>
	 */
	public boolean isObjectOnScreen(float left, float top, float right, float bottom) {
		return (left < mCanvasWidth && right > 0 && top < mCanvasHeight && bottom > 0 && isObjectOnPlayfield(left, top, right, bottom));
	}

	/**
	 * Tests if the given rectangle is at least partly visible on the screen
	 * 
	 * @param left
	 *            - left corner of the rectangle
	 * @param top
	 *            - top corner of the rectangle
	 * @param right
	 *            - right corner of the rectangle
	 * @param bottom
	 *            - bottom corner of the rectangle
	 * @param testPlayfield
	 *            - flag to indicate wheter to test against the drawn {@link Playfield}
	 * 
	 * @return boolean - <code>true</code> if the rectangle is inside screen area, else <code>false</code>
	 */
	public boolean isObjectOnScreen(float left, float top, float right, float bottom, boolean testPlayfield) {
		return (left < mCanvasWidth && right > 0 && top < mCanvasHeight && bottom > 0 && (testPlayfield ? isObjectOnPlayfield(left, top, right, bottom) : true));
	}

	public void initialize() {
		// The thread is started only once; later calls only wake it from wait() in run().
		if (reInit) {
			try {
				start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			reInit = false;
		}
		synchronized (this) {
			try {
				this.notify();
			} catch (Exception e) {
			}
		}
		mTrackingName = "game";
	}

	private String mTrackingName;
	private SurfaceHolder mSurfaceHolder;
	private boolean mRun;

	public void setRunning(boolean b) {
		this.mRun = b;
	}

	public boolean getRunning() {
		return this.mRun;
	}

	/**
	 * The layout and camera are updated only in landscape. In portrait only the stored size
	 * changes.
	 */
	public void setSurfaceSize(int width, int height) {
		// synchronized to make sure these all change atomically
		synchronized (mSurfaceHolder) {
			mCanvasWidth = width;
			mCanvasHeight = height;

			if (GameScreenActivity.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mCanvasWidth = width;
				mCanvasHeight = height;

				// reset HUD layout
				if (mResetLayout) {
					resetHUDLayout(width, height);
				}

				// init minima and maxima for the camera
				initCamera();
			}
		}
	}

	// fields needed for drawHUD()
	private Matrix mUpgradeSignMatrix = new Matrix();
	private Transformation mUpgradeTransformation = new Transformation();
	private static boolean mResetLayout = true;

	/**
	 * Shows the sign for ugrading the unit, at bottom left
	 */
	public void showUpgradeSign() {
		GunsAndGloryApp app = GunsAndGloryApp.getApplication();
		Resources r = app.getResources();

		// make the sign touchable
		updateUpgradeSignRect();

		mUpgradeSignShowAnimation = AnimationUtils.loadAnimation(app, R.anim.signal_rotate_in_left);
		mUpgradeSignShowAnimation.initialize(r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_width), r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_height),
				r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_width), r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_height));
		mUpgradeSignShowAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		mUpgradeSignShowAnimation.start();

		mUpgradeSignHidden = false;
	}

	/**
	 * Hides the sign for ugrading the unit, at bottom left
	 * 
	 * @param immediately
	 *            - instantly perform hide without animation
	 */
	public void hideUpgradeSign(boolean immediately) {
		GunsAndGloryApp app = GunsAndGloryApp.getApplication();
		Resources r = app.getResources();

		// The touch area is cleared at once, so the sign cannot be pressed while its hide
		// animation plays.
		mUpgradeSignRect.setEmpty();

		mUpgradeSignHideAnimation = AnimationUtils.loadAnimation(app, R.anim.signal_rotate_out_left);
		mUpgradeSignHideAnimation.initialize(r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_width), r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_height),
				r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_width), r.getDimensionPixelSize(R.dimen.gs_wave_countdown_text_height));
		mUpgradeSignHideAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		// hide without animation
		if (immediately) {
			// A zero duration makes the first getTransformation jump straight to the hidden end
			// state.
			mUpgradeSignHideAnimation.setDuration(0);
		}

		mUpgradeSignHideAnimation.start();
		mUpgradeSignHidden = true;
	}

	/**
	 * Updates the upgrade sign rect
	 */
	public void updateUpgradeSignRect() {
		// The sign sits at the bottom-left, above the ad banner.
		mUpgradeSignRect.set(0, mCanvasHeight - GameScreenActivity.mAdHeight - mUpgradeSignHeight, mUpgradeSignWidth, mCanvasHeight - GameScreenActivity.mAdHeight);
	}

	/**
	 * Stops the cursor on keyboard or joystick input
	 */
	public void stopCursor() {
		if (mMoveArrow != null) {
			mMoveArrow.resetArrow();
		}
		if (mCursor != null) {
			// Stopping in both negative and positive directions halts the cursor on both axes.
			mCursor.stop(-1, -1, false);
			mCursor.stop(1, 1, false);
		}
	}

	/**
	 * Run method of the main game loop
	 */
	@Override
	public void run() {
		try {
			while (true) {
				Canvas canvas = null;
				try {
					// While not running, the thread blocks in wait() until initialize() notifies
					// it. The clock is reset before and after each wake, so the stopped time never
					// becomes dt.
					while (mRun == false) {
						synchronized (this) {
							try {
								NOW = lastNOW;
								mTimeElapsed = System.currentTimeMillis();
								GameScreenActivity.mLastTimeElapsed = mTimeElapsed;
								// mRequestClose is checked only here, so close() ends the thread
								// only once it is stopped and woken.
								if (mRequestClose) {
									return;
								}
								this.wait();
							} catch (Exception e) {
								e.printStackTrace();
								NOW = lastNOW;
								mTimeElapsed = System.currentTimeMillis();
								GameScreenActivity.mLastTimeElapsed = mTimeElapsed;
							}
						}
					}

					if (GameScreenActivity.instance == null) return;

					// request a new interstitial once the timer has run out
					if (GameScreenActivity.mAdIncluded) {
						// The interstitial countdown uses wall time since the last frame. After a
						// request it restarts at 360000 ms, which is 6 minutes.
						GameScreenActivity.mInterstitialTimer -= (mTimeElapsed - GameScreenActivity.mLastTimeElapsed);

						if (GameScreenActivity.mInterstitialTimer < 0 && !GameScreenActivity.instance.hasInterstitialReady()) {
							GameScreenActivity.mInterstitialTimer = 360000;
							GameScreenActivity.instance.requestInterstitial();
						}
					}
					
					// count down the dialog timer
					GameScreenActivity.mShowDialogTimer -= (mTimeElapsed - GameScreenActivity.mLastTimeElapsed);

					GameScreenActivity.mLastTimeElapsed = mTimeElapsed;
					if (mScaleValue != 0) {
						// Any zoom change forces the background buffer to be redrawn at the new
						// tile size.
						mUpdateBackgroundBuffer = true;
						// The zoom is applied on the game thread only. realTilesize is truncated
						// to int, so tileSizeFactor can differ slightly from mScalingFactor. For
						// example, 1.33 * 32 = 42.56 → 42 and 42 / 32 = 1.3125.
						mScalingFactor = Math.round((mScalingFactor + mScaleValue) * 100) / (float) 100;
						realTilesize = (int) (mScalingFactor * TILESIZE);
						tileSizeFactor = (float) realTilesize / originalTilesize;
						mPlayfieldRealWidth = bgm.width * realTilesize;
						mPlayfieldRealHeight = bgm.height * realTilesize;
						// calculate old focus with current camera position
						float currentFocusX = mDisplayFocusX - (float) cameraX * realTilesize / 7680;
						float currentFocusY = mDisplayFocusY - (float) cameraY * realTilesize / 7680;
						// calculate new camera position based on new focus and old focus relative to new tile size
						float newCameraPosX = mCameraFocusXOrig * tileSizeFactor - currentFocusX;
						float newCameraPosY = mCameraFocusYOrig * tileSizeFactor - currentFocusY;
						// set new camera position
						updateCamera(newCameraPosX, newCameraPosY);

						mSafeArea.set(realTilesize * 2, realTilesize * 4, mCanvasWidth - realTilesize * 2, mCanvasHeight - realTilesize * 2);

						// The pending zoom delta is consumed here; updateScreenScaling accumulates
						// into it between frames.
						mScaleValue = 0;
					}

					// While dt is 0 (the first frame or paused), the clock is resynced so the next
					// real frame does not include the idle time.
					if (dt == 0) {
						NOW = lastNOW;
						mTimeElapsed = System.currentTimeMillis();
					}

					processInputEvents();

					// decrease pad2 timer immediately, decrement pad1Timer in case it is not -1
					pad2Timer--;
					// pad1Timer is set to 2 on every stick input and counts down once per frame.
					// If two frames pass with no input it reaches 0 and the unit and cursor are
					// stopped, because some devices send no release.
					if (pad1Timer > 0) {
						pad1Timer--;

						// stop the selected unit and the cursor if no more input was being received for two frames
						if (pad1Timer == 0) {
							if (selectedUnit != null) {
								selectedUnit.move(0, 0, true, true);
							}
							mMoveArrow.resetArrow();
							mCursor.stop(-1, -1, false);
							mCursor.stop(1, 1, false);
							// -1 marks the stick as idle, so the countdown does not run again
							// until new input sets it.
							pad1Timer = -1;
						}
					}

					mCursor.update(dt);

					// Lock the canvas to ensure exclusive access to it
					canvas = mSurfaceHolder.lockCanvas();
					// reset clipping proportions
					if (canvas != null) {
						canvas.clipRect(0, 0, canvas.getWidth(), canvas.getHeight(), Region.Op.INTERSECT);

						// clear with black
						canvas.drawColor(Color.BLACK);
					}

					if (mStopUnits) {
						if (selectedUnit != null) {
							selectedUnit.setDirection(0, 0);
						}
						if (lastSelectedUnit != null) {
							lastSelectedUnit.setDirection(0, 0);
						}
						mStopUnits = false;
					}

					if (mPaused) {
						NOW = lastNOW;
						mTimeElapsed = System.currentTimeMillis();
					} else {
						// Time runs backwards here on purpose: mTimeElapsed briefly holds the
						// start of the last frame minus now, so dt becomes the frame length in
						// milliseconds.
						mTimeElapsed = mTimeElapsed - System.currentTimeMillis();
						// NOW advances by the previous frame's dt before the new dt is measured,
						// so game time always trails wall time by one frame.
						NOW += dt;
						lastNOW = NOW;
						dt = -mTimeElapsed;
						// dt is kept in 0..100 ms. After a long stall one frame moves the game by
						// at most 100 ms, and a clock that steps back gives 0 instead of a
						// negative step.
						if (dt >= 100) {
							dt = 100;
						}
						if (dt < 0) {
							dt = 0;
						}
						mTimeElapsed = System.currentTimeMillis();

						mSheriffStar.updateStar();
						mCursorAnimator += mCursorAnimationdirection * (dt / 50 % 10);
						mGlowAnimator += Math.sin(mGlowAnimationdirection * dt / 2000 * Math.PI / 2);
						mWaveArrowAnimator += mWaveArrowAnimationdirection * (dt / 50 % 10);
						// steer the selected sneaking unit
						if (selectedUnit != null) {
							// Only units with activityStatus 5 (the directly steered kind selected
							// in onSelectPosition) follow the direction input.
							if (selectedUnit.activityStatus == 5) {
								if (mCursor.isInTouchMode()) {
									// In touch mode the unit stops on an axis once it is within 10
									// px of the finger, so it does not jitter around the touch
									// point.
									if (Math.abs(eventX - selectedUnit.getPositionX()) < 10) {
										mDirSelectedObjectX = 0;
									}
									if (Math.abs(eventY - selectedUnit.getPositionY()) < 10) {
										mDirSelectedObjectY = 0;
									}
								}
								selectedUnit.setDirection(mDirSelectedObjectX, mDirSelectedObjectY);
								if (selectedUnit.isCompoundUnit()) {
									ud.handleMultiMovements(selectedUnit, mDirSelectedObjectX, mDirSelectedObjectY);
								}

							}
						}

						gom.update(dt);
						ed.moveEnemys();
						ud.updateSpawns();
						ud.moveUnits();
						ud.moveShots();

						if (mWaitStartLevel == false) {
							wm.updateWave();
						}
						if (spm != null) {
							spm.update();
						}

						if (sfxm != null) {
							sfxm.updateSfx();
						}

						// Lives are floored at 0. The game-over dialog and bell fire once, guarded
						// by mDialogShown.
						if (lives <= 0) {
							lives = 0;
							mLevelPack.setBackgroundLoop(true);
							
							if (!mDialogShown) {
								Sound.playSound(R.raw.sound_dark_bell);

								mDialogShown = true;
								hideUpgradeSign(false);

								GameScreenActivity.instance.displayDialogWithInterstitial(GameScreenActivity.DIALOG_ID_FINAL_STATS);
							}
							actionInProgress = false;

						} else if (wm.waveEmpty) {
							// A wave counts as finished only when spawning is done and no enemy is
							// left alive.
							if (gom.gameObjectsEnemy.size() == 0) {
								// set the new difficultly
								difficulty = (difficulty + ed.getAverageDifficulty()) / 2;
								ed.setNewDifficulty(difficulty);
								continueGame = wm.nextWave(difficulty);

								// show wave arrow at next update
								mWaveArrowVisible = true;

								if (continueGame) {
									mLevelPack.setBackgroundLoop(true);
									actionInProgress = false;

									GameScreenActivity.instance.displayDialogWithInterstitial(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE);

									if (spm != null) {
										spm.performActionsForWave(wave);
									}

									// Progress is saved at every wave boundary, and status 1 makes
									// the next start resume here.
									SaveGame.writeSavegameData(Playfield.instance.getContext().getApplicationContext(), LevelPack.getStateCode());
									UserProfile.getCurrentProfile().setSaveGameStatus(LevelPack.getStateCode(), 1);
								} else {
									// The success dialog is shown only for levels up to 60. Dialog
									// 19 replaces 8 when the level pack has a special end text.
									if ((LevelPack.getLevel(false) <= 60) && !mDialogShown) {
										// delete the save game status as the level is won, so there is no more resuming at
										// that level
										UserProfile.getCurrentProfile().setSaveGameStatus(LevelPack.getStateCode(), 0);

										mDialogShown = true;

										specialEndText = mLevelPack.getSuccessTextId(LevelPack.getLevel(true));
										if (specialEndText < 0) {
											GameScreenActivity.instance.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mDialogShown = true;
													Playfield.setCurrentWaveHud(GunsAndGloryThread.wave + 1);
													GameScreenActivity.instance.displayDialogWithInterstitial(GameScreenActivity.DIALOG_ID_FINAL_STATS);
												}
											});
										} else {
											GameScreenActivity.instance.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													mDialogShown = true;
													Playfield.setCurrentWaveHud(GunsAndGloryThread.wave + 1);
													GameScreenActivity.instance.displayDialogWithInterstitial(GameScreenActivity.DIALOG_ID_SPECIAL_END_SCREEN);
												}
											});
										}
									}

									// update user profile with new possibly unlocked levels
									if (UserProfile.getCurrentProfile().setAvailableLevels(LevelPack.getStateCode(), LevelPack.getLevel(true) + 1)) {
										onLevelFinished(LevelPack.getLevel(false));
									}
									Sound.setBackgroundLoop(R.raw.music_level_won);
								}
							}
						}

						// scroll the camera along with the selected unit when it leaves the safe area
						if (selectedUnit != null) {
							if (mMoveArrow.isShowing()) {
								int bonus_speed = 100;
								int realSpeed = 0;

								if (selectedUnit.bonusAttribute == 3)
									bonus_speed = 150;
								// bonusAttribute 3 makes the unit 50% faster, and the camera
								// follow speed matches it.
								realSpeed = selectedUnit.speed * bonus_speed / 100;

								// When the selected unit leaves the safe area, the camera scrolls
								// at the unit's speed so the unit is pulled back inside.
								if (mSafeArea.left > (selectedUnit.fineX + cameraX) * realTilesize / 7680) {
									gotoCameraX = (int) (gotoCameraX + realSpeed * dt / (float) 100);
									mInvalidateForMovement = true;
								}

								if (mSafeArea.right < (selectedUnit.fineX + cameraX) * realTilesize / 7680) {
									gotoCameraX = (int) (gotoCameraX - realSpeed * dt / (float) 100);
									mInvalidateForMovement = true;
								}

								if (mSafeArea.top > (selectedUnit.fineY + cameraY) * realTilesize / 7680) {
									gotoCameraY = (int) (gotoCameraY + realSpeed * dt / (float) 100);
									mInvalidateForMovement = true;
								}

								if (mSafeArea.bottom < (selectedUnit.fineY + cameraY) * realTilesize / 7680) {
									gotoCameraY = (int) (gotoCameraY - realSpeed * dt / (float) 100);
									mInvalidateForMovement = true;
								}

							}
						}

						// smooth camera movement towards the goal
						if (mInvalidateForMovement) {
							// gotoCameraX/Y collect the deltas from touch, minimap, joystick and
							// unit follow since the last frame. They are added to the goal once
							// and then cleared.
							cameraXgoal += gotoCameraX;
							cameraYgoal += gotoCameraY;
							gotoCameraX = 0;
							gotoCameraY = 0;
							float oldCameraX = cameraX;
							float oldCameraY = cameraY;
							// Low-pass camera filter: each frame keeps 70% of the old position and
							// takes 30% of the goal. For example, old 0 and goal 1000 give 300,
							// then 510, then 657, and so on.
							cameraX = (int) (filterKernel * oldCameraX + cameraXgoal * 0.3f);
							cameraY = (int) (filterKernel * oldCameraY + cameraYgoal * 0.3f);
							// Once the integer cast stops the camera from moving, the goal is
							// snapped to it. Without this the filter could sit one unit short of
							// the goal forever and mInvalidateForMovement would never clear.
							if (oldCameraX == cameraX) {
								cameraXgoal = cameraX;
							}

							if (oldCameraY == cameraY) {
								cameraYgoal = cameraY;
							}

							// check if playfield is moved to much so it has to adjust the camera movement
							if (cameraX / 7680f * realTilesize < camMinX) {
								cameraXgoal = cameraX = (int) ((float) (camMinX * 7680) / realTilesize);
							}
							if (cameraY / 7680f * realTilesize < camMinY) {
								cameraYgoal = cameraY = (int) ((float) (camMinY * 7680) / realTilesize);
							}
							if (cameraX / 7680f * realTilesize > camMaxX) {
								cameraXgoal = cameraX = (int) ((float) (camMaxX * 7680) / realTilesize);
							}
							if (cameraY / 7680f * realTilesize > camMaxY) {
								cameraYgoal = cameraY = (int) ((float) (camMaxY * 7680) / realTilesize);
							}

							// When the whole map fits on screen, the tile count is cut to one less
							// than the map size.
							int xOfScreenBelowZero = mCanvasWidth / realTilesize;
							int yOfScreenBelowZero = mCanvasHeight / realTilesize;
							if (xOfScreenBelowZero > bgm.getWidth()) {
								mPlayfieldWidthInTiles = (byte) (bgm.getWidth() - 1);
							}
							if (yOfScreenBelowZero > bgm.getHeight()) {
								mPlayfieldHeigthInTiles = (byte) (bgm.getHeight() - 1);
							}
							// Smooth scrolling ends only when both axes have reached their goal
							// exactly.
							if (cameraXgoal == cameraX && cameraYgoal == cameraY) {
								mInvalidateForMovement = false;
								mSmoothScroll = false;
							}
						}
					}

					int endX, startX, startY, endY;
					// The visible tile range starts at the tile under the top-left screen corner.
					// The end is the smaller of the map size and the screen size in tiles, with
					// one extra tile added by the callers to cover partial tiles.
					startX = Math.max(-cameraX / 7680, 0);
					startY = Math.max(-cameraY / 7680, 0);
					endX = (int) (Math.min(mPlayfieldWidthInTiles, Math.ceil((float) mCanvasWidth / realTilesize)));
					endY = (int) (Math.min(mPlayfieldHeigthInTiles, Math.ceil((float) mCanvasHeight / realTilesize)));

					// Buffer
					if (!useBackgroundBuffer) {
						mLevelPack.drawBackgroundLayer(canvas, bgm, -cameraX, -cameraY, startX, startY, startX + endX + 1, startY + endY + 1);
					} else {
						// The buffered draw returns whether buffering still works, so a failure
						// falls back to drawing tiles directly from the next frame on.
						useBackgroundBuffer = mLevelPack.drawBufferedBackground(canvas, bgm, -cameraX, -cameraY, startX, startY, startX + endX + 1, startY + endY
								+ 1, mUpdateBackgroundBuffer);
						// The buffer is rebuilt only on the frame after a zoom or a reset request.
						mUpdateBackgroundBuffer = false;
					}

					drawEnemies(canvas);
					drawCrossHair(canvas);

					drawTiledFrame(canvas);
					drawStreetLayer(canvas, startX - 1, startY, startX + endX + TILED_MARGIN_SIZE, startY + endY + 1);
					drawObjects(canvas);

					if (mWaveArrowVisible) {
						if (!mPaused) {
							// The arrow offset swings between 0 and 10 and reverses at each end.
							// It is advanced only while not paused.
							if (mWaveArrowAnimator >= 10 && mWaveArrowAnimationdirection > 0) {
								mWaveArrowAnimationdirection = -mWaveArrowAnimationdirection;
								mWaveArrowAnimator = 9;
							} else if (mWaveArrowAnimator <= 0 && mWaveArrowAnimationdirection < 0) {
								mWaveArrowAnimator = 1;
								mWaveArrowAnimationdirection = -mWaveArrowAnimationdirection;
							}
						}
						for (byte i = 0; i < mSpawnFields.length; i++) {
							// The wave is read per spawn field. An arrow is drawn only for fields
							// active in the current wave.
							final Wave wave = wm.waveList.elementAt(GunsAndGloryThread.wave);
							if (wave.waveSpawnActive[mSpawnFields[i].actionID] != true) continue;
							int dirX = 0;
							int dirY = 0;
							int drawX = 0;
							int drawY = 0;
							float shiftX = 0;
							float shiftY = 0;
							int tIndex = 0;
							if (mSpawnFields[i].spawnDirectionX != 0) {
								// The arrow is pushed along its direction by the animator; 10/15
								// of a tile is the largest swing.
								shiftX = realTilesize * mWaveArrowAnimator / 15 - realTilesize / 2;
								shiftY = -realTilesize / 2;
								if (mSpawnFields[i].spawnDirectionX > 0) {
									dirX = realTilesize;
									// Arrows pointing into the map are kept on screen: clamped to
									// the left or top edge for positive directions, or to half a
									// tile inside the right or bottom edge for negative ones.
									drawX = Math.max((mSpawnFields[i].fineX * realTilesize / 7680) + (cameraX * realTilesize / 7680), (mSpawnFields[i].fineX * realTilesize / 7680));
									drawY = (mSpawnFields[i].fineY * realTilesize / 7680) + (cameraY * realTilesize / 7680);
									int totalH = (int) (BitmapManager.sharedInstance().getBitmap(R.drawable.gng_wave_arrow_d).getHeight() * tileSizeFactor);
									// Arrows are also clamped across their direction so the whole
									// bitmap stays inside the canvas.
									if (drawY + shiftY < 0) {
										shiftY = 0;
										drawY = 0;
									}
									if (drawY + totalH + shiftY > canvas.getHeight()) {
										drawY = canvas.getHeight() - totalH;
										shiftY = 0;
									}
									tIndex = R.drawable.gng_wave_arrow_d;
								} else {
									dirX = -realTilesize;
									shiftX -= realTilesize / 2;
									drawX = Math.min((mSpawnFields[i].fineX * realTilesize / 7680) + (cameraX * realTilesize / 7680), mCanvasWidth - (realTilesize / 2));
									drawY = (mSpawnFields[i].fineY * realTilesize / 7680) + (cameraY * realTilesize / 7680);

									int totalH = (int) (BitmapManager.sharedInstance().getBitmap(R.drawable.gng_wave_arrow_b).getHeight() * tileSizeFactor);
									if (drawY + shiftY < 0) {
										shiftY = 0;
										drawY = 0;
									}
									if (drawY + totalH + shiftY > canvas.getHeight()) {
										drawY = canvas.getHeight() - totalH;
										shiftY = 0;
									}
									tIndex = R.drawable.gng_wave_arrow_b;
								}
							}
							if (mSpawnFields[i].spawnDirectionY != 0) {
								shiftY = realTilesize * mWaveArrowAnimator / 15 - realTilesize / 2;
								shiftX = -realTilesize / 2;
								if (mSpawnFields[i].spawnDirectionY > 0) {
									dirY = realTilesize;
									tIndex = R.drawable.gng_wave_arrow_a;
									drawY = Math.max((mSpawnFields[i].fineY * realTilesize / 7680) + (cameraY * realTilesize / 7680), (mSpawnFields[i].fineY * (realTilesize * 3) / 7680));
									drawX = (mSpawnFields[i].fineX * realTilesize / 7680) + (cameraX * realTilesize / 7680);
									int totalW = (int) (BitmapManager.sharedInstance().getBitmap(tIndex).getWidth() * tileSizeFactor);
									if (drawX + shiftX < 0) {
										shiftX = 0;
										drawX = 0;
									}
									if (drawX + totalW + shiftX > canvas.getWidth()) {
										drawX = canvas.getWidth() - totalW;
										shiftX = 0;
									}
								} else {
									dirY = -realTilesize;
									tIndex = R.drawable.gng_wave_arrow_c;
									shiftY -= realTilesize / 2;
									drawY = Math.min((mSpawnFields[i].fineY * realTilesize / 7680) + (cameraY * realTilesize / 7680), mCanvasHeight - (realTilesize / 2));
									drawX = (mSpawnFields[i].fineX * realTilesize / 7680) + (cameraX * realTilesize / 7680);
									int totalW = (int) (BitmapManager.sharedInstance().getBitmap(tIndex).getWidth() * tileSizeFactor);
									if (drawX + shiftX < 0) {
										drawX = 0;
										shiftX = 0;
									}
									if (drawX + totalW + shiftX > canvas.getWidth()) {
										drawX = canvas.getWidth() - totalW;
										shiftX = 0;
									}
								}
							}
							int totalW = (int) (BitmapManager.sharedInstance().getBitmap(tIndex).getWidth() * tileSizeFactor);
							int totalH = (int) (BitmapManager.sharedInstance().getBitmap(tIndex).getHeight() * tileSizeFactor);
							mBackgroundSrc.set(0, 0, BitmapManager.sharedInstance().getBitmap(tIndex).getWidth(), BitmapManager.sharedInstance().getBitmap(tIndex).getHeight());
							float arrowX = drawX + shiftX;
							float arrowY = drawY + shiftY;
							mBackgroundDst.set((int) arrowX, (int) arrowY, (int) (totalW + arrowX), (int) (totalH + arrowY));
							canvas.drawBitmap(BitmapManager.sharedInstance().getBitmap(tIndex), mBackgroundSrc, mBackgroundDst, null);
							// mark spawn points of waves with a boss
							if (wave.waveSpawnPool[mSpawnFields[i].actionID][10] > 0) {
								totalW = (int) (BitmapManager.sharedInstance().getBitmap(R.drawable.boss_hat).getWidth() * tileSizeFactor);
								totalH = (int) (BitmapManager.sharedInstance().getBitmap(R.drawable.boss_hat).getHeight() * tileSizeFactor);
								mBackgroundSrc.set(0, 0, BitmapManager.sharedInstance().getBitmap(R.drawable.boss_hat).getWidth(), BitmapManager.sharedInstance().getBitmap(R.drawable.boss_hat).getHeight());
								float hatX = arrowX + dirX;
								float hatY = arrowY + dirY;
								mBackgroundDst.set((int) hatX, (int) hatY, (int) (hatX + totalW), (int) (hatY + totalH));
								canvas.drawBitmap(BitmapManager.sharedInstance().getBitmap(R.drawable.boss_hat), mBackgroundSrc, mBackgroundDst, null);

							}
						}
					}

					mCursor.draw(canvas);

					if (mMoveArrow.isShowing()) {
						mMoveArrow.draw(canvas);
					}

					// draw HUD-related images
					drawHudBar(canvas);
					if (mSheriffStar != null) mSheriffStar.draw(canvas);
					drawUpgradSign(canvas);
					mMinimap.onDraw(canvas);

					float ratio;
					if (mDecreaseShowUnitOffset) {
						// The unit HUD slides in or out over 800 ms. The offset follows sin(t *
						// pi/2), so the slide eases out at the end.
						mShowUnitOffsetAnimator -= dt / 800f;
						ratio = mShowUnitOffsetAnimator;
						double sinVal = ratio * Math.PI / 2;
						showUnitOffsetY = (float) Math.sin(sinVal) * BitmapManager.sharedInstance().getBitmap(R.drawable.hud_bottom).getHeight() + GameScreenActivity.mAdHeight;

						if (mShowUnitOffsetAnimator <= 0) {
							// set back to starting position
							showUnitOffsetY = GameScreenActivity.mAdHeight;
							mDecreaseShowUnitOffset = false;
						}
					} else if (mIncreaseShowUnitOffset) {
						mShowUnitOffsetAnimator += dt / 800f;
						ratio = mShowUnitOffsetAnimator;
						double sinVal = ratio * Math.PI / 2;
						showUnitOffsetY = (float) Math.sin(sinVal) * BitmapManager.sharedInstance().getBitmap(R.drawable.hud_bottom).getHeight() + GameScreenActivity.mAdHeight;

						if (mShowUnitOffsetAnimator >= 1) {
							showUnitOffsetY = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_bottom).getHeight() + GameScreenActivity.mAdHeight;

							// stop the thread while the unit dialog is shown
							if (GameScreenActivity.mShowingUnitDialog) {
								GameScreenActivity.mShowingUnitDialog = false;
								setRunning(false);
							}
							mIncreaseShowUnitOffset = false;
						}
					}

					if (showUnitOffsetY > GameScreenActivity.mAdHeight) {
						drawUnitInfo(canvas, (int) showUnitOffsetY, ud);
					}

					// draw speech bubbles
					if (!mPaused && mBalloonQueue.peek() != null) {
						mBalloonQueue.peek().draw(canvas);
					}

					// Level start and restart requests from other threads are handled here at the
					// end of a frame, so managers are not replaced while the frame is in progress.
					if (mStartNextLevel) {
						mStartNextLevel = false;
						mWaitStartLevel = true;
						GameActivity.trackEvent("CAT_LEVEL", "ACTION_LEVEL_LAUNCH", "/level " + LevelPack.getLevel(false), 1);
						startNextLevel();
					}

					if (mRestartLevel) {
						mRestartLevel = false;
						GameActivity.trackEvent("CAT_LEVEL", "ACTION_LEVEL_RESTART", "/level " + LevelPack.getLevel(false) + "/wave " + wave, 1);
						restartLevel();
					}

					if (requestStartWaveDialog > 0) {
						requestStartWaveDialog--;
					} else if (requestStartWaveDialog == 0) {
						if (wave == 0) {
							GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_DIFFICULTY);
							GameActivity.trackPageView(mTrackingName + "/level " + LevelPack.getLevel(false), true);
						} else {
							GameActivity.trackEvent("CAT_LEVEL", "ACTION_WAVE_LAUNCH", "/wave " + wave, 1);
							GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE);
						}
						requestStartWaveDialog = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					setRunning(false);
				} finally {
					// post the drawn frame
					if (canvas != null) {
						mSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the top HUD bar including the pause button
	 * 
	 * @param canvas
	 *            - canvas to draw on
	 */
	private void drawHudBar(Canvas canvas) {
		BitmapManager bm = BitmapManager.sharedInstance();

		// retrieve parts images
		Bitmap topHud = bm.getBitmap(R.drawable.gng_hud_0_top);
		Bitmap topLeftHud = bm.getBitmap(R.drawable.gng_hud_0_top_left);
		Bitmap topRightHud = bm.getBitmap(R.drawable.gng_hud_0_top_right);
		// check for pressed state
		Bitmap topPauseHud = null;
		if (mStartedOnPauseButton) {
			topPauseHud = bm.getBitmap(R.drawable.gng_hud_1_top_pause_pressed);
		} else {
			topPauseHud = bm.getBitmap(R.drawable.gng_hud_1_top_pause);
		}

		// draw parts at pre-calculated position
		if (topHud != null && topLeftHud != null && topRightHud != null && topPauseHud != null) {
			canvas.drawBitmap(topHud, mHudTopMatrixCenter, null);
			canvas.drawBitmap(topLeftHud, mHudTopMatrixLeft, null);
			canvas.drawBitmap(topRightHud, mHudTopMatrixRight, null);
			canvas.drawBitmap(topPauseHud, mHudPauseMatrix, null);
		}
	}

	private void drawUpgradSign(Canvas canvas) {
		BitmapManager bm = BitmapManager.sharedInstance();

		Bitmap sign = bm.getBitmap(R.drawable.hud_wooden_sign_left);
		Bitmap upgradeSignIcon = bm.getBitmap(R.drawable.upgrade_icon);

		if (sign == null || upgradeSignIcon == null) return;

		if (mUpgradeSignHidden) {
			// get transformation
			mUpgradeSignHideAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mUpgradeTransformation);
		} else {
			mUpgradeSignShowAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mUpgradeTransformation);
		}
		// getMatrix returns the transformation's own matrix, so the translation is applied to it
		// each frame after getTransformation resets it.
		mUpgradeSignMatrix = mUpgradeTransformation.getMatrix();
		mUpgradeSignMatrix.postTranslate(0, mCanvasHeight - GameScreenActivity.mAdHeight - mUpgradeSignHeight);

		canvas.save();
		canvas.setMatrix(mUpgradeSignMatrix);
		canvas.drawBitmap(sign, 0, 0, null);
		canvas.drawBitmap(upgradeSignIcon, (mUpgradeSignWidth - bm.getBitmap(R.drawable.upgrade_icon).getWidth()) / 2,
				(mUpgradeSignHeight - bm.getBitmap(R.drawable.upgrade_icon).getHeight()) / 2 + mScalingFactor * 3, null);
		canvas.restore();
	}

	/**
	 * Draws the bottom HUD information for the selected unit
	 * 
	 * @param canvas
	 *            - the canvas to draw on
	 * @param offsetY
	 *            - the y offset which separates the {@link Playfield} and the HUD part
	 * @param unitDirector
	 *            - the current {@link UnitDirector} as source for unit information
	 */
	public static void drawUnitInfo(Canvas canvas, int offsetY, UnitDirector unitDirector) {
		// Nothing is drawn when no preference icons are set.
		if (unitDirector.unitPreferencesShowAmmount == 0) return;

		BitmapManager bm = BitmapManager.sharedInstance();

		Bitmap hudFrame = bm.getBitmap(R.drawable.hud_bottom);
		// hud_bottom holds three equal slices: left corner, repeatable middle, right corner.
		int hudFrameWidth = hudFrame.getWidth() / 3;
		int hudFrameHeight = hudFrame.getHeight();

		Bitmap enemyIcons = bm.getBitmap(R.drawable.icons_enemies);
		// icons_enemies has 7 frames and icons_thumbs has 2. Codes 0 and 1 choose a thumb, and any
		// other code minus 16 chooses an enemy frame.
		int enemyIconWidth = enemyIcons.getWidth() / 7;
		int enemyIconHeight = enemyIcons.getHeight();

		Bitmap weaponIcons = bm.getBitmap(R.drawable.icons_thumbs);
		int weaponIconWidth = weaponIcons.getWidth() / 2;
		int weaponIconHeight = weaponIcons.getHeight();

		// get overall image width of images
		int overallRatingImagesWidth = 0;
		for (int i = 0; i < unitDirector.unitPreferencesShowAmmount; i++) {
			if (unitDirector.unitPreferencesShowIcon[i] == 0 || unitDirector.unitPreferencesShowIcon[i] == 1) {
				overallRatingImagesWidth += weaponIconWidth;
			} else {
				overallRatingImagesWidth += enemyIconWidth;
			}
		}

		// get middlePart width of HUD and set desired width to correctly adjust starting X position
		int additionalSize = Math.round(((float) overallRatingImagesWidth) / hudFrameWidth);
		int desiredSize = additionalSize * hudFrameWidth;
		int hudXpos = (canvas.getWidth() - desiredSize) / 2 - hudFrameWidth;

		// Draw Background of HUD Bar in 3 steps
		int hudYpos = canvas.getHeight() - offsetY;

		// Draw left HUD corner
		drawUnitInfoSrc.set(0, 0, hudFrameWidth, hudFrameHeight);
		drawUnitInfoDst.set(hudXpos, hudYpos, hudXpos + hudFrameHeight, hudYpos + hudFrameHeight);
		canvas.drawBitmap(hudFrame, drawUnitInfoSrc, drawUnitInfoDst, null);

		// Draw middle part of HUD bar adapted to desiredSize
		hudXpos += hudFrameWidth;
		drawUnitInfoSrc.set(hudFrameWidth, 0, hudFrameWidth * 2, hudFrameHeight);
		for (int j = 0; j < additionalSize; j++) {
			drawUnitInfoDst.set(hudXpos, hudYpos, hudXpos + hudFrameHeight, hudYpos + hudFrameHeight);
			canvas.drawBitmap(hudFrame, drawUnitInfoSrc, drawUnitInfoDst, null);
			hudXpos += hudFrameWidth;
		}
		// Draw right HUD corner
		drawUnitInfoSrc.set(hudFrameWidth * 2, 0, hudFrameWidth * 3, hudFrameHeight);
		drawUnitInfoDst.set(hudXpos, hudYpos, hudXpos + hudFrameHeight, hudYpos + hudFrameHeight);
		canvas.drawBitmap(hudFrame, drawUnitInfoSrc, drawUnitInfoDst, null);

		// reset starting X position for further drawings
		int xPos = (canvas.getWidth() - overallRatingImagesWidth) / 2;
		hudYpos = (canvas.getHeight() - offsetY) + (hudFrameHeight - enemyIconHeight);
		for (int i = 0; i < unitDirector.unitPreferencesShowAmmount; i++) {
			// perform drawings based on the show type
			if (unitDirector.unitPreferencesShowIcon[i] == 0 || unitDirector.unitPreferencesShowIcon[i] == 1) {
				int drawWeaponIcon = unitDirector.unitPreferencesShowIcon[i];
				drawUnitInfoSrc.set(weaponIconWidth * drawWeaponIcon, 0, weaponIconWidth * (drawWeaponIcon + 1), weaponIconHeight);

				// decrease y-position by half in order to get it vertically centered in the HUD bar
				hudYpos += (enemyIconHeight - weaponIconHeight) / 2;
				drawUnitInfoDst.set(xPos, hudYpos, xPos + weaponIconWidth, hudYpos + weaponIconHeight);
				canvas.drawBitmap(weaponIcons, drawUnitInfoSrc, drawUnitInfoDst, null);
				xPos += weaponIconWidth;

				// reset y-position for future use
				hudYpos -= (enemyIconHeight - weaponIconHeight) / 2;
			} else {
				int drawEnemyIcon = unitDirector.unitPreferencesShowIcon[i] - 16;
				drawUnitInfoSrc.set(enemyIconWidth * drawEnemyIcon, 0, enemyIconWidth * (drawEnemyIcon + 1), enemyIconHeight);

				drawUnitInfoDst.set(xPos, hudYpos, xPos + enemyIconWidth, hudYpos + enemyIconHeight);
				canvas.drawBitmap(enemyIcons, drawUnitInfoSrc, drawUnitInfoDst, null);
				xPos += enemyIconWidth;
			}
		}


	}

	private int currentElement;

	/**
	 * Draws the enemies on the {@link Playfield}-canvas
	 * 
	 * @param canvas
	 *            - the canvas to be drawn on
	 */
	public void drawEnemies(Canvas canvas) {
		currentElement = 0;
		GameObject go = null;
		for (int i = 0; i < gom.gameObjectsDraworder.size(); i++) {
			go = gom.gameObjectsDraworder.elementAt(i);
			// the remaining objects are drawn in drawObjects
			if (gom.getValueByObject(go) < 100 * 7680) {
				int xOnScreen = (go.fineX + go.drawingOffsetX + cameraX) * realTilesize / 7680;
				int yOnScreen = (go.fineY + go.drawingOffsetY + cameraY) * realTilesize / 7680;

				if (go instanceof GameObjectShot) {
					((GameObjectShot) go).draw(canvas, cameraX, cameraY);
				}
				if (go instanceof GameObjectEnemy) {
					go.draw(canvas, cameraX, cameraY);
					final GameObjectEnemy enemy = (GameObjectEnemy) go;
					// Only draw healthbars for injured and living enemies
					if (go.unit > 2 && go.unit != 9
							&& enemy.hitPoints < enemy.maxHitPoints * 95 / 100 && enemy.hitPoints > 0 && enemy.isAlive) {
						mEnemiesPaint.setColor(Color.rgb(63, 0, 0));
						// Below zoom 1 the bar background is one pixel shorter.
						if (mScalingFactor < 1.0f) {
							canvas.drawRect(xOnScreen - (scale * 6) / 2 * mScalingFactor, yOnScreen - (scale * 2) / 2 * mScalingFactor - (realTilesize / 2 * 3), (xOnScreen - (scale * 6) / 2 * mScalingFactor) +
								(scale * 12) / 2 * mScalingFactor, (yOnScreen - (scale * 2) / 2 * mScalingFactor) - 1 + (scale * 4) / 2 * mScalingFactor - (realTilesize / 2 * 3), mEnemiesPaint);
						}
						else {
						canvas.drawRect(xOnScreen - (scale * 6) / 2 * mScalingFactor, yOnScreen - (scale * 2) / 2 * mScalingFactor - (realTilesize / 2 * 3), (xOnScreen - (scale * 6) / 2 * mScalingFactor) +
								(scale * 12) / 2 * mScalingFactor, (yOnScreen - (scale * 2) / 2 * mScalingFactor) + (scale * 4) / 2 * mScalingFactor - (realTilesize / 2 * 3), mEnemiesPaint);
						}
						// Green width is proportional to the remaining HP. Colour fades from green
						// to red as HP drops; for example, half HP gives rgb(127, 127, 0).
						int greenRect = (int) (enemy.hitPoints * 10 * scale * mScalingFactor) / (enemy.maxHitPoints * 2);
						int red = (int) (((float) enemy.maxHitPoints - enemy.hitPoints) * 255f / enemy.maxHitPoints);
						int green = (int) (enemy.hitPoints * 255f / enemy.maxHitPoints);
						mEnemiesPaint.setColor(Color.rgb(red, green, 0));	
						canvas.drawRect(xOnScreen - ((scale * 5) / 2) * mScalingFactor, yOnScreen - ((scale * 1) / 2) * mScalingFactor - (realTilesize / 2 * 3), xOnScreen - ((scale * 5) / 2) * mScalingFactor
								+ greenRect, yOnScreen - ((scale * 1) / 2) * mScalingFactor + ((scale * 2) / 2) * mScalingFactor - (realTilesize / 2 * 3), mEnemiesPaint);
						
						
					}
				}
				if (go instanceof GameObjectUnit) {
					go.draw(canvas, cameraX, cameraY);
				}
				if (go instanceof GameObjectFX) {
					go.draw(canvas, cameraX, cameraY);
				}

			} else {
				currentElement = i;
				i = gom.gameObjectsDraworder.size();
			}

		}

	}

	public static void finalizeMembers() {
		drawUnitInfoSrc = null;
		drawUnitInfoDst = null;
		mEnemiesPaint = null;
		mMinimap = null;
		mSheriffStar = null;
		mSafeArea = null;
		sfxm = null;
	}

	private void drawCrossHair(Canvas canvas) {
		BitmapManager bm = BitmapManager.sharedInstance();

		if (selectedPrioEnemy != null) {
			if (selectedPrioEnemy.isAlive) {
				Bitmap temp = bm.getBitmap(R.drawable.hud_crosshair);
				// Animating
				if (!mPaused) {
					if (mCursorAnimator >= 20 && mCursorAnimationdirection > 0) {
						mCursorAnimationdirection = -mCursorAnimationdirection;
						mCursorAnimator = 18;
					} else if (mCursorAnimator <= 0 && mCursorAnimationdirection < 0) {
						mCursorAnimator = 2;
						mCursorAnimationdirection = -mCursorAnimationdirection;
					}
				}
				int objectWidth = temp.getWidth() / 4;
				int frameH = temp.getHeight();
				int actuallyDrawnObjectWidth = (int) (temp.getWidth() * tileSizeFactor) / 4;
				int actuallyDrawnObjectHeight = (int) (temp.getHeight() * tileSizeFactor);
				int objectXOnScreen = (int) ((selectedPrioEnemy.fineX + selectedPrioEnemy.drawingOffsetX + cameraX) * realTilesize / 7680);
				int objectYOnScreen = (int) ((selectedPrioEnemy.fineY + selectedPrioEnemy.drawingOffsetY + cameraY) * realTilesize / 7680 - (selectedPrioEnemy.mCurrentFrameHeight * tileSizeFactor) / 2);
				crosshairDst.set(objectXOnScreen - actuallyDrawnObjectWidth / 2, objectYOnScreen - actuallyDrawnObjectHeight - mCursorAnimator, objectXOnScreen + actuallyDrawnObjectWidth / 2, objectYOnScreen
						- mCursorAnimator);
				if (Playfield.mThread.isObjectOnScreen(crosshairDst)) {
					crosshairSrc.set(objectWidth * 0, 0, objectWidth * 1, frameH);
					canvas.drawBitmap(temp, crosshairSrc, crosshairDst, null);
				}
				crosshairDst.set(objectXOnScreen - actuallyDrawnObjectWidth / 2, objectYOnScreen + mCursorAnimator, objectXOnScreen + actuallyDrawnObjectWidth / 2, objectYOnScreen + actuallyDrawnObjectHeight
						+ mCursorAnimator);
				if (Playfield.mThread.isObjectOnScreen(crosshairDst)) {
					crosshairSrc.set(objectWidth * 1, 0, objectWidth * 2, frameH);
					canvas.drawBitmap(temp, crosshairSrc, crosshairDst, null);
				}
				crosshairDst.set(objectXOnScreen - actuallyDrawnObjectWidth - mCursorAnimator, objectYOnScreen - actuallyDrawnObjectHeight / 2, objectXOnScreen - mCursorAnimator, objectYOnScreen
						+ actuallyDrawnObjectHeight / 2);
				if (Playfield.mThread.isObjectOnScreen(crosshairDst)) {
					crosshairSrc.set(objectWidth * 2, 0, objectWidth * 3, frameH);
					canvas.drawBitmap(temp, crosshairSrc, crosshairDst, null);
				}
				crosshairDst.set(objectXOnScreen + mCursorAnimator, objectYOnScreen - actuallyDrawnObjectHeight / 2, objectXOnScreen + actuallyDrawnObjectWidth + mCursorAnimator, objectYOnScreen
						+ actuallyDrawnObjectHeight / 2);
				if (Playfield.mThread.isObjectOnScreen(crosshairDst)) {
					crosshairSrc.set(objectWidth * 3, 0, objectWidth * 4, frameH);
					canvas.drawBitmap(temp, crosshairSrc, crosshairDst, null);
				}
			}
		}

	}

	public void drawObjects(Canvas canvas) {
		GameObject go;
		// Enemies were already drawn in drawEnemies, so they are skipped when this loop starts
		// below the split index.
		for (int i = currentElement; i < gom.gameObjectsDraworder.size(); i++) {
			go = gom.gameObjectsDraworder.elementAt(i);
			if (go instanceof GameObjectEnemy) continue;
			go.draw(canvas, cameraX, cameraY);
		}
		// Smoke effects are drawn after all objects so they appear on top.
		for (int i = 0; i < gom.gameObjectsUnit.size(); i++) {
			go = gom.gameObjectsUnit.elementAt(i);
			if (go instanceof GameObjectUnit) ((GameObjectUnit) go).drawSmokeEffect(canvas, cameraX, cameraY);
		}
	}

	public void drawEdgeTile(Canvas canvas, int image, int drawX, int drawY, int X, int Y) {
		mFrameDst.set(X * realTilesize + cameraX * realTilesize / 7680, Y * realTilesize + cameraY * realTilesize / 7680,
				X * realTilesize + cameraX * realTilesize / 7680 + realTilesize, (Y * realTilesize) + (cameraY * realTilesize / 7680) + realTilesize);
		if (isObjectOnScreen(mFrameDst)) {
			BitmapManager bm = BitmapManager.sharedInstance();
			// gng_frame is a 4x4 grid of frame pieces. drawX and drawY choose the column and row.
			mFrameSrc.set(bm.getBitmap(image).getWidth() * drawX / 4, bm.getBitmap(image).getHeight() * drawY / 4, (drawX * bm.getBitmap(image).getWidth() / 4) + bm.getBitmap(image).getWidth() / 4,
					(drawY * bm.getBitmap(image).getHeight() / 4) + bm.getBitmap(image).getHeight() / 4);
			canvas.drawBitmap(bm.getBitmap(image), mFrameSrc, mFrameDst, null);
		}
	}

	public void drawTiledFrame(Canvas canvas) {
		// outer frame ring, only drawn near the playfield borders
		if ((cameraY / 7680f) * realTilesize > (camMaxY - realTilesize)) {
			drawEdgeTile(canvas, R.drawable.gng_frame, 0, 2, -2, -2);
			for (int i = -1; i < bgm.width + TILED_MARGIN_SIZE - 1; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 1, 2, i, -2);
			}
			drawEdgeTile(canvas, R.drawable.gng_frame, 2, 2, bgm.width + TILED_MARGIN_SIZE - 1, -2);

		}
		if ((cameraY / 7680f) * realTilesize < camMinY + realTilesize + GameScreenActivity.mAdHeight) {
			drawEdgeTile(canvas, R.drawable.gng_frame, 2, 3, -2, bgm.height + 1);
			for (int i = -1; i < bgm.width + TILED_MARGIN_SIZE - 1; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 1, 3, i, bgm.height + 1);
			}
			drawEdgeTile(canvas, R.drawable.gng_frame, 0, 3, (bgm.width + TILED_MARGIN_SIZE) - 1, (bgm.height + 1));
		}
		if ((cameraX / 7680f) * realTilesize > camMaxX - realTilesize) {
			for (int i = -1; i < bgm.height + TILED_MARGIN_SIZE - 1; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 3, 3, -2, i);
			}
		}
		if ((cameraX / 7680f) * realTilesize < camMinX + realTilesize) {
			for (int i = -1; i < bgm.height + TILED_MARGIN_SIZE - 1; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 3, 2, bgm.width + TILED_MARGIN_SIZE - 1, i);
			}
		}

		// inner frame ring
		if ((cameraY / 7680f) * realTilesize > camMaxY - realTilesize * 2) {
			drawEdgeTile(canvas, R.drawable.gng_frame, 0, 0, -1, -1);
			for (int i = 0; i < bgm.width + TILED_MARGIN_SIZE - 2; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 1, 0, i, -1);
			}
			drawEdgeTile(canvas, R.drawable.gng_frame, 2, 0, bgm.width + TILED_MARGIN_SIZE - 2, -1);
		}
		if ((cameraY / 7680f) * realTilesize < camMinY + realTilesize * 2 + GameScreenActivity.mAdHeight) {
			drawEdgeTile(canvas, R.drawable.gng_frame, 2, 1, -1, bgm.height);
			for (int i = 0; i < bgm.width + TILED_MARGIN_SIZE - 2; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 1, 1, i, bgm.height);
			}
			drawEdgeTile(canvas, R.drawable.gng_frame, 0, 1, (bgm.width + TILED_MARGIN_SIZE - 2), bgm.height);
		}

		if ((cameraX / 7680f) * realTilesize > camMaxX - realTilesize * 2) {
			for (int i = 0; i < bgm.height + TILED_MARGIN_SIZE - 2; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 3, 1, -1, i);
			}

		}
		if ((cameraX / 7680f) * realTilesize < camMinX + realTilesize * 2) {
			for (int i = 0; i < bgm.height + TILED_MARGIN_SIZE - 2; i++) {
				drawEdgeTile(canvas, R.drawable.gng_frame, 3, 0, bgm.width + TILED_MARGIN_SIZE - 2, i);
			}
		}
	}

	public void drawStreetLayer(Canvas canvas, int startX, int startY, int endX, int endY) {
		short street;
		int mS, nS;
		int drawX = cameraX * realTilesize / 7680;
		int drawY = cameraY * realTilesize / 7680;
		BitmapManager bm = BitmapManager.sharedInstance();

		for (int y = startY; y < endY; y++) {
			boolean bridgeDone = false;

			for (int x = startX; x < endX; x++) {
				street = bgm.getStreet(x, y);
				if (street >= 0) {
					int currentBitmap;
					// map the street number to the image and the tile inside it
					if (street >= 16 && street < 32) {
						currentBitmap = R.drawable.tiles_path;
						mS = BackgroundMap.streetImageRemap[street - 16] % 4;
						nS = BackgroundMap.streetImageRemap[street - 16] / 4;
					} else {
						if (street >= 33 && street < 36) {
							mS = 3 + (street - 33);
							currentBitmap = R.drawable.tiles_path_var;
						} else if (street >= 37 && street < 40) {
							mS = (street - 37);
							currentBitmap = R.drawable.tiles_path_var;
						} else {
							switch (street) {
							case 68:
							case 72:
								currentBitmap = R.drawable.tiles_railway_hori;
								break;
							case 80:
							case 84:
								currentBitmap = R.drawable.tiles_railway_verti;
								break;
							default:
								currentBitmap = -1;
								break;
							}
							mS = 0;
						}
						nS = 0;
					}

					if (currentBitmap != -1) {
						setTileRect(mS, nS, x, y, drawX, drawY, bm.getBitmap(currentBitmap).getWidth(), bm.getBitmap(currentBitmap).getHeight());
						mBackgroundDst.set((realTilesize * x) + drawX, (realTilesize * y) + drawY, (realTilesize * x) + drawX + realTilesize, (realTilesize * y) + drawY + realTilesize);
					}

					// Code 64 is a horizontal bridge, centred across its tile at the bitmap's
					// scaled width. Code 76 is a vertical bridge, centred the same way on height.
					if (street == 64) {
						left = (realTilesize * x) + drawX + (realTilesize - bm.getBitmap(R.drawable.tiles_bridge_hori).getWidth() * tileSizeFactor) / 2;
						top = (realTilesize * y) + drawY;
						right = left + bm.getBitmap(R.drawable.tiles_bridge_hori).getWidth() * tileSizeFactor;
						bottom = top + realTilesize;
						setTileRect(mS, nS, x, y, drawX, drawY, bm.getBitmap(R.drawable.tiles_bridge_hori).getWidth(), bm.getBitmap(R.drawable.tiles_bridge_hori).getHeight(), bm.getBitmap(
								R.drawable.tiles_bridge_hori).getWidth(), bm.getBitmap(R.drawable.tiles_bridge_hori).getHeight());
						mBackgroundDst.set((int) left, (int) top, (int) right, (int) bottom);
						currentBitmap = R.drawable.tiles_bridge_hori;
						mS = 0;
					}
					if (street == 76) {
						left = (realTilesize * x) + drawX;
						top = (realTilesize * y) + drawY + (realTilesize - bm.getBitmap(R.drawable.tiles_bridge_verti).getHeight() * tileSizeFactor) / 2;
						right = left + realTilesize;
						bottom = top + bm.getBitmap(R.drawable.tiles_bridge_verti).getHeight() * tileSizeFactor;
						setTileRect(mS, nS, x, y, drawX, drawY, bm.getBitmap(R.drawable.tiles_bridge_verti).getWidth(), bm.getBitmap(R.drawable.tiles_bridge_verti).getHeight(), bm.getBitmap(
								R.drawable.tiles_bridge_verti).getWidth(), bm.getBitmap(R.drawable.tiles_bridge_verti).getHeight());
						mBackgroundDst.set((int) left, (int) top, (int) right, (int) bottom);
						currentBitmap = R.drawable.tiles_bridge_verti;
					}

					if (currentBitmap != -1 && Playfield.mThread.isObjectOnScreen(mBackgroundDst)) {
						canvas.drawBitmap(bm.getBitmap(currentBitmap), mBackgroundSrc, mBackgroundDst, null);
					}

					// left pier at the start of a bridge
					if ((street == 64 || street == 68) && !bridgeDone) {
						left = x * realTilesize + drawX - originalTilesize * 8 / 32 * tileSizeFactor;
						top = y * realTilesize + realTilesize + drawY - originalTilesize * 8 / 32 * tileSizeFactor;
						right = left + bm.getBitmap(R.drawable.tiles_bridge_pier_left).getWidth() * tileSizeFactor;
						bottom = top + bm.getBitmap(R.drawable.tiles_bridge_pier_left).getHeight() * tileSizeFactor;

						mBackgroundDst.set((int) left, (int) top, (int) right, (int) bottom);

						if (Playfield.mThread.isObjectOnScreen(mBackgroundDst)) {
							mBackgroundSrc.set(0, 0, bm.getBitmap(R.drawable.tiles_bridge_pier_left).getWidth(), bm.getBitmap(R.drawable.tiles_bridge_pier_left).getHeight());
							canvas.drawBitmap(bm.getBitmap(R.drawable.tiles_bridge_pier_left), mBackgroundSrc, mBackgroundDst, null);
						}
						bridgeDone = true;
					}
				}

				// right pier after the last bridge tile
				if (bridgeDone && street != 64 && street != 68) {
					left = (x - 1) * realTilesize + drawX + realTilesize - (bm.getBitmap(R.drawable.tiles_bridge_pier_right).getWidth() * tileSizeFactor) + originalTilesize * 8 / 32
							* tileSizeFactor;
					top = y * realTilesize + realTilesize + drawY - originalTilesize * 8 / 32 * tileSizeFactor;
					right = left + bm.getBitmap(R.drawable.tiles_bridge_pier_right).getWidth() * tileSizeFactor;
					bottom = top + bm.getBitmap(R.drawable.tiles_bridge_pier_right).getHeight() * tileSizeFactor;

					mBackgroundDst.set((int) left, (int) top, (int) right, (int) bottom);

					if (Playfield.mThread.isObjectOnScreen(mBackgroundDst)) {
						mBackgroundSrc.set(0, 0, bm.getBitmap(R.drawable.tiles_bridge_pier_right).getWidth(), bm.getBitmap(R.drawable.tiles_bridge_pier_right).getHeight());
						canvas.drawBitmap(bm.getBitmap(R.drawable.tiles_bridge_pier_right), mBackgroundSrc, mBackgroundDst, null);
					}
					bridgeDone = false;
				}
			}
		}
	}

	protected void setTileRect(int mS, int nS, int x, int y, int drawX, int drawY, float width1, float height1) {
		setTileRect(mS, nS, x, y, drawX, drawY, width1, height1, 0, 0);
	}

	protected void setTileRect(int mS, int nS, int x, int y, int drawX, int drawY, float width1, float height1, float width2, float height2) {
		int width = originalTilesize;
		int height = originalTilesize;
		// A width or height of 0 means one original tile. Bridges pass their full bitmap size
		// instead.
		if (width2 > 0) {
			width = (int) width2;
		}
		if (height2 > 0) {
			height = (int) height2;
		}
		mBackgroundSrc.set(mS * width, nS * height, (mS * width) + width, (nS * height) + height);
	}

	/**
	 * Closes the game thread
	 */
	public void close() {
		mRequestClose = true;
	}

	/**
	 * Removes reference to surface holder
	 */
	public void clear() {
		this.mSurfaceHolder = null;
	}

	/**
	 * Cancels the current touch and stops the related unit
	 */
	public void cancelTouch() {
		mScrolling = false;
		// Units in states 2 and 3 keep their direction when a touch is cancelled; all others are
		// stopped.
		mStopUnits = (selUnit != null && (selUnit.activityStatus == 2 || selUnit.activityStatus == 3)) ? false : true;
		if (mStopUnits) {
			mDirSelectedObjectX = 0;
			mDirSelectedObjectY = 0;
		}

		mLastPosition.x = eventX;
		mLastPosition.y = eventY;
		// Stop animating arrow on screen
		if (mMoveArrow != null) {
			mMoveArrow.resetArrow();
		}
	}

	/**
	 * Handles all keyboard "key up" events.
	 * 
	 * @param keyCode
	 *            - keycode of the released key
	 * @param keyEvent
	 *            - the {@link KeyEvent}
	 */
	private void handleKeyUp(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (selectedUnit != null) {
				// On release the cursor jumps to the steered unit before the select at the
				// crosshair, so the action lands on the unit.
				mCursor.setPosition(selectedUnit.fineX, selectedUnit.fineY);
				selectedUnit.move(0, 0, true, true);
				mMoveArrow.resetArrow();
			}
			Point crosshair = mCursor.getScreenPosition();
			onSelectPosition(crosshair.x, crosshair.y, true);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (selectedUnit != null) {
				selectedUnit.move(0, 0, false, true);
				// The arrow is hidden only when the other axis is also at rest.
				if (mDirSelectedObjectX == 0)
					mMoveArrow.resetArrow();
			} else {
				mCursor.stop(0, 1, false);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (selectedUnit != null) {
				selectedUnit.move(0, 0, true, false);
				if (mDirSelectedObjectY == 0)
					mMoveArrow.resetArrow();
			} else {
				mCursor.stop(-1, 0, false);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (selectedUnit != null) {
				selectedUnit.move(0, 0, false, true);
				if (mDirSelectedObjectX == 0)
					mMoveArrow.resetArrow();
			} else {
				mCursor.stop(0, -1, false);
			}
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (selectedUnit != null) {
				selectedUnit.move(0, 0, true, false);
				if (mDirSelectedObjectY == 0)
					mMoveArrow.resetArrow();
			} else {
				mCursor.stop(1, 0, false);
			}
			break;
		}
	}

	/**
	 * Handles all keyboard "key down" events.
	 * 
	 * @param keyCode
	 *            - keycode of the pressed key
	 * @param keyEvent
	 *            - the {@link KeyEvent}
	 */
	private void handleKeyDown(int keyCode, KeyEvent keyEvent) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (selectedUnit != null) {
				// Key presses steer the unit 25 per axis, or accelerate the cursor when no unit is
				// selected.
				selectedUnit.move(0, -25, false, true);
				selectedUnit.verifySafeArea(cameraX, cameraY);
			} else {
				mCursor.accelerate(0, -1);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (selectedUnit != null) {
				selectedUnit.move(0, 25, false, true);
				selectedUnit.verifySafeArea(cameraX, cameraY);
			} else {
				mCursor.accelerate(0, 1);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (selectedUnit != null) {
				selectedUnit.move(-25, 0, true, false);
				selectedUnit.verifySafeArea(cameraX, cameraY);
			} else {
				mCursor.accelerate(-1, 0);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (selectedUnit != null) {
				selectedUnit.move(25, 0, true, false);
				selectedUnit.verifySafeArea(cameraX, cameraY);
			} else {
				mCursor.accelerate(1, 0);
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			if (selectedUnit != null) {
				selectedUnit.focus();
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			onSelectNextUnit();
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			onSelectPrevUnit();
			break;
		case KeyEvent.KEYCODE_BUTTON_L1:
			onUpgradeSign();
			break;
		case KeyEvent.KEYCODE_BUTTON_R1:
			onStartWave();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER: {
			int x = 0, y = 0;
			if (selectedUnit != null) {
				x = selectedUnit.getPositionX();
				y = selectedUnit.getPositionY();
			} else {
				Point crosshair = mCursor.getScreenPosition();
				x = crosshair.x;
				y = crosshair.y;
			}
			onSelectPosition(x, y, false);
			break;
		}
		}
	}
	private Method mhandleInput;

	/**
	 * Hands over the current {@link MotionEvent} to the relating implementation of input handling
	 * 
	 * @param event
	 *            - occurred {@link MotionEvent}
	 */
	private void handleTouchEvent(final MotionEvent event) {
		if (mPaused) {
			return;
		}
		// shift responsibility based on API used
		if (Build.VERSION.SDK_INT < 9) {
			try {
				if (mhandleInput == null) {
					mhandleInput = Class.forName("com.hg.gunsandglory.input.HandleTouchAPI4").getMethod("handleTouch", GunsAndGloryThread.class, MotionEvent.class);
				}
				if (mhandleInput != null) {
					// handleTouch is invoked as a static method, so the target is null.
					mhandleInput.invoke(null, this, event);
				}
			} catch (Exception e) {
				Log.e("GnG", "Unable to handle InputEvent", e);
			}
		} else {
			try {
				if (mhandleInput == null) {
					mhandleInput = Class.forName("com.hg.gunsandglory.input.HandleTouchAPI9").getMethod("handleTouch", GunsAndGloryThread.class, MotionEvent.class);
				}
				if (mhandleInput != null) {
					mhandleInput.invoke(null, this, event);
				}
			} catch (Exception e) {
				Log.e("GnG", "Unable to handle InputEvent", e);
			}
		}
	}

	public void handleTouchScreen(MotionEvent event) {
		// Only single-pointer gestures with pointer id 0 are handled. Multi-touch is left to other
		// code such as pinch zooming.
		if (event.getPointerCount() > 1 || event.getPointerId(0) != 0) return;

		mCursor.setTouchModeOverride(false);

		// get the action type
		final int ea = event.getAction();
		// get the position
		eventX = (int) event.getX();
		eventY = (int) event.getY();

		switch (ea) {
		case MotionEvent.ACTION_DOWN:
			// A new down while a HUD touch is still marked as started (no up or cancel came) just
			// cancels and is ignored.
			if (mStartedOnHudArea) {
				cancelTouch();
				return;
			}

			if (mMinimap.getArea().contains(eventX, eventY)) {
				mScrollFromMinimap = true;
				mStartedOnHudArea = true;
			} else if (mHudBarRect.contains(eventX, eventY)) {
				mStartedOnHudArea = true;

				if (mHudPauseRect.contains(eventX, eventY)) {
					mStartedOnPauseButton = true;
					// The pause button lies inside the HUD bar, but its press is tracked
					// separately so the release can fire the button.
					mStartedOnHudArea = false;
				}
			} else {
				if (mUpgradeSignRect.contains(eventX, eventY)) {
					mStartedOnUpgradeSign = true;
				}
				mStartedOnHudArea = false;
			}

			if (mStartedOnHudArea || mStartedOnUpgradeSign || mStartedOnPauseButton) {
				cancelTouch();
			} else {
				onSelectPosition(eventX, eventY, false);
			}
			break;
		case MotionEvent.ACTION_UP:
			onSelectPosition(eventX, eventY, true);
			break;
		case MotionEvent.ACTION_MOVE:
			// handle scrolling on minimap
			if (mScrollFromMinimap && mMinimap.getArea().contains(eventX, eventY)) {
				// Dragging on the minimap scrolls opposite to a playfield drag and 8 times as
				// fast, because the minimap shows the map scaled down.
				gotoCameraX -= (eventX - mLastPosition.x) * 7680 / realTilesize * 8;
				gotoCameraY -= (eventY - mLastPosition.y) * 7680 / realTilesize * 8;
				mLastPosition.x = eventX;
				mLastPosition.y = eventY;
				resetCanvas(true);
			}

			if (mStartedOnHudArea || mStartedOnUpgradeSign || mStartedOnPauseButton) {
				cancelTouch();
			} else {
				// A touch counts as moved once it leaves a 20 px box around the down position. A
				// moved touch does not trigger selection or hiring on release.
				if (Math.abs(eventX - eventXOnDown) > mMoveTolerance || Math.abs(eventY - eventYOnDown) > mMoveTolerance) {
					mMoved = true;
				}

				if (mScrolling) {
					// A playfield drag moves the camera by the finger delta converted from pixels
					// to fine units. For example, 48 px at 48 px tiles is 7680.
					gotoCameraX += (eventX - mLastPosition.x) * 7680 / realTilesize;
					gotoCameraY += (eventY - mLastPosition.y) * 7680 / realTilesize;
					mLastPosition.x = eventX;
					mLastPosition.y = eventY;
					resetCanvas(true);
				} else {
					if (selectedUnit != null) {
						if (selectedUnit.activityStatus == 5) {
							float touchMoveX = eventX - selectedUnit.getPositionX();
							float touchMoveY = eventY - selectedUnit.getPositionY();
							selectedUnit.move(touchMoveX, touchMoveY, true, true);
						}
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		// Value 4 is MotionEvent.ACTION_OUTSIDE. It is treated like cancel and clears all
		// started-on flags.
		case 4: /* ACTION_OUTSIDE */
			cancelTouch();
			mScrollFromMinimap = false;
			mStartedOnHudArea = false;
			mStartedOnUpgradeSign = false;
			mStartedOnPauseButton = false;
			break;
		}

	}
	
	public void handleJoystick(int deviceId, InputEvent.PointerData pd) {
		switch (deviceId) {
		case 1: {
			// scroll like a cursor would
			pad2Timer = 2;
			mCursor.setTouchModeOverride(true);
			int action = pd.action;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The stick deflection is scaled to fine units per frame. The factors 100 and /100
				// cancel, giving touchX * 7680 / realTilesize * dt, which is roughly one tile per
				// full deflection per millisecond of dt.
				int dX = (int) (pd.touchX * 100 * 7680 / realTilesize * dt / 100);
				int dY = (int) (pd.touchY * 100 * 7680 / realTilesize * dt / 100);
				int desiredX = gotoCameraX - dX;
				int desiredY = gotoCameraY - dY;

				gotoCameraX = desiredX;
				gotoCameraY = desiredY;

				// move the cursor along with the camera
				if (selectedUnit == null) {
					float goalX = cameraXgoal + desiredX, goalY = cameraYgoal + desiredY;
					final float filterKernel1 = 0.3f;
					// This predicts where the camera filter will put the camera next frame, using
					// the same 0.3 weight. The cursor can then be moved by the part of the scroll
					// that survives clamping.
					int observedX = (int) (cameraX * (1 - filterKernel1) + goalX * filterKernel1);
					int observedY = (int) (cameraY * (1 - filterKernel1) + goalY * filterKernel1);
					float clampedX = observedX / 7680f * realTilesize < camMinX ? camMinX * 7680 / realTilesize : goalX;
					float clampedY = observedY / 7680f * realTilesize < camMinY ? camMinY * 7680 / realTilesize : goalY;
					clampedX = observedX / 7680f * realTilesize > camMaxX ? camMaxX * 7680 / realTilesize : clampedX;
					clampedY = observedY / 7680f * realTilesize > camMaxY ? camMaxY * 7680 / realTilesize : clampedY;
					// The cursor moves by the scroll delta, corrected by how much the clamp cuts
					// off. At a map border the cursor keeps moving even though the camera stops.
					int moveX = dX + (int) (goalX - clampedX);
					int moveY = dY + (int) (goalY - clampedY);
					Point pos = mCursor.getWorldPosition();
					mCursor.setPosition(pos.x + moveX, pos.y + moveY);
				}

				resetCanvas(true);
				break;
			}
		}
			break;
		case 0: {
			// Device 0 steers the selected unit or the cursor; device 1 scrolls the camera.
			pad1Timer = 2;
			// steering units and cursor
			mCursor.setTouchModeOverride(true);
			switch (pd.action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (selectedUnit != null) {
					selectedUnit.move(pd.touchX * 1000, pd.touchY * 1000, true, true);
					selectedUnit.verifySafeArea(cameraX, cameraY);
				} else {
					mCursor.accelerate(pd.touchX * 1.5f, pd.touchY * 1.5f);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case 4: /* Outside */
				if (selectedUnit != null) {
					selectedUnit.move(0, 0, true, true);
					mMoveArrow.resetArrow();
				} else {
					mCursor.stop(-1, -1, false);
					mCursor.stop(1, 1, false);
				}
				pad1Timer = -1;
				break;
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * This method queues the provided {@link KeyEvent} for handling in the next frame of the game's main loop.
	 * 
	 * @param event
	 *            - the event
	 */
	public void queueKeyEvent(KeyEvent event) {
		// Input arriving while paused is discarded, not buffered, so nothing replays on resume.
		if (mPaused) {
			return;
		}
		final Message msg = Message.obtain();
		msg.what = MESSAGE_CODE_KEYEVENT;
		msg.obj = event;
		queueMessage(msg);
	}

	/**
	 * This method queues the provided {@link MotionEvent} for handling in the next frame of the game's main loop.
	 * Consecutive move events are merged into one.
	 * 
	 * @param event
	 *            - the event
	 */
	public void queueMotionEvent(MotionEvent event) {
		if (mPaused) {
			return;
		}
		int action = event.getAction();

		synchronized (mMessageBuffer) {
		// A move event is merged into the last queued touch only while that one is still a move
		// and no frame boundary has passed. Down, up and cancel are always queued as separate
		// messages, so they are never lost.
		if (syncTouch || action != MotionEvent.ACTION_MOVE || mLastTouch == null || ((MotionEvent) mLastTouch.obj).getAction() != MotionEvent.ACTION_MOVE) {
			syncTouch = false;

			mLastTouch = Message.obtain();
			mLastTouch.what = MESSAGE_CODE_TOUCHEVENT;
			// The event is copied with MotionEvent.obtain because the caller's instance may be
			// reused once the input callback returns.
			mLastTouch.obj = MotionEvent.obtain(event);

			queueMessage(mLastTouch);
		} else {
			// Merging replaces the queued event's payload in place, so only the newest position of
			// a run of moves is handled.
			mLastTouch.obj = MotionEvent.obtain(event);
		}
		}
	}

	/**
	 * This method queues the provided {@link Message} for handling in the next frame of the game's main loop.
	 * 
	 * @param msg
	 *            - the message
	 */
	public void queueMessage(Message msg) {
		synchronized (mMessageBuffer) {
			mMessageBuffer.add(msg);
		}
	}

	/**
	 * This method processes the queued messages up to a sync marker and forwards them to the key, touch and custom event handlers.
	 */
	private void processInputEvents() {
		// Setting syncTouch forces the next incoming move event to become a new queued message
		// instead of being merged into one already handed out this frame.
		synchronized (mMessageBuffer) {
		syncTouch = true;

		if (mMessageBuffer.isEmpty()) {
			return;
		}
		if (mSync == null) {
			mSync = Message.obtain();
			mSync.what = MESSAGE_CODE_SYNC;
		}

		// The sync marker marks the end of the events queued so far. Events added while this loop
		// runs land after it and wait for the next frame.
		queueMessage(mSync);
		}

		try {
			while (!mMessageBuffer.isEmpty()) {
				final Message msg;
				synchronized (mMessageBuffer) {
					msg = mMessageBuffer.removeFirst();
				}
				switch (msg.what) {
				case MESSAGE_CODE_CUSTOM:
					handleCustomEvent(msg.arg1, msg.arg2, msg.obj);
					break;
				case MESSAGE_CODE_KEYEVENT:
					// Key and touch messages are skipped while a dialog is shown. They are still
					// removed from the buffer, so they are dropped rather than delayed.
					if (GameScreenActivity.displayDialog) continue;

					KeyEvent e = (KeyEvent) msg.obj;
					switch (e.getAction()) {
					case KeyEvent.ACTION_DOWN:
						handleKeyDown(e.getKeyCode(), (KeyEvent) msg.obj);
						break;
					case KeyEvent.ACTION_UP:
						handleKeyUp(e.getKeyCode(), (KeyEvent) msg.obj);
						break;
					default:
						break;
					}
					break;
				case MESSAGE_CODE_TOUCHEVENT:
					if (GameScreenActivity.displayDialog) continue;

					handleTouchEvent((MotionEvent) msg.obj);
					break;
				// Reaching the marker ends this frame's input; anything queued after it stays in
				// the buffer.
				case MESSAGE_CODE_SYNC:
					return;
				default:
					break;
				}
			}
		} catch (Exception e) {
			try {
				synchronized (mMessageBuffer) {
					mMessageBuffer.clear();
				}
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Handles a custom event; nothing is done with it.
	 * 
	 * @param arg1
	 *            - first argument
	 * @param arg2
	 *            - second argument
	 * @param obj
	 *            - object
	 */
	private void handleCustomEvent(int arg1, int arg2, Object obj) {
	}

	public void resetCanvas(boolean wantInvalidateCanvas) {
		mInvalidateForMovement = wantInvalidateCanvas;
	}

	/**
	 * Handles the upgrade sign touch actions when clicked
	 */
	public void onUpgradeSign() {
		if (mUpgradeSignHidden != true && selectedUnit != null) {
			// reset animation value to zero in case of another unit was selected afterwards
			mIncreaseShowUnitOffset = true;
			mDecreaseShowUnitOffset = false;
			selectedUnitForDialog = selectedUnit;
			GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_ASK_FOR_UPGRADE_QUESTION);
		}
	}

	/**
	 * Shortens the delay until the next wave
	 */
	public void onStartWave() {
		wm.accelerateDelay();
	}

	/**
	 * Handles selecting a position on touch down and on release
	 * 
	 * @param touchX
	 *            - x position on screen
	 * @param touchY
	 *            - y position on screen
	 * @param isActionTouchUp
	 *            - <code>true</code> on release
	 */
	public void onSelectPosition(int touchX, int touchY, boolean isActionTouchUp) {
		if (!isActionTouchUp) {
			// store the touch position for determine the amount
			// of move after touch-up
			eventXOnDown = touchX;
			eventYOnDown = touchY;
			mMoved = false;
			// check for clicked unit
			selUnit = ud.getSelectedUnit(touchX, touchY);
			mDirSelectedObjectX = 0;
			mDirSelectedObjectY = 0;
			boolean positionAlreadySelected = selUnit != null;

			if (positionAlreadySelected) {
				switch (selUnit.activityStatus) {
				case 2:
				case 3:
				case 4:
					mScrolling = true;
					// Touching a unit in states 2–4 first tries to mark the enemy under the finger
					// as top priority. Only when none is hit does the touch start a camera drag
					// from here.
					if (!ed.setEnemyAsTopPrio((touchX * 7680 / realTilesize) - cameraX, (touchY * 7680 / realTilesize) - cameraY)) {
						gotoCameraX = 0;
						gotoCameraY = 0;
						mLastPosition.x = touchX;
						mLastPosition.y = touchY;
					}
					break;
				case 5:
				case 6:
				case 7:
					// Units in states 5–7 are set back to 5 and selected. Touching the already
					// selected one only records it as the last selected unit.
					selUnit.activityStatus = 5;
					if (selectedUnit != selUnit) {
						positionAlreadySelected = selUnit.select();
						stopCursor();
					} else {
						lastSelectedUnit = selUnit;
					}
					break;
				}
			}
			if (!positionAlreadySelected) {
				mScrolling = true;
				gotoCameraX = 0;
				gotoCameraY = 0;
				mLastPosition.x = touchX;
				mLastPosition.y = touchY;
			}

			mMoveArrow.resetArrow();
		} else {
			mScrollFromMinimap = false;

			// check for actions based on touchDown
			if (mStartedOnHudArea) {
				cancelTouch();
				mStartedOnHudArea = false;
				mStartedOnUpgradeSign = false;
				mStartedOnPauseButton = false;

				return;
			} else if (mStartedOnUpgradeSign) {
				if (mUpgradeSignRect.contains(touchX, touchY)) {
					onUpgradeSign();
				}
			} else if (mStartedOnPauseButton) {
				if (mHudPauseRect.contains(touchX, touchY)) {
					GameScreenActivity.instance.onPauseButtonClick(null);
					cancelTouch();
					mStartedOnHudArea = false;
					mStartedOnUpgradeSign = false;
					mStartedOnPauseButton = false;

					return;
				}
			}

			mScrolling = false;
			mStartedOnHudArea = false;
			mStartedOnUpgradeSign = false;
			mStartedOnPauseButton = false;

			// Every release stops steered units on the next frame. Units in states 2 and 3 still
			// keep their direction values.
			mStopUnits = true;

			if (!(selUnit != null && (selUnit.activityStatus == 2 || selUnit.activityStatus == 3))) {
				mDirSelectedObjectX = 0;
				mDirSelectedObjectY = 0;
			}

			if (!mMoved) {
				if (selUnit != null) {
					// A tap without movement on a unit in states 2–4 opens the hire dialog if cash
					// covers its cost, the not-enough-cash dialog otherwise.
					if (selUnit.activityStatus == 4 || selUnit.activityStatus == 2 || selUnit.activityStatus == 3) {
						if (mUpgradeSignHidden != true) {
							hideUpgradeSign(false);
						}
						if (selUnit.unit == 5) {
							Sound.playSound(R.raw.sound_snore_female);
						} else {
							Sound.playSound(R.raw.sound_snore);
						}
						ud.setupUnitPreferences(wm, selUnit);
						askedForHireUnit = selUnit;
						selectedUnitForDialog = selUnit;
						mIncreaseShowUnitOffset = true;
						mDecreaseShowUnitOffset = false;

						// Check if price of unit is below current cash amount (user needs to have enough money)
						if (GunsAndGloryThread.cash >= selUnit.costs) {
							GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_ASK_FOR_HIRE);
						} else {
							GameScreenActivity.instance.displayDialog(GameScreenActivity.DIALOG_ID_NOT_ENOUGH_CASH);
						}
					}
				} else {
					// A tap on empty ground tries to make the enemy at the down position the
					// priority target.
					ed.setEnemyAsTopPrio((eventXOnDown * 7680 / realTilesize) - cameraX, (eventYOnDown * 7680 / realTilesize) - cameraY);
				}

				// Any unit under the release point is deselected and the cycle stack is cleared
				// after a tap.
				GameObjectUnit selectedUnit = ud.getSelectedUnit(touchX, touchY);

				if (selectedUnit != null) {
					selectedUnit.deselect();
					ud.clearCycleStack();
				}
			}

			mLastPosition.x = touchX;
			mLastPosition.y = touchY;

			// Stop animating arrow on screen
			mMoveArrow.resetArrow();
		}
	}

	/**
	 * Selects the unit which is before the currently selected unit in the selection cycle
	 */
	private void onSelectPrevUnit() {
		int x = 0, y = 0;
		if (selectedUnit != null) {
			x = selectedUnit.fineX;
			y = selectedUnit.fineY;
		} else {
			Point crosshair = mCursor.getWorldPosition();
			x = crosshair.x;
			y = crosshair.y;
		}

		// The previous unit is searched from the selected unit's position, or from the cursor when
		// none is selected. Nothing happens when there is no other unit.
		GameObjectUnit o = ud.getPrevUnit(selectedUnit, x, y);
		if (o != null) {
			if (o != selectedUnit) {
				o.select();
				o.focus();
			}
		}
	}

	/**
	 * Selects the unit which is after the currently selected unit in the selection cycle
	 */
	private void onSelectNextUnit() {
		int x = 0, y = 0;
		if (selectedUnit != null) {
			x = selectedUnit.fineX;
			y = selectedUnit.fineY;
		} else {
			Point crosshair = mCursor.getWorldPosition();
			x = crosshair.x;
			y = crosshair.y;
		}
		GameObjectUnit o = ud.getNextUnit(selectedUnit, x, y);
		if (o != null) {
			if (o != selectedUnit) {
				o.select();
				o.focus();
			}
		}
	}

	public static class InputEvent {

		public static class PointerData {
			public int action;

			public float prevTouchX;
			public float prevTouchY;
			public float touchX;
			public float touchY;
			public int pointerID;
		}

		/** Describes the actual number of pointer events. */
		public int pointerCount;
		/** Pointers data per event. */
		public PointerData[] pointerData;

		/**
		 * Creates an InputEvent, with a fixed amount of PointerData-objects.
		 * 
		 * @param maxPointer
		 *            Maximum amount of supported pointers for this create InputEvent object.
		 */
		public InputEvent(int maxPointer) {
			// All PointerData slots are created up front, so callers can fill them without
			// allocating.
			this.pointerData = new PointerData[maxPointer];
			for (int i = 0; i < pointerData.length; i++) {
				this.pointerData[i] = new PointerData();
			}
		}
	}

	public LevelPack getLevelPack() {
		return mLevelPack;
	}

	public MoveArrow getMoveArrow() {
		return mMoveArrow;
	}

	/**
	 * Adds unlock dialogs and unlocks the hard mode based on the finished level number
	 * 
	 * @param level
	 *            - the number of the current level
	 */
	public void onLevelFinished(int level) {
		mLevelPack.resetBackgroundBuffer();

		// Each unlock dialog whose entry [1] equals the finished level is queued in the profile.
		for (int charUnlockDialogId : GameDesignData.unlockUnitData.keySet()) {
			if (GameDesignData.unlockUnitData.get(charUnlockDialogId)[1] == level) {
				UserProfile.getCurrentProfile().addUnlockDialog(charUnlockDialogId);
			}
		}

		// Every tenth level (10, 20, 30, …) unlocks hard mode.
		if ((level % 10) == 0) {
			UserProfile up = UserProfile.getCurrentProfile();
			up.unlockHardMode();
		}
	}
	
	public void continueWave(){
	}
	

}
