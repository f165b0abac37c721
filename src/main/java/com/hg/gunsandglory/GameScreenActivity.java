/*
 * Runs the in-game screen. It hosts the playfield layout, forwards touch, pinch and key input to
 * the game thread, and owns the modal dialogs of a level, from pause and upgrade prompts to the
 * final stats. Most dialogs open through displayDialog, which halts the game thread and sets the
 * static displayDialog flag. While that flag is set, input is not queued; onDialogOk,
 * onDialogCancel, onDismiss and onFadeDialog clear it and write results into static fields of
 * GunsAndGloryThread and Playfield. Ad builds also place a banner, lift HUD parts by its height,
 * and may show an interstitial or framework dialog before a game dialog.
 */
package com.hg.gunsandglory;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;
import com.hg.framework.manager.InterstitialManager;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.CustomDialog;
import com.hg.gunsandglory.game.GamblerDialog;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.InGameGeneralMessageDialog;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.gamelogic.WaveManager;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.SheriffStarWidget;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.widget.FinalDialogStatImage;
import com.hg.gunsandglory.widget.GamblerCardView;
import com.hg.gunsandglory.widget.HirePriceImage;
import com.hg.gunsandglory.widget.ImageTextView;
import com.hg.gunsandglory.widget.PsxImageButton;

public class GameScreenActivity extends BaseActivity implements DialogInterface.OnDismissListener {

	public static final int INTERSTITIAL_REQUEST_DELAY_SECONDS = 360; // 6min
	/**
	 * Value in seconds that mShowDialogTimer is reset to, in milliseconds (900 * 1000 = 900000),
	 * each time displayDialogWithInterstitial hands a dialog to the framework dialog path.
	 */
	public static final int SHOW_DIALOG_DELAY_SECONDS = 900;
	/**
	 * Held in milliseconds; the interstitial callbacks below reset it to
	 * INTERSTITIAL_REQUEST_DELAY_SECONDS * 1000 = 360000 whenever an interstitial is presented or
	 * dismissed.
	 */
	public static int mInterstitialTimer = 180000;
	/**
	 * displayDialogWithInterstitial asks the framework for a dialog only once this has dropped
	 * below zero; it starts at the full delay.
	 */
	public static int mShowDialogTimer = SHOW_DIALOG_DELAY_SECONDS * 1000; 
	public static boolean mIsFirstWave = false;
	/**
	 * onPrepareDialog sets this to true for dialogs about a unit or the gambler. It sets it back
	 * to false for the wave message, pause, close, restart, final stats and highscore dialogs.
	 */
	public static boolean mShowingUnitDialog = false;
	/**
	 * These ids are passed to showDialog and switched on in onCreateDialog, onPrepareDialog and
	 * the callbacks. 13 is not used, and -1 elsewhere stands for no dialog.
	 */
	public final static int DIALOG_ID_GENERAL_MESSAGE_WAVE = 0;
	public final static int DIALOG_ID_GENERAL_MESSAGE_SHERIFF = 1;
	public final static int DIALOG_ID_ASK_FOR_HIRE = 2;
	public final static int DIALOG_ID_NOT_ENOUGH_CASH = 3;
	public final static int DIALOG_ID_PAUSE_GAME = 4;
	public final static int DIALOG_ID_CLOSE_GAME_QUESTION = 5;
	public final static int DIALOG_ID_RESTART_GAME_QUESTION = 6;
	public final static int DIALOG_ID_ASK_FOR_UPGRADE_QUESTION = 7;
	public final static int DIALOG_ID_FINAL_STATS = 8;
	public final static int DIALOG_ID_NEW_HIGHSCORE = 9;
	public final static int DIALOG_ID_DYNAMITE_NOT_READY = 10;
	public final static int DIALOG_ID_DIFFICULTY = 11;
	public final static int DIALOG_ID_DIFFICULTY_LOCKED = 12;
	public final static int DIALOG_ID_GAMBLER_NOT_READY = 14;
	public final static int DIALOG_ID_GAMBLER_READY = 15;
	public final static int DIALOG_ID_GAMBLER_RESULT = 16;
	public final static int DIALOG_ID_GAMBLER_NOT_ENOUGH_CASH = 17;
	public final static int DIALOG_ID_DIFFICULTY_LOCKED_BUY = 18;
	public final static int DIALOG_ID_SPECIAL_END_SCREEN = 19;
	public static long mLastTimeElapsed = 0;

	/**
	 * Static gate shared with the game, true from the moment a dialog is shown until a callback or
	 * regained window focus clears it. While it is true, displayDialog refuses to open another
	 * dialog, and touch and key events are not queued to the game thread.
	 */
	public static boolean displayDialog = false;
	public static boolean mAdIncluded = false;
	/**
	 * Set when OK is pressed on the final stats dialog, so continueAd restarts or advances the
	 * level instead of leaving to map selection; cancel clears it.
	 */
	public static boolean okOnFinalStats = false;
	/**
	 * Height of the banner ad in pixels, 0 without ads. It is added to bottom offsets so HUD parts
	 * stay clear of the banner.
	 */
	public static int mAdHeight = 0;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Scratch buffer reused by formatStringForImageTextView; it is emptied at each use, so no text
	 * outlives a call.
	 */
	private static StringBuffer buffer = new StringBuffer(5);
	/**
	 * Lets onPause stop sounds only once after each onResume.
	 */
	private boolean mStopSoundOnPauseActivity = false;
	/**
	 * Id of the dialog to show once an interstitial or framework dialog is done, or -1 for none;
	 * displayDialog ignores -1.
	 */
	private int mDialogAfterVideo = -1;

	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the live screen.
	 */
	public static GameScreenActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;

		mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

		// Ads run only when the package name contains "free" and the "remove_ads" item has not
		// been bought. Both the banner and the interstitial code below key off this flag.
		mAdIncluded = getPackageName().contains("free") && !GameActivity.getGameActivityInstance().mOwnedItems.contains("remove_ads");

		if (mAdIncluded) {
			// Static flag, so requestExtraValues runs once per process rather than on each new
			// game screen.
			if (!GameActivity.mInterstitialsInitialized) {
				GameActivity.mInterstitialsInitialized = true;
				final GameActivity activity = GameActivity.getGameActivityInstance();
				activity.requestExtraValues();
			}

			// Registered here and unregistered in onDestroy, so interstitial events reach this
			// screen only while it exists.
			InterstitialManager.registerBackendListener(mInterstitialBackendListener);
		}

		setContentView(R.layout.screen_ingame);

		// The banner gets its own RelativeLayout, added on top of the content view at full width
		// with top gravity. The layout is handed to the application so the ad code can place the
		// ad into it.
		if (mAdIncluded) {
			RelativeLayout layout = new RelativeLayout(this);
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parms.gravity = Gravity.TOP;
			layout.setVisibility(View.VISIBLE);
			layout.bringToFront();
			addContentView(layout, parms);
			GameActivity.getApplicationInstance().setLayout(layout);

			AdManager.init("MyAds");
			AdManager.registerBackendListener(mAdBackendListener);
			AdManager.requestAd("MyAds");

			// Read right after the request, so it is the height the ad manager reports at that
			// point. setImageTextView and onDismiss use it to lift the countdown text and the unit
			// panel.
			mAdHeight = AdManager.getAdHeight("MyAds");
		}

		// The framework dialog listener is needed even without ads, since
		// displayDialogWithInterstitial can use that path in any build.
		DialogManager.registerBackendListener(mDialogBackendListener);

		final DisplayMetrics metricsx = new DisplayMetrics();
		GunsAndGloryApp.getApplication().getMetrics(metricsx);

