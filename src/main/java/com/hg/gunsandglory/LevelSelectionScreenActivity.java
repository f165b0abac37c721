/*
 * Shows the level selection screen for the current level pack: each of ten level buttons is marked
 * locked or unlocked from the profile's available-level count, and tapping one opens either a
 * level overview dialog or a locked-level dialog. The overview dialog is filled at prepare time
 * with reflected name and description strings, a level image, a minimap drawn tile by tile into a
 * reused bitmap, and the highscore. Play and back buttons slide the dialog out before removing it,
 * and play then switches to the game screen. The unlock-everything dialogs send a purchase
 * request, and onItemPurchased refreshes the buttons once everything is unlocked.
 */
package com.hg.gunsandglory;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.framework.manager.BillingManager;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.datastorage.BasicMap;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.CustomDialog;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.widget.ImageTextView;
import com.hg.gunsandglory.widget.LevelSelectionButton;
import com.hg.gunsandglory.widget.PsxImageButton;

import java.lang.reflect.Field;

/**
 * <code>Activity</code> for the level selection screen.
 * 
 */
public class LevelSelectionScreenActivity extends BaseActivity {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog, onPrepareDialog and
     * onDialogOk; the two locked variants differ only in whether in-app billing is supported.
     */
    public static final int DIALOG_ID_LEVEL_OVERVIEW = 0;
    public static final int DIALOG_ID_LEVEL_LOCKED = 1;
    public static final int DIALOG_ID_LEVEL_LOCKED_BUY = 2;
    public static final int DIALOG_ID_BUY_EVERYTHING_QUESTION = 3;

    /**
     * Bitmap created on the first minimap request and reused for every later one, so each overview
     * shows the same bitmap object, redrawn.
     */
    private Bitmap minimapCache;

    /** Tracking name which is passed to GameActivity.trackPageView. */
    private String mTrackingName;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// The layout comes from the level pack and must hold the ten level buttons and, optionally,
	// the buy-unlock button.
	setContentView(LevelPack.getLevelSelectionLayout());

	// initialize 'buy unlock' button
	if (GameActivity.getGameActivityInstance().isInAppBillingSupported()) {
	    // The buy-unlock button stays in its layout state unless billing is supported and not
	    // everything is unlocked yet; onItemPurchased hides it again after a full unlock.
	    if (!UserProfile.getCurrentProfile().isEverythingUnlocked()) {
		View buyUnlockButton = findViewById(R.id.map_button_buy_unlock);
		if (buyUnlockButton != null) {
		    buyUnlockButton.setVisibility(View.VISIBLE);
		}
	    }
	}

	// Configure buttons
	setupButtons();

