/*
 * Plays the gambler's poker-hand reveal inside the general message dialog in three chained stages.
 * animateRevealingCards picks a hand that matches the gambler's result and slides five card views
 * down. startSecondAnimation flips them and moves them back, and revealResultText shows the result
 * text and any cash won. Each stage starts from the end listener of the last card's animation,
 * which is also the longest, so the stages run strictly in order. The result comes from
 * GunsAndGloryThread.askedGambler; when that is null, RESULT_10 and the lost hands are used. While
 * this dialog is GunsAndGloryThread.gamblerDialog, ok calls the activity directly, without the
 * slide-out or disposal.
 */
package com.hg.gunsandglory.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.widget.GamblerCardView;
import com.hg.gunsandglory.widget.GamblerResults;
import com.hg.gunsandglory.widget.HirePriceImage;

import java.util.ArrayList;

/**
 * Small Helper Class for Reveal Animation of Gambler's Results
 */
public class GamblerDialog extends InGameGeneralMessageDialog {
	/**
	 * Card i runs for 350 + 15*i ms, so card 0 takes 350 ms and card 4 takes 410 ms, finishing
	 * last.
	 */
	private static final int ANIM_DURATION_BASE				= 350;
	private static final int ANIM_DURATION_VAR				= 15;
	/**
	 * Card i drops by (60 + 8*i) times mScalingFactor, so from 60 units for card 0 to 92 for card
	 * 4.
	 */
	static final int ANIM_LOWER_Y							= 60;
	static final int ANIM_LOWER_Y_VAR						= 8;
	/**
	 * Unimportant cards settle at (16 + i) times the scale, for example 20 for card 4, while
	 * important cards return to 0.
	 */
	static final int ANIM_Y_GOAL_UNIMPORTANT				= 16;
	static final int ANIM_Y_GOAL_UNIMPORTANT_VAR			= 1;
	
	/**
	 * Filled by animateRevealingCards and read by startSecondAnimation, so the reveal must run
	 * first.
	 */
	GamblerCardView[] mCardViews 							= null;

	public GamblerDialog(Context context, int theme, int id, String okMethod,
			String cancelMethod) {
		
		super(context, theme, id, okMethod, cancelMethod);
	}

	@Override
	protected void onOk(View v) {
		
		// The activity's ok handler runs immediately and mDisposed is not set, so the dialog keeps
		// accepting input.
		if (GunsAndGloryThread.gamblerDialog == this) {
			try {
				mOnOk.invoke(getOwnerActivity(), v, mDialogID);
			} catch (Exception e) {
				Log.e("GnG", "Cannot invoke onOK()", e);
			}
		} else {
			super.onOk(v);
		}
	}
	
	public void animateRevealingCards() {
		
		Sound.playSound(R.raw.sound_cards_collect);
		setUpDialog(R.string.T_SPECIAL_UNIT_USE_03, R.drawable.portrait_gambler, R.string.T_SPECIAL_UNIT_NAME_01);
		// Hides the prize fields and the cancel button until the result is known; revealResultText
		// shows the prize again when cash was won.
		findViewById(R.id.ask_for_hire_dialog_hire_price_text).setVisibility(View.INVISIBLE);
		findViewById(R.id.ask_for_hire_dialog_hire_price_text_value).setVisibility(View.INVISIBLE);
		findViewById(R.id.dialog_cancel).setVisibility(View.INVISIBLE);
		
		int result;
		if (GunsAndGloryThread.askedGambler != null) {
			result = GunsAndGloryThread.askedGambler.resultText;		
		} else {
			// dummy reference
			result = R.string.T_SPECIAL_UNIT_RESULT_10;
		}
		
		// create hands
		int[][] hands = null;
		
		// Each result string selects a table of candidate hands from GamblerResults.
		if (result == R.string.T_SPECIAL_UNIT_RESULT_00) {
			// lost
			hands = GamblerResults.LOST;			
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_01) {
			// one pair
			hands = GamblerResults.ONE_PAIR;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_02) {
			// two pairs
			hands = GamblerResults.TWO_PAIR;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_03) {
			// three of a kind
			hands = GamblerResults.THREE_OF_A_KIND;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_04) {
			// full house
			hands = GamblerResults.FULL_HOUSE;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_05) {
			// four of a kind
			hands = GamblerResults.FOUR_OF_A_KIND;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_06) {
			// flush
			hands = GamblerResults.FLUSH;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_07) {
			// royal flush
			hands = GamblerResults.ROYAL_FLUSH;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_08) {
			// straight
			hands = GamblerResults.STRAIGHT;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_09) {
			// high card
			hands = GamblerResults.HIGH_CARD;
		} else if (result == R.string.T_SPECIAL_UNIT_RESULT_10) {
			// RESULT_10, the same text used when no gambler is set, also shows a losing hand.
			hands = GamblerResults.LOST;
		}
		
		// One hand is picked uniformly from the chosen table.
		int[] hand;

		// randomize hand
		hand = hands[GunsAndGloryThread.random.nextInt(hands.length)];
		
		int sets[] = new int[4];	// holds set IDs
		
		// randomize set order
		
		ArrayList<Integer> vals = new ArrayList<Integer>(4);
		// The four suit codes 0, 256, 512 and 768 are drawn without replacement, giving a random
		// suit permutation. For example, picking 256 first leaves [0, 512, 768].
		for (int i = 0; i < 4; i++) {
			vals.add(256 * i);
		}
		
		for (int i = 0; i < 4; i++) {
			int pick = GunsAndGloryThread.random.nextInt(vals.size());
			sets[i] = vals.get(pick);
			vals.remove(pick);
		}
		
		int[] cardViewIDs = new int[] { R.id.dialog_card0, R.id.dialog_card1, R.id.dialog_card2, R.id.dialog_card3, R.id.dialog_card4 };
		Animation.AnimationListener listener;
		TranslateAnimation[] anims = null;
		
		// set texts and card values
		mCardViews = new GamblerCardView[5];
		
		// Each hand entry packs a suit index into bits 8-11, indexing sets, the card value into
		// the low byte, and the important flag into bit 12. For example, 0x1203 gives suit
		// sets[2], value 3, important.
		for (int i = 0; i < 5; i++) {
			GamblerCardView cv = (GamblerCardView) findViewById(cardViewIDs[i]);
			if (cv != null) {
				mCardViews[i] = cv;
				// set suit and card value
				cv.setCard(sets[(hand[i] & 0xF00) >> 8], hand[i] & 0xFF);
				// set important flag if necessary
				cv.setImportant((hand[i] & 0x1000) != 0); 
			}
		}
		
		// set listeners for first animation
		// start 2nd animation
		listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				startSecondAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {}
		};
		
