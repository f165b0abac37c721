/*
 * Shows the map (state) selection screen: each map button stores a state code in LevelPack and
 * then leads to level selection, to resuming a saved game, or first to a one-time warning dialog.
 * All dialogs are Android managed dialogs, built in onCreateDialog, given their text in
 * onPrepareDialog, and closed with removeDialog, so every showDialog call builds a fresh dialog.
 * CustomDialog receives the names of onDialogOk and onDialogCancel as strings, and these handlers
 * branch on the dialog id. Queued unit unlock messages are shown one after another:
 * checkPendingDialogs peeks at the queue, onCreateDialog pops an entry, and confirming the dialog
 * checks the queue again.
 */
package com.hg.gunsandglory;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hg.framework.manager.BillingManager;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.CustomDialog;
import com.hg.gunsandglory.game.InGameGeneralMessageDialog;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.levelpacks.LevelPack;

public class MapSelectionActivity extends BaseActivity {

	// dialog IDs
    public static final int DIALOG_ID_TEASER = 0;
    /**
     * Ids passed to showDialog and to each dialog, so the shared onDialogOk and onDialogCancel can
     * tell which dialog answered.
     */
    public static final int DIALOG_ID_CONTINUE_GAME_QUESTION = 1;
    public static final int DIALOG_ID_UNLOCK_UNIT = 2;
    public static final int DIALOG_ID_MAP_PACK_WARNING = 3;
    public static final int DIALOG_ID_BUY_EVERYTHING_QUESTION = 4;
    public static final int DIALOG_ID_OPT_IN = 5;

    private String mTrackingName;