	// onStart runs after onCreate, so the tracking name is already set when it is read there.
	mTrackingName = "menu/levelselection";
    }

    @Override
    protected void onStart() {
	super.onStart();

	Sound.setBackgroundLoop(R.raw.music_maintheme);
	GameActivity.trackPageView(mTrackingName, true);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();

	if (minimapCache != null) {
	    minimapCache = null;
	}
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
	    onBack();
	    return true;
	// The X and Y keys open the buy-everything question even when billing is unsupported;
	// onDialogOk then skips the purchase request and just closes the dialog.
	case KeyEvent.KEYCODE_BUTTON_X:
	case KeyEvent.KEYCODE_BUTTON_Y:
	    onBuyUnlockPack(null);
	    return true;
	default:
	    return super.onKeyDown(keyCode, event);
	}
    }

    private void setupButtons() {
	// Count of playable levels for the current pack; levels 1 to this count are unlocked.
	int available = UserProfile.getCurrentProfile().getAvailableLevels(LevelPack.getStateCode());
	for (int i = 0; i < 10; i++) {
	    // Relies on the ten level button ids being consecutive integers starting at
	    // map_button_level_01.
	    LevelSelectionButton button = (LevelSelectionButton) findViewById(R.id.map_button_level_01 + i);
	    // Button i stands for level i+1, so with available = 3 the buttons for levels 1 to 3 are
	    // unlocked and levels 4 to 10 are locked.
	    boolean locked = !(available >= i + 1);
	    button.setStatus(locked);
	}
    }

    @Override
    public Dialog onCreateDialog(final int id) {
	Dialog dialog;

	switch (id) {

	case DIALOG_ID_LEVEL_OVERVIEW:
	    // The two strings match this activity's public methods onDialogOk and onDialogCancel, so
	    // keep them in step if those methods are renamed.
	    dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryLevelOverviewDialog, id, "onDialogOk", "onDialogCancel");
	    dialog.setContentView(R.layout.dialog_level_overview);
	    break;

	case DIALOG_ID_LEVEL_LOCKED:
	    dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
	    dialog.setContentView(R.layout.dialog_notification);
	    ((CustomDialog) dialog).setDefaultListeners();
	    break;

	case DIALOG_ID_LEVEL_LOCKED_BUY:
	    dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
	    dialog.setContentView(R.layout.dialog_inapp_question_large);
	    ((PsxImageButton) dialog.findViewById(R.id.dialog_cancel)).setVisibility(View.VISIBLE);
	    ((CustomDialog) dialog).setDefaultListeners();
	    break;

	case DIALOG_ID_BUY_EVERYTHING_QUESTION:
	    dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, id, "onDialogOk", "onDialogCancel");
	    dialog.setContentView(R.layout.dialog_inapp_question_large);
	    ((CustomDialog) dialog).setDefaultListeners();
	    break;

	default:
	    dialog = null;
	}
	return dialog;
    }

    @Override
    public void onPrepareDialog(final int id, final Dialog dialog) {
	super.onPrepareDialog(id, dialog);

	GameActivity.ignoreFocusLost();

	switch (id) {

	case DIALOG_ID_LEVEL_OVERVIEW:
	    // Gives the highscore number view a fixed bitmap size taken from dimension resources
	    // before a number is set on it.
	    ImageTextView hsText = (ImageTextView) dialog.findViewById(R.id.level_overview_dialog_highscore_image_text);
	    hsText.setBitmapSize((int) getResources().getDimension(R.dimen.level_overview_dialog_highscore_text_width),
		    (int) getResources().getDimension(R.dimen.level_overview_dialog_highscore_text_height));

	    dialog.findViewById(R.id.level_overview_dialog_play_button)
		    .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			    Sound.playSound(R.raw.sound_wood_button);
			    // Resets the pack's save game status to 0 before the game screen starts.
			    UserProfile.getCurrentProfile().setSaveGameStatus(LevelPack.getStateCode(), 0);

			    Animation anim = AnimationUtils.loadAnimation(dialog.getContext().getApplicationContext(),
				    R.anim.dialog_slide_out);
			    // Clearing the listener straight away stops a second tap from starting another
			    // slide-out and a second activity switch while the animation runs.
			    dialog.findViewById(R.id.level_overview_dialog_play_button).setOnClickListener(null);
			    anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {

				}

				@Override
				public void onAnimationRepeat(final Animation animation) {

				}

				@Override
				public void onAnimationEnd(final Animation animation) {
				    // Removing the dialog, not just dismissing it, makes the next showDialog build
				    // it again through onCreateDialog, so listeners are set afresh in
				    // onPrepareDialog.
				    removeDialog(DIALOG_ID_LEVEL_OVERVIEW);
				    GameActivity
					    .switchActivity(new Intent(getApplicationContext(), GameScreenActivity.class));
				}
			    });
			    dialog.findViewById(R.id.dialog_root_view).startAnimation(anim);
			}
		    });

	    dialog.findViewById(R.id.level_overview_dialog_left_button).setOnClickListener(
		    new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			    Sound.playSound(R.raw.sound_wood_button);
			    Animation anim = AnimationUtils.loadAnimation(dialog.getContext().getApplicationContext(),
				    R.anim.dialog_slide_out);
			    // Same one-shot guard as the play button; at the end of the slide-out the dialog
			    // is only removed and the screen stays.
			    dialog.findViewById(R.id.level_overview_dialog_left_button).setOnClickListener(null);
			    anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(final Animation animation) {

				}

				@Override
				public void onAnimationRepeat(final Animation animation) {

				}

				@Override
				public void onAnimationEnd(final Animation animation) {
				    removeDialog(DIALOG_ID_LEVEL_OVERVIEW);
				}
			    });
			    dialog.findViewById(R.id.dialog_root_view).startAnimation(anim);
			}
		    });

	    ((CustomDialog) dialog).setDefaultListeners();
	    // Runs on every prepare, so reopening the dialog shows the level most recently stored by
	    // onLevelSelected.
	    setupLevelOverviewDialog(dialog);
	    break;

	case DIALOG_ID_LEVEL_LOCKED:
	    TextView newText = ((TextView) dialog.findViewById(R.id.question_dialog_text));
	    newText.setText(R.string.T_LEVEL_LOCKED);
	    break;

	case DIALOG_ID_LEVEL_LOCKED_BUY:
	    TextView newText2 = ((TextView) dialog.findViewById(R.id.question_dialog_text));
	    newText2.setText(R.string.T_IAP_UNLOCK_LEVEL);
	    break;

	case DIALOG_ID_BUY_EVERYTHING_QUESTION:
	    TextView newText3 = ((TextView) dialog.findViewById(R.id.question_dialog_text));
	    newText3.setText(R.string.T_IAP_UNLOCK_STATE);
	    break;
	}

	// Every dialog built in onCreateDialog is a CustomDialog, so the fade-in runs for each of
	// them.
	if (dialog instanceof CustomDialog) {
	    ((CustomDialog) dialog).startFadeInAnimation();
	}
    }

    private void setupLevelOverviewDialog(final Dialog dialog) {
	GunsAndGloryApp app = GunsAndGloryApp.getApplication();
	// Level number set by onLevelSelected; mapLevel is its zero-based index for the image lookup.
	int level = LevelPack.getLevel(false);
	int mapLevel = level - 1;

	try {
	    // set name and description text
	    String levelTag;

	    // levels above 10 are looked up with their number shifted by 3
	    if (level < 10) {
		// Examples: level 3 gives tag "03", level 10 gives "10", level 11 gives "14".
		levelTag = "0" + level;
	    } else if (level == 10) {
		levelTag = "" + level;
	    } else {
		levelTag = "" + (level + 3);
	    }

	    Field field;
	    // Looks up the string resource id by field name on the generated R.string class, for
	    // example T_LEVEL_NAME_03 for level 3.
	    field = R.string.class.getField("T_LEVEL_NAME_" + levelTag);
	    ((TextView) (dialog.findViewById(R.id.level_overview_dialog_heading_text))).setText(field.getInt(null));

	    field = R.string.class.getField("T_LEVEL_INFO_" + levelTag);
	    ((TextView) (dialog.findViewById(R.id.level_overview_dialog_level_description_text)))
		    .setText(field.getInt(null));
	} catch (SecurityException e) {
	    // For any reflection failure the trace is printed and the heading and description keep
	    // their layout text; the image, minimap and highscore steps still run.
	    e.printStackTrace();
	} catch (NoSuchFieldException e) {
	    e.printStackTrace();
	} catch (IllegalArgumentException e) {
	    e.printStackTrace();
	} catch (IllegalAccessException e) {
	    e.printStackTrace();
	}

	// set level image
	ImageView v = (ImageView) dialog.findViewById(R.id.level_overview_dialog_level_image);
	if (v != null) {
	    // Level images are consecutive drawable ids from the pack's first image, chosen by
	    // mapLevel modulo 10, so level 10 uses index 9 and level 11 wraps to index 0.
	    Drawable d = getResources().getDrawable((LevelPack.getFirstLevelImage() + ((mapLevel) % 10)));
	    d.mutate();
	    ColorFilter cf = null;
	    d.setColorFilter(cf);
	    v.setImageDrawable(d);
	}

	// set mini map image
	ImageView i = (ImageView) dialog.findViewById(R.id.level_overview_dialog_minimap_preview);
	// Builds a new BasicMap and BackgroundMap for the level on every prepare of the dialog.
	i.setImageBitmap(generatePreviewMinimap(level));

	// setup highscore
	dialog.findViewById(R.id.level_overview_dialog_highscore_image)
		.setBackgroundResource(R.drawable.gng_highscore_1_wanted);
	// The highscore picture, number and name are shown only for a score above zero; otherwise only
	// the no-highscore text is visible.
	if (app.getHighscore(level) > 0) {
	    dialog.findViewById(R.id.level_overview_dialog_highscore_image).setVisibility(View.VISIBLE);
	    dialog.findViewById(R.id.level_overview_dialog_highscore_image_text).setVisibility(View.VISIBLE);
	    dialog.findViewById(R.id.level_overview_dialog_highscore_name_text).setVisibility(View.VISIBLE);
	    ((TextView) dialog.findViewById(R.id.level_overview_dialog_highscore_name_text)).setText(app
		    .getHighscoreNames(level));
	    ((ImageTextView) dialog.findViewById(R.id.level_overview_dialog_highscore_image_text)).setNumber("$ "
		    + app.getHighscore(level));
	    dialog.findViewById(R.id.level_overview_dialog_no_highscore_text).setVisibility(View.GONE);
	} else {
	    dialog.findViewById(R.id.level_overview_dialog_highscore_image).setVisibility(View.GONE);
	    dialog.findViewById(R.id.level_overview_dialog_highscore_name_text).setVisibility(View.GONE);
	    dialog.findViewById(R.id.level_overview_dialog_highscore_image_text).setVisibility(View.GONE);
	    dialog.findViewById(R.id.level_overview_dialog_no_highscore_text).setVisibility(View.VISIBLE);
	}
    }

    public void onDialogCancel(final int id, final boolean fromBackKey) {
	removeDialog(id);
    }

    public void onDialogOk(final View view, final int id) {

	switch (id) {

	case DIALOG_ID_LEVEL_LOCKED_BUY:
	    if (GameActivity.getGameActivityInstance().isInAppBillingSupported()) {
		// Both buy dialogs request the same product; the dialog is removed whether or not billing
		// is supported.
		BillingManager.requestPurchase("MyBilling", "unlock_all");
	    }
	    removeDialog(id);
	    break;

	case DIALOG_ID_BUY_EVERYTHING_QUESTION:
	    if (GameActivity.getGameActivityInstance().isInAppBillingSupported()) {
		BillingManager.requestPurchase("MyBilling", "unlock_all");
	    }
	    removeDialog(id);
	    break;

	default:
	    removeDialog(id);

	}
    }

    public void onLeftButtonClick(final View sender) {
	Sound.playSound(R.raw.sound_wood_button);
	onBack();
    }

    public void onLevelSelected(final View sender) {
	Sound.playSound(R.raw.sound_wood_button);
	// The button's tag must be a numeric string holding the level number, otherwise parseInt
	// throws.
	int level = Integer.parseInt((String) sender.getTag());
	// Stored before a dialog is shown, because setupLevelOverviewDialog reads the level back from
	// LevelPack.
	LevelPack.setLevel(level);

	// define which dialog to show
	if (!UserProfile.getCurrentProfile().isLevelAvailable(LevelPack.getStateCode(), level)) {
	    // A locked level offers a purchase only when billing is supported; otherwise it only shows
	    // a notice.
	    if (GameActivity.getGameActivityInstance().isInAppBillingSupported()) {
		showDialog(DIALOG_ID_LEVEL_LOCKED_BUY);
	    } else {
		showDialog(DIALOG_ID_LEVEL_LOCKED);
	    }
	} else {
	    showDialog(DIALOG_ID_LEVEL_OVERVIEW);
	}
    }

    private void onBack() {
	GameActivity.switchActivity(MapSelectionActivity.class);
    }

    private Bitmap generatePreviewMinimap(final int level) {
	// pre-calculate resizing
	int minimapWidth = (int) getResources().getDimension(R.dimen.gs_mini_map_width);
	int minimapHeight = (int) getResources().getDimension(R.dimen.gs_mini_map_height);

	// The bitmap size is fixed at first creation; later calls reuse it without checking the
	// dimensions again.
	if (minimapCache == null) {
	    minimapCache = Bitmap.createBitmap(minimapWidth, minimapHeight, Bitmap.Config.ARGB_4444);
	}
	// Clears to fully transparent so tiles from the previous level do not show through.
	minimapCache.eraseColor(0x00000000);

	// Get colors for map generation from resources
	int COLOR_MINI_MAP_CANYON = getResources().getColor(R.color.MINI_MAP_CANYON);
	int COLOR_MINI_MAP_UNIT_DESERT = getResources().getColor(R.color.MINI_MAP_UNIT_DESERT);
	int COLOR_MINI_MAP_UNIT_WATER = getResources().getColor(R.color.MINI_MAP_UNIT_WATER);
	int COLOR_MINI_MAP_ICE = getResources().getColor(R.color.MINI_MAP_ICE);
	int COLOR_MINI_MAP_UNIT_STREET = getResources().getColor(R.color.MINI_MAP_UNIT_STREET);
	int COLOR_MINI_MAP_UNIT = getResources().getColor(R.color.MINI_MAP_UNIT);
	int COLOR_MINI_MAP_UNIT_ACTIVE = getResources().getColor(R.color.MINI_MAP_UNIT_ACTIVE);

	BasicMap basicMap = new BasicMap(level);
	BackgroundMap backgroundMap = new BackgroundMap(basicMap);
	Canvas canvas = new Canvas(minimapCache);

	// Tile size in pixels is the smaller of the width and height fits; only the height fit is
	// raised to at least 1. Example: a 120x120 area and a 40x30 map give min(3, 4) = 3, offsetX =
	// 0 and offsetY = (120 - 90) / 2 = 15, centring the map.
	int scale = Math.min((int) Math.floor((float) minimapWidth / backgroundMap.getWidth()),
		(int) Math.max(Math.floor((float) minimapHeight / backgroundMap.getHeight()), 1.0));
	int offsetX = (minimapWidth - (backgroundMap.getWidth() * scale)) / 2;
	int offsetY = (minimapHeight - (backgroundMap.getHeight() * scale)) / 2;

	int mWidth = backgroundMap.width;
	int mHeight = backgroundMap.height;

	// Loop through all map tiles and draw corresponding color rectangles
	// on the bitmap canvas.
	Paint rectPaint = new Paint();
	for (int x = 0; x < mWidth; x++) {
	    for (int y = 0; y < mHeight; y++) {
		short texNum = backgroundMap.getBackground(x, y);
		// The colour is picked in layers: terrain first, then streets, then inactive and active
		// unit buildings, each later match overwriting the earlier one.
		rectPaint.setColor(0x99DBBEA4);
		// Texture 0 and textures outside the range 0x11 to 0x23 take the desert colour; textures
		// inside that range keep the default colour unless a later branch matches.
		if (texNum != 0 && (texNum < 0x11 || texNum > 0x23)) {
		    if (texNum >= 0x30 && texNum < 0x60) {
			rectPaint.setColor(COLOR_MINI_MAP_CANYON);
		    } else if ((texNum > 0x60 && texNum < 0x80) || (texNum >= 0xA0 && texNum <= 0xA4)) {
			rectPaint.setColor(COLOR_MINI_MAP_ICE);
		    } else if (texNum == 0x60) {
			rectPaint.setColor(COLOR_MINI_MAP_UNIT_WATER);
		    }
		} else {
		    rectPaint.setColor(COLOR_MINI_MAP_UNIT_DESERT);
		}

		// draw street tile in its own color
		if (backgroundMap.getStreet(x, y) > 0) {
		    rectPaint.setColor(COLOR_MINI_MAP_UNIT_STREET);
		}
		// draw inactive unit building in its own color
		if (basicMap.mapData[x][y] >= 0x60 && basicMap.mapData[x][y] <= 0x65) {
		    rectPaint.setColor(COLOR_MINI_MAP_UNIT);
		}
		// draw active unit building in its own color
		if ((basicMap.mapData[x][y] >= 0x68 && basicMap.mapData[x][y] <= 0x6E)
			|| basicMap.mapData[x][y] == 0x66) {
		    rectPaint.setColor(COLOR_MINI_MAP_UNIT_ACTIVE);
		}
		// Each tile becomes a scale-by-scale square at its offset grid position.
		canvas.drawRect(offsetX + (x * scale), offsetY + (y * scale), offsetX + (x * scale) + scale, offsetY
			+ (y * scale) + scale, rectPaint);
	    }
	}

	// draw a rectangle around the whole map
	rectPaint.setColor(0xff000000);
	rectPaint.setStyle(Paint.Style.STROKE);
	// Outline in the stroke style set above, starting one pixel left of and above the map's
	// top-left corner.
	canvas.drawRect(offsetX - 1, offsetY - 1, offsetX + (mWidth * scale), offsetY + (mHeight * scale), rectPaint);

	return minimapCache;
    }

    public void onBuyUnlockPack(final View view) {
	showDialog(DIALOG_ID_BUY_EVERYTHING_QUESTION);
    }

    @Override
    public void onItemPurchased(final String productId, final boolean isSubs) {
	super.onItemPurchased(productId, isSubs);

	// buy everything
	if (GameActivity.getGameActivityInstance().isInAppBillingSupported()) {
	    // Refreshes the screen only once the profile reports everything unlocked, so a purchase
	    // that leaves some levels locked changes nothing here.
	    if (UserProfile.getCurrentProfile().isEverythingUnlocked()) {
		// hide "buy unlock" button
		View buyUnlockButton = findViewById(R.id.map_button_buy_unlock);
		if (buyUnlockButton != null) {
		    buyUnlockButton.setVisibility(View.GONE);
		}
		setupButtons();
	    }
	}
    }
}
