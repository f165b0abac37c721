/*
 * Draws a sound toggle as one of four fixed-size frames: frame 0 while sound is off in the current
 * user profile, frames 1 to 3 in rotation while it is on. A background timer polls the profile
 * every 150 ms, moves the shared current frame index and requests a redraw; measuring and drawing
 * read that index and the scaled bounds. Focus brightens the frames through a shared colour
 * filter, and detaching clears it and stops the timer.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.UserProfile;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The SoundButton is a canvas view that shows the sound button using
 * different frames for the 'on' and the 'off' state. Furthermore, it
 * has some minor animations.
 */
public class SoundButton extends ImageButton {
	
	/**
	 * Our global color filter
	 */
	private static ColorFilter lightingColorFilter;
	
	/**
	 * Flags whether the margins have already been calculated
	 */
	private boolean marginsCalculated = false;
	
	/**
	 * The drawables for our animation frames
	 */
	private Drawable[] frames;
	
	/**
	 * The bounds used for drawing our frames
	 */
	private Rect drawingBounds;
	
	/**
	 * The current frame is the one that is displayed.
	 */
	private int currentFrame;
	
	/**
	 * The timer handles the animation progress
	 */
	private Timer timer;
	
	public SoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index order matters: the timer treats 0 as the off frame and 1 through the last index as
		// the on cycle.
		frames = new Drawable[4];
		frames[0] = getResources().getDrawable(R.drawable.gng_startmenu_2_menu_2_sound_off);
		frames[1] = getResources().getDrawable(R.drawable.gng_startmenu_2_menu_2_sound_on);
		frames[2] = getResources().getDrawable(R.drawable.gng_startmenu_2_menu_2_sound_on_a);
		frames[3] = getResources().getDrawable(R.drawable.gng_startmenu_2_menu_2_sound_on_b);
		// Every frame is drawn at the off frame's intrinsic size times the custom scale, which is
		// also the measured size.
		drawingBounds = new Rect(0, 0, 
				(int) (frames[0].getIntrinsicWidth() * GunsAndGloryApp.customScale),
				(int) (frames[0].getIntrinsicHeight() * GunsAndGloryApp.customScale));
		timer = new Timer();
		// The first tick runs at once, then every 150 ms, on the timer's own thread.
		timer.schedule(new SoundAnimationTimer(this), 0, 150);
		if (UserProfile.getCurrentProfile().isSoundEnabled()) {
			currentFrame = 1;
		} else {
			currentFrame = 0;
		}
		// Only the starting frame gets bounds here; the timer sets them on each other frame as it
		// becomes current.
		frames[currentFrame].setBounds(drawingBounds);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (GunsAndGloryApp.customScale > 1f && !marginsCalculated) {
    		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
	        margins.topMargin = (int) (margins.topMargin * GunsAndGloryApp.customScale);
	        margins.bottomMargin = (int) (margins.bottomMargin * GunsAndGloryApp.customScale);
	        margins.leftMargin = (int) (margins.leftMargin * GunsAndGloryApp.customScale);
	        margins.rightMargin = (int) (margins.rightMargin * GunsAndGloryApp.customScale);
	        this.setLayoutParams(margins);
    		marginsCalculated = true;
    	}
    	// The measure specs are ignored, so parent constraints never change the button's size.
    	setMeasuredDimension(drawingBounds.width(), drawingBounds.height());
    }
    
    @Override
    public void draw(Canvas canvas) {
    	// Replaces the whole image button drawing, so only the current frame appears, without the
    	// default background.
    	frames[currentFrame].draw(canvas);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	if (gainFocus) {
    		if (lightingColorFilter == null) {
        		// Multiplying by white keeps each colour and adding 75 per channel brightens it,
        		// clamped at 255; one filter instance is shared by all buttons.
        		lightingColorFilter = new LightingColorFilter(0xffffffff, Color.rgb(75, 75, 75));
        	}
    		for (int i = 0; i < frames.length; i++) {
    			if (frames[i] != null) frames[i].setColorFilter(lightingColorFilter);
    		}
    	} else {
    		for (int i = 0; i < frames.length; i++) {
    			if (frames[i] != null) frames[i].setColorFilter(null);
    		}
    	}
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	for (int i = 0; i < frames.length; i++) {
			if (frames[i] != null) frames[i].setColorFilter(null);
		}
    	// Cancelling stops further ticks, so the task no longer touches this view once it leaves
    	// the window.
    	if (timer != null) {
    		timer.cancel();
    		timer.purge();
    	}
    }
    
    /**
     * The SoundAnimationTimer cycles through the 'on' frames while sound
     * is enabled and shows the 'off' frame otherwise.
     */
    private static class SoundAnimationTimer extends TimerTask {

    	/**
    	 * Held weakly so the scheduled task does not keep a discarded button in memory.
    	 */
    	WeakReference<SoundButton> view;
    	
    	public SoundAnimationTimer(SoundButton view) {
    		this.view = new WeakReference<SoundButton>(view);
    	}
    	
		@Override
		public void run() {
			SoundButton soundButton = view.get();
			if (soundButton != null) {
				int oldFrame = soundButton.currentFrame;
				if (UserProfile.getCurrentProfile().isSoundEnabled()) {
					if (soundButton.currentFrame < soundButton.frames.length - 1) {
						soundButton.currentFrame++;
					} else {
						// Wraps from the last on frame back to 1, giving 1, 2, 3, 1; from the off
						// frame 0 the first step also lands on 1.
						soundButton.currentFrame = 1;
					}
				} else {
					soundButton.currentFrame = 0;
				}
				if (oldFrame != soundButton.currentFrame) {
					soundButton.frames[soundButton.currentFrame].setBounds(soundButton.drawingBounds);
					// postInvalidate is needed because this runs on the timer thread, not the UI
					// thread; a redraw is asked for only when the frame changed.
					soundButton.postInvalidate();
				}
			}
		}
    	
    }


}
