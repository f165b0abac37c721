/*
 * A map-selection button that dims its icon with a fixed lighting filter when its android:src is
 * the boss portrait and the current profile has not unlocked hard mode. The isLocked flag is set
 * once in the constructor. It decides which filter the icon returns to after a press or focus tint
 * ends.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.UserProfile;

public class DifficultyButton extends MapSelectionButton {

	private boolean isLocked;
	/**
	 * Multiplies each channel by 30/255 and adds a fixed colour, giving the dark locked look.
	 */
	private ColorFilter locked = new LightingColorFilter(Color.rgb(30, 30, 30), Color.rgb(198, 150, 96));

	public DifficultyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		scaleValue = 1f;
		
		// Raw resource id of android:src from the XML attributes, or 0 when absent, which never
		// matches the boss drawable and so leaves the button unlocked.
		int img = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		
		isLocked = false;

		if(mapIcon != null && img == R.drawable.oregon_dakota_portrait_boss && !UserProfile.getCurrentProfile().isHardModeUnlocked()) {
			mapIcon.setColorFilter(locked);
			isLocked = true;
			
			setTextColor(0xffcccccc);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(mapIcon != null) {
			int w = Math.round(mapIcon.getIntrinsicWidth());
			int h = Math.round(mapIcon.getIntrinsicHeight());
			
			setFrame(left, top, right, bottom);
			// The icon keeps its intrinsic size, placed at the view's origin.
			mapIcon.setBounds(0, 0, w, h);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = super.onTouchEvent(event);
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mapIcon.setColorFilter(new LightingColorFilter(Color.WHITE, Color.rgb(75, 75, 75)));
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending or cancelling a press restores the locked dimming instead of clearing all
			// filters.
			if(isLocked) {
				mapIcon.setColorFilter(locked);
			} else {
				mapIcon.setColorFilter(null);
			}
			invalidate();
			break;

		default:
			break;
		}
		
		return ret;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(mapIcon != null) {
			if(gainFocus) {
				mapIcon.setColorFilter(new LightingColorFilter(Color.WHITE, Color.rgb(75, 75, 75)));
			} else if(isLocked) {
				mapIcon.setColorFilter(locked);
			} else {
				mapIcon.setColorFilter(null);
			}
		}
	}

}
