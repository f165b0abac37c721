/*
 * Draws a HUD star that fills in as lives are lost, with a number centered over it, and shakes
 * both by a shared offset. setNumber stores the text and flags the clip rectangles for
 * recomputation. When Playfield.mThread is set, draw turns the static shake offsets into a matrix
 * and calls drawNumber, which draws the empty star, then the partial overlay, then the digits, and
 * then resets the canvas matrix. updateStar, called each tick, derives those offsets from the
 * static starMoveCounter countdown. setNumber must run before the first draw, because drawNumber
 * reads the length of the text.
 */
package com.hg.gunsandglory.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.util.Util;

public class SheriffStarWidget {
    
    /**
     * Top-left corner of the star area; the constructor and resetSheriffStarWidget shift the given
     * x left by half the area width, so the given x ends up as the horizontal center.
     */
    int                             mX;
    int                             mY;
    int                             mStarAreaWidth;
    int                             mStarAreaHeight;
    
    /**
     * Source and destination of the partly drawn overlay star; their top edge is starHeight *
     * lives / maxLives, e.g. 3 of 5 lives with a 100 px star gives a top of 60, so the bottom 40
     * px are drawn, and full lives draws nothing.
     */
    private Rect                    clipRectSrc = new Rect();
    private Rect                    clipRectDst = new Rect();
    private Matrix                  mVibrateMatrix = new Matrix();
    
    protected String                mNumber;
    
    private static final char       zeroChar    = '0';
    
    /**
     * Shared by every instance; while it is positive, updateStar counts it down by dt and jolts
     * the star.
     */
    public static int starMoveCounter;
    public static int lastStarMoveDirection;
    public static int lastStarMoveCounter;
    int vibrationMaxX;
    int vibrationMaxY;
    public static int starMoveOffsetX;
    public static int starMoveOffsetY;
    
    int starWidth;
    int starHeight;
    
    private Matrix mStarMatrix = new Matrix();
    /**
     * Set by setNumber so that the next drawNumber rebuilds the star matrix and clip rectangles
     * from the current lives.
     */
    private boolean firstFrame = true;


    
    public SheriffStarWidget(Context context, int xpos, int ypos) {
        mX = xpos;
        mY = ypos;
        mStarAreaWidth = context.getResources().getDimensionPixelSize(R.dimen.gs_sheriff_point_text_width);
        mStarAreaHeight = context.getResources().getDimensionPixelSize(R.dimen.gs_sheriff_point_text_height);
        mX-=mStarAreaWidth/2;
        Bitmap starBmp = BitmapManager.sharedInstance().getBitmap(R.drawable.gng_hud_1_top_star);
        starWidth = starBmp.getWidth();
        starHeight = starBmp.getHeight();
        
        vibrationMaxX = (int) context.getResources().getDimension(R.dimen.gs_star_vibration_max_x);
        vibrationMaxY = (int) context.getResources().getDimension(R.dimen.gs_star_vibration_max_y);
    }
    
    /**
     * Moves the widget without re-reading resources and applies the same half-width shift as the
     * constructor.
     */
    public void resetSheriffStarWidget(int xpos,int ypos){
    	mX = xpos;
        mY = ypos;
        mX-=mStarAreaWidth/2;
    }
    
    /**
     * Only the area used for centering changes; the star bitmap size read in the constructor stays
     * the same.
     */
    public void setBitmapSize(int w, int h) {
        mStarAreaWidth = w;
        mStarAreaHeight = h;
    }
    
    public void setNumber(String number) {
    	firstFrame = true;
        mNumber = number;
        clipRectSrc.set(0, (int)(starHeight + ((float)(GunsAndGloryThread.lives-GunsAndGloryThread.maxLives)/(float)(GunsAndGloryThread.maxLives))*starHeight), starWidth, starHeight);
        clipRectDst.set(0, (int)(starHeight + ((float)(GunsAndGloryThread.lives-GunsAndGloryThread.maxLives)/(float)(GunsAndGloryThread.maxLives))*starHeight), starWidth, starHeight);
        // Moves the overlay to where the star sits, centered in the star area.
        clipRectDst.offset(mX + (-starWidth+mStarAreaWidth)/2, mY + (-starHeight+mStarAreaHeight)/2);
    }
    
    public void draw(Canvas c) {
        mVibrateMatrix.setTranslate(starMoveOffsetX, starMoveOffsetY);
        if(Playfield.mThread!=null)
        	drawNumber(c, mNumber, 0);
    }
    
