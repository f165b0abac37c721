/*
 * Keeps a cursor in world coordinates, moves it from direction input with accelerating and
 * decelerating speed, pans the shared camera when it leaves the safe area, clamps it to the map
 * and fades its alpha with touch mode and unit selection. Each frame update() advances state,
 * position, alpha, pulse angle and hover unit, and draw() renders what update() last left there.
 * Camera, selected unit and tile sizes are read from static fields on GunsAndGloryThread. After
 * dispose() both methods log a warning and return.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.Log;
import android.view.View;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.units.GameObjectUnit;

/**
 * Class that holds cursor state and drawing code.
 */
public class GameCursor {

    private static final String TAG = "GnG::Cursor";

    private static final int CURSOR_RESOURCE_ID = R.drawable.cursor;
    private static final int CURSOR_HOOVER_RESOURCE_ID = R.drawable.selector;
    /**
     * Speed rises by 120/100 per update while a direction is held, starting from 1500 and capped
     * at 7500: 1500 becomes 1800, 2160, 2592, 3110 and so on, reaching 7500 on the ninth update.
     */
    private static final int CURSOR_ACCELERATION = 120;
    private static final int CURSOR_DECELERATION = 80;
    private static final int CURSOR_MAX_SPEED = 7500;
    private static final int CURSOR_START_SPEED = 1500;

	/**
	 * Alpha is scaled per update by these percentages; fade-in never starts below 10, and fade-out
	 * drops to 0 once it reaches 10 or less.
	 */
	private static final int CURSOR_MIN_ALPHA = 10;
	private static final int CURSOR_MAX_ALPHA = 255;
	private static final int CURSOR_FADE_IN = 120;
	private static final int CURSOR_FADE_OUT = 80;
	
	/**
	 * The default field value 0 means a new cursor starts visible unless the constructor finds
	 * touch mode.
	 */
	private static final int CURSOR_STATE_VISIBLE = 0;
	private static final int CURSOR_STATE_INVISIBLE = 1;
	private static final int CURSOR_STATE_FADE_OUT = 2;
	private static final int CURSOR_STATE_FADE_IN = 3;
	private static final int CURSOR_STATE_DISPOSED = 4;

    private View mParentView;
    private Bitmap mCursorImage;
    private Bitmap mHooverImage;
    /**
     * World coordinates; map size times 7680 is the upper bound enforced by checkBounds().
     */
    private Point mPosition;
    /**
     * Reused by getScreenPosition(), so every call overwrites the point an earlier call returned.
     */
    private Point mPointCache;
    /**
     * Per-axis direction set by accelerate() and stop(); zero on both axes makes move()
     * decelerate.
     */
    private PointF mDirectionVector;
    private int mCurrentSpeed;
    /**
     * Degrees driving the corner pulse in draw() through the absolute sine.
     */
    private int mAnimationAngle;
    /**
     * Shared by every bitmap drawn here, so its alpha fades cursor and hover selector together.
     */
    private Paint mPaint;
    private Rect mSrc;
    private Rect mDst;
    private int mState;
    private GameObjectUnit mHooverUnit;
    private boolean mKeyModeActive = false;
    /**
     * When true, the cursor behaves as in key mode even if the view reports touch mode.
     */
    private boolean mTouchModeOverride;
    
    public GameCursor(View parentView) {
        mParentView = parentView;
        // Outside touch mode mState keeps its default VISIBLE.
        if (mParentView.isInTouchMode())
        	mState = CURSOR_STATE_INVISIBLE;
        
        // center on map
        mPosition = new Point(GunsAndGloryThread.bgm.width*7680 / 2,
        					  GunsAndGloryThread.bgm.height*7680 / 2);
        mPointCache = new Point(0,0);
        mDirectionVector = new PointF(0,0);
        
        mPaint = new Paint();
        mPaint.setAlpha(CURSOR_MAX_ALPHA);
        
        // fields for drawing
        mSrc = new Rect();
        mDst = new Rect();
        
        mCursorImage = BitmapManager.sharedInstance().getBitmap(CURSOR_RESOURCE_ID);
        mHooverImage = BitmapManager.sharedInstance().getBitmap(CURSOR_HOOVER_RESOURCE_ID);
    }
    