    /**
     * Static handle set in onCreate and cleared to null in onDestroy; it is null whenever no
     * selection screen exists.
     */
    public static MapSelectionActivity instance;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.screen_map_selection);

		// give focus to first map button
        View button = findViewById(R.id.map_button_00);
        // Focus goes to the first map button so key or controller navigation has a starting point.
        button.requestFocus();

		button = findViewById(R.id.map_button_buy_unlock);
		GameActivity app = GameActivity.getGameActivityInstance();
		// The button is made visible only here and hidden only in onItemPurchased; otherwise it
		// keeps the visibility set in the layout.
		if (app.isInAppBillingSupported() && !UserProfile.getCurrentProfile().isEverythingUnlocked()) {
			// user can still buy the unlock-all item
			button.setVisibility(View.VISIBLE);
		}

        mTrackingName = "menu/stateselection";

        // check if unlock dialog needs to be shown
        checkPendingDialogs();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Music and the page view are handled in onStart, so they run again whenever the screen
		// returns to the foreground, not only on creation.
		Sound.setBackgroundLoop(R.raw.music_maintheme);
		GameActivity.trackPageView(mTrackingName, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        removeBackgroundDrawable(findViewById(R.id.main_layout));
        // Cleared after the background is released, so the static field does not keep a destroyed
        // activity.
        instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			return true;
		// Both controller buttons open the unlock-all question; the null view is fine because
		// onBuyUnlockPack ignores its argument.
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
			// unlock all button
			onBuyUnlockPack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Layout click entry; the View argument is unused and it delegates to the private onBack.
     */
    public void onBack(View v) {
        onBack();
    }

    /**
     * Shows the teaser dialog.
     * 
     * @param v
     */
    public void onTeaserClick(View v) {
        // No input gate here; the teaser dialog opens on every click.
        showDialog(DIALOG_ID_TEASER);
    }

    /**
     * Called when clicking one of the map buttons. Sets the stateCode for the game and shows dialog to continue game if
     * possible.
     * 
     * @param view
     */
    public void onStateButtonClick(View view) {
        // The state code is stored before any dialog opens, because the dialogs read it back
        // later. For example, map_button_03 sets code 3 and shows the warning if it has not been
        // displayed for 3 and level 10 of pack 2 is unfinished. map_button_00 never warns, and an
        // unknown id leaves the previous code in place.
        switch (view.getId()) {
            case R.id.map_button_00:
                LevelPack.setStateCode(0);
                break;

            case R.id.map_button_01:
                LevelPack.setStateCode(1);
                // Returning here skips the save-game check; onDialogOk for the warning runs that
                // same check once the warning is confirmed.
                if (!UserProfile.getCurrentProfile().warningDisplayed(1)
                        && !UserProfile.getCurrentProfile().isLevelFinished(0, 10)) {
                    showDialog(DIALOG_ID_MAP_PACK_WARNING);
                    return;
                }
                break;

            case R.id.map_button_02:
                LevelPack.setStateCode(2);
                if (!UserProfile.getCurrentProfile().warningDisplayed(2)
                        && !UserProfile.getCurrentProfile().isLevelFinished(1, 10)) {
                    showDialog(DIALOG_ID_MAP_PACK_WARNING);
                    return;
                }
                break;

            case R.id.map_button_03:
                LevelPack.setStateCode(3);
                if (!UserProfile.getCurrentProfile().warningDisplayed(3)
                        && !UserProfile.getCurrentProfile().isLevelFinished(2, 10)) {
                    showDialog(DIALOG_ID_MAP_PACK_WARNING);
                    return;
                }
                break;

            case R.id.map_button_04:
                LevelPack.setStateCode(4);
                if (!UserProfile.getCurrentProfile().warningDisplayed(4)
                        && !UserProfile.getCurrentProfile().isLevelFinished(3, 10)) {
                    showDialog(DIALOG_ID_MAP_PACK_WARNING);
                    return;
                }
                break;

            case R.id.map_button_05:
                LevelPack.setStateCode(5);
                if (!UserProfile.getCurrentProfile().warningDisplayed(5)
                        && !UserProfile.getCurrentProfile().isLevelFinished(4, 10)) {
                    showDialog(DIALOG_ID_MAP_PACK_WARNING);
                    return;
                }
                break;
        }

        // With a save for the chosen state, the player is asked whether to continue; otherwise
        // level selection opens directly.
        if (LevelPack.hasSaveGame(this, LevelPack.getStateCode())) {
            showDialog(DIALOG_ID_CONTINUE_GAME_QUESTION);
        } else {
            GameActivity.switchActivity(new Intent(GameActivity.getInstance().getApplicationContext(),
                    LevelSelectionScreenActivity.class));
        }
    }

    /**
     * CALLBACK Handles the positive button click on any dialog.
     * 
     * @param dialog
     */
    public void onDialogOk(View dialog, int dialogId) {

        // Each case removes its dialog so the next showDialog builds it anew; confirming the buy
        // question requests the purchase before the removal, and that order does not matter.
        switch (dialogId) {
            case DIALOG_ID_TEASER:
                // The dialog is removed before the browser opens, and sounds are paused because
                // the app leaves the screen.
                removeDialog(dialogId);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.social.example/gamestudio")));
                Sound.pauseAllSounds();
                break;
            case DIALOG_ID_CONTINUE_GAME_QUESTION:
                removeDialog(dialogId);
                GameActivity.switchActivity(new Intent(getApplicationContext(), GameScreenActivity.class));
                break;
            case DIALOG_ID_UNLOCK_UNIT:
                removeDialog(dialogId);
                // Re-checking after removal chains the queued unlock messages: each confirmation
                // shows the next entry until the queue reports a negative value.
                checkPendingDialogs();
                break;
            case DIALOG_ID_MAP_PACK_WARNING:
                removeDialog(dialogId);
                // Records the warning for the stored state code so that map never warns again,
                // then continues exactly as onStateButtonClick would have.
                UserProfile.getCurrentProfile().setWarningDisplayed(LevelPack.getStateCode());
                if (LevelPack.hasSaveGame(this, LevelPack.getStateCode())) {
                    showDialog(DIALOG_ID_CONTINUE_GAME_QUESTION);
                } else {
                    GameActivity.switchActivity(new Intent(GameActivity.getInstance().getApplicationContext(),
                            LevelSelectionScreenActivity.class));
                }
                break;
            case DIALOG_ID_BUY_EVERYTHING_QUESTION:
                // When billing is unavailable the dialog simply closes; the purchase result
                // arrives through onItemPurchased.
                GameActivity app = GameActivity.getGameActivityInstance();
                if (app.isInAppBillingSupported()) {
                    // in-app billing is available
                    BillingManager.requestPurchase(ProductFlavorsManager.BILLING_MODULE, "unlock_all");
                }
                removeDialog(dialogId);
                break;
            default:
                removeDialog(dialogId);
                break;
        }
    }

    /**
     * Cancelling the continue question still moves on to level selection, so the player picks a
     * level instead of resuming; every other dialog only closes.
     */
    public void onDialogCancel(int dialogId, boolean cancelledPerClick) {
        // remove dialog
        if (dialogId != DIALOG_ID_CONTINUE_GAME_QUESTION) {
            removeDialog(dialogId);
        } else {
            removeDialog(dialogId);
            GameActivity.switchActivity(new Intent(getApplicationContext(), LevelSelectionScreenActivity.class));
        }
    }

    /**
     * Defines the dialogs used in this activity.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Stays null for unknown ids and for an empty unlock queue; Android's showDialog then
        // shows nothing.
        Dialog dialog = null;
        switch (dialogId) {

            // define Teaser Dialog
            case DIALOG_ID_TEASER:
                // The method names are passed as strings, so they must match the public handlers
                // in this class.
                dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog,
						dialogId, // dialogId
						"onDialogOk",
						"onDialogCancel");
				dialog.setContentView(R.layout.dialog_teaser);
				((CustomDialog) dialog).setDefaultListeners();
                break;

            // define YES/NO - question dialog
            case DIALOG_ID_CONTINUE_GAME_QUESTION:

                dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, dialogId,
						"onDialogOk",
						"onDialogCancel");

                dialog.setContentView(R.layout.dialog_question_large);
				((CustomDialog) dialog).setDefaultListeners();
                break;

            case DIALOG_ID_MAP_PACK_WARNING:

                dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog, dialogId,
						"onDialogOk",
						"onDialogCancel");

                dialog.setContentView(R.layout.dialog_question_large);
				((CustomDialog) dialog).setDefaultListeners();
                break;
            case DIALOG_ID_UNLOCK_UNIT:

                // Pop, unlike the peek in checkPendingDialogs, removes the entry, so each unlock
                // message is built once.
                int pendingUnlockData = UserProfile.getCurrentProfile().pendingUnlockDialogPop();

                // A negative value means the queue is empty.
                if (pendingUnlockData >= 0) {
                    dialog = new InGameGeneralMessageDialog(this,
                            R.style.Theme_GunsAndGloryDialog,
                            dialogId, // dialogId
							"onDialogOk",
							"onDialogOk");

                    dialog.setContentView(R.layout.dialog_message);

                    // The popped value indexes GameDesignData.unlockUnitData; elements 2 and 3 of
                    // the row are used as the text and drawable resource ids.
                    int[] data = GameDesignData.unlockUnitData.get(pendingUnlockData);
					((InGameGeneralMessageDialog) dialog)
							.setUpDialog(data[2], // text ID
									data[3] // drawable ID
									);
					((InGameGeneralMessageDialog) dialog).setDefaultListeners();
					break;
                }
                // Reached only when the queue was empty, so the unlock id yields no dialog.
                dialog = null;
                break;

			case DIALOG_ID_BUY_EVERYTHING_QUESTION:
				dialog = new CustomDialog(this, R.style.Theme_GunsAndGloryDialog,
						dialogId, // dialogId
						"onDialogOk",
						"onDialogCancel");

				dialog.setContentView(R.layout.dialog_inapp_question_large);
				((CustomDialog) dialog).setDefaultListeners();
				break;
		}

		return dialog;
	}

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        // Runs on every show, after onCreateDialog; the focus-lost notice is suppressed before the
        // dialog takes focus.
        super.onPrepareDialog(dialogId, dialog);
        GameActivity.ignoreFocusLost();
        switch(dialogId) {
        // The continue and warning dialogs share one layout, so their text is set here per id
        // rather than in the layout.
        case DIALOG_ID_CONTINUE_GAME_QUESTION:
            ((TextView) dialog.findViewById(R.id.question_dialog_text)).setText(R.string.T_IA_POPUP_RESUME);
            break;

        case DIALOG_ID_MAP_PACK_WARNING:
            ((TextView) dialog.findViewById(R.id.question_dialog_text)).setText(R.string.T_MAPPACK_QUESTION);
            break;

        case DIALOG_ID_BUY_EVERYTHING_QUESTION:
            TextView messageText = (TextView) dialog.findViewById(R.id.question_dialog_text);
            messageText.setText(R.string.T_IAP_UNLOCK_STATE);
            break;
        }

        // check if custom dialog
        if (dialog instanceof CustomDialog) {
            ((CustomDialog)dialog).startFadeInAnimation();
        }
    }

    /**
     * Always returns to the main menu, whether triggered by the back key or the layout's back
     * button.
     */
    private void onBack() {
        GameActivity.switchActivity(MainMenuScreenActivity.class);
    }

    private void checkPendingDialogs() {
        // check if unlock dialog needs to be shown
        int unlockDialogData = UserProfile.getCurrentProfile().pendingUnlockDialogPeek();
        if (unlockDialogData >= 0) {
            showDialog(DIALOG_ID_UNLOCK_UNIT);
        }
    }

    public void onBuyUnlockPack(View v) {
        // Opens the question first; the purchase is requested only when it is confirmed in
        // onDialogOk.
        showDialog(DIALOG_ID_BUY_EVERYTHING_QUESTION);
    }

    @Override
    public void onItemPurchased(String itemId, boolean purchaseSuccessful) {
        super.onItemPurchased(itemId, purchaseSuccessful);
        GameActivity app = GameActivity.getGameActivityInstance();
        // The button is hidden only once billing is supported and the profile reports everything
        // unlocked, so a failed or unrelated purchase leaves it visible.
        if (app.isInAppBillingSupported() && UserProfile.getCurrentProfile().isEverythingUnlocked()) {
            View button = findViewById(R.id.map_button_buy_unlock);
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }

}
