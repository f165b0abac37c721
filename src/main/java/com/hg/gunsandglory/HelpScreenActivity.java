/*
 * Help screen that slides between pages held in helpScreens, an id list padded with -1 at both
 * ends. pageIndex points at the current page, and mPreviousPageId, mCurrentPageId and mNextPageId
 * hold its neighbours, with -1 meaning none. Left and right buttons or D-pad keys animate two
 * pages, then shift the three ids. The animation listeners hide the off-screen pages and show the
 * arrows again, and stepping past either end returns to the main menu.
 */
package com.hg.gunsandglory;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.hg.gunsandglory.game.Sound;

public class HelpScreenActivity extends BaseActivity {

	/**
	 * Starts at 1, the first real page; indexes 0 and length - 1 are sentinels.
	 */
	private int pageIndex = 1;
	/**
	 * Replaced in onCreate: four pages when hasPSXKeys is set, otherwise three.
	 */
	private static int[] helpScreens = { -1, R.id.hs_zero_page_layout, R.id.hs_first_page_layout, R.id.hs_second_page_layout, R.id.hs_third_page_layout, -1 };

	private int mPreviousPageId, mCurrentPageId, mNextPageId;
	
	private Animation mSlideInAnimationFromLeft, mSlideOutAnimationToRight, mSlideInAnimationFromRight, mSlideOutAnimationToLeft;