    /**
     * updates state of cursor, based on keymode:
     * moves the cursor, handles fading in and out, follows a selected unit
     * and otherwise looks up the unit under the cursor
     */
    public void update(float timeStep) {
    	// updateState() returns false only after dispose().
    	if (!updateState()) {
    		Log.w(TAG, "Calling update() on disposed cursor");
    		return;
    	}
    	// Movement runs first so the camera check sees the new position; checkBounds() clamps
    	// afterwards and zeroes speed on any edge.
    	move(timeStep);
    	checkCamera(timeStep);
    	checkBounds();
    	
    	int alpha;
    	switch (mState) {
    	case CURSOR_STATE_FADE_IN:
    		alpha = mPaint.getAlpha();
    		// Fade-in after a full fade-out starts at 0, is lifted to 10, then grows 12, 14, 16,
    		// 19, … until it reaches 255.
    		alpha = alpha * CURSOR_FADE_IN / 100;
    		if (alpha < CURSOR_MIN_ALPHA)
    			alpha = CURSOR_MIN_ALPHA;
    		if (alpha >= CURSOR_MAX_ALPHA) {
    			mState = CURSOR_STATE_VISIBLE;
    			alpha = CURSOR_MAX_ALPHA;
    		}
    		mPaint.setAlpha(alpha);
    		break;
    	case CURSOR_STATE_FADE_OUT:
    		alpha = mPaint.getAlpha();
    		// Fade-out from 255 goes 204, 163, 130, … and on the fourteenth update hits 9, so the
    		// cursor becomes INVISIBLE with alpha 0.
    		alpha = alpha * CURSOR_FADE_OUT / 100;
    		if (alpha <= CURSOR_MIN_ALPHA) {
    			mState = CURSOR_STATE_INVISIBLE;
    			alpha = 0;
    		}
    		mPaint.setAlpha(alpha);
    		break;
    	}
    	
    	GameObjectUnit selectedUnit = GunsAndGloryThread.selectedUnit;
    	if (selectedUnit != null ) {
    		// While a unit is selected the pulse advances 5 degrees per update, and the cursor
    		// snaps to the unit; the screen-pixel selector offset is converted to world units by
    		// multiplying by 7680 and dividing by realTilesize.
    		mAnimationAngle += 5;
            if (mAnimationAngle >= 360) mAnimationAngle -= 360;
    		setPosition(selectedUnit.fineX + selectedUnit.drawingOffsetX, 
    				selectedUnit.fineY + selectedUnit.drawingOffsetY +
    				(selectedUnit.getSelectorHeightAdd() - selectedUnit.mCurrentFrameHeight/2)*7680 /
    				GunsAndGloryThread.realTilesize);
    		// Clearing the hover unit keeps draw() from showing the hover selector during a
    		// selection.
    		mHooverUnit = null;
    	}
    	else {
    		// no selected unit: let the animation run out
    		if (mAnimationAngle > 0) {
    			if (mAnimationAngle >= 180)
    				mAnimationAngle -= 180;
    			mAnimationAngle += 5;
    			if (mAnimationAngle >= 180)
    				mAnimationAngle = 0;
    		}
            Point screenPos = getScreenPosition();
            // The hover unit is looked up at the cursor's current screen position on every update
            // without a selection.
            mHooverUnit = GunsAndGloryThread.ud.getSelectedUnit(screenPos.x, screenPos.y);
    	}
    	// Uses isInTouchMode(), so the override also counts as key mode for the hover selector in
    	// draw().
    	mKeyModeActive = ! isInTouchMode();
    }
    
