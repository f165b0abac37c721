/*
 * Vertical variant of the rail units: it keeps TrainHorizontal's behaviour and overrides the
 * orientation-dependent parts, which are the sprite per unit id, a vertical drawing offset, the
 * collision box, the range circle position and drag steering that keeps only the Y direction. Unit
 * id 22 is the only one with a weapon slot, upgrade text and a shot animation, and ids 21 and 22
 * can be cycled while activityStatus is 5. Steering writes static direction fields on
 * GunsAndGloryThread, so it acts only for the currently selected unit.
 */
package com.hg.gunsandglory.units;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.CollisionObject;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.LokSteam;

public class TrainVertical extends TrainHorizontal
{
	TrainVertical(int x, int y, int group, int index, int old, int team, CollisionManager cm)
	{
		super(x, y, group, index, old, team, cm);
		// Assigned after super() returns, so this is the value in effect once construction ends.
		drawingOffsetY = 3840;
		
		// Only index 21 creates a LokSteam effect; other indexes leave lokSfx as the parent
		// constructor left it.
		if (index == 21)
			lokSfx = new LokSteam();
	}
	
	public void setImageForUnit()
	{
		Resources res = GunsAndGloryApp.getApplication().getMapResources();
		setFrameSize(res.getDimension(R.dimen.frm_player_train_vertical_width_100), 
					 res.getDimension(R.dimen.frm_player_train_vertical_height_100));
		animImage = R.drawable.player_gatling;
		
		if (animImage != 0)
		{
			// Frames per row come from integer division of bitmap width by tile size, e.g. 512 px
			// wide with realTilesize 64 gives 8 frames.
			mHowManyFramesInImageRow = BitmapManager.sharedInstance().getBitmap(animImage).getWidth() / GunsAndGloryThread.realTilesize;
		}
	}
	
	
	protected void setImageForUnitShoot(GameObjectShot shot)
	{
		// Only unit 22 switches to the shot animation; other units keep their current image.
		if (unit == 22)
		{
			Resources res = GunsAndGloryApp.getApplication().getMapResources();
			setFrameSize(res.getDimension(R.dimen.frm_player_gatling_width_100), 
						 res.getDimension(R.dimen.frm_player_gatling_height_100));
			animImage = R.drawable.player_gatling_shot;
			mHowManyFramesInImageRow = BitmapManager.sharedInstance().getBitmap(animImage).getWidth() / GunsAndGloryThread.realTilesize;
		}
	}

	
	@Override
	public int getImage()
	{
		// Ids other than 20, 21 and 22 match no case and return 0.
		int tempImg = 0;
		 
		switch (unit)
		{
			case 20:
				tempImg = R.drawable.lok_verti_2of2;
				break;
				
			case 21:
				tempImg = R.drawable.lok_verti_1of2;
				break;
				
			case 22:
				tempImg = R.drawable.lok_wagon_verti;
				// Side effect: offsetGatlingY is only set for unit 22, and only once getImage has
				// run.
				offsetGatlingY = 4992;
				break;
		}
		
				
		return tempImg;
	}
	
	
	@Override
	public int getUpgradeText(boolean enough)
	{
		int t = 0;
		
		// Other units have no upgrade text and return 0.
		if (unit == 22)
		{
			if (enough)
				t = R.string.T_UNIT_UPGRADE_05;
			else
				t = R.string.T_UNIT_CANNOT_UPGRADE_05;
		}
		
		return t;
	}
	
	
	@Override
	public void move (float distanceX, float distanceY, boolean keyX, boolean keyY)
	{
		// Steering only applies to the selected unit while its activityStatus is 5; otherwise the
		// direction fields stay unchanged.
		if ((GunsAndGloryThread.selectedUnit == this) && (activityStatus == 5))
		{		
			// Dead zone: a drag shorter than 10 on both axes stops motion on each flagged axis.
			if ((Math.abs(distanceX) < 10) && (Math.abs(distanceY) < 10))    
			{
				if (keyX)
					GunsAndGloryThread.mDirSelectedObjectX = 0.0f;
				if (keyY)
					GunsAndGloryThread.mDirSelectedObjectY = 0.0f;
			}
			else
			{			
				// Length is never zero here because at least one component is 10 or more; e.g.
				// distanceX 40, distanceY 30 gives length 50 and a Y direction of 0.6, while X is
				// forced to 0.
				double laenge = Math.sqrt(distanceX*distanceX + distanceY*distanceY);
				
				if (keyX)
					GunsAndGloryThread.mDirSelectedObjectX = 0.0f;
				if (keyY)
					GunsAndGloryThread.mDirSelectedObjectY = (float)(distanceY / laenge);
			}
		}
	}
	
	
	@Override	
	public void drawRangeCircle(Canvas canvas, int offsetX, int offsetY)
	{	
		// Center is scaled by realTilesize / 7680 and lifted by half the current frame height; the
		// radius is mRangeForCircle tiles times realTilesize.
		canvas.drawCircle((fineX + drawingOffsetX + offsetX)* GunsAndGloryThread.realTilesize / 7680, 
				          (fineY + drawingOffsetY + offsetY)* GunsAndGloryThread.realTilesize / 7680 - mCurrentFrameHeight / 2, 
				          mRangeForCircle * GunsAndGloryThread.realTilesize, 
				          GunsAndGloryThread.mGlowingCirclePaint);						
	}			
	
	
	@Override
	protected boolean hasWeaponSlot()
	{
		// Only unit 22 reports a weapon slot.
		if (unit != 22)
			return false;
		
		return true;
	}
	
	
	@Override
	public boolean isCycleAble() 
	{
		boolean ready_to_rail = false;
		
		// Cycling needs activityStatus 5 and unit 21 or 22; any other combination gives false.
		if (activityStatus == 5)
			ready_to_rail = (unit== 22 || unit== 21);
		
		return ready_to_rail;
	}
	
	
	@Override
	public CollisionObject createCollisionObject()
	{
		// Box is offset by -2534 and -3840 from fineX/fineY, with size 4608 by 7680 in the same
		// units.
		return new CollisionObject(fineX - 2534, fineY - 3840, 4608, 7680, unitGroup, false);
	}
	
	
	@Override	
	public int getSelectorOffsetY()
	{
		// No extra vertical offset for the selector.
		return 0;
	}			
}
