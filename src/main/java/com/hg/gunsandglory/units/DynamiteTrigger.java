/*
 * A stationary detonator pairs with the nearest unclaimed dynamite box, fires it when the player
 * releases the unit, and then counts down a cooldown drawn above its sprite as minutes and
 * seconds. Release goes through deselect, which either detonates the box and restarts the cooldown
 * or shows a not-ready dialog. update watches the paired box and starts its respawn once the
 * remaining cooldown fits within the box's respawn animation. Only the cooldown and image are
 * saved; loading picks the pressed or unpressed image from the cooldown.
 */
package com.hg.gunsandglory.units;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.graphics.BitmapManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DynamiteTrigger extends GameObjectUnit {

	protected boolean isPressed;
	/**
	 * Null until selectDynamiteBox finds a box; while it is null, deselect only shows the
	 * not-ready dialog.
	 */
	protected DynamiteBox dynamiteBox;

	DynamiteTrigger( int startX, int startY, int objectId, int upgradeLevel, int direction, int id, CollisionManager cm ) {
		super( startX, startY, objectId, upgradeLevel, direction, id, cm );
		drawingOffsetY = 1920;
		// With zero range the detonator never targets anything itself, and a zero cooldown means
		// it starts ready to fire.
		maxSquareRange = 0;
		mRangeForCircle = 0;
		currentWeaponCooldown = 0;
		isPressed = false;
	}

	@Override
	public boolean canShoot(){
		return false;
	}

	@Override
	public boolean canSpawn(){
		return false;
	}

	@Override
	public boolean move(){
		return false;
	}

	@Override
	public boolean select(){
		return false;
	}

	@Override
	public void setImageForUnit(){
		animImage = getImage();
		Bitmap bmp = BitmapManager.sharedInstance().getBitmap( animImage );
		setFrameSize( bmp.getWidth(), bmp.getHeight() );
		mHowManyFramesInImageRow = 1;
	}

	@Override
	public int getImage(){
		return R.drawable.dynamite_detonator;
	}

	@Override
	public void move( float dX, float dY, boolean mSelected, boolean finalPosition ) {
		GunsAndGloryThread.mDirSelectedObjectX = 0;
		GunsAndGloryThread.mDirSelectedObjectY = 0;
	}

	@Override
	protected void setImageForUnitShoot( GameObjectShot shot ) {

	}

	@Override
	public void shoot( GameObjectShot shot ) {
	}

	@Override
	public void draw( Canvas canvas, int xDraw, int yDraw ) {
		super.draw( canvas, xDraw, yDraw );

		if(currentWeaponCooldown > 0){
			// One is added after whole-second division so the display never reads zero while time
			// remains: 999 shows 1, and 75500 shows 76, that is 1 minute 16 seconds.
			final int displayedSeconds = 1 + currentWeaponCooldown / 1000;
			final int minutes = displayedSeconds / 60;
			final int seconds = displayedSeconds % 60;

			final int scaledTilesize = GunsAndGloryThread.realTilesize;
			// The digit strip holds ten equal cells, digit n spanning n*width to (n+1)*width.
			final float numberResourceWidth = BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_numbers ).getWidth() / 10f;
			final int numberResourceHeigth = BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_numbers ).getHeight();

			// Fine coordinates are scaled to screen pixels by realTilesize/7680, and half a digit
			// width is subtracted to centre a single digit on the unit.
			int drawX = (int)( (fineX + drawingOffsetX) * scaledTilesize / 7680 + xDraw * scaledTilesize / 7680 - numberResourceWidth * GunsAndGloryThread.tileSizeFactor / 2 );
			// Raises the text above the sprite by the frame height less the digit height.
			final int drawY = (int)( (fineY + drawingOffsetY) * scaledTilesize / 7680 + yDraw * scaledTilesize / 7680 - (mCurrentFrameHeight - numberResourceHeigth) * GunsAndGloryThread.tileSizeFactor );

			// The marks bitmap is read as two cells, and only the left one is drawn as the minute
			// divider.
			final float dividerResourceWidth = BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_marks ).getWidth() / 2f;
			final int dividerResourceHeigth = BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_marks ).getHeight();

			// Shifts further left to centre wider text: half a digit plus the divider for m:ss, or
			// half a digit for two-digit seconds. Single-digit seconds stay as placed.
			if( minutes > 0 )
				drawX -= ( numberResourceWidth / 2f + dividerResourceWidth ) * GunsAndGloryThread.tileSizeFactor;
			else // center if only seconds
				if(seconds >= 10)
					drawX -= numberResourceWidth * GunsAndGloryThread.tileSizeFactor / 2;

			// draw minutes if neccessary
			if(minutes > 0){
				// Minutes are drawn as one glyph taken from the strip, followed by the divider.
				dst.set( drawX, drawY, (int)(drawX + numberResourceWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + numberResourceHeigth * GunsAndGloryThread.tileSizeFactor) );
				src.set( Math.round( minutes * numberResourceWidth ), 0, Math.round( (minutes + 1) * numberResourceWidth ), numberResourceHeigth );
				canvas.drawBitmap( BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_numbers ), src, dst, null );
				drawX += numberResourceWidth * GunsAndGloryThread.tileSizeFactor;
				dst.set( drawX, drawY, (int)(drawX + dividerResourceWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + dividerResourceHeigth * GunsAndGloryThread.tileSizeFactor) );
				src.set( 0, 0, Math.round( dividerResourceWidth ), dividerResourceHeigth );
				canvas.drawBitmap( BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_marks ), src, dst, null );
				drawX += dividerResourceWidth * GunsAndGloryThread.tileSizeFactor;
			}

			// draw seconds (first digit if neccessary)
			if(seconds >= 10 || minutes > 0){
				// Tens of seconds are drawn when seconds are 10 or more, or after minutes, so 1:05
				// keeps its leading zero.
				final int digit10 = seconds / 10;
				dst.set( drawX, drawY, (int)(drawX + numberResourceWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + numberResourceHeigth * GunsAndGloryThread.tileSizeFactor) );
				src.set( Math.round( digit10 * numberResourceWidth ), 0, Math.round( (digit10 + 1) * numberResourceWidth ), numberResourceHeigth );
				canvas.drawBitmap( BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_numbers ), src, dst, null );
				drawX += numberResourceWidth * GunsAndGloryThread.tileSizeFactor;
			}

			// always draw seconds last digit
			final int digit1 = seconds % 10;
			dst.set( drawX, drawY, (int)(drawX + numberResourceWidth * GunsAndGloryThread.tileSizeFactor), (int)(drawY + numberResourceHeigth * GunsAndGloryThread.tileSizeFactor) );
			src.set( Math.round( digit1 * numberResourceWidth ), 0, Math.round( (digit1 + 1) * numberResourceWidth ), numberResourceHeigth );
			canvas.drawBitmap( BitmapManager.sharedInstance().getBitmap( R.drawable.hud_font_numbers ), src, dst, null );
		}
	}

	@Override
	public int getSelectorHeightAdd(){
		// Raises the selector by a quarter of the frame height.
		return -mCurrentFrameHeight / 4;
	}

	@Override
	public void deselect(){
		// Fires only when a box has been paired and the cooldown has run out. Any other release
		// shows the not-ready dialog instead.
		if(dynamiteBox != null && currentWeaponCooldown <= 0){
			// Restarting the cooldown and switching to the pressed image keeps a second release
			// from firing while the cooldown stays above zero.
			currentWeaponCooldown = maxWeaponCooldown;
			animImage = R.drawable.dynamite_detonator_pressed;
			dynamiteBox.detonate();
		}else{
			GameScreenActivity.instance.displayDialog( GameScreenActivity.DIALOG_ID_DYNAMITE_NOT_READY );
		}
	}

	@Override
	public void update( float delta ) {
		// Runs every update but acts once per detonation: respawn makes the box active again, so
		// the check fails until the next detonate. It starts the 500-unit respawn animation once
		// the remaining cooldown is at most that long.
		if(dynamiteBox != null && !dynamiteBox.isActive() && currentWeaponCooldown <= dynamiteBox.getRespawnAnimationtime()){
			animImage = R.drawable.dynamite_detonator;
			dynamiteBox.respawn();
		}
	}

	public void selectDynamiteBox( ArrayList<DynamiteBox> dynamiteBoxes ){
		long nearest = Long.MAX_VALUE;
		int nearestId = -1;

		// Scans from the last index, and because the test is strict <, a tie keeps the box at the
		// higher index. An empty list leaves the current pairing unchanged.
		for(int i = dynamiteBoxes.size() ; --i >= 0 ; ){
			final long distance = getSqrDistance( dynamiteBoxes.get(i) );
			if(distance < nearest){
				nearest = distance;
				nearestId = i;
			}
		}

		if(nearestId >= 0){
			dynamiteBox = dynamiteBoxes.get(nearestId);
			// Removing the claimed box from the caller's list keeps later triggers from pairing
			// with the same box.
			dynamiteBoxes.remove( nearestId );
		}
	}

	@Override
	protected void writeData( DataOutputStream dos ) throws IOException {
		// Only the cooldown and image are stored, and loadData reads them in this order.
		dos.writeInt( currentWeaponCooldown );
		dos.writeInt( animImage );
	}

	@Override
	protected void loadData( DataInputStream dis ) throws IOException {
		currentWeaponCooldown = dis.readInt();

		animImage = dis.readInt();
		// The saved image is read so the stream stays in step, then replaced: a positive cooldown
		// shows the pressed image, anything else the plain detonator.
		if(currentWeaponCooldown <= 0)
			animImage = getImage();
		else
			animImage = R.drawable.dynamite_detonator_pressed;
	}

	@Override
	public int getPortraitResId(){
		return R.drawable.oregon_dakota_portrait_dynamite;
	}

	@Override
	public boolean isCycleAble(){
		return false;
	}

	@Override
	public boolean isUpgradePossible( int currentUpgradeLevel ){
		return false;
	}
}
