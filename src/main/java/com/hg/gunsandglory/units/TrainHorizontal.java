/*
 * Renders and controls a train unit built from parts 10, 11 and 12, which can only be steered
 * sideways. getImage picks each part's body drawable; for part 12 it also sets offsetGatlingY,
 * which drawWeapon later uses to raise the weapon sprite. setImageForUnit and setImageForUnitShoot
 * set animImage and the frame size, and drawWeapon slices frames from that sheet. move writes the
 * player's drag direction into the shared selection fields of GunsAndGloryThread, with the
 * vertical part always zero. The remaining methods return the collision box, the range circle and
 * the resource ids for sound, text and portrait.
 */
package com.hg.gunsandglory.units;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.CollisionObject;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.LokSteam;

public class TrainHorizontal extends GameObjectCompoundUnit
{
	TrainHorizontal( int x, int y, int itsUnitGroup, int itsUnit, int itsUnitLevel, int itsUpgradeLevel, CollisionManager manager )
	{
		super( x, y, itsUnitGroup, itsUnit, itsUnitLevel, itsUpgradeLevel, manager );
		
		// Shifts every drawn part a quarter tile down. drawRangeCircle adds the same offset, so
		// the circle moves with the sprite.
		drawingOffsetY = TILESIZE/4;

		// Only part 10 gets a steam effect, at LokSteam's default position.
		if( itsUnit == 10 )
		{
			lokSfx = new LokSteam();
		}
	}

	/**
	 * Set the tiles correctly.
	 */
	public void setImageForUnit()
	{
		final Resources res = GunsAndGloryApp.getApplication().getMapResources();

		// The frame size takes its width from the horizontal-train dimension and its height from
		// the vertical-train dimension.
		setFrameSize( res.getDimension( R.dimen.frm_player_train_horizontal_width_100 ),
				res.getDimension( R.dimen.frm_player_train_vertical_height_100 ) );
		
		animImage = R.drawable.player_gatling;
		if( animImage != 0 )
		{
			// Frames per row is the sheet width divided by the on-screen tile size. For example, a
			// 192 px sheet with realTilesize 64 gives 3 frames.
			mHowManyFramesInImageRow = BitmapManager.sharedInstance().getBitmap( animImage ).getWidth() / GunsAndGloryThread.realTilesize;
		}
	}

	/**
	 * Set the tiles correctly.
	 */
	protected void setImageForUnitShoot( final GameObjectShot shot )
	{
		// Only part 12 carries the weapon, so a shot swaps in the shot sheet and the gatling frame
		// size only for that part.
		if( unit == 12 )
		{
			final Resources res = GunsAndGloryApp.getApplication().getMapResources();
					
			setFrameSize( res.getDimension( R.dimen.frm_player_gatling_width_100 ),
					res.getDimension( R.dimen.frm_player_gatling_height_100 ) );

			animImage = R.drawable.player_gatling_shot;
		}		
	}

	/**
	 * Return image to use for this unit.
	 */
	public int getImage()
	{
		switch( unit )
		{
			case 10:
				return R.drawable.lok_hori_1of2;
			case 11:
				return R.drawable.lok_hori_2of2;
			case 12:
				// A side effect of choosing the image: drawWeapon subtracts this from y, which
				// lifts the weapon 9/10 of a tile above the wagon. The multiplication runs before
				// the integer division, so with TILESIZE 100 the offset is 90 and not 0.
				offsetGatlingY = TILESIZE * 9 / 10;
				return R.drawable.lok_wagon_hori;
			default:
				break;
		}

		// Unknown part numbers get 0, meaning no drawable.
		return 0;
	}

	/***********************************************************************************************
	 * Play the sound when user selects this unit.
	 **********************************************************************************************/
	public void playGreetingsSound()
	{
		Sound.playSound( R.raw.sound_train );
	}

	/***********************************************************************************************
	 * Output the correct upgrade string.
	 **********************************************************************************************/
	public int getUpgradeText( boolean canUpgrade )
	{
		if( unit == 12 )
		{
			return canUpgrade ?
					R.string.T_UNIT_UPGRADE_05 :
					R.string.T_UNIT_CANNOT_UPGRADE_05;
		}
		return 0;
	}

