/*
 * Runs a short cannon-smoke puff at a fixed world position through five sprite-sheet frames. The
 * constructor starts a countdown, update lowers it by the elapsed time and picks the frame from
 * it, dustIsGone reports when it has run out, and draw cuts that frame from the strip and centres
 * it on the position.
 */
package com.hg.gunsandglory.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;

public class CannonSmoke {
	
	/**
	 * The starting countdown: 499 gives frame 0 (4 - 499/100 = 0).
	 */
	public static final int MAX_ANIMATION_LENGTH = 499;
	private int x, y, anim, animFrm;
	
	public CannonSmoke (int x, int y) {
	
		this.x = x; this.y = y;
		anim = MAX_ANIMATION_LENGTH;
	}
	
	public void update(float dt) {
	
		anim -= dt;
		// Integer division makes the frame step every 100 units: at anim 350 the frame is 4 - 3 =
		// 1. At anim -150 it would be 5, so the next line clamps it.
		animFrm = 4 - (anim / 100);
		if (animFrm > 4) animFrm = 4;
	}
	
	public boolean dustIsGone() {
	
		if (anim <= 0) return true;
		else return false;
	}
	
	/**
	 * Shared by every instance and overwritten on each draw call, so no rectangles are allocated
	 * per frame.
	 */
	private static Rect src = new Rect();
	private static RectF dst = new RectF();
	
	public void draw(Canvas c, float xOffset, float yOffset) {
	
		Bitmap bm = BitmapManager.sharedInstance().getBitmap(R.drawable.sfx_cannon_smoke);
		int tS = GunsAndGloryThread.realTilesize;
		int bmW = bm.getWidth()/5; //get frame width (there are five animation frames)
		int bmH = bm.getHeight(); //get frame height
		// Scales the position by realTilesize/7680 into screen pixels and subtracts half a frame
		// so the sprite is centred on it.
		float dstX = (float)(x + xOffset) * GunsAndGloryThread.realTilesize / 7680 - bmW/2;
		float dstY = (float)(y + yOffset) * GunsAndGloryThread.realTilesize / 7680 - bmH/2;
		dst.set(dstX , dstY, dstX + bmW, dstY + bmH);
		src.set(animFrm * tS, 0, (animFrm+1) * tS, tS);
		c.drawBitmap(bm, src, dst, null);
	}
}
