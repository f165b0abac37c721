package com.hg.gunsandglory.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;

/**
 * Draws an animated locomotive steam cloud.
 */

public class SteamCloud {

	
	/** Maximal animation counter value. */
	private static final int MAX_ANIM_COUNTER = (5 * 300) - 1;
	
	/**
	 * Position in world units.
	 */
	protected int x;
	protected int y;

	
	/**
	 * Counts down how many milliseconds the smoke is visible.
	 */
	protected int animCounter;
	protected int animFrm;
	
	private static Rect          src                 = new Rect();
	private static RectF         dst                 = new RectF();
	
	
	
	
	
	public SteamCloud(int x, int y) {
		this.x = x;
		// Moves the start point from the given position to the chimney, in world units.
		this.x += (5*240);
		this.y = y;
		this.y -= (12*120);
		this.animCounter = MAX_ANIM_COUNTER;
	}

	/**
	 * Advances the animation and lets the cloud rise.
	 */
	public void update() {
		this.animCounter -= GunsAndGloryThread.dt;
		// Frame rises from 0 to 4 as the counter drops; with 1499 ms left it is 4 - 4 = 0. The
		// clamp keeps a counter below zero from pointing past the last frame.
		animFrm = 4 - (animCounter / 300);
		if(animFrm>=4)
			animFrm = 4;
		// The cloud rises 6 world units per millisecond.
		y -= GunsAndGloryThread.dt * 600F / 100F;
	}
	
	/**
	 * @return true once the animation counter has run out
	 */
	public boolean cloudIsGone() {
		return (this.animCounter <= 0);
	}

	/**
	 * Draws the steam cloud.
	 * @param c the canvas
	 * @param scrollX the current x scrolling offset
	 * @param scrollY the current y scrolling offset
	 */
	public void draw(Canvas c, float scrollX, float scrollY) {
		final Bitmap bmp = BitmapManager.sharedInstance().getBitmap(R.drawable.sfx_lok_steam);
		final int frameWidth = bmp.getWidth() / 5;
		final int frameHeight = bmp.getHeight();
		
		// world units to screen pixels
		float tempX = (this.x + scrollX) * GunsAndGloryThread.realTilesize / 7680f;
		float tempY = (this.y + scrollY) * GunsAndGloryThread.realTilesize / 7680f;
		
		float tempWidth = (float) frameWidth * GunsAndGloryThread.tileSizeFactor;
		float tempHeight = (float) frameHeight * GunsAndGloryThread.tileSizeFactor;
		
		// Centres the frame on the cloud position.
		tempX -= tempWidth / 2F;
		tempY -= tempHeight / 2F;
		
		dst.set(
				tempX,
				tempY,
				tempX + tempWidth,
				tempY + tempHeight);
		
		src.set(
				this.animFrm * frameWidth,
				0,
				(this.animFrm + 1) * frameWidth,
				frameHeight);
		
		c.drawBitmap(bmp, src, dst, null);
	}
}