	/***********************************************************************************************
	 * Move the selected Object to the new position.
	 **********************************************************************************************/
	public void move( float dirX, float dirY, boolean rotateX, boolean rotateY )
	{
		if( GunsAndGloryThread.selectedUnit == this && activityStatus == 5 )
		{
			// Drags shorter than 10 on both axes fall in a dead zone and clear the direction. This
			// stops small finger jitter from moving the train.
			if( Math.abs( dirX ) >= 10 || Math.abs( dirY ) >= 10 )
			{
				double len = Math.sqrt( dirX*dirX + dirY*dirY );
				// Only the x part is normalised; dirY only adds to the length. For example, dirX
				// 30 and dirY 40 give length 50 and dirX 0.6. Because the y part is forced to 0
				// below, the train moves only horizontally and more slowly the steeper the drag.
				dirX = ( float )( dirX / len );
				if( rotateX )
				{
					GunsAndGloryThread.mDirSelectedObjectX = dirX;
				}
				if( rotateY )
				{
					GunsAndGloryThread.mDirSelectedObjectY = 0;
				}
			}
			else
			{
				if( rotateX )
				{
					GunsAndGloryThread.mDirSelectedObjectX = 0;
				}
				if( rotateY )
				{
					GunsAndGloryThread.mDirSelectedObjectY = 0;		
				}
			}
		}
	}

	/***********************************************************************************************
	 * Draw range circle.
	 **********************************************************************************************/
	public void drawRangeCircle( final Canvas c, final int offsetX, final int offsetY )
	{
		// Converts fine coordinates to pixels with value * realTilesize / TILESIZE. The centre is
		// raised by half the current frame height so the circle sits on the sprite and not at its
		// base. The radius is the range in tiles times realTilesize.
		c.drawCircle(
				( fineX + drawingOffsetX + offsetX )*GunsAndGloryThread.realTilesize / TILESIZE,
				( fineY + drawingOffsetY + offsetY )*GunsAndGloryThread.realTilesize / TILESIZE - mCurrentFrameHeight / 2,
				mRangeForCircle*GunsAndGloryThread.realTilesize,
 				GunsAndGloryThread.mGlowingCirclePaint );		
	}

	/***********************************************************************************************
	 * Get the y value for selector display.
	 **********************************************************************************************/
	public int getSelectorHeightAdd()
	{
		// Negative, so the selector is drawn half a frame above the unit's position.
		return -mCurrentFrameHeight / 2;
	}