	private String mTrackingName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_help);
		mPreviousPageId = -1;
		if(GunsAndGloryApp.hasPSXKeys == true){
			// With PSX keys the zero page leads, so it is shown and the first page is hidden.
			findViewById(R.id.hs_first_page_layout).setVisibility(View.GONE);
			findViewById(R.id.hs_zero_page_layout).setVisibility(View.VISIBLE);
			helpScreens = new int[] { -1, R.id.hs_zero_page_layout, R.id.hs_first_page_layout, R.id.hs_second_page_layout, R.id.hs_third_page_layout, -1 };
		} else {
			helpScreens = new int[] { -1, R.id.hs_first_page_layout, R.id.hs_second_page_layout, R.id.hs_third_page_layout, -1 };
		}
		mCurrentPageId = helpScreens[1];
		mNextPageId = helpScreens[2];
		setupAnimations();

		mTrackingName = "menu/help";

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy, so the view tree is still there to clear.
		removeBackgroundDrawable(findViewById(R.id.help_screen));
	}

	private void setupAnimations() {
		mSlideInAnimationFromRight = AnimationUtils.loadAnimation(this, R.anim.help_slide_in_from_right);
		mSlideInAnimationFromRight.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Shows the arrows hidden during the slide and hides the neighbours; a -1 sentinel
				// has no view and is skipped.
				findViewById(R.id.hs_previous_page_button).setVisibility(View.VISIBLE);
				findViewById(R.id.hs_next_page_button).setVisibility(View.VISIBLE);
				if (mPreviousPageId != -1) {
					findViewById(mPreviousPageId).setVisibility(View.GONE);
				}
				if (mNextPageId != -1) {
					findViewById(mNextPageId).setVisibility(View.GONE);
				}
			}
		});
		
		mSlideOutAnimationToRight = AnimationUtils.loadAnimation(this, R.anim.help_slide_out_to_right);


		mSlideInAnimationFromLeft = AnimationUtils.loadAnimation(this, R.anim.help_slide_in);
		mSlideInAnimationFromLeft.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.hs_previous_page_button).setVisibility(View.VISIBLE);
				findViewById(R.id.hs_next_page_button).setVisibility(View.VISIBLE);
				if (mPreviousPageId != -1) {
					findViewById(mPreviousPageId).setVisibility(View.GONE);
				}
				if (mNextPageId != -1) {
					findViewById(mNextPageId).setVisibility(View.GONE);
				}

			}
		});

		mSlideOutAnimationToLeft = AnimationUtils.loadAnimation(this, R.anim.help_slide_out);
	}

	@Override
	public void onLocaleChanged() {
		((TextView) findViewById(R.id.hs_first_page_text_1)).setText(R.string.T_IA_HELP_01);
		((TextView) findViewById(R.id.hs_first_page_text_2)).setText(R.string.T_IA_HELP_02_ANDROID);
		((TextView) findViewById(R.id.hs_second_page_text_1)).setText(R.string.T_IA_HELP_03);
		((TextView) findViewById(R.id.hs_second_page_text_2)).setText(R.string.T_IA_HELP_06);
		((TextView) findViewById(R.id.hs_third_page_text_1)).setText(R.string.T_IA_HELP_UNITS_WEAK);
		((TextView) findViewById(R.id.hs_third_page_text_2)).setText(R.string.T_IA_HELP_UNITS_STRONG);
	}

	public void onLeftButton(final View view) {
		Sound.playSound(R.raw.sound_wood_button);
		// On the first page, left leaves the help screen.
		if (mCurrentPageId != helpScreens[1]) {
			findViewById(mPreviousPageId).setVisibility(View.VISIBLE);
			findViewById(mCurrentPageId).setVisibility(View.VISIBLE);
			findViewById(mPreviousPageId).startAnimation(mSlideInAnimationFromLeft);
			findViewById(mCurrentPageId).startAnimation(mSlideOutAnimationToRight);
			findViewById(R.id.hs_previous_page_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.hs_next_page_button).setVisibility(View.INVISIBLE);

			// Stops any slide still running on the old next page before hiding it.
			if (mNextPageId != -1) {
				findViewById(mNextPageId).setAnimation(null);
				findViewById(mNextPageId).setVisibility(View.GONE);
			}

			// Example with three pages, pageIndex 2: next becomes the second page, pageIndex 1,
			// current becomes the first page, previous becomes helpScreens[0] = -1.
			mNextPageId = helpScreens[pageIndex];
			pageIndex--;
			mCurrentPageId = helpScreens[pageIndex];
			mPreviousPageId = helpScreens[pageIndex - 1];
		} else {
			onBack();
		}
	}

	public void onRightButton(final View view) {
		Sound.playSound(R.raw.sound_wood_button);
		// The last real page sits at length - 2; example with three pages: length 5, index 3 is
		// the third page, and right there goes back to the menu.
		if (mCurrentPageId != helpScreens[helpScreens.length - 2]) {
			findViewById(mNextPageId).setVisibility(View.VISIBLE);
			findViewById(mCurrentPageId).setVisibility(View.VISIBLE);

			if (mPreviousPageId != -1) {
				findViewById(mPreviousPageId).setAnimation(null);
				findViewById(mPreviousPageId).setVisibility(View.GONE);
			}

			findViewById(mNextPageId).startAnimation(mSlideInAnimationFromRight);
			findViewById(mCurrentPageId).startAnimation(mSlideOutAnimationToLeft);
			findViewById(R.id.hs_previous_page_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.hs_next_page_button).setVisibility(View.INVISIBLE);

			mPreviousPageId = helpScreens[pageIndex];
			pageIndex++;
			mCurrentPageId = helpScreens[pageIndex];
			// On the last page this reads the trailing -1, so no next page exists.
			mNextPageId = helpScreens[pageIndex + 1];
		} else {
			onBack();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			onLeftButton(null);
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER:
		// Center acts like right, so repeated presses page forward and then leave.
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			onRightButton(null);
			return true;
		}
		case KeyEvent.KEYCODE_BACK: {
			// Back is handled on key-down here; BaseActivity consumes the matching key-up.
			onBack();
			return true;
		}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reported on every start, including returns to this screen.
		GameActivity.trackPageView(mTrackingName, true);
	}
	
	private void onBack() {
		GameActivity.switchActivity(MainMenuScreenActivity.class);
	}
}
