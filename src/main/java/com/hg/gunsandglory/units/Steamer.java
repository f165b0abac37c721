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

/**
 * Compound unit for the steamboat parts, unit ids 30 to 33. Ids 31 and 32 are the parts that can
 * be selected and cycled, and only 32 carries a weapon slot.
 */
public class Steamer extends GameObjectCompoundUnit
{
	Steamer( int x, int y, int itsUnitGroup, int itsUnit, int itsUnitLevel, int itsUpgradeLevel, CollisionManager manager )
	{
		super( x, y, itsUnitGroup, itsUnit, itsUnitLevel, itsUpgradeLevel, manager );
		// Only part 31 gets a steam effect. It is placed a quarter tile right of the unit origin
		// and three fifths of a tile above it.
		if( itsUnit == 31 )
		{
			lokSfx = new LokSteam( TILESIZE/ 4, -TILESIZE * 3 / 5 );
		}
	}

	/**
	 * Set the tiles correctly.
	 */
	public void setImageForUnit()
	{
		final Resources res = GunsAndGloryApp.getApplication().getMapResources();

		setFrameSize( res.getDimension( R.dimen.frm_player_train_horizontal_width_100 ),
				res.getDimension( R.dimen.frm_player_train_vertical_height_100 ) );
		
		animImage = R.drawable.player_double_cannon;
		// The number of frames per row is the bitmap width divided by the on-screen tile size.
		// Integer division drops any partial frame.
		mHowManyFramesInImageRow = BitmapManager.sharedInstance().getBitmap( animImage ).getWidth() / GunsAndGloryThread.realTilesize;
	}

	/**
	 * Set the tiles correctly.
	 */
	protected void setImageForUnitShoot( final GameObjectShot shot )
	{
		// Only the weapon part, unit 32, switches to the shot image. For the other parts this
		// method changes nothing.
		if( unit == 32 )
		{
			// The selector height offset is in screen pixels. Multiplying by TILESIZE /
			// realTilesize converts it to playfield units before it is added to the shot. It moves
			// the shot up by half the frame height.
			shot.fineY += getSelectorHeightAdd() * TILESIZE / GunsAndGloryThread.realTilesize;

			final Resources res = GunsAndGloryApp.getApplication().getMapResources();
			
			// The shot frame size has to be set before animImage changes, so the frame count below
			// matches the new image.
			setFrameSize( res.getDimension( R.dimen.frm_player_gatling_width_100 ),
					res.getDimension( R.dimen.frm_player_gatling_height_100 ) );

			animImage = R.drawable.player_double_cannon_shot;
			mHowManyFramesInImageRow = BitmapManager.sharedInstance().getBitmap( animImage ).getWidth() / GunsAndGloryThread.realTilesize;
		}		
	}

	/**
	 * Return image to use for this unit.
	 */
	public int getImage()
	{
		switch( unit )
		{
			case 30:
				return R.drawable.steamboat_1;
			case 31:
				return R.drawable.steamboat_2;
			case 32:
				// getImage also sets offsetGatlingY as a side effect. drawWeapon uses that value,
				// so getImage must run before drawWeapon for part 32 to lift its weapon by a full
				// tile.
				offsetGatlingY = TILESIZE;
				return R.drawable.steamboat_3;
			case 33:
				// Part 33 cycles through three consecutive drawables as fineX moves. It advances
				// one image per 1000 units of fineX. This relies on steamboat_4a and the next two
				// ids being adjacent. A negative fineX would give a negative offset.
				return ( R.drawable.steamboat_4a + ( ( fineX/1000 ) % 3 ) );
			default:
				break;
		}
		// An unknown unit id returns 0, which is not a valid drawable.
		return 0;
	}

	/***********************************************************************************************
	 * Play the sound when user selects this unit.
	 **********************************************************************************************/
	public void playGreetingsSound()
	{
		Sound.playSound( R.raw.sound_steamer );
	}

	/***********************************************************************************************
	 * Output the correct upgrade string.
	 **********************************************************************************************/
	public int getUpgradeText( boolean canUpgrade )
	{
		if( unit == 32 )
		{
			return canUpgrade ?
					R.string.T_UNIT_UPGRADE_06 :
					R.string.T_UNIT_CANNOT_UPGRADE_06;
		}
		return 0;
	}