		// The sheriff star is placed at the horizontal middle plus a dimension offset and stored
		// in a static field of the game thread; onDestroy sets it back to null.
		GunsAndGloryThread.mSheriffStar = new SheriffStarWidget(GunsAndGloryApp.getApplication(), (metricsx.widthPixels / 2 + getResources().getDimensionPixelOffset(R.dimen.gs_sheriff_image_left_margin)), 0);

		// This must come after the sheriff star exists, since setImageTextView sizes the star
		// first.
		setImageTextView();

		// The wave and cash counters are made not clickable, so they take no clicks of their own.
		View view = findViewById(R.id.gs_current_wave_text);

		if (view != null) {
			view.setClickable(false);
		}

		view = findViewById(R.id.gs_dollars_text);

		if (view != null) {
			view.setClickable(false);
		}

		// Asks the runtime to collect garbage twice, with a finalization pass between, once setup
		// is done.
		System.gc();
		System.runFinalization();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Touchpad input is handled as a pointer only while the screen is visible; onStop turns it
		// off again.
		if (Playfield.instance != null) {
			Playfield.instance.setProcessTouchpadAsPointer(true);
		}
	}

	@Override
	protected void onStop() {
		if (Playfield.instance != null) {
			Playfield.instance.setProcessTouchpadAsPointer(false);
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mStopSoundOnPauseActivity = true;

		// Wakes the game thread if it waits on its own monitor; notify must be called while
		// holding that monitor, hence the synchronized block.
		if (Playfield.mThread != null) {
			synchronized (Playfield.mThread) {
				Playfield.mThread.notify();
			}
		}

		// Unpausing the playfield after the wake-up lets the thread carry on with the game.
		if (Playfield.instance != null) {
			Playfield.instance.setPaused(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Sounds are paused only when onResume has armed the flag, and the flag is cleared so a
		// second onPause without a resume does nothing more.
		if (mStopSoundOnPauseActivity) {
			Sound.pauseAllSounds();
			mStopSoundOnPauseActivity = false;
		}

		if (Playfield.instance != null) {
			Playfield.instance.setPaused(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Game resources are released after super.onDestroy: the background drawable, the thread's
		// data, and the static references to the thread, playfield, this screen and the sheriff
		// star. A new game screen therefore starts from null.
		removeBackgroundDrawable(findViewById(R.id.game_screen));

		Playfield.mThread.clear();
		Playfield.mThread = null;
		Playfield.instance = null;
		instance = null;

		GunsAndGloryThread.mSheriffStar = null;

		BitmapManager.sharedInstance().recycleInGameImages();

		// Each listener is unregistered and nulled, so the managers no longer call into a
		// destroyed screen; the null checks make a second pass harmless.
		if (mInterstitialBackendListener != null) {
			InterstitialManager.unregisterBackendListener(mInterstitialBackendListener);
			mInterstitialBackendListener = null;
		}

		if (mAdBackendListener != null) {
			AdManager.unregisterBackendListener(mAdBackendListener);
			mAdBackendListener = null;
		}

		if (mDialogBackendListener != null) {
			DialogManager.unregisterBackendListener(mDialogBackendListener);
			mDialogBackendListener = null;
		}
	}

	@Override
	public void finish() {
		Sound.pauseAllSounds();

		// The pause dialog may never have been created; the exception removeDialog can throw in
		// that case is ignored.
		try {
			removeDialog(DIALOG_ID_PAUSE_GAME);
		} catch (IllegalArgumentException e) {
		}

		// Under the thread's monitor the thread is woken, told to stop and closed, so even a
		// paused thread sees the stop at once.
		try {
			synchronized (Playfield.mThread) {
				Playfield.mThread.notify();
				Playfield.mThread.setRunning(false);
				Playfield.mThread.close();
			}

			// Joined outside the synchronized block, so the game thread can take its monitor while
			// finishing. finish waits here until the thread has exited.
			Playfield.mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		super.finish();
	}

	private IInterstitialBackendListener mInterstitialBackendListener = new IInterstitialBackendListener() {

		@Override
		public void onRewardedInterstitialReceived(final String adSpace, final int value) {
		}

		@Override
		public void onRewardedInterstitialFinished(final String adSpace, final int value) {
		}

		@Override
		public void onLeaveApplication(final String adSpace) {
		}

		@Override
		public void onInterstitialReceived(final String adSpace) {
		}

		@Override
		public void onInterstitialDismissed(final String adSpace) {
			// The next interstitial waits for the full delay again. Then the game dialog saved by
			// showInterstitial opens, or nothing if it was -1.
			mInterstitialTimer = INTERSTITIAL_REQUEST_DELAY_SECONDS * 1000;
			displayDialog(mDialogAfterVideo);

		}

		@Override
		public void onFailedToReceiveInterstitial(final String adSpace, final InterstitialManager.InterstitialErrors errors) {

		}

		@Override
		public void onPresentInterstitial(final String adSpace) {
			mInterstitialTimer = INTERSTITIAL_REQUEST_DELAY_SECONDS * 1000;
		}
	};

	/**
	 * Requests an interstitial for the default space only in ad builds and only when none is
	 * loaded yet, so a ready one is not replaced.
	 */
	public void requestInterstitial() {

		if (mAdIncluded) {

			if (hasInterstitialReady()) {
				return;
			}
			InterstitialManager.requestInterstitial("DefaultInterstitials");
		}
	}

	public boolean hasInterstitialReady() {
		return InterstitialManager.isInterstitialReady("DefaultInterstitials");
	}
	
	public boolean showInterstitial() {
		return showInterstitial(-1);
	}

	/**
	 * Shows a loaded interstitial, defers dialogId until onInterstitialDismissed, and returns
	 * true. With ads off or nothing loaded, it opens the dialog at once and returns false.
	 * Example: showInterstitial(-1) with nothing loaded returns false and shows nothing, since
	 * displayDialog ignores -1.
	 */
	private boolean showInterstitial(final int dialogId) {

		mDialogAfterVideo = dialogId;

		if (mAdIncluded) {

			if (hasInterstitialReady()) {
				// The game thread is paused before the interstitial covers the screen.
				Playfield.mThread.setPaused(true);

				InterstitialManager.showInterstitial("DefaultInterstitials");

				return true;
			} else {
				displayDialog(mDialogAfterVideo);
			}
		} else {
			displayDialog(mDialogAfterVideo);
		}

		return false;
	}

	IAdBackendListener mAdBackendListener = new IAdBackendListener() {

		@Override
		public void onRequestAdSuccess(final String adSpace) {
		}

		@Override
		public void onRequestAdFailure(final String adSpace, final AdError error) {
		}

		@Override
		public void onPresentAd(final String adSpace) {
		}

		@Override
		public void onLeaveApplication(final String adSpace) {
		}

		@Override
		public void onDismissAd(final String adSpace) {
		}

		@Override
		public void onPressRemoveAdButton(final String adSpace) {
			// Pressing the banner's remove button starts its animation, starts the "remove_ads"
			// purchase and logs the event. onItemPurchased or onItemPurchaseFailed stop the
			// animation later.
			AdManager.startRemoveAdButtonAnimation("MyAds");
			BillingManager.requestPurchase("MyBilling", "remove_ads");
			GameActivity.trackEvent("CAT_IAP", "ACTION_BUY", "x-button/remove_ads", 1);
		}
	};

	IDialogBackendListener mDialogBackendListener = new IDialogBackendListener() {

		@Override
		public void onDialogButtonPressed(final String dialog, final int buttonID) {
			// Any button on the framework dialog opened by displayDialogWithInterstitial leads on
			// to the game dialog stored in mDialogAfterVideo.
			displayDialog(mDialogAfterVideo);
		}
	};

	/**
	 * Sizes the HUD number widgets from dimension resources and fills them from the game thread's
	 * static lives, cash, wave and maxWave. The wave is shown one higher, so wave 0 reads "01".
	 * Cash is not zero-padded, so 5 dollars reads "5" while 5 lives reads "05".
	 */
	public void setImageTextView() {
		GunsAndGloryThread.mSheriffStar.setBitmapSize(((int) getResources().getDimension(R.dimen.gs_sheriff_point_text_width)), ((int) getResources().getDimension(R.dimen.gs_sheriff_point_text_height)));
		GunsAndGloryThread.mSheriffStar.setNumber(formatStringForImageTextView(GunsAndGloryThread.lives, true));

		((ImageTextView) findViewById(R.id.gs_dollars_text)).setBitmapSize(((int) getResources().getDimension(R.dimen.gs_dollar_text_width)), ((int) getResources().getDimension(R.dimen.gs_dollar_text_height)), true);
		((ImageTextView) findViewById(R.id.gs_dollars_text)).setNumber(formatStringForImageTextView(GunsAndGloryThread.cash, false), 1);

		((ImageTextView) findViewById(R.id.gs_current_wave_text)).setBitmapSize(((int) getResources().getDimension(R.dimen.gs_current_wave_text_width)), ((int) getResources().getDimension(R.dimen.gs_current_wave_text_height)), true);
		((ImageTextView) findViewById(R.id.gs_current_wave_text)).setNumber(formatStringForImageTextView(GunsAndGloryThread.wave + 1, true));

		((ImageTextView) findViewById(R.id.gs_max_wave_text)).setBitmapSize(((int) getResources().getDimension(R.dimen.gs_max_wave_text_width)), ((int) getResources().getDimension(R.dimen.gs_max_wave_text_height)), true);
		((ImageTextView) findViewById(R.id.gs_max_wave_text)).setNumber(formatStringForImageTextView(GunsAndGloryThread.maxWave, true));

		// The countdown label appears only while a countdown is running. It rotates in with an
		// ease-in-out curve, and its bottom margin is set to the banner height so it sits above
		// the ad.
		if (GunsAndGloryThread.wm.getWaveCountdown() > 0) {
			((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).setBitmapSize(((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width)), ((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height)), true);
			((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).setNumber(formatStringForImageTextView(GunsAndGloryThread.wm.getWaveCountdown(), true));
			Animation countdownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.signal_rotate_in_right);
			countdownAnim.initialize(((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width)), ((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height)), ((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width)),
					((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height)));
			final Interpolator interpolator = new AccelerateDecelerateInterpolator();
			countdownAnim.setInterpolator(interpolator);
			((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).startAnimation(countdownAnim);
			((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).getLayoutParams() ;
			params.bottomMargin = mAdHeight;
		}

		Playfield.mThread.hideUpgradeSign(true);
	}

	/**
	 * @param number
	 *            Integer value for a single number (e.g. wave, lives)
	 * @return Formatted string in format "00"
	 */
	public static String formatStringForImageTextView(final int number, final boolean insertZero) {
		String gameData;
		// Values below 10 are padded when insertZero is set: 7 gives "07", or "7" without padding.
		// Zero and negatives collapse to "00" or "0", so -3 shows as "00". From 10 up the plain
		// number is used, so 123 gives "123".
		if (number < 10) {
			if (number <= 0) {
				if (insertZero) {
					gameData = "00";
				} else {
					gameData = "0";
				}
			} else {
				// The shared buffer is cleared first because it is static and still holds the last
				// call's text.
				buffer.delete(0, buffer.length());
				if (insertZero) {
					buffer.append("0");
				}
				buffer.append(number);
				gameData = buffer.toString();
			}
		} else {
			gameData = String.valueOf(number);
		}
		return gameData;
	}

	/**
	 * Returning null for the upgrade question when the selected unit can no longer be upgraded
	 * makes the framework skip that dialog. Unknown ids and the upgrade null path clear
	 * displayDialog, so input is not left blocked; the upgrade null path also lets the game run on.
	 */
	@Override
	public Dialog onCreateDialog(final int id) {
		// The dialog class and layout depend on the id; InGameGeneralMessageDialog and
		// GamblerDialog are held in a CustomDialog variable. The two strings match this activity's
		// onDialogOk and onDialogCancel methods.
		CustomDialog dialog = null;
		switch (id) {
		case DIALOG_ID_GENERAL_MESSAGE_WAVE:
		case DIALOG_ID_GENERAL_MESSAGE_SHERIFF:
		case DIALOG_ID_DYNAMITE_NOT_READY:
		case DIALOG_ID_GAMBLER_NOT_READY:
			dialog = new InGameGeneralMessageDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_message);
			break;
		case DIALOG_ID_ASK_FOR_HIRE:
		case DIALOG_ID_NOT_ENOUGH_CASH:
		case DIALOG_ID_GAMBLER_NOT_ENOUGH_CASH:
			dialog = new InGameGeneralMessageDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_hire);
			break;
		// The difficulty dialog gets no OK or cancel method names. Its three buttons call fadeOut
		// with 0, 1 or 2, the same range onFadeDialog adds to 0 for setDifficultyLevel.
		case DIALOG_ID_DIFFICULTY:
			dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, null, null);
			dialog.setContentView(R.layout.dialog_select_difficulty);

			final RelativeLayout diffDialog = (RelativeLayout) dialog.findViewById(R.id.dialog_messagebox);

			final CustomDialog tempDialog = dialog;
			View v = dialog.findViewById(R.id.dialog_btn_difficulty_easy);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						tempDialog.fadeOut(0);
					}
				});
			}
			v = dialog.findViewById(R.id.dialog_btn_difficulty_medium);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						tempDialog.fadeOut(1);
					}
				});
			}
			v = dialog.findViewById(R.id.dialog_btn_difficulty_hard);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Hard mode needs an unlock in the current profile. Without it the
						// difficulty dialog stays open and a locked notice opens on top, the
						// buying variant only when in-app billing is supported.
						final UserProfile profile = UserProfile.getCurrentProfile();
						if (profile.isHardModeUnlocked()) {
							tempDialog.fadeOut(2);
						} else {
							// The flag is cleared first because the open difficulty dialog still
							// holds it, and displayDialog would otherwise refuse the locked
							// notice.
							displayDialog = false;
							if (GameActivity.getGameActivityInstance().isInAppBillingSupported()) {
								displayDialog(DIALOG_ID_DIFFICULTY_LOCKED_BUY);
							} else {
								displayDialog(DIALOG_ID_DIFFICULTY_LOCKED);
							}
						}
					}
				});
			}
			// Back is consumed, so the difficulty dialog can only be left by choosing a level.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			break;
		case DIALOG_ID_DIFFICULTY_LOCKED:
			dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_message);
			break;
		case DIALOG_ID_PAUSE_GAME:
			dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryPauseDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_pause);
			break;
		case DIALOG_ID_CLOSE_GAME_QUESTION:
		case DIALOG_ID_RESTART_GAME_QUESTION:
			dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_question_large);
			break;
		case DIALOG_ID_ASK_FOR_UPGRADE_QUESTION:
			if (GunsAndGloryThread.selectedUnit != null && GunsAndGloryThread.selectedUnit.isUpgradePossible(GunsAndGloryThread.maxUpgrades)) {
				dialog = new InGameGeneralMessageDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
				dialog.setContentView(R.layout.dialog_upgrade);
			} else {
				// No dialog closes to give the focus back, so the game thread is woken here.
				displayDialog = false;
				if (Playfield.instance != null) {
					Playfield.instance.setPaused(false);
				}
				return null;
			}
			break;
		case DIALOG_ID_FINAL_STATS:
			dialog = new InGameGeneralMessageDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_final_stats);
			break;
		case DIALOG_ID_NEW_HIGHSCORE:
			dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_new_highscore);
			break;
		case DIALOG_ID_GAMBLER_READY:
		case DIALOG_ID_GAMBLER_RESULT:
			dialog = new GamblerDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_gambler);
			break;
		case DIALOG_ID_DIFFICULTY_LOCKED_BUY:
			dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_inapp_question_large);
			((PsxImageButton) dialog.findViewById(R.id.dialog_cancel)).setVisibility(View.VISIBLE);
			break;
		case DIALOG_ID_SPECIAL_END_SCREEN:
			dialog = new InGameGeneralMessageDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
			dialog.setContentView(R.layout.dialog_message);
			break;

		default:
			displayDialog = false;
			return null;
		}

		// Reached only with a built dialog, since the default case and the upgrade null path
		// return before it.
		dialog.setDefaultListeners();

		return dialog;
	}

	@Override
	public void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each dialog about to show first stops the game cursor and tells GameActivity to ignore
		// the coming focus loss.
		GameActivity.ignoreFocusLost();

		if (Playfield.mThread != null) {
			Playfield.mThread.stopCursor();
		}

		// These glyph bitmaps size the price labels: the dollar sign plus three digits, each a
		// tenth of the numbers strip wide. Example: a 24 px dollar and a 200 px strip give 24 + 3
		// * 20 = 84 px.
		Bitmap dollar = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);
		Bitmap numbers = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);

		// Defaults to true and is cleared in the cases for dialogs that are not about a unit or
		// the gambler.
		mShowingUnitDialog = true;

		switch (id) {
		case DIALOG_ID_GENERAL_MESSAGE_WAVE:
			mShowingUnitDialog = false;
			((InGameGeneralMessageDialog) dialog).setUpDialog(GunsAndGloryThread.wm.getCurrentText(), GunsAndGloryThread.wm.getCurrentImage());
			break;
		case DIALOG_ID_ASK_FOR_HIRE: {
			final HirePriceImage priceText = (HirePriceImage) dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text_value);
			priceText.setBitmapSize(dollar.getWidth() + (3 * (numbers.getWidth() / 10)), numbers.getHeight());
			priceText.setNumber("$ " + GunsAndGloryThread.askedForHireUnit.costs);
			priceText.setframe(0);
			((InGameGeneralMessageDialog) dialog).setUpDialog(GunsAndGloryThread.askedForHireUnit.getHireStringResId(), GunsAndGloryThread.askedForHireUnit.getPortraitResId(),
					GunsAndGloryThread.askedForHireUnit.getUnitNameResId());
			// Dismissing the hire dialog runs onDismiss, which resets the unit panel offset.
			dialog.setOnDismissListener(this);
			break;
		}
		case DIALOG_ID_NOT_ENOUGH_CASH: {
			// With too little cash the OK button is hidden, leaving only cancel, and the price
			// uses frame 1 instead of frame 0.
			dialog.findViewById(R.id.dialog_ok).setVisibility(View.INVISIBLE);
			final HirePriceImage priceText = (HirePriceImage) dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text_value);
			priceText.setBitmapSize(dollar.getWidth() + (3 * (numbers.getWidth() / 10)), numbers.getHeight());
			priceText.setNumber("$ " + GunsAndGloryThread.askedForHireUnit.costs);
			priceText.setframe(1);
			((InGameGeneralMessageDialog) dialog).setUpDialog(GunsAndGloryThread.askedForHireUnit.getNotEnoughCashStringResId(), GunsAndGloryThread.askedForHireUnit.getPortraitResId(), GunsAndGloryThread.askedForHireUnit
					.getUnitNameResId());
			dialog.setOnDismissListener(this);
			break;
		}
		case DIALOG_ID_PAUSE_GAME: {
			mShowingUnitDialog = false;

			if (UserProfile.getCurrentProfile().isSoundEnabled()) {
				dialog.findViewById(R.id.ps_sound_button).setBackgroundResource(R.drawable.gng_startmenu_2_menu_2_sound_on);
			} else {
				dialog.findViewById(R.id.ps_sound_button).setBackgroundResource(R.drawable.gng_startmenu_2_menu_2_sound_off);
			}

			final View.OnClickListener backListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Sound.playSound(R.raw.sound_wood_button);
					// The listener removes itself, so a second tap during the slide-out does
					// nothing. The dialog is removed and the flag cleared only when the animation
					// ends.
					v.setOnClickListener(null);
					final Animation anim = AnimationUtils.loadAnimation(dialog.getContext().getApplicationContext(), R.anim.dialog_slide_out);
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(final Animation animation) {
						}

						@Override
						public void onAnimationEnd(final Animation animation) {
							removeDialog(DIALOG_ID_PAUSE_GAME);
							displayDialog = false;
						}

						@Override
						public void onAnimationRepeat(final Animation animation) {

						}
					});
					dialog.findViewById(R.id.dialog_root_view).startAnimation(anim);
				}
			};

			final View.OnClickListener restartListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Sound.playSound(R.raw.sound_wood_button);
					// The flag is cleared so displayDialog accepts the restart question while the
					// pause dialog is still open beneath it; a confirmed restart removes both.
					displayDialog = false;
					displayDialog(DIALOG_ID_RESTART_GAME_QUESTION);
				}
			};

			final View.OnClickListener soundListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					UserProfile userProfile = UserProfile.getCurrentProfile();
					userProfile.switchSound();
					Sound.playSound(R.raw.sound_wood_button);
					// Turning sound on restarts the current background loop; turning it off sets
					// the loop to 0 and swaps the button image.
					if (userProfile.isSoundEnabled()) {
						Sound.setBackgroundLoop(Sound.currentBackgroundLoop);
						dialog.findViewById(R.id.ps_sound_button).setBackgroundResource(R.drawable.gng_startmenu_2_menu_2_sound_on);
					} else {
						dialog.findViewById(R.id.ps_sound_button).setBackgroundResource(R.drawable.gng_startmenu_2_menu_2_sound_off);
						Sound.setBackgroundLoop(0);
					}
				}
			};

			final View.OnClickListener closeListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Sound.playSound(R.raw.sound_wood_button);
					// As with restart, the flag is cleared so the close question can open over the
					// pause dialog.
					displayDialog = false;
					displayDialog(DIALOG_ID_CLOSE_GAME_QUESTION);
				}
			};

			final View.OnClickListener optionsListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Sound.playSound(R.raw.sound_wood_button);
					GameActivity.getGameActivityInstance().showOptionsDialog();
				}
			};

			dialog.findViewById(R.id.ps_continue_button).setOnClickListener(backListener);
			dialog.findViewById(R.id.ps_sound_button).setOnClickListener(soundListener);
			dialog.findViewById(R.id.ps_options_button).setOnClickListener(optionsListener);
			dialog.findViewById(R.id.ps_close_button).setOnClickListener(closeListener);
			dialog.findViewById(R.id.ps_restart_button).setOnClickListener(restartListener);
			break;
		}
		case DIALOG_ID_CLOSE_GAME_QUESTION:
			mShowingUnitDialog = false;
			((TextView) dialog.findViewById(R.id.question_dialog_text)).setText(R.string.T_MENU_CLOSE_QUESTION);
			break;
		case DIALOG_ID_RESTART_GAME_QUESTION: {
			mShowingUnitDialog = false;
			((TextView) dialog.findViewById(R.id.question_dialog_text)).setText(R.string.T_MENU_RESTART_QUESTION);
			break;
		}
		case DIALOG_ID_ASK_FOR_UPGRADE_QUESTION: {

			// onDismiss resets the unit panel offset when this dialog closes.
			dialog.setOnDismissListener(this);

			// Reads selectedUnitForDialog, the unit captured when the upgrade button was pressed,
			// not the live selection.
			final GameObjectUnit tempUnit = GunsAndGloryThread.selectedUnitForDialog;
			((ImageTextView) dialog.findViewById(R.id.ask_for_upgrade_dialog_upgrade_price_text_value)).setBitmapSize(dollar.getWidth() + (3 * (numbers.getWidth() / 10)), numbers.getHeight());
			((ImageTextView) dialog.findViewById(R.id.ask_for_upgrade_dialog_upgrade_price_text_value)).setNumber("$ " + tempUnit.getPriceForUpgrade());
			((InGameGeneralMessageDialog) dialog).setUpDialog(tempUnit.getPortraitResId());
			// OK is visible only when cash covers the upgrade price, and the price frame and
			// upgrade text follow the same choice. Example: cash 150 against a price of 200 hides
			// OK and uses frame 1.
			boolean isOKEnabled = false;
			if (GunsAndGloryThread.cash >= tempUnit.getPriceForUpgrade()) {
				isOKEnabled = true;
				((HirePriceImage) dialog.findViewById(R.id.ask_for_upgrade_dialog_upgrade_price_text_value)).setframe(0);
				dialog.findViewById(R.id.dialog_ok).setVisibility(View.VISIBLE);
			} else {
				((HirePriceImage) dialog.findViewById(R.id.ask_for_upgrade_dialog_upgrade_price_text_value)).setframe(1);
				dialog.findViewById(R.id.dialog_ok).setVisibility(View.INVISIBLE);
			}
			((TextView) dialog.findViewById(R.id.ask_for_upgrade_dialog_heading)).setText(tempUnit.getUnitNameResId());
			((TextView) dialog.findViewById(R.id.ask_for_upgrade_dialog_text)).setText(tempUnit.getUpgradeText(isOKEnabled));

			String improvedPropertiesText = "";
			boolean firstImprovedProperty = true;

			// Rows are upgrade levels, so the upgradeLevel + 1 row must exist. onCreateDialog
			// builds this dialog only when isUpgradePossible holds for the selected unit.
			final int[][] gameData = tempUnit.getGameDesignData();

			// compare the current upgrade level's design values with the next level's
			final int[] fromGameData = gameData[GunsAndGloryThread.selectedUnitForDialog.upgradeLevel];
			final int[] toGamedData = gameData[GunsAndGloryThread.selectedUnitForDialog.upgradeLevel + 1];

			// Each column that changes the right way adds a "+ name" line: columns 8 and 10 count
			// when they drop, the rest when they rise. firstImprovedProperty puts a newline before
			// every line after the first. Example: only columns 3 and 8 improving gives the damage
			// text, a newline, then the reload time text.
			if (toGamedData[0] > fromGameData[0]) {
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_SPEED);
			}

			if (toGamedData[3] > fromGameData[3]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_DAMAGE);
			}

			if (toGamedData[4] > fromGameData[4]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_RANGE);
			}

			if (toGamedData[6] > fromGameData[6]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_AREA_OF_EFFECT);
			}

			if (toGamedData[7] > fromGameData[7]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_FIRE_TIME);
			}

			if (toGamedData[5] > fromGameData[5]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_AREA_OF_EFFECT);
			}

			if (toGamedData[8] < fromGameData[8]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_RELOAD_TIME);
			}

			if (toGamedData[10] < fromGameData[10]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_SPECIAL_RELOAD);
			}

			// A rise in either column 14 or 15 adds a single poison line.
			if (toGamedData[14] > fromGameData[14]
					|| toGamedData[15] > fromGameData[15]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_POISON);
			}

			if (toGamedData[13] > fromGameData[13]) {
				if (!firstImprovedProperty) {
					improvedPropertiesText += "\n";
				}
				firstImprovedProperty = false;
				improvedPropertiesText += "+ " + getResources().getString(R.string.T_UNIT_STUN);
			}

			((TextView) dialog.findViewById(R.id.ask_for_upgrade_dialog_improvements_text)).setText(improvedPropertiesText);

			break;
		}
		case DIALOG_ID_FINAL_STATS: {
			mShowingUnitDialog = false;

			// Lives above 0 mean a win, shown with the won heading and OK only; 0 or less shows
			// the lost heading and the try-again text. The money figure per group is kills times
			// column 2 of the enemy design row given by translationTableGroupToUnit minus one; 4
			// kills at a value of 25 give 100.
			if (GunsAndGloryThread.lives > 0) {
				((InGameGeneralMessageDialog) dialog).setUpDialog(R.drawable.portrait_pedro);
				((TextView) dialog.findViewById(R.id.dialog_final_heading)).setText(R.string.T_STATS_WON);
				((TextView) dialog.findViewById(R.id.dialog_final_stats_play_again_text)).setVisibility(View.GONE);

				if (GunsAndGloryThread.checkOnOutputForHighscore()) {
					((TextView) dialog.findViewById(R.id.dialog_final_stats_highscore_text)).setVisibility(View.VISIBLE);
					((TextView) dialog.findViewById(R.id.dialog_final_stats_highscore_text)).setText(R.string.T_NEW_HIGHSCORE);
				} else {
					((TextView) dialog.findViewById(R.id.dialog_final_stats_highscore_text)).setVisibility(View.GONE);
				}

				dialog.findViewById(R.id.dialog_ok).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.dialog_cancel).setVisibility(View.INVISIBLE);

			} else {
				((InGameGeneralMessageDialog) dialog).setUpDialog(R.drawable.portrait_sheriff);
				((TextView) dialog.findViewById(R.id.dialog_final_stats_play_again_text)).setVisibility(View.VISIBLE);
				((TextView) dialog.findViewById(R.id.dialog_final_heading)).setText(R.string.T_STATS_LOST);
				((TextView) dialog.findViewById(R.id.dialog_final_stats_play_again_text)).setText(R.string.T_STATS_TRY_AGAIN);

				if (GunsAndGloryThread.checkOnOutputForHighscore()) {
					((TextView) dialog.findViewById(R.id.dialog_final_stats_highscore_text)).setVisibility(View.VISIBLE);
					((TextView) dialog.findViewById(R.id.dialog_final_stats_highscore_text)).setText(R.string.T_NEW_HIGHSCORE);
				} else {
					((TextView) dialog.findViewById(R.id.dialog_final_stats_highscore_text)).setVisibility(View.GONE);
				}
			}

			// kill counts per enemy group, followed by the money earned per group
			((FinalDialogStatImage) dialog.findViewById(R.id.dialog_final_stats_image)).setImages(GunsAndGloryThread.ed.enemyKillList[0],
					GunsAndGloryThread.ed.enemyKillList[1],
					GunsAndGloryThread.ed.enemyKillList[2],
					GunsAndGloryThread.ed.enemyKillList[3],
					GunsAndGloryThread.ed.enemyKillList[4],
					GunsAndGloryThread.ed.enemyKillList[5],
					GunsAndGloryThread.ed.enemyKillList[6],

					GunsAndGloryThread.ed.enemyKillList[0] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[0] - 1][2],
					GunsAndGloryThread.ed.enemyKillList[1] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[1] - 1][2],
					GunsAndGloryThread.ed.enemyKillList[2] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[2] - 1][2],
					GunsAndGloryThread.ed.enemyKillList[3] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[3] - 1][2],
					GunsAndGloryThread.ed.enemyKillList[4] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[4] - 1][2],
					GunsAndGloryThread.ed.enemyKillList[5] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[5] - 1][2],
					GunsAndGloryThread.ed.enemyKillList[6] * GameDesignData.enemyDesignData[WaveManager.translationTableGroupToUnit[6] - 1][2]);

			break;
		}
		case DIALOG_ID_NEW_HIGHSCORE: {
			mShowingUnitDialog = false;
			((EditText) dialog.findViewById(R.id.dialog_new_highscore_name_edit_text)).setText(UserProfile.getCurrentProfile().getDefaultHighscoreName());
			break;
		}
		case DIALOG_ID_DYNAMITE_NOT_READY: {
			((InGameGeneralMessageDialog) dialog).setUpDialog(R.string.T_TRAP_CANNOT_USE_01, R.drawable.oregon_dakota_portrait_dynamite, R.string.T_SPECIAL_UNIT_NAME_01);
			break;
		}
		case DIALOG_ID_DIFFICULTY_LOCKED:
			((TextView) dialog.findViewById(R.id.dialog_general_message_text)).setText(R.string.T_DIFFICULTY_LOCKED);
			break;
		case DIALOG_ID_GAMBLER_NOT_READY:
			((InGameGeneralMessageDialog) dialog).setUpDialog(R.string.T_SPECIAL_UNIT_CANNOT_USE_01, R.drawable.portrait_gambler, R.string.T_SPECIAL_UNIT_NAME_01);
			break;
		case DIALOG_ID_GAMBLER_READY: {

			// The price label shows the gambler's required cash, with the hire price caption made
			// visible above it.
			final TextView hirePrice = (TextView) dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text);
			hirePrice.setVisibility(View.VISIBLE);
			hirePrice.setText(R.string.T_IA_UNIT_HIRE_PRICE);

			final HirePriceImage priceText = (HirePriceImage) dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text_value);
			priceText.setVisibility(View.VISIBLE);
			priceText.setBitmapSize(dollar.getWidth() + (3 * (numbers.getWidth() / 10)), numbers.getHeight());
			priceText.setNumber("$ " + GunsAndGloryThread.askedGambler.requiredCash);
			priceText.setframe(0);
			final GamblerDialog gamblerDialog = (GamblerDialog) dialog;
			gamblerDialog.setUpDialog(GunsAndGloryThread.askedGambler.getTextReadyResId(), R.drawable.portrait_gambler, R.string.T_SPECIAL_UNIT_NAME_01);
			dialog.findViewById(R.id.dialog_cancel).setVisibility(View.VISIBLE);
			dialog.setOnDismissListener(this);
			// The dialog is published to the game thread. onDialogOk uses this field to tell
			// whether the cards are still to be played, and cancel clears it.
			GunsAndGloryThread.gamblerDialog = gamblerDialog;

			break;
		}
		case DIALOG_ID_GAMBLER_NOT_ENOUGH_CASH: {
			dialog.findViewById(R.id.dialog_ok).setVisibility(View.INVISIBLE);
			final HirePriceImage priceText = (HirePriceImage) dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text_value);
			priceText.setBitmapSize(dollar.getWidth() + (3 * (numbers.getWidth() / 10)), numbers.getHeight());
			priceText.setNumber("$ " + GunsAndGloryThread.askedGambler.requiredCash);
			priceText.setframe(0);
			((InGameGeneralMessageDialog) dialog).setUpDialog(R.string.T_SPECIAL_UNIT_CANNOT_USE_02, R.drawable.portrait_gambler, R.string.T_SPECIAL_UNIT_NAME_01);
			dialog.findViewById(R.id.dialog_cancel).setVisibility(View.VISIBLE);
			dialog.setOnDismissListener(this);
			break;
		}
		case DIALOG_ID_DIFFICULTY_LOCKED_BUY:
			((TextView) dialog.findViewById(R.id.question_dialog_text)).setText(R.string.T_IAP_UNLOCK_DIFFICULTY);
			break;
		case DIALOG_ID_GAMBLER_RESULT: {
			final int textId;
			// Falls back to a fixed result text when no gambler is set.
			if (GunsAndGloryThread.askedGambler != null) {
				textId = GunsAndGloryThread.askedGambler.resultText;
			} else {
				textId = R.string.T_SPECIAL_UNIT_RESULT_10;
			}
			((InGameGeneralMessageDialog) dialog).setUpDialog(textId, R.drawable.portrait_gambler, R.string.T_SPECIAL_UNIT_NAME_01);

			dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text).setVisibility(View.GONE);
			dialog.findViewById(R.id.ask_for_hire_dialog_hire_price_text_value).setVisibility(View.GONE);

			// Each of the five cards that exists in the layout is revealed; missing ones are
			// skipped.
			final int[] cardIds = { R.id.dialog_card0, R.id.dialog_card1, R.id.dialog_card2, R.id.dialog_card3, R.id.dialog_card4 };
			for (int ii = 0; ii < cardIds.length; ii++) {
				final GamblerCardView card = (GamblerCardView) dialog.findViewById(cardIds[ii]);
				if (card != null) {
					card.reveal();
				}
			}
			break;
		}
		case DIALOG_ID_SPECIAL_END_SCREEN:
			((InGameGeneralMessageDialog) dialog).setUpDialog(GunsAndGloryThread.specialEndText, GunsAndGloryThread.specialEndPortrait);
			break;
		}

		if (dialog instanceof CustomDialog) {
			((CustomDialog) dialog).startFadeInAnimation();
		}
	}

	public void onDialogCancel(final int id, final boolean disableOkButton) {

		// Cancel always removes the dialog and clears the flag before the per-id cleanup below.
		removeDialog(id);

		displayDialog = false;

		switch (id) {
		// Cancelling a hire deselects the unit and switches the unit panel offset from increasing
		// to decreasing.
		case DIALOG_ID_ASK_FOR_HIRE:
		case DIALOG_ID_NOT_ENOUGH_CASH: {
			GunsAndGloryThread.selectedUnit = null;
			GunsAndGloryThread.lastSelectedUnit = null;
			GunsAndGloryThread.mIncreaseShowUnitOffset = false;
			GunsAndGloryThread.mDecreaseShowUnitOffset = true;
			break;
		}

		case DIALOG_ID_ASK_FOR_UPGRADE_QUESTION: {
			// The upgrade sign is touched only when it is not already hidden.
			if (!GunsAndGloryThread.mUpgradeSignHidden) {
				Playfield.mThread.hideUpgradeSign(false);
			}
			GunsAndGloryThread.selectedUnit = null;
			GunsAndGloryThread.selectedUnitForDialog = null;
			GunsAndGloryThread.mIncreaseShowUnitOffset = false;
			GunsAndGloryThread.mDecreaseShowUnitOffset = true;
			break;
		}
		case DIALOG_ID_GAMBLER_READY:
			GunsAndGloryThread.gamblerDialog = null;
			break;
		case DIALOG_ID_FINAL_STATS:
			okOnFinalStats = false;
			break;
		}
	}

	public void onDialogOk(final View view, final int id) {

		// Each OK clears the flag first; the gambler case sets it again when its dialog stays
		// open.
		displayDialog = false;

		switch (id) {
		case DIALOG_ID_CLOSE_GAME_QUESTION: {
			removeDialog(id);
			((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).clearAnimation();
			((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).setVisibility(View.GONE);
			((ImageTextView) findViewById(R.id.gs_dollars_text)).setVisibility(View.GONE);
			((ImageTextView) findViewById(R.id.gs_current_wave_text)).setVisibility(View.GONE);
			((ImageTextView) findViewById(R.id.gs_max_wave_text)).setVisibility(View.GONE);

			// The quit event and the switch to the main menu are posted to run after this click
			// returns, once the HUD labels are hidden.
			final Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {
					GameActivity.trackEvent("CAT_LEVEL", "ACTION_LEVEL_QUIT", "/level " + LevelPack.getLevel(false) + "/wave " + GunsAndGloryThread.wave, 1);
					GameActivity.switchActivity(MainMenuScreenActivity.class);
				}
			});
			break;
		}
		case DIALOG_ID_RESTART_GAME_QUESTION: {
			// The game thread reads mRestartLevel. Both the question and the pause dialog under it
			// are removed.
			Playfield.mThread.mRestartLevel = true;
			removeDialog(id);
			removeDialog(DIALOG_ID_PAUSE_GAME);
			break;
		}

		case DIALOG_ID_ASK_FOR_UPGRADE_QUESTION: {
			removeDialog(id);

			// costs is read after upgradeUnit has run. The sign is hidden once no further upgrade
			// is possible, and the upgraded unit stays selected with its panel offset growing.
			GunsAndGloryThread.selectedUnitForDialog.upgradeUnit();
			GunsAndGloryThread.cash -= GunsAndGloryThread.selectedUnitForDialog.costs;
			Playfield.setCashHud(GunsAndGloryThread.cash);
			if (!GunsAndGloryThread.selectedUnitForDialog.isUpgradePossible(GunsAndGloryThread.maxUpgrades) && !GunsAndGloryThread.mUpgradeSignHidden) {
				Playfield.mThread.hideUpgradeSign(false);
			}

			GunsAndGloryThread.selectedUnit = GunsAndGloryThread.selectedUnitForDialog;
			GunsAndGloryThread.selectedUnitForDialog = null;
			GunsAndGloryThread.mIncreaseShowUnitOffset = true;
			GunsAndGloryThread.mDecreaseShowUnitOffset = false;
			break;
		}

		case DIALOG_ID_DIFFICULTY_LOCKED_BUY:

			BillingManager.requestPurchase("MyBilling", "unlock_all");
			removeDialog(id);
			break;

		case DIALOG_ID_ASK_FOR_HIRE: {
			// Hiring selects the newly hired unit and clears the pending hire.
			GunsAndGloryThread.askedForHireUnit.hire();
			GunsAndGloryThread.selectedUnit = GunsAndGloryThread.askedForHireUnit;
			GunsAndGloryThread.askedForHireUnit = null;
			removeDialog(id);
			break;
		}
		case DIALOG_ID_NOT_ENOUGH_CASH: {
			GunsAndGloryThread.mIncreaseShowUnitOffset = false;
			GunsAndGloryThread.mDecreaseShowUnitOffset = true;
			removeDialog(id);
			break;
		}
		case DIALOG_ID_NEW_HIGHSCORE: {

			final GunsAndGloryApp app = GunsAndGloryApp.getApplication();
			// The stored score is getDifficultyModValue(0, cashMade + cash) for the current level.
			// The trimmed name becomes the profile default for the next highscore.
			app.setHighscore(LevelPack.getLevel(false), Playfield.mThread.getLevelPack().getDifficultyModValue(0, GunsAndGloryThread.cashMade + GunsAndGloryThread.cash));
			final String name = ((EditText) view.getRootView().findViewById(R.id.dialog_new_highscore_name_edit_text)).getText().toString().trim();
			UserProfile.getCurrentProfile().setDefaultHighscoreName(name);
			app.setHighscoreNames(LevelPack.getLevel(false), name);
			SaveGame.writeHighscore();
			removeDialog(id);
			// continueAd then restarts, advances or leaves the level based on okOnFinalStats.
			continueAd();
			break;
		}
		case DIALOG_ID_FINAL_STATS: {

			okOnFinalStats = true;

			// Lost: open the highscore entry if one was made, else restart. Won: open the
			// highscore entry, else go to the next level while the level is below getStateCode() *
			// 10 + 10, else go to map selection. Example: state code 1 gives 20, so level 19 moves
			// on and level 20 ends at map selection.
			if (GunsAndGloryThread.lives <= 0) {

				if (GunsAndGloryThread.checkOnOutputForHighscore()) {
					displayDialog(DIALOG_ID_NEW_HIGHSCORE);
				} else {
					Playfield.mThread.mRestartLevel = true;
				}

			} else {

				if (GunsAndGloryThread.checkOnOutputForHighscore()) {
					showDialog(DIALOG_ID_NEW_HIGHSCORE);
				} else if (LevelPack.getLevel(false) < (LevelPack.getStateCode() * 10 + 10)) {
					Playfield.mThread.mStartNextLevel = true;
				} else {
					GameActivity.switchActivity(MapSelectionActivity.class);
				}
			}

			removeDialog(id);
			break;
		}

		case DIALOG_ID_GAMBLER_READY:
			// The first OK plays the cards, when a gambler is set, and keeps both the dialog and
			// the flag. Once gamblerDialog is null, a later OK removes the dialog.
			if (GunsAndGloryThread.gamblerDialog == null) {
				removeDialog(id);
			} else {
				if (GunsAndGloryThread.askedGambler != null) {
					GunsAndGloryThread.askedGambler.playCards();
				}
				GunsAndGloryThread.gamblerDialog = null;
				displayDialog = true;
			}
			break;
		case DIALOG_ID_SPECIAL_END_SCREEN:
			// The final stats dialog is opened straight through showDialog before this one is
			// removed.
			showDialog(DIALOG_ID_FINAL_STATS);
			removeDialog(id);
			break;
		default: {
			removeDialog(id);
			break;
		}
		}
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Shared by the hire, not-enough-cash, upgrade and gambler dialogs. A selected unit gets
		// its offset animator reset to 1 and its panel placed just above the bottom HUD bar plus
		// the banner.
		displayDialog = false;
		if (GunsAndGloryThread.selectedUnit != null) {
			GunsAndGloryThread.mShowUnitOffsetAnimator = 1f;
			GunsAndGloryThread.showUnitOffsetY = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_bottom).getHeight() + mAdHeight;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Without a game thread, touches are consumed and dropped.
		if (Playfield.mThread == null) {
			return true;
		}

		mScaleDetector.onTouchEvent(event);
		// The pinch detector always sees the event; the game thread gets it only while no dialog
		// is open.
		if (!displayDialog)
			Playfield.mThread.queueMotionEvent(event);

		// Sleeping 16 ms per move event holds move events to about 60 per second on this thread.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			try {
				Thread.sleep(16);
			} catch (final Exception e) {
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Back and the start button are consumed on key down and acted on in onKeyUp; menu and
		// volume keys go on to the system.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		if (keyCode == 108) { // START BUTTON
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			return false;
		}

		if (Playfield.mThread == null) {
			return super.onKeyDown(keyCode, event);
		}

		// Other keys reach the game thread only while no dialog is open, and are consumed either
		// way.
		if (!displayDialog)
			Playfield.mThread.queueKeyEvent(event);
		return true;
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining window focus clears the flag, so input is queued again once no dialog holds
		// the focus.
		if (hasFocus) {
			displayDialog = false;
		}
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {

		// Back opens the pause dialog only when no other dialog is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!displayDialog) {
				displayDialog(DIALOG_ID_PAUSE_GAME);
			}
			return true;
		}
		if (keyCode == 108) { // START BUTTON
			if (!displayDialog) {
				displayDialog(DIALOG_ID_PAUSE_GAME);
			}
			return true;
		}

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}

		if (Playfield.mThread == null) {
			return super.onKeyUp(keyCode, event);
		}

		if (!displayDialog)
			Playfield.mThread.queueKeyEvent(event);

		return true;

	}

	public void onCashClick(final View view) {

	}

	public void onWaveClick(final View view) {

	}

	public void onPauseButtonClick(final View view) {
		if (!displayDialog)
			displayDialog(DIALOG_ID_PAUSE_GAME);
	}

	public void onCountDownButtonClick(final View view) {
		GunsAndGloryThread.wm.accelerateDelay();
	}

	public void onUpgradeButtonClick(final View view) {
		if (!displayDialog && GunsAndGloryThread.selectedUnit != null) {
			// The unit is copied so the upgrade dialog keeps working on it even if the selection
			// changes while the dialog is open.
			GunsAndGloryThread.selectedUnitForDialog = GunsAndGloryThread.selectedUnit;
			displayDialog(DIALOG_ID_ASK_FOR_UPGRADE_QUESTION);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Any result that carries data resumes the level flow through continueAd.
		if (data != null) {
			continueAd();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decides what follows a finished level. With okOnFinalStats set, a lost level restarts and a
	 * won level below getStateCode() * 10 + 10 goes on, both through the game thread's flags.
	 * Otherwise the game thread is stopped and joined and the map selection screen opens.
	 */
	private void continueAd() {

		if (okOnFinalStats) {
			if (GunsAndGloryThread.lives <= 0) {
				Playfield.mThread.mRestartLevel = true;
				return;
			} else if (LevelPack.getLevel(false) < (LevelPack.getStateCode() * 10 + 10)) {
				Playfield.mThread.mStartNextLevel = true;
				return;
			}
		}

		// The thread is closed, stopped and notified under its monitor, then joined outside it, as
		// in finish.
		synchronized (Playfield.mThread) {
			Playfield.mThread.close();
			Playfield.mThread.setRunning(false);
			Playfield.mThread.notify();
		}
		try {
			Playfield.mThread.join();
		} catch (final InterruptedException e) {
		}

		GameActivity.switchActivity(MapSelectionActivity.class);
	}

	/**
	 * Turns pinch gestures into fixed zoom steps on the game thread.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * lastHandledSpan is the span at the last zoom step; the display focus is the gesture's
		 * point, reset to 0 after the first step.
		 */
		float lastHandledSpan = 0.f;
		float displayFocusX = 0.f;
		float displayFocusY = 0.f;

		@Override
		public boolean onScale(final ScaleGestureDetector detector) {

			// An unchanged span marks a fresh reference point, so the focus and span are taken
			// anew.
			if (detector.getCurrentSpan() == detector.getPreviousSpan()) {
				displayFocusX = detector.getFocusX();
				displayFocusY = detector.getFocusY();
				lastHandledSpan = detector.getCurrentSpan();
			}

			// Spans within 3 px of the last handled step are ignored, so small finger jitter does
			// not zoom.
			if (Math.abs(lastHandledSpan - detector.getCurrentSpan()) < 3.f) {
				return false;
			}

			lastHandledSpan = detector.getCurrentSpan();

			// The scale factor's distance from 1 is divided by the screen scale value; with a base
			// of 2, a factor of 1.2 becomes 1.1. Only the side of 1 matters below, and a positive
			// base keeps that side.
			final float baseScaleFactor = ResHandler.getScaledValue(1f);
			float modifiedScale = detector.getScaleFactor();

			if (modifiedScale > 1f) {
				modifiedScale = 1f + ((modifiedScale - 1f) / baseScaleFactor);
			} else if (modifiedScale < 1f) {
				modifiedScale = 1f - ((1f - modifiedScale) / baseScaleFactor);
			}

			// Each handled step zooms by a fixed 0.03 times pinScaleFactor, in or out, around the
			// stored focus. The focus is then zeroed, so later steps of the same gesture pass 0,
			// 0.
			if (modifiedScale > 1f) {

				Playfield.mThread.updateScreenScaling(0.03f * GunsAndGloryApp.pinScaleFactor, displayFocusX, displayFocusY);
				displayFocusX = displayFocusY = 0.f;

			} else if (modifiedScale < 1f) {

				Playfield.mThread.updateScreenScaling(-0.03f * GunsAndGloryApp.pinScaleFactor, displayFocusX, displayFocusY);
				displayFocusX = displayFocusY = 0.f;

			}
			return true;
		}
	}

	@Override
	public void onItemPurchased(final String itemName, final boolean wasSuccessful) {
		// A bought "remove_ads" hides the banner, sets mAdHeight to 0 and turns ads off. The unit
		// panel offset then drops to 0, or to the bottom bar height alone when a unit is selected,
		// and the countdown label margin drops to 0.
		if ("remove_ads".equals(itemName)) {
			AdManager.stopRemoveAdButtonAnimation("MyAds", false);
			AdManager.setAdVisibility("MyAds", false);
			mAdHeight = 0;
			mAdIncluded = false;
			GunsAndGloryThread.showUnitOffsetY = 0;
			if (GunsAndGloryThread.selectedUnit != null) {
				GunsAndGloryThread.mShowUnitOffsetAnimator = 1f;
				GunsAndGloryThread.showUnitOffsetY = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_bottom).getHeight() + mAdHeight;
				if (Playfield.mThread != null) {
					Playfield.mThread.updateUpgradeSignRect();
				}
				
			}
			if ((ImageTextView) findViewById(R.id.gs_wave_countdown_text) != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ImageTextView) findViewById(R.id.gs_wave_countdown_text)).getLayoutParams();
				params.bottomMargin = mAdHeight;
				findViewById(R.id.gs_wave_countdown_text).setLayoutParams(params);
			}
			
			
		}
		super.onItemPurchased(itemName, wasSuccessful);
	}

	@Override
	public void onItemPurchaseFailed(final String itemName) {
		super.onItemPurchaseFailed(itemName);
		// A failed purchase stops the button animation with true; a successful one stops it with
		// false.
		if ("remove_ads".equals(itemName)) {
			AdManager.stopRemoveAdButtonAnimation("MyAds", true);
		}
	}

	public void displayDialog(final int dialog) {
		// -1 and calls while a dialog is already open are ignored.
		if (!displayDialog && dialog != -1) {
			// Stopping the game thread happens on the calling thread right away, not inside the
			// runnable, so the game halts even before the dialog is on screen. It comes first,
			// because on the UI thread the runnable runs at once and a skipped dialog wakes the
			// thread again.
			if (Playfield.mThread != null)
				Playfield.mThread.setRunning(false);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Set on the UI thread just before showDialog, which runs onCreateDialog and
					// onPrepareDialog.
					displayDialog = true;
					showDialog(dialog);
				}
			});
		}
	}

	/**
	 * Chooses how a game dialog is reached: through a loaded interstitial in ad builds, else
	 * through the framework dialog once mShowDialogTimer is below 0, else directly. If the
	 * framework refuses the request, the dialog opens at once, with the timer already reset to
	 * 900000 ms.
	 */
	public void displayDialogWithInterstitial(final int dialog) {
		if (mAdIncluded && hasInterstitialReady()) {
			showInterstitial(dialog);
		} else {
			if (mShowDialogTimer < 0) {
				mShowDialogTimer = SHOW_DIALOG_DELAY_SECONDS * 1000;
				mDialogAfterVideo = dialog;
				if (!DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal())) {
					displayDialog(dialog);
				}
			} else {
				displayDialog(dialog);
			}
		}
	}

	/**
	 * Receives the difficulty mode 0, 1 or 2; any id other than the difficulty dialog only clears
	 * the flag.
	 */
	public void onFadeDialog(final int id, final int modus) {
		displayDialog = false;
		if (id == DIALOG_ID_DIFFICULTY) {
			removeDialog(id);

			final LevelPack mLevelPack = Playfield.mThread.getLevelPack();
			mLevelPack.setDifficultyLevel(0 + modus);
			// Enemy hit points come from the level's row of gameDesignData, at index level minus
			// one, in the column getDifficultyIndex(3) picks for the new difficulty.
			GunsAndGloryThread.ed.setEnemyHPMultiplier(GameDesignData.gameDesignData[LevelPack.getLevel(false) - 1][mLevelPack.getDifficultyIndex(3)]);
			GunsAndGloryThread.mWaitStartLevel = false;

			// Clearing mWaitStartLevel lets the level start, and the wave message then opens; the
			// flag was cleared at the top, so displayDialog accepts it.
			instance.displayDialog(GameScreenActivity.DIALOG_ID_GENERAL_MESSAGE_WAVE);
		}
	}

}
