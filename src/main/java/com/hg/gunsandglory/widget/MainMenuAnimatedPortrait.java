package com.hg.gunsandglory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hg.gunsandglory.R;

/**
 * The portrait on the main menu. It shows one of the hero portraits; a click
 * changes to the next one. The state is the step of its animation: -1 before
 * the menu has slid in, then the state set by the menu.
 */
public class MainMenuAnimatedPortrait extends ImageView {

	private static final int[] PORTRAITS = {
		R.drawable.portrait_sheriff,
		R.drawable.portrait_gunslinger,
		R.drawable.portrait_mexican,
		R.drawable.portrait_indian,
	};

	private int state = -1;

	private int portrait;

	public MainMenuAnimatedPortrait(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An image set in the layout is kept; only an empty view gets the first portrait.
		if (getDrawable() == null) {
			setImageResource(PORTRAITS[portrait]);
		}
		setClickable(true);
	}

	public void setState(int state) {
		this.state = state;
		// Redraws so the new state shows at once.
		invalidate();
	}

	/**
	 * Shows the next portrait and starts over from the given state.
	 */
	public void resetToState(int state) {
		// Wraps after the last of the four portraits back to the first, e.g. 3 becomes 0.
		portrait = (portrait + 1) % PORTRAITS.length;
		setImageResource(PORTRAITS[portrait]);
		setState(state);
	}
}
