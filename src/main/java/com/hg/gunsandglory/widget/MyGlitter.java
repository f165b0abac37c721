/*
 * Plays a short sparkle animation at randomly chosen spots. A java.util.Timer calls advanceStep on
 * its own thread, which steps through the frames of a horizontal sprite strip. At the end of a run
 * it hides the sparkle, picks a new position and waits a random pause before the next run. onDraw
 * paints the current frame while mStep is not negative. The timer is cancelled when the view is
 * hidden or detached, and recreated when it becomes visible or is attached again.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyGlitter extends View {
	
	private static final int FRAME_COUNT = 3;
	private static final int FRAME_DURATION = 100; //in millisec
	
	/**
	 * Holds x,y pairs in unscaled units, which selectPosition multiplies by the screen density.
	 */
	private static final int[] POSITIONS = new int[]{
		 91,  222,
		 88,  185,
		 72,  128,
		121,  124,
		165,  123,
		320,  120,
		364,  131,
		411,  129,
		402,  176,
		403,  218,
		239,   78,				
	};

	/**
	 * -1 means hidden; 0 to 4 are animation steps.
	 */
	int mStep = -1;
	
	Rect mDst = new Rect();
	Rect mSrc = new Rect();
	private Bitmap mGlitterBitmap;
	private Timer mTimer;
	
	public MyGlitter(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		BitmapDrawable draw = (BitmapDrawable)GunsAndGloryApp.getApplication().getResources().getDrawable(R.drawable.sfx_glitter);
		
		mGlitterBitmap  = draw.getBitmap();
		mTimer = new Timer();

		scheduleNextStep(FRAME_DURATION);
	}

	void advanceStep() {
		int nextStep = mStep + 1;
		// Allows steps 0 to 4. Reaching 5 ends the run, hides the sparkle and schedules the next
		// run after 200 to 700 ms.
		if(nextStep < (FRAME_COUNT * 2 -1)) {
			mStep = nextStep;
		}
		else {
			mStep = -1;
			postInvalidate();
			selectPosition();
			scheduleNextStep(200 + Math.round(Math.random()*500));
			return;
		}
		int xOffset;
		// Plays the strip forward and then back: steps 0,1,2,3,4 show frames 0,1,2,1,0.
		int frameStep = (mStep >= FRAME_COUNT)?(FRAME_COUNT+1-mStep):mStep; //reverse animation
		xOffset = frameStep * (mGlitterBitmap.getWidth()/FRAME_COUNT);
		int framewidth = mGlitterBitmap.getWidth()/FRAME_COUNT; 
		mSrc.set( xOffset, 0, xOffset + framewidth , mGlitterBitmap.getHeight());
		// Uses postInvalidate because this method runs on the timer thread.
		postInvalidate();
		scheduleNextStep(FRAME_DURATION);
	}
	
	private void scheduleNextStep(long delay) {
		// Reads the field into a local, so a cancel that sets mTimer to null cannot take effect
		// between the null check and the schedule call.
		Timer timer = mTimer;
		if(timer == null) {
			return;
		}
		try {
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					advanceStep();
				}
			}, delay);
		} catch (IllegalStateException e) {
			// The timer was cancelled while hidden; a new one is started when shown again.
		}
		
	}

	void selectPosition() {
		int framewidth = mGlitterBitmap.getWidth() / FRAME_COUNT; 
		int frameheight = mGlitterBitmap.getHeight();
		
		int stepCount = POSITIONS.length/2;
		// A random even index from 0 to 20 picks one of the eleven pairs. The destination
		// rectangle is one frame centred on that point.
		int index = ((int)(Math.random()*stepCount)) * 2;
		int xPos = Math.round(POSITIONS[index+0] * GunsAndGloryApp.screenDensity);
		int yPos = Math.round(POSITIONS[index+1] * GunsAndGloryApp.screenDensity);
		
		mDst.set( xPos - framewidth/2, yPos - frameheight/2, xPos + framewidth/2, yPos + frameheight/2);
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if(visibility == View.GONE || visibility == View.INVISIBLE) {
			if(mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		else if(mTimer == null) {
			mTimer = new Timer();
			scheduleNextStep(FRAME_DURATION);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mTimer == null && getVisibility() == View.VISIBLE) {
			mTimer = new Timer();
			scheduleNextStep(FRAME_DURATION);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mStep >= 0) {
			canvas.drawBitmap(mGlitterBitmap, mSrc, mDst, null);
		}
	}
}