		anims = new TranslateAnimation[5];
		
		for (int i = 0; i < 5; i++) {
			// setFillAfter keeps each card at its lowered position until the second stage takes
			// over.
			anims[i] = new TranslateAnimation(0.0f, 0.0f, 0.0f, GunsAndGloryThread.mScalingFactor * (i * ANIM_LOWER_Y_VAR + ANIM_LOWER_Y));
			anims[i].setDuration(ANIM_DURATION_BASE + i * ANIM_DURATION_VAR);
			anims[i].setFillAfter(true);
			
			// Only card 4, the longest animation, chains the next stage.
			if (i == 4) {
				anims[i].setAnimationListener(listener);
			}
		}
		
		// animate cards
		
		for (int i = 0; i < 5; i++) {
			mCardViews[i].startAnimation(anims[i]);
		}
		
	}
	
	void startSecondAnimation() {
		Sound.playSound(R.raw.sound_cards_deal);
		
		Animation.AnimationListener listener;
		TranslateAnimation[] anims = null;
		
		listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				revealResultText();
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationStart(Animation arg0) {}
		};
		
		int len = mCardViews.length;
		anims = new TranslateAnimation[len];
		float end_y = 0.0f;
		// Each card is revealed, then animated from its lowered offset up to end_y.
		for (int i = 0; i < len; i++) {
			mCardViews[i].reveal();
			
			if (! mCardViews[i].getImportant()) {
				// set goal y depending on line
				end_y = GunsAndGloryThread.mScalingFactor * (i * ANIM_Y_GOAL_UNIMPORTANT_VAR + ANIM_Y_GOAL_UNIMPORTANT);
			} else {
				end_y = 0.0f;
			}
			
			anims[i] = new TranslateAnimation(0.0f, 0.0f, GunsAndGloryThread.mScalingFactor * (i * ANIM_LOWER_Y_VAR + ANIM_LOWER_Y), end_y);
			anims[i].setDuration(ANIM_DURATION_BASE + i * ANIM_DURATION_VAR);
			anims[i].setFillAfter(true);
			
			if (i == len - 1) {
				anims[i].setAnimationListener(listener);
			}
		}
		
		for (int i = 0; i < len; i++) {
			mCardViews[i].startAnimation(anims[i]);
		}
	}
	
	void revealResultText() {
		int resultText;
		if (GunsAndGloryThread.askedGambler != null) {
			resultText = GunsAndGloryThread.askedGambler.resultText;
		} else {
			resultText = R.string.T_SPECIAL_UNIT_RESULT_10;
		}
		
		setUpDialog(resultText, 
				R.drawable.portrait_gambler, R.string.T_SPECIAL_UNIT_NAME_01);
		
		// The prize line appears only when the gambler won a positive amount.
		if (GunsAndGloryThread.askedGambler != null && GunsAndGloryThread.askedGambler.wonCash > 0) {
		
			// refresh won cash text
			TextView wonCashText = (TextView) findViewById(R.id.ask_for_hire_dialog_hire_price_text);
			wonCashText.setVisibility(View.VISIBLE);
			wonCashText.setText(R.string.T_SPECIAL_UNIT_PRIZE);
			
			HirePriceImage hpi = (HirePriceImage) findViewById(R.id.ask_for_hire_dialog_hire_price_text_value);
			hpi.setVisibility(View.VISIBLE);
			
			Bitmap bm1 = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);
			Bitmap bm2 = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);
			
			// The width is one dollar glyph plus three digit glyphs, treating the number strip as
			// ten equal columns. For example, a 200-wide strip and a 20-wide dollar give 20 + 3*20
			// = 80.
			hpi.setBitmapSize(bm2.getWidth() + 3 * (bm1.getWidth() / 10), bm1.getHeight());
			
			hpi.setNumber("$ " + GunsAndGloryThread.askedGambler.wonCash);
			hpi.setframe(0);
		}
		
	}
	
}