    /**
     * draw cursor on screen
     */
    public void draw(Canvas canvas) {
    	if (mState == CURSOR_STATE_DISPOSED) {
    		Log.w(TAG, "Calling draw() on disposed cursor");
    		return;
    	}
    	// Fading states still draw, only with reduced alpha.
    	if (mState == CURSOR_STATE_INVISIBLE)
    		return;
    	
    	// cursor image holds four frames side by side
        int width = mCursorImage.getWidth() / 4;  
        int height = mCursorImage.getHeight(); 

        // Source frame sizes scaled by tileSizeFactor give the on-screen size of one corner piece.
        int safeWidth = (int)(mCursorImage.getWidth() * GunsAndGloryThread.tileSizeFactor / 4);
        int safeHeight = (int)(mCursorImage.getHeight() * GunsAndGloryThread.tileSizeFactor); 
        
        // cached values
        int cameraX = GunsAndGloryThread.cameraX;
        int cameraY = GunsAndGloryThread.cameraY;
        
        // for animating
        float absSine = (float) Math.abs(Math.sin(Math.toRadians(mAnimationAngle)));
        // The offset swings between half and a full piece size: with safeWidth 20, angle 0 gives
        // 10, angle 30 gives 15 and angle 90 gives 20.
        int offsetX = (int) (safeWidth/2 + (safeWidth/2.0f * absSine));
        int offsetY = (int) (safeHeight/2 + (safeHeight/2.0f * absSine));
        
        // for center of cursor
        int centerX = 0;
        int centerY = 0;
        
        GameObjectUnit selectedUnit = GunsAndGloryThread.selectedUnit;
        if (selectedUnit != null) {
        	// Draw range marker
        	canvas.save();
        	BackgroundMap bgm = GunsAndGloryThread.bgm;
        	int x = cameraX * GunsAndGloryThread.realTilesize / 7680;
        	int y = cameraY * GunsAndGloryThread.realTilesize / 7680;
	        canvas.clipRect(x, y, x + bgm.width * GunsAndGloryThread.realTilesize,
	        		y + bgm.height * GunsAndGloryThread.realTilesize, Region.Op.INTERSECT);
        	selectedUnit.drawRangeCircle(canvas, cameraX, cameraY);
        	canvas.restore();
        	int offX = selectedUnit.getSelectorHeightAdd();
        	
            // The cursor centers on the selected unit's screen position, shifted left by a quarter
            // of its scaled frame width, up by half its scaled frame height and down by the
            // selector height add.
            centerX = (int) ((selectedUnit.fineX + selectedUnit.drawingOffsetX + cameraX) *
            		GunsAndGloryThread.realTilesize / 7680 - selectedUnit.mCurrentFrameWidth*GunsAndGloryThread.tileSizeFactor/4);
            centerY = (int) ((selectedUnit.fineY + selectedUnit.drawingOffsetY + cameraY) *
            		GunsAndGloryThread.realTilesize / 7680 - selectedUnit.mCurrentFrameHeight*GunsAndGloryThread.tileSizeFactor/2 + offX);
        }
        else {
            // The hover selector is shown only in key mode, and never for units whose unit id is
            // 8.
            if (mHooverUnit != null && mKeyModeActive && mHooverUnit.unit != 8) {
            	int height2Add = mHooverUnit.getSelectorHeightAdd();
            	int hooverCenterX = (mHooverUnit.fineX + mHooverUnit.drawingOffsetX + cameraX) *
            			GunsAndGloryThread.realTilesize / 7680;
            	int hooverCenterY = (int) ((mHooverUnit.fineY + mHooverUnit.drawingOffsetY + cameraY) *
            			GunsAndGloryThread.realTilesize / 7680 - mHooverUnit.mCurrentFrameHeight*GunsAndGloryThread.tileSizeFactor/2 + height2Add);
            	/*
            	 * Draw selector asterisk
            	 */
            	int hooverWidth = mHooverImage.getWidth() / 4;  
                int hooverHeight = mHooverImage.getHeight(); 
                
                int hooverSafeWidth = (int)(mHooverImage.getWidth() * GunsAndGloryThread.tileSizeFactor / 4);
                int hooverSafeHeight = (int)(mHooverImage.getHeight() * GunsAndGloryThread.tileSizeFactor);

                // Corner pieces are placed at plus or minus these radii around the hover center,
                // so the selector grows with the unit's frame size.
                int baseRadiusX = (int) ((mHooverUnit.mCurrentFrameWidth + hooverSafeWidth)*GunsAndGloryThread.tileSizeFactor/2);
                int baseRadiusY = (int) ((mHooverUnit.mCurrentFrameHeight + hooverSafeHeight)*GunsAndGloryThread.tileSizeFactor/2); 
                
                // Selector frames 0 to 3 go top-left, top-right, bottom-right and bottom-left.
                mSrc.set(0, 0, hooverWidth, hooverHeight);
                mDst.set(hooverCenterX - baseRadiusX, hooverCenterY - baseRadiusY, hooverCenterX + hooverSafeWidth - baseRadiusX, hooverCenterY - baseRadiusY + hooverSafeHeight);
        		canvas.drawBitmap(mHooverImage, mSrc, mDst, mPaint);
                
                mSrc.set(hooverWidth, 0, hooverWidth*2, hooverHeight);
                mDst.set(hooverCenterX + baseRadiusX, hooverCenterY - baseRadiusY, hooverCenterX + baseRadiusX + hooverSafeWidth, hooverCenterY - baseRadiusY + hooverSafeHeight);
        		canvas.drawBitmap(mHooverImage, mSrc, mDst, mPaint);
        		
                mSrc.set(2*hooverWidth, 0, hooverWidth*3, hooverHeight);
                mDst.set(hooverCenterX + baseRadiusX, hooverCenterY + baseRadiusY, hooverCenterX + baseRadiusX + hooverSafeWidth, hooverCenterY + baseRadiusY + hooverSafeHeight);
        		canvas.drawBitmap(mHooverImage, mSrc, mDst, mPaint);
        		
                mSrc.set(3*hooverWidth, 0, hooverWidth*4, hooverHeight);
                mDst.set(hooverCenterX - baseRadiusX, hooverCenterY + baseRadiusY, hooverCenterX + hooverSafeWidth - baseRadiusX, hooverCenterY + baseRadiusY + hooverSafeHeight);
        		canvas.drawBitmap(mHooverImage, mSrc, mDst, mPaint);
            }
            Point screenPos = getScreenPosition();
            // Without a selection the cursor centers on its own screen position, shifted left by
            // half a piece.
            centerX = screenPos.x - safeWidth/2;
            centerY = screenPos.y;
        }
        
        // Cursor frames 0 to 3 go top-left, top-right, bottom-left and bottom-right, each pushed
        // outward by the pulse offset.
        mSrc.set(0, 0, width, height);
        mDst.set(centerX - offsetX, centerY - offsetY, centerX + safeWidth - offsetX, centerY - offsetY + safeHeight);
		canvas.drawBitmap(mCursorImage, mSrc, mDst, mPaint);
        
        mSrc.set(width, 0, width*2, height);
        mDst.set(centerX + offsetX, centerY - offsetY, centerX + offsetX + safeWidth, centerY - offsetY + safeHeight);
		canvas.drawBitmap(mCursorImage, mSrc, mDst, mPaint);
		
        mSrc.set(2*width, 0, width*3, height);
        mDst.set(centerX - offsetX, centerY + offsetY, centerX + safeWidth - offsetX, centerY + offsetY + safeHeight);
		canvas.drawBitmap(mCursorImage, mSrc, mDst, mPaint);
		
        mSrc.set(3*width, 0, width*4, height);
        mDst.set(centerX + offsetX, centerY + offsetY, centerX + offsetX + safeWidth, centerY + offsetY + safeHeight);
		canvas.drawBitmap(mCursorImage, mSrc, mDst, mPaint);
        
	}
    
