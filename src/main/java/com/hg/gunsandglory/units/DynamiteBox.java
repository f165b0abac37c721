/*
 * A stationary explosive that can't be selected, moved or made to shoot, and is driven from
 * outside. detonate hides it and damages nearby enemies. respawn loads a five-frame sprite sheet,
 * and update advances that animation until it hands back to the static box image. The paired
 * trigger decides when detonate and respawn run, and the box tracks whether it is visible only
 * through mActive. Save and load stream the animation state and the active flag in a fixed order.
 */
package com.hg.gunsandglory.units;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.fx.FxFactory;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.GameObjectEnemy;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.graphics.BitmapManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class DynamiteBox extends GameObjectUnit {

	private static final int 	RESPAWN_IMAGE 					= R.drawable.sfx_dynamite_box;
	private static final int 	RESPAWN_IMAGE_FRAMES_X 			= 5;
	private static final int 	RESPAWN_IMAGE_ANIMATION_SPEED 	= 100;

	/**
	 * True while the box is drawn. detonate clears it and respawn sets it again, and the trigger
	 * reads it to know when to start a respawn.
	 */
	private boolean				mActive;

	DynamiteBox( int startX, int startY, int objectId, int upgradeLevel, int direction, int id, CollisionManager cm ) {
		super( startX, startY, objectId, upgradeLevel, direction, id, cm );
		// Shifts drawing down 1920 fine units, a quarter of the 7680 per tile that the trigger's
		// draw code scales by.
		drawingOffsetY = 1920;
		mActive = true;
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
		animFrmX = 0;
		animImage = getImage();
		// The idle image has a single frame, so the frame size is the whole bitmap.
		Bitmap bmp = BitmapManager.sharedInstance().getBitmap( animImage );
		setFrameSize( bmp.getWidth(), bmp.getHeight() );
		mHowManyFramesInImageRow = 1;
	}

	@Override
	public int getImage(){
		return R.drawable.dynamite_box;
	}

	@Override
	public void move( float dX, float dY, boolean mSelected, boolean finalPosition ) {
		// Dragging never moves the box; it zeroes the shared selected-object direction instead.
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
		if(mActive){
			super.draw( canvas, xDraw, yDraw );
		}
	}

	public void detonate(){
		mActive = false;
		// Design row for the upgrade level: index 2 is the damage kind, 3 the damage, 4 the
		// radius. Example: penetration 50 for that kind and damage 200 remove 50*200/100 = 100 hit
		// points.
		final int[] designValues = getGameDesignData( upgradeLevel );
		final int explosionRadius	= designValues[ 4 ];
		final int damage			= designValues[ 3 ];
		final int damageType		= designValues[ 2 ];

		FxFactory.createAoeExplosion( this, explosionRadius );

		// The radius is squared once so each enemy is compared by squared distance, with no square
		// root.
		final int explosionRadiusSqare = explosionRadius * designValues[ 4 ];

		final Vector<GameObjectEnemy> enemies = GunsAndGloryThread.gom.gameObjectsEnemy;
		// Walks from the last enemy down to index 0; it only lowers hit points and removes nothing
		// from the list.
		for(int i = enemies.size() ; --i >= 0 ; ){
			final GameObjectEnemy enemy = enemies.get(i);

			// unit type 8 is not damaged by the explosion
			if(enemy.unit!= 8)
				if(getSqrDistance( enemy ) <= explosionRadiusSqare)
					enemy.hitPoints -= enemy.damageKindPenetration[damageType] * damage / 100;
		}
	}

	public void respawn() {
		mActive = true;
		animImage = RESPAWN_IMAGE;
		mHowManyFramesInImageRow = RESPAWN_IMAGE_FRAMES_X;
		Bitmap bmp = BitmapManager.sharedInstance().getBitmap( animImage );
		// Five frames sit in one row, so each frame is a fifth of the bitmap width.
		setFrameSize( bmp.getWidth() / mHowManyFramesInImageRow, bmp.getHeight() );
		animStep = 0;
		animFrmX = 0;
	}

	@Override
	public void update( float delta ) {
		// Only the respawn sheet animates. The frame is animStep / 100, so after 500 units of
		// delta frame 5 is reached and setImageForUnit restores the static box at frame 0.
		if(animImage == RESPAWN_IMAGE){
			animStep += delta;
			animFrmX =  animStep / RESPAWN_IMAGE_ANIMATION_SPEED;
			if(animFrmX >= mHowManyFramesInImageRow)
				setImageForUnit();
		}
	}

	public boolean isActive(){
		return mActive;
	}

	public int getRespawnAnimationtime() {
		// Length of the whole respawn animation, 5 × 100 = 500, in the same units that update adds
		// from delta.
		return RESPAWN_IMAGE_FRAMES_X * RESPAWN_IMAGE_ANIMATION_SPEED;
	}

	@Override
	protected void writeData( DataOutputStream dos ) throws IOException {
		// loadData reads these five values back in exactly this order.
		dos.writeInt( animImage );
		dos.writeInt( animStep );
		dos.writeInt( animFrmX );
		dos.writeInt( mHowManyFramesInImageRow );
		dos.writeBoolean( mActive );
	}

	@Override
	protected void loadData( DataInputStream dis ) throws IOException {
		fineZ = 0;
		fullZ = 0;

		animImage = dis.readInt();
		// Whatever image was saved, loading shows the static box image; the step, frame count and
		// active flag still come from the stream.
		if(animImage != getImage())
			animImage = getImage();

		animStep = dis.readInt();
		animFrmX = dis.readInt();
		mHowManyFramesInImageRow = dis.readInt();
		mActive = dis.readBoolean();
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
