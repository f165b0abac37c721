/*
 * Simulates and draws one piece of debris from an exploded enemy wagon. The constructor picks a
 * random velocity and one of six frames from a sprite strip, update moves the piece with gravity
 * pulling its height down, and draw places the frame at the ground position raised by the height.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.util.Util;

/** 
 * The EnemyWagonPart is a single part flying off an exploded enemy wagon.
 * 
 */
public class EnemyWagonPart
{
	/**
	 * Reused each draw so no new Rect is made per frame.
	 */
	private Rect dst;
	Rect src100;
	Rect src150;
	
	
	int part;
	int xpos, ypos, zpos;
	int gravity;
	
	int xDir, yDir, zDir;
	
	public EnemyWagonPart(int x, int y)
	{
		xpos = x;
		ypos = y;
		zpos = 3840;
		
		gravity = 500;

		// X speed falls in -1000..999, Y in -100..99, and the upward Z speed in 2500..6499.
		xDir = Util.random(2000) - 1000;
		yDir = Util.random(200) - 100;
		zDir = Util.random(4000) + 2500;
				
		// Frame index 0..5, since the strip is six equal-width frames.
		part = Util.random(6);
		
		dst = new Rect();
		
		BitmapManager bm = BitmapManager.sharedInstance();
		src100 = new Rect(0, 0, bm.getBitmap(R.drawable.sfx_exploding_parts).getWidth()/6,bm.getBitmap(R.drawable.sfx_exploding_parts).getHeight());
		
		src100.set(bm.getBitmap(R.drawable.sfx_exploding_parts).getWidth()/6 * part, 0, 
				   bm.getBitmap(R.drawable.sfx_exploding_parts).getWidth()/6 * part + bm.getBitmap(R.drawable.sfx_exploding_parts).getWidth()/6, 
				   bm.getBitmap(R.drawable.sfx_exploding_parts).getHeight());
	}
	
	public void update()
	{
		// Speeds are per 100 dt units, so with dt 100 gravity takes 500 off zDir per update.
		zDir -= gravity * GunsAndGloryThread.dt / 100f;

		int dX = (int) (xDir * GunsAndGloryThread.dt / 100f);
		int dY = (int) (yDir * GunsAndGloryThread.dt / 100f);

		int dZ = (int) (zDir * GunsAndGloryThread.dt / 100f);

		xpos += dX;
		ypos += dY;
		zpos += dZ;

		// On reaching the ground the piece stops for good, because all speeds are zeroed.
		if (zpos < 0)
		{
			zpos = 0;
			xDir = 0;
			yDir = 0;
			zDir = 0;
		}
	}

	public void draw(Canvas c, float drawOffsetX, float drawOffsetY)
	{
		BitmapManager bm = BitmapManager.sharedInstance();
		int width = bm.getBitmap(R.drawable.sfx_exploding_parts).getWidth()/6;
		int height = bm.getBitmap(R.drawable.sfx_exploding_parts).getHeight();
		
		// Map positions are in fine units of 7680 per tile; the frame is centred on x, and its
		// bottom edge sits at y minus height.
		dst.set((int) ((xpos+drawOffsetX) * GunsAndGloryThread.realTilesize/7680f-width * GunsAndGloryThread.tileSizeFactor/2f), (int) ((ypos-zpos+drawOffsetY) * GunsAndGloryThread.realTilesize/7680f-height * GunsAndGloryThread.tileSizeFactor), 
				(int)((xpos+drawOffsetX) * GunsAndGloryThread.realTilesize/7680f+width * GunsAndGloryThread.tileSizeFactor/2f), (int)((ypos-zpos+drawOffsetY) * GunsAndGloryThread.realTilesize/7680f));
		
		if (Playfield.mThread.isObjectOnScreen(dst))
			c.drawBitmap(bm.getBitmap(R.drawable.sfx_exploding_parts), src100, dst, null);
	}
}