	/**
	 * Call, if GameCursor is not needed anymore to clear resources
	 */
	public void dispose() {
		// Both bitmaps are released from the shared manager; the DISPOSED state is never left
		// again, so later update() and draw() calls only log.
		BitmapManager.sharedInstance().clearBitmap(CURSOR_RESOURCE_ID);
		BitmapManager.sharedInstance().clearBitmap(CURSOR_HOOVER_RESOURCE_ID);
		mState = CURSOR_STATE_DISPOSED;
	}

    public void setTouchModeOverride(boolean override) {
        mTouchModeOverride = override;
    }

    public boolean isInTouchMode() {
        return !mTouchModeOverride && mParentView.isInTouchMode();
    }

	/**
	 * No clamping happens here; the next update() clamps through checkBounds().
	 */
	public void setPosition(int x, int y) {
		mPosition.x = x;
		mPosition.y = y;
	}
	
	/**
     * Returns position in world coordinates
     * @return world position vector
     */
    public Point getWorldPosition() {
        // Returns the internal Point itself, so changing it moves the cursor.
        return mPosition;
    }
    
    /**
     * Returns position in screen coordinates
     * @return screen coordinates
     */
    public Point getScreenPosition() {
    	// Screen pixels equal world plus camera, times realTilesize, divided by 7680; multiplying
    	// before dividing keeps integer precision.
    	mPointCache.x = (mPosition.x + GunsAndGloryThread.cameraX) *
		GunsAndGloryThread.realTilesize / 7680;
		mPointCache.y = (mPosition.y + GunsAndGloryThread.cameraY) *
		GunsAndGloryThread.realTilesize / 7680;
    	return mPointCache;
    }
    