	/**
	 * Used to draw this unit. This method will be called by the drawing method of this unit,
	 * nobody else should call it.
	 * @param c : The canvas to paint on
	 * @param x : The x position to draw the unit
	 * @param y : The y position to draw the unit
	 * @param offsetX : Additianal x-offset, used for shot animation
	 * @param offsetY : Additianal y-offset, used for shot animation
	 */
	protected void drawWeapon( final Canvas c, int x, int y, final int offsetX, final int offsetY )
	{
		final Bitmap bmp = BitmapManager.sharedInstance().getBitmap( animImage );
		
		int frmWidth;
		int frmHeight;
		// The gatling shot sheet is two frames wide and the other sheets one frame wide. All of
		// them are five frames tall, so animFrmX picks the column and animFrmY the row.
		if( animImage == R.drawable.player_gatling_shot )
		{
			frmWidth = bmp.getWidth() / 2;
			frmHeight = bmp.getHeight() / 5;
		}
		else
		{
			frmWidth = bmp.getWidth();
			frmHeight = bmp.getHeight()/5;
		}

		// The destination is centred on the scaled unit position, raised by offsetGatlingY. Each
		// half-extent is the frame size times tileSizeFactor.
		dst.set(
				(int)( ( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE ) - GunsAndGloryThread.tileSizeFactor * frmWidth / 2.0f ),
				(int)( ( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE ) - GunsAndGloryThread.tileSizeFactor * frmHeight / 2.0f ),
				(int)( ( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE ) + GunsAndGloryThread.tileSizeFactor * frmWidth / 2.0f ),
				(int)( ( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE ) + GunsAndGloryThread.tileSizeFactor * frmHeight / 2.0f )
		);
		// Off-screen sprites are skipped. The upgrade badge below is still checked on its own.
		if( Playfield.mThread.isObjectOnScreen( dst ) )
		{
			// Set the source rectangle
			src.set( frmWidth * animFrmX, frmHeight * animFrmY, frmWidth * animFrmX + frmWidth, frmHeight * animFrmY + frmHeight );
			// When mirrored, the canvas takes the mirror matrix and dst is mapped through it. The
			// save here must be paired with the restore after drawing, or the matrix would leak
			// into later draws.
			if( mMirrored )
			{
				c.save();
				c.setMatrix( mMirrorMatrix );
				mMirrorRectF.set( dst );
				mMirrorMatrix.mapRect( mMirrorRectF );
				dst.set( ( int )mMirrorRectF.left, ( int )mMirrorRectF.top, ( int )mMirrorRectF.right, ( int )mMirrorRectF.bottom );
			}

			// draw the directed Unit
			c.drawBitmap( bmp, src, dst, null );

			if( mMirrored )
			{
				c.restore();
			}
		}

		// If the unit is upgraded, draw the tank level
		if( upgradeLevel > 0 )
		{
			// The badge drawable is found by id arithmetic, so the upgrade-level drawables must
			// have consecutive ids starting at level 1.
			Bitmap bmpUpgrade = BitmapManager.sharedInstance().getBitmap( R.drawable.tank1_upgradelevel_1 + upgradeLevel - 1 );

			// determine the right frame by milliseconds
			int frameTankUpgrade = ( int )( ( GunsAndGloryThread.NOW / 100 ) % 4 );
			// Every 100 units of NOW the step advances. Mapping step 3 back to 1 makes the frames
			// ping-pong 0,1,2,1. For example, NOW 1150 gives 11 % 4 = 3, which shows frame 1.
			if( frameTankUpgrade == 3 )
			{
				frameTankUpgrade = 1;
			}

			// The badge sheet holds three frames side by side, all at full height.
			int tankUpgradeWidth = bmpUpgrade.getWidth() / 3;
			int tankUpgradeHeight = bmpUpgrade.getHeight();
			
			// This reuses dst, which the weapon draw above has already consumed. The badge is
			// pushed right by scale*3/2 and down by scale*2/2, each multiplied by mScalingFactor
			// and truncated to int before it is added.
			dst.set(
					(int)( ( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*3/2*GunsAndGloryThread.mScalingFactor ) ) - GunsAndGloryThread.tileSizeFactor * tankUpgradeWidth / 2.0f ),
					(int)( ( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*2/2*GunsAndGloryThread.mScalingFactor ) ) - GunsAndGloryThread.tileSizeFactor * tankUpgradeHeight / 2.0f ),
					(int)( ( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*3/2*GunsAndGloryThread.mScalingFactor ) ) + GunsAndGloryThread.tileSizeFactor * tankUpgradeWidth / 2.0f ),
					(int)( ( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*2/2*GunsAndGloryThread.mScalingFactor ) ) + GunsAndGloryThread.tileSizeFactor * tankUpgradeHeight / 2.0f )
			);
			if( !Playfield.mThread.isObjectOnScreen( dst ) )
			{
				// Returning here skips only the badge, since nothing else follows in the method.
				return;
			}
			
			src.set( frameTankUpgrade * tankUpgradeWidth, 0, frameTankUpgrade * tankUpgradeWidth + tankUpgradeWidth, tankUpgradeHeight );
			
			c.drawBitmap( bmpUpgrade, src, dst, null );
		}
	}

	/***********************************************************************************************
	 * Units have a weapon slot with selector
	 **********************************************************************************************/
	protected boolean hasWeaponSlot()
	{
		return unit == 12;
	}

	/***********************************************************************************************
	 * Can click on this unit.
	 **********************************************************************************************/
	public boolean isCycleAble()
	{
		// Only an active part 11 or 12 can be cycled to. Part 10 is never selectable this way.
		return activityStatus == 5 &&
				( unit == 12 || unit == 11 );
	}

	/***********************************************************************************************
	 * Create the collision object for this unit.
	 **********************************************************************************************/
	public CollisionObject createCollisionObject()
	{
		// The box is one tile wide and 3/5 of a tile tall. It is centred horizontally on fineX and
		// ends at fineY, so it covers the area above the unit's anchor point.
		return new CollisionObject(
				fineX - TILESIZE * 1 / 2,
				fineY - TILESIZE * 3 / 5,
				TILESIZE,
				TILESIZE * 3 / 5,
				unitGroup, false
		);
	}

	/***********************************************************************************************
	 * Get string resource for hire text.
	 **********************************************************************************************/
	public int getHireStringResId()
	{
		return R.string.T_UNIT_HIRE_05;
	}

	/***********************************************************************************************
	 * Get unit name.
	 **********************************************************************************************/
	public int getUnitNameResId()
	{
		return R.string.T_UNIT_NAME_05;
	}

	/***********************************************************************************************
	 * Get string resource for not enough cash text.
	 **********************************************************************************************/
	public int getNotEnoughCashStringResId()
	{
		return R.string.T_UNIT_CANNOT_HIRE_05;
	}

	/***********************************************************************************************
	 * Get the portrait resource for this unit.
	 **********************************************************************************************/
	public int getPortraitResId()
	{
		return R.drawable.portrait_engineer;
	}
}