    protected  void drawNumber(Canvas c, String number, int newPoints) {
        // Concatenates the shake translation onto the canvas, so the star and the digits move
        // together.
        c.concat(mVibrateMatrix);
        if(firstFrame){
        	mStarMatrix.setTranslate(mX + (-starWidth+mStarAreaWidth)/2, mY + (-starHeight+mStarAreaHeight)/2);
	        clipRectSrc.set(0, (int)(starHeight + ((float)(GunsAndGloryThread.lives-GunsAndGloryThread.maxLives)/(float)(GunsAndGloryThread.maxLives))*starHeight), starWidth, starHeight);
	        clipRectDst.set(0, (int)(starHeight + ((float)(GunsAndGloryThread.lives-GunsAndGloryThread.maxLives)/(float)(GunsAndGloryThread.maxLives))*starHeight), starWidth, starHeight);
	        clipRectDst.offset(mX + (-starWidth+mStarAreaWidth)/2, mY + (-starHeight+mStarAreaHeight)/2);
	        firstFrame =false;
        }
        // The full empty star goes down first, then the overlay, clipped to the lost-lives
        // fraction, on top of it.
        c.drawBitmap(BitmapManager.sharedInstance().getBitmap(R.drawable.gng_hud_1_top_star_0), mStarMatrix, null);
        c.drawBitmap(BitmapManager.sharedInstance().getBitmap(R.drawable.gng_hud_1_top_star), clipRectSrc, clipRectDst, null);

        /* Draws the digits centered in the star area, taken from a strip of ten glyphs. */
        int digits = number.length();
        final Bitmap digitBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers_scaled);
        // Glyphs for 0 to 9 sit side by side in one strip, each a tenth of its width.
        final float digitSrcWidth = digitBitmap.getWidth() / 10F;
        final int digitSrcHeight = digitBitmap.getHeight();

        // Left edge that centers all digits in the area, e.g. an area 100 px wide and two 20 px
        // glyphs give x = mX + 30.
        float x = mX + ((mStarAreaWidth - digits * digitSrcWidth) / 2F);
        final int y = mY + ((mStarAreaHeight - digitSrcHeight) / 2);

        for (int i = 0; i <= digits-1; i++) {
            // The character minus '0' is the glyph index, so '7' selects the slice from 7 to 8
            // glyph widths; the text is expected to hold only digits, and an empty string draws no
            // digits.
            final int zeroDigitValue = (int)(number.charAt(i)) - zeroChar;
            src.set(Math.round(zeroDigitValue * digitSrcWidth), 0, Math.round((zeroDigitValue + 1) * digitSrcWidth), digitSrcHeight);
            dst.set(Math.round(x + i * digitSrcWidth), y, Math.round(x + (i + 1) * digitSrcWidth), y + digitSrcHeight);
            c.drawBitmap(digitBitmap, src, dst, null);
        }

        // Resets the canvas to identity instead of restoring an earlier matrix, so any transform
        // the caller had set is dropped too.
        c.setMatrix(null);
    }
    
    private Rect src = new Rect();
    private Rect dst = new Rect();


    
    /**
     * Offsets are cleared on every call, so a shake lasts one tick; a new one is set only when the
     * countdown crosses a multiple of 100, e.g. from 350 to 290.
     */
    public void updateStar(){
    	starMoveOffsetX =0;
    	starMoveOffsetY =0; 
    	if(starMoveCounter > 0){
	    	starMoveCounter-=GunsAndGloryThread.dt;
	    	if(starMoveCounter/100 < lastStarMoveCounter/100){
	    		int nextStarMoveDirection = 0;
	    		// Starts at 0 and draws again until the value differs from the last direction, so
	    		// two jolts in a row never go the same way.
	    		while(nextStarMoveDirection == lastStarMoveDirection)
	    			nextStarMoveDirection = Util.random(4);
	    		int moveCounter=starMoveCounter;
	    		// Jolt size is min(counter, 500) * scale / 400, e.g. a counter of 450 and a scale
	    		// of 2 give 2 px after truncation, so the shake shrinks as the countdown runs out.
	    		if(starMoveCounter>500)
	    			moveCounter=500;
		        lastStarMoveDirection = nextStarMoveDirection;
		        switch(nextStarMoveDirection){	
		        	case 0:
		        		starMoveOffsetX = (int)(((float)moveCounter*GunsAndGloryThread.scale)/400F);
		        		break;
		        	case 1: 
		        		starMoveOffsetX = -(int)(((float)moveCounter*GunsAndGloryThread.scale)/400F);
		        		break;
		        	case 2: 
		        		starMoveOffsetY = (int)(((float)moveCounter*GunsAndGloryThread.scale)/400F);
		        		break;
		        	case 3: 
		        		starMoveOffsetY =- (int)(((float)moveCounter*GunsAndGloryThread.scale)/400F);	
		        		break;
		        }
	    	}
	    	// With no lives left, the countdown still runs but the star stays still.
	    	if(GunsAndGloryThread.lives==0){
	    		starMoveOffsetX = 0;
		    	starMoveOffsetY = 0;
	    	}
	    	lastStarMoveCounter = starMoveCounter;
    	}
    }

}