	/**
	 * increases speed in the desired direction
	 * if dir = 0 in a direction, maintain last direction in that axis
	 * @param directionX x component of the direction vector
	 * @param directionY y component of the direction vector
	 */
	public void accelerate(float directionX, float directionY) {
		// Only the direction is stored; move() changes speed on the next update, and a zero
		// component keeps that axis's previous direction.
		if (directionX != 0.0f)
			mDirectionVector.x = directionX;
		if (directionY != 0.0f)
			mDirectionVector.y = directionY;
	}

	/**
	 * With ignoreDirection everything including speed is zeroed; otherwise an axis is cleared only
	 * when the released direction has the same sign as the current one, and speed then decays in
	 * move().
	 */
	public void stop(float directionX, float directionY, boolean ignoreDirection) {
		if (ignoreDirection) {
			mDirectionVector.x = 0.0f;
			mDirectionVector.y = 0.0f;
			mCurrentSpeed = 0;
		}
		else {
			// Releasing left while moving right leaves the right movement untouched.
			if (directionX < 0.0f && mDirectionVector.x < 0.0f 
					||directionX > 0.0f && mDirectionVector.x > 0.0f)
				mDirectionVector.x = 0.0f;
			if (directionY < 0.0f && mDirectionVector.y < 0.0f
					|| directionY > 0.0f && mDirectionVector.y > 0.0f)
				mDirectionVector.y = 0.0f;
		}
	}

    /**
     * A selected unit forces a fade-in from hidden or fading-out states; without one, touch mode
     * fades a shown cursor out and key mode fades a hidden one in.
     */
    private boolean updateState() {
    	if (mState == CURSOR_STATE_DISPOSED)
    		return false;
    	if (GunsAndGloryThread.selectedUnit != null) {
    		if (mState == CURSOR_STATE_INVISIBLE
    				|| mState == CURSOR_STATE_FADE_OUT) {
    			mState = CURSOR_STATE_FADE_IN;
    		}
    	}
    	else {
            boolean touchMode = !mTouchModeOverride && mParentView.isInTouchMode();
	    	if (touchMode) {
	    		if (mState == CURSOR_STATE_VISIBLE
	    				|| mState == CURSOR_STATE_FADE_IN) {
	    			// fade out 
	    			mState = CURSOR_STATE_FADE_OUT;
	    			return true;
	    		}
	    	}
	    	if (!touchMode) {
	    		if (mState == CURSOR_STATE_INVISIBLE
	    				|| mState == CURSOR_STATE_FADE_OUT)
	    			mState = CURSOR_STATE_FADE_IN;
	    	}
    	}
		return true;
	}
    
