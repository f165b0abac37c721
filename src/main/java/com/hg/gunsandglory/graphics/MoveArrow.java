package com.hg.gunsandglory.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.hg.gunsandglory.R;

public class MoveArrow {
	
	private Matrix mArrowMatrix = new Matrix();
	private int mImageWidth;
	private int mImageHeight;
	private int mStartX;
	private int mStartY;
	private float mDirX, mDirY;
	
	private static final int MOVE_ARROW_DRAWABLE_ID =  R.drawable.gng_move_arrow;
	
	public MoveArrow(){
		// Load arrow image to get the size of it.
		Bitmap image = BitmapManager.sharedInstance().getBitmap(MOVE_ARROW_DRAWABLE_ID);
		
		mImageWidth = (image.getWidth());
		mImageHeight = (image.getHeight());
		
	}
	
	public void resetArrow(){
		mStartX = 0;
		mStartY = 0;
		mDirX = 0;
		mDirY = 0;
	}
	
	/**
	 * The arrow starts at the center of the given rectangle.
	 */
	public void setStart(int xstart, int ystart, int width, int height) {
		mStartX =  xstart + width / 2;
		mStartY =  ystart + height / 2;
	}
	
	/**
	 * 
	 * @return true if both start coordinates are set.
	 */
	public boolean isShowing(){
		// A start coordinate of 0 counts as unset, so an arrow starting exactly at x or y 0 is
		// reported as hidden.
		if(mStartX == 0 || mStartY == 0){
			return false;
		} else {
			return true;
		}
	}
	
	public void setDir(float dirX, float dirY) {
		mDirX = dirX;
		mDirY = dirY;
	}
	
	/**
	 * Draws the move arrow.
	 * 
	 * @param c The canvas object to draw to.
	 */
	public void draw(Canvas c) {
		
			
		

		// atan2(0, -1) is pi, so this is the direction angle in degrees minus 180. The image
		// therefore points along negative x when not rotated.
		int angle = (int) ((-Math.atan2(0, -1) / Math.PI + Math.atan2(mDirY, mDirX) / Math.PI) * 180);
		mArrowMatrix.reset();
		// rotate around the position to point to the destiny.
		mArrowMatrix.preRotate(angle,mImageWidth*3/2,mImageHeight/2);
		// offset it to the center of the selected unit
		mArrowMatrix.postTranslate(-mImageWidth*12/13,0);
		// move the rotated arrow to start position.
		mArrowMatrix.postTranslate(mStartX-mImageWidth/2,mStartY-mImageHeight/2);
		
		// The bitmap is fetched again on every draw instead of being kept from the constructor.
		c.drawBitmap(BitmapManager.sharedInstance().getBitmap(MOVE_ARROW_DRAWABLE_ID), mArrowMatrix, null);
	}
	
}
