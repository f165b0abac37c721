/*
 * Runs a bonus chest on the playfield. It plays a spawn animation, then shows a bobbing reward
 * icon above the box. When collectReward is called with the collecting unit, it grants the reward,
 * plays a despawn animation and then sets remove. update must run each tick to advance both
 * animations by GunsAndGloryThread.dt, and draw reads the same flags and animationTimer to pick
 * sprite frames. A static counter goes up in the constructor and down on collection, and rewards
 * change shared state in GunsAndGloryThread, the HUD and the speech bubble queue.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Canvas;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.SpeechBubble;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.util.Util;

public class GameObjectCollectable extends GameObject {
	
	
	
	public static final int COLLECTABLE_FRAME_WIDTH= 16;
	public static final int COLLECTABLE_FRAME_HEIGHT= 16;
	
	public static final int LIVES_IN_CHEST = 5;
	public static final int CASH_IN_CHEST = 25;
	
	/**
	 * Count of chests constructed but not yet collected; it is static, so every instance shares
	 * it, and nothing in this class resets it.
	 */
	public static int mHowManyChests;
	
	
	public static final int COLLECTABLE_REWARD_MORE_LIFES = 1;
	public static final int COLLECTABLE_REWARD_CASH = 2;
	public static final int COLLECTABLE_REWARD_MORE_SPEED = 3;
	public static final int COLLECTABLE_REWARD_MORE_DAMAGE = 4;
	public static final int COLLECTABLE_REWARD_SLOW = 5;
	public static final int COLLECTABLE_REWARD_FIRE = 6;
	public static final int COLLECTABLE_REWARD_CRATES_ALL = 7;
	public static final int COLLECTABLE_REWARD_CRATES_EARLY = 4;
	
	
	/**
	 * Same value as COLLECTABLE_REWARD_CRATES_ALL; a chest of this type draws a concrete reward
	 * when collected.
	 */
	public static final int COLLECTABLE_REWARD_RANDOM = 7;
	
	
	
	public static final int STANDARD_FRAME_COUNT = 3;
	/**
	 * Vertical shift in fine units added to the spawn y; at 7680 fine units per tile this is a
	 * quarter tile.
	 */
	public static final int getOffsetY() {
		
		return 1920;
	}
	
	int frm;
	
	int image;
	
	public CollisionObject co;
	
	public CollisionManager cm;

	
	/**
	 * Counts down from 499 during spawn and again during despawn; draw divides it by 100 to pick
	 * one of five effect frames.
	 */
	int animationTimer;
	
	public boolean spawn;
	
	public boolean remove;
	
	public boolean despawn;
	
	
	
	public GameObjectCollectable(int x, int y, int z, int tileType, CollisionManager cm) {
		super();
		
		mHowManyChests++;
		unit=tileType;
		this.cm=cm;
		
		image=R.drawable.bonus_box;
		
		// Only fineY gets the offset; fullY below uses the raw y, so the tile coordinates ignore
		// it.
		fineX = x;
		fineY = y+getOffsetY();
		fineZ=z;
		
		fullX=x/7680;
		fullY=y/7680;
		fullZ=fineZ/7680;
		co = cm.createCollisionObject(this);
		
		spawn = true;
		despawn = false;
		
		remove = false;
		
		// Starting at 499 rather than 500 keeps (500 - timer)/100 at frame 0 on the first draw and
		// below 5 after that.
		animationTimer = 499;
	}
	
	public void collectReward(GameObjectUnit u){
		mHowManyChests--;
		
		// Example: with maxLives 20 and lives 16, 16 > 15, so the range starts at 2 and leaves out
		// the lives reward (1), since a full chest would pass the cap.
		if(unit == COLLECTABLE_REWARD_RANDOM){
			int rwr;
			if(GunsAndGloryThread.lives> GunsAndGloryThread.maxLives-LIVES_IN_CHEST)
				 rwr=Util.random(2, 6);
			else
			rwr = Util.random(1, 6);
			unit = rwr;
		}
		
		switch(unit){
		
		case COLLECTABLE_REWARD_MORE_LIFES:
			GunsAndGloryThread.lives+=LIVES_IN_CHEST;
			if(GunsAndGloryThread.lives>GunsAndGloryThread.maxLives)GunsAndGloryThread.lives=GunsAndGloryThread.maxLives;
			Playfield.instance.setLivesHud(GunsAndGloryThread.lives);
			break;
		
		case COLLECTABLE_REWARD_CASH:
			GunsAndGloryThread.cash+=CASH_IN_CHEST;
			Playfield.setCashHud(GunsAndGloryThread.cash);
			
			break;
			
		case COLLECTABLE_REWARD_MORE_SPEED:
		case COLLECTABLE_REWARD_MORE_DAMAGE:
		case COLLECTABLE_REWARD_SLOW:
		case COLLECTABLE_REWARD_FIRE:
			// The timed bonuses pass their own id to setBonus with 60000 as the duration, then
			// fall through to case 0's break.
			u.setBonus(unit, 60000);
		case 0:
			break;
		
			
		}
		
		int messageString = determineRandomMessage(unit);
		
		despawn = true;
		// Restarting at 499 gives the despawn countdown in update the same length as the spawn
		// one; remove is set when it ends.
		animationTimer = 499;
		
		Playfield.mThread.mBalloonQueue.add(new SpeechBubble(
				Playfield.instance.getResources().getString(messageString), 1200L));
		
		// A queue of size one means no other bubble is showing, so this one starts at once,
		// centred with the speech bubble bitmap's size; later bubbles wait in the queue.
		if (Playfield.mThread.mBalloonQueue.size() == 1) {
			Playfield.mThread.mBalloonQueue.peek().startAnimations(
					(Playfield.mThread.mCanvasWidth - BitmapManager.sharedInstance().getBitmap(
							R.drawable.gng_speechbubble).getWidth()) / 2,
					(Playfield.mThread.mCanvasHeight - BitmapManager.sharedInstance().getBitmap(
							R.drawable.gng_speechbubble).getHeight()) / 2);
		}
		Sound.playSound(R.raw.sound_level_up);
	}
		
	

	/**
	 * Both phases count down the single animationTimer and clamp it to 0 at the end; only the end
	 * of despawn sets remove.
	 */
	public void update() {
		if(spawn)
		{
			animationTimer-=GunsAndGloryThread.dt;
			if(animationTimer<=0)
			{
				animationTimer = 0;
				spawn = false;
			}
		}
		
		if(despawn)
		{
			animationTimer-=GunsAndGloryThread.dt;
			if(animationTimer<=0)
			{
				animationTimer = 0;
				despawn = false;
				remove = true;
			}
		}
	}
	
	@Override
	public void draw(Canvas c, int ox, int oy) {
		
		// Icon size in pixels: the 16-unit frame multiplied by the screen scaling factor.
		int newW = Math.round(GunsAndGloryThread.mScalingFactor * COLLECTABLE_FRAME_WIDTH);
		int newH = Math.round(GunsAndGloryThread.mScalingFactor * COLLECTABLE_FRAME_HEIGHT);
		

		int timer = 0;
		int w = 0;
		int h = 0;
		int bmp = R.drawable.bonus_box;
		// The effect sheet holds five frames side by side. Spawn plays them forward (timer 499
		// gives frame 0, 99 gives frame 4), and despawn plays them back from 4 to 0.
		if(spawn)
		{
			bmp = R.drawable.sfx_bonus_box;
			w = BitmapManager.sharedInstance().getBitmap(bmp).getWidth()/5;
			timer = (500-animationTimer)/100;
		}
		else if(despawn)
		{
			bmp = R.drawable.sfx_bonus_box;
			w = BitmapManager.sharedInstance().getBitmap(bmp).getWidth()/5;
			timer = animationTimer/100;
		}
		else
		{
			w = BitmapManager.sharedInstance().getBitmap(bmp).getWidth();
		}
		h = BitmapManager.sharedInstance().getBitmap(bmp).getHeight();
		
		// The sprite is anchored bottom-centre. It sits half its scaled width left of the object's
		// pixel position and its full scaled height above it; that position is fine units times
		// realTilesize / 7680.
		int xx = (int)(w*GunsAndGloryThread.tileSizeFactor/2);
		int yy = (int)(h*GunsAndGloryThread.tileSizeFactor);
		
		dst.set(
				(fineX * GunsAndGloryThread.realTilesize / 7680)+
				(ox * GunsAndGloryThread.realTilesize / 7680)-xx,
				(fineY * GunsAndGloryThread.realTilesize / 7680)+
				(oy * GunsAndGloryThread.realTilesize / 7680)-yy,
				(int)((fineX * GunsAndGloryThread.realTilesize / 7680)+
				(ox * GunsAndGloryThread.realTilesize / 7680)-xx+(w*GunsAndGloryThread.tileSizeFactor)),
				(int)((fineY * GunsAndGloryThread.realTilesize / 7680)+
				(oy * GunsAndGloryThread.realTilesize / 7680)-yy+(h*GunsAndGloryThread.tileSizeFactor)));
		
		if (Playfield.mThread.isObjectOnScreen(dst)) {
			src.set(w*timer, 0, w*(timer+1), h);
			c.drawBitmap(BitmapManager.sharedInstance().getBitmap(bmp), src, dst, null);
		}
		
		if(!spawn && !despawn){
			// Reward sheets have three frames unless the case below sets another count.
			int frameNum = STANDARD_FRAME_COUNT;
			switch (unit) {
			case 0:
				
				break;
	
			case COLLECTABLE_REWARD_MORE_LIFES:
				bmp = R.drawable.hud_bonus_sheriff;
				break;
	
			case COLLECTABLE_REWARD_CASH:
				bmp = R.drawable.hud_bonus_cash;
				break;
	
			
			case COLLECTABLE_REWARD_MORE_SPEED:		
				bmp = R.drawable.hud_bonus_speed;
				break;
	
			
			case COLLECTABLE_REWARD_MORE_DAMAGE:
				bmp = R.drawable.hud_bonus_damage;
				break;
	
			case COLLECTABLE_REWARD_SLOW:
				bmp = R.drawable.hud_bonus_stun;
				frameNum=6;
				break;
	
			case COLLECTABLE_REWARD_FIRE:
				bmp = R.drawable.hud_bonus_fire;
				frameNum =5;
				break;
				
			case COLLECTABLE_REWARD_RANDOM:		
				bmp = R.drawable.hud_bonus_random;
				break;
	
			}
			
			w = BitmapManager.sharedInstance().getBitmap(bmp).getWidth()/(frameNum);
			h = BitmapManager.sharedInstance().getBitmap(bmp).getHeight();
			// Stepping through frameNum + 1 slots and mapping the last slot to frame 1 gives a
			// ping-pong. With three frames the order is 0, 1, 2, 1, each held for 100 units of
			// NOW.
			timer = (int)(GunsAndGloryThread.NOW/100%(frameNum+1));
			if(timer == frameNum)timer=1;
			
			
			
			// bob the icon up and down
			animTime = animTime+direction*0.1;
			// animTime moves 0.1 per draw call and turns at 0 and 1, so the bob speed follows the
			// draw rate.
			if(animTime<0){
				animTime = 0;
				direction=1;
			}
			else if(animTime>1){
				animTime = 1;
				direction = -1;
			}
				
			// scale*2/2 equals scale, so the lift is scale times sin(animTime), from 0 to about
			// 0.84 of scale.
			double d = GunsAndGloryThread.scale*2/2*Math.sin(animTime);
			// The icon's bottom edge sits yy pixels above the anchor, so it floats two icon
			// heights above the chest plus the bob.
			yy = newH*2+(int)d;
			dst.set(
					(fineX + ox) * GunsAndGloryThread.realTilesize / 7680-newW/2,
					(fineY + oy) * GunsAndGloryThread.realTilesize / 7680-
					(yy+newH),
					(fineX + ox) * GunsAndGloryThread.realTilesize / 7680-newW/2+newW,
					(fineY + oy) * GunsAndGloryThread.realTilesize / 7680-
					(yy+newH)+newH);
		
		
			
			
			if (Playfield.mThread.isObjectOnScreen(dst)) {
				src.set(w*timer, 0, w*(timer+1), h);
				c.drawBitmap(BitmapManager.sharedInstance().getBitmap(bmp), src, dst, null);
			}
		}
	}
	/**
	 * Bob phase and its direction of travel, kept per chest and advanced only by draw.
	 */
	private double animTime = 0.0;
	private int direction = 1;
	
	public void addToObjectManager(GameObjectManager gom){
		super.addToObjectManager(gom);
		// After the base registration, chests are also listed in gameObjectsChests.
		gom.gameObjectsChests.add(this);
		
	}

	/**
	 * Maps a concrete reward id to its message string resource; 0 and unknown ids give -1.
	 */
	private int determineRandomMessage(int unit) {
		switch (unit) {
		case COLLECTABLE_REWARD_MORE_LIFES:
			return R.string.T_BONUS_04;
		case COLLECTABLE_REWARD_CASH:
			return R.string.T_BONUS_01;
		case COLLECTABLE_REWARD_MORE_SPEED:
			return R.string.T_BONUS_02;
		case COLLECTABLE_REWARD_MORE_DAMAGE:
			return R.string.T_BONUS_03;
		case COLLECTABLE_REWARD_SLOW:
			return R.string.T_BONUS_05;
		case COLLECTABLE_REWARD_FIRE:
			return R.string.T_BONUS_06;
		case 0:
		default:
			return -1;
		}
	}
}