    private void move(float timeStep) {
    	float directionX = mDirectionVector.x;
    	float directionY = mDirectionVector.y;
    	// Decay from 7500 goes 6000, 4800, 3840, … 1572, then 1257, which is at most 1500 and
    	// snaps to 0.
    	if (directionX == 0f && directionY == 0f) {
    		// decelerate
    		if (mCurrentSpeed > 0) {
    			mCurrentSpeed = mCurrentSpeed * CURSOR_DECELERATION / 100;
    			if (mCurrentSpeed <= CURSOR_START_SPEED)
    				mCurrentSpeed = 0;
    		}
    	}
    	else {
    		// accelerate
    		if (mCurrentSpeed < CURSOR_MAX_SPEED) {
    			// A stopped cursor jumps to the start speed before the first increase, so the
    			// first held update moves at 1800.
    			if (mCurrentSpeed < CURSOR_START_SPEED) 
    				mCurrentSpeed = CURSOR_START_SPEED;
    			mCurrentSpeed = mCurrentSpeed * CURSOR_ACCELERATION / 100;
    			if (mCurrentSpeed > CURSOR_MAX_SPEED)
    				mCurrentSpeed = CURSOR_MAX_SPEED;
    		}
    	}
    	if (mCurrentSpeed > 0) {
	    	if (directionX != 0f)
	        	mPosition.x += mCurrentSpeed * directionX * timeStep / 100;
	    	if (directionY != 0f)
	    		mPosition.y += mCurrentSpeed * directionY * timeStep / 100;
    	}
	}
	
	/**
	 * When the cursor's screen position leaves the safe area, the camera target moves by the same
	 * distance the cursor moved this update, and the thread is flagged to redraw; a speed of 0
	 * pans nothing.
	 */
	private void checkCamera(float timeStep) {
		Rect safeArea = GunsAndGloryThread.mSafeArea;
		int tileSize = GunsAndGloryThread.realTilesize;
		int cameraX = GunsAndGloryThread.cameraX;
		int cameraY = GunsAndGloryThread.cameraY;
		// cursor position is always in world units
		int x = mPosition.x;
		int y = mPosition.y;
		
		// fit cursor into view, apply movement each edge
		int xScreenWorld = (x + cameraX) *
				tileSize / 7680;
		if (safeArea.left > xScreenWorld) { 
			// Raising gotoCameraX increases world plus camera, pushing the cursor's screen x back
			// toward the safe area's left edge.
			GunsAndGloryThread.gotoCameraX += mCurrentSpeed*timeStep/100;
			Playfield.mThread.mInvalidateForMovement = true;
		}
		if (safeArea.right < xScreenWorld) { 
			GunsAndGloryThread.gotoCameraX -= mCurrentSpeed*timeStep/100;
			Playfield.mThread.mInvalidateForMovement = true;
		}
		int yScreenWorld = (y + cameraY) *
				tileSize / 7680;
		if (safeArea.top > yScreenWorld) {
			GunsAndGloryThread.gotoCameraY += mCurrentSpeed*timeStep/100;
			Playfield.mThread.mInvalidateForMovement = true;
		}
		if (safeArea.bottom < yScreenWorld) { 
			
			GunsAndGloryThread.gotoCameraY -= mCurrentSpeed*timeStep/100;
			Playfield.mThread.mInvalidateForMovement = true;
		}
	}
	
	private void checkBounds() {
		// Any clamp on either axis stops all movement, including speed and the other axis's
		// direction.
		if (mPosition.x < 0) {
			mPosition.x = 0;
			stop(0, 0, true);
		}
		
		if (mPosition.y < 0) { 
			mPosition.y = 0;
			stop(0, 0, true);
		}
		
		int worldX = GunsAndGloryThread.bgm.width * 7680;
		int worldY = GunsAndGloryThread.bgm.height * 7680;
		
		if (mPosition.x > worldX) {
			mPosition.x = worldX;
			stop(0, 0, true);
		}
		if (mPosition.y > worldY) { 
			mPosition.y = worldY; 
			stop(0, 0, true);
		}
	}
	
}