	/***********************************************************************************************
	 * Move the selected Object to the new position.
	 **********************************************************************************************/
	public void move( float dirX, float dirY, boolean rotateX, boolean rotateY )
	{
		// Only the selected unit reacts to movement, and only while activityStatus is 5.
		if( GunsAndGloryThread.selectedUnit == this && activityStatus == 5 )
		{
			// Drags shorter than 10 on both axes count as no movement and clear the direction.
			if( Math.abs( dirX ) >= 10 || Math.abs( dirY ) >= 10 )
			{
				// dirX is normalised by the full drag length. For example, a drag of (30, 40)
				// gives len 50 and dirX 0.6. The Y direction is always set to 0, so the unit moves
				// only horizontally.
				double len = Math.sqrt( dirX*dirX + dirY*dirY );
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
	 * Draw range circle. Override this for special steamer gatling range.
	 **********************************************************************************************/
	public void drawRangeCircle( final Canvas c, final int offsetX, final int offsetY )
	{
		// The circle centre is converted to screen pixels, then moved half a frame left and half a
		// frame up. The radius is given in tiles.
		c.drawCircle(
				( fineX + drawingOffsetX + offsetX )*GunsAndGloryThread.realTilesize / TILESIZE - mCurrentFrameWidth / 2,
				( fineY + drawingOffsetY + offsetY )*GunsAndGloryThread.realTilesize / TILESIZE - mCurrentFrameHeight / 2,
				mRangeForCircle*GunsAndGloryThread.realTilesize,
 				GunsAndGloryThread.mGlowingCirclePaint );		
	}

	/***********************************************************************************************
	 * Get the y value for selector display.
	 **********************************************************************************************/
	public int getSelectorHeightAdd()
	{
		// A negative value places the selector above the unit, by half the current frame height.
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
		
		// Both frame sides are taken from the bitmap width, so the frame is treated as square. The
		// branch below assigns the same values again.
		int frmWidth = bmp.getWidth();
		int frmHeight = bmp.getWidth();
		if( animImage == R.drawable.player_double_cannon_shot )
		{
			frmWidth = bmp.getWidth();
			frmHeight = bmp.getWidth();
		}

		// The destination square is centred on the scaled position, with y lifted by
		// offsetGatlingY. Its side is tileSizeFactor times the frame width on both axes.
		dst.set(
				(int)( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE - GunsAndGloryThread.tileSizeFactor * frmWidth / 2.0f ),
				(int)( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE - GunsAndGloryThread.tileSizeFactor * frmWidth / 2.0f ),
				(int)( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE + GunsAndGloryThread.tileSizeFactor * frmWidth / 2.0f ),
				(int)( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE + GunsAndGloryThread.tileSizeFactor * frmWidth / 2.0f )
		);
		// Drawing is skipped while the weapon is off screen. The upgrade badge below is still
		// checked separately.
		if( Playfield.mThread.isObjectOnScreen( dst ) )
		{
			// Set the source rectangle. Both frame width and height are the same, therefore just one parameter
			// for source size
			src.set( frmWidth * animFrmX, frmHeight * animFrmY, frmWidth * animFrmX + frmWidth, frmHeight * animFrmY + frmWidth );
			if( mMirrored )
			{
				// With mirroring, the canvas state is saved and the mirror matrix is applied. dst
				// is then mapped through the same matrix, so the image lands back in place after
				// the flip. restore() must follow the draw.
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
			// Upgrade badge drawables are assumed to be consecutive ids starting at level 1.
			// upgradeLevel 2, for example, picks tank1_upgradelevel_1 + 1.
			Bitmap bmpUpgrade = BitmapManager.sharedInstance().getBitmap( R.drawable.tank1_upgradelevel_1 + upgradeLevel - 1 );

			// determine the right frame by milliseconds
			int frameTankUpgrade = ( int )( ( GunsAndGloryThread.NOW / 100 ) % 4 );
			if( frameTankUpgrade == 3 )
			{
				frameTankUpgrade = 1;
			}
			
			int tankUpgradeWidth = bmpUpgrade.getWidth() / 3;
			int tankUpgradeHeight = bmpUpgrade.getHeight();
			
			dst.set(
					(int)( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*3/2*GunsAndGloryThread.mScalingFactor ) - GunsAndGloryThread.tileSizeFactor * tankUpgradeWidth / 2.0f ),
					(int)( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*2/2*GunsAndGloryThread.mScalingFactor ) - GunsAndGloryThread.tileSizeFactor * tankUpgradeHeight / 2.0f ),
					(int)( x * GunsAndGloryThread.realTilesize / TILESIZE + offsetX * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*3/2*GunsAndGloryThread.mScalingFactor ) + GunsAndGloryThread.tileSizeFactor * tankUpgradeWidth / 2.0f ),
					(int)( ( y - offsetGatlingY ) * GunsAndGloryThread.realTilesize / TILESIZE + offsetY * GunsAndGloryThread.realTilesize / TILESIZE + (int)( GunsAndGloryThread.scale*2/2*GunsAndGloryThread.mScalingFactor ) + GunsAndGloryThread.tileSizeFactor * tankUpgradeHeight / 2.0f )
			);
			if( !Playfield.mThread.isObjectOnScreen( dst ) )
			{
				// An off-screen badge returns early. Nothing follows it, so no drawing is lost.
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
		return unit == 32;
	}

	/***********************************************************************************************
	 * Can click on this unit.
	 **********************************************************************************************/
	public boolean isCycleAble()
	{
		return activityStatus == 5 &&
				( unit == 32 || unit == 31 );
	}

	/***********************************************************************************************
	 * Create the collision object for this unit.
	 **********************************************************************************************/
	public CollisionObject createCollisionObject()
	{
		// The collision box is one tile wide and three fifths of a tile tall. It is centred
		// horizontally on fineX and sits directly above fineY.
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
		return R.string.T_UNIT_HIRE_06;
	}

	/***********************************************************************************************
	 * Get unit name.
	 **********************************************************************************************/
	public int getUnitNameResId()
	{
		return R.string.T_UNIT_NAME_06;
	}

	/***********************************************************************************************
	 * Get string resource for not enough cash text.
	 **********************************************************************************************/
	public int getNotEnoughCashStringResId()
	{
		return R.string.T_UNIT_CANNOT_HIRE_06;
	}

	/***********************************************************************************************
	 * Get the portrait resource for this unit.
	 **********************************************************************************************/
	public int getPortraitResId()
	{
		return R.drawable.portrait_captain;
	}

	/***********************************************************************************************
	 * This unit has a cannon smoke animation.
	 **********************************************************************************************/
	public boolean hasCannonSmoke()
	{
		return true;
	}

	/***********************************************************************************************
	 * Yes, this unit is on water.
	 **********************************************************************************************/
	public boolean isOnWater()
	{
		return true;
	}

	/***********************************************************************************************
	 * Vertical offset of the move arrow.
	 **********************************************************************************************/
	public int getMoveArrowOffsetY()
	{
		return -TILESIZE/2;
	}
}
