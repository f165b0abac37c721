/*
 * A unit's shot at an enemy is modelled here from spawn until its effect ends. The constructor
 * reads the shooter's design data, packs and unpacks a spawn offset, and sizes the flight time by
 * distance and the resolve time by damageStyle. Each tick move() counts currentStepsToTarget down
 * by GunsAndGloryThread.dt and interpolates between start and end, homing on a live target. Once
 * the count hits zero, move() sets resolve and counts currentStepsToResolve down instead. draw()
 * reads those counters and the resolve flag to pick sprites, frames and arc height, so it depends
 * on move() having run first.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.fx.FxFactory;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.units.GameObjectUnit;

public class GameObjectShot extends GameObject {

	/**
	 * Multiplier for the side length of the square drawn for AMMO_BULLET in draw().
	 */
	public static final int BULLET_SIZE = 1;

	/**
	 * The AMMO_* values are compared against damageStyle in move() and draw(), so they match the
	 * damageStyle cases 0 to 6 in the constructor switch.
	 */
	public static final int AMMO_BULLET = 0;
	public static final int AMMO_ARROW = 1;
	public static final int AMMO_ARROW_FIRE = 2;
	public static final int AMMO_DYNAMITE = 3;
	public static final int AMMO_CANNONBALL = 4;
	public static final int AMMO_POISON = 5;
	public static final int AMMO_ROCKET = 6;

	public static final int DAMAGE_TYPE_LIGHT = 0;
	public static final int DAMAGE_TYPE_FIRE = 1;
	public static final int DAMAGE_TYPE_HEAVY = 2;
	public static final int DAMAGE_TYPE_POISON = 3;
	
	public static final int UNIT_ACTIVITY_NOTHING = 1;
	public static final int UNIT_ACTIVITY_GO_TO_INACTIVITY = 2;
	public static final int UNIT_ACTIVITY_READY_FOR_PURCHASE = 3;
	public static final int UNIT_ACTIVITY_ACTIVE = 4;

	/**
	 * Used in decideBonusDamage() as lower bounds: bonus 6 raises fire duration to at least this
	 * value, and bonus 5 raises slowdown duration to at least the STUN value.
	 */
	public static final int UNIT_BONUS_DURATION_FIRE = 5000;
	public static final int UNIT_BONUS_DAMAGE_FIRE = 12;
	public static final int UNIT_BONUS_DURATION_STUN = 2000;
	public static final int UNIT_BONUS_AREA_STUN = 3840; // = half a tile

	/**
	 * Compared with the squared fine-coordinate distance since the last splash point, so a rocket
	 * flags splash damage about once per tile it travels.
	 */
	private static final int ROCKET_SQUARE_RANGE = 7680 * 7680; // = 1 tile, squared
	
	// values from gamedesigner
	public int damageType;
	/**
	 * Selects the flight timing, the resolve length, the sound and the drawing branch; holds
	 * values 0 to 6, matching the AMMO_* constants.
	 */
	public int damageStyle;
	public int damage;
	public int postDamage;
	public int postDamageDuration;
	public int postSlowDownDuration;
	public int poisonDamage;
	public int poisonDuration;
	public int aoeRange;
	/**
	 * Measured in tenths of a tile, squared, with integer division before squaring: aoeRange 7680
	 * gives 10*10 = 100, and aoeRange 700 gives 0.
	 */
	public int aoeSquareRange;

	// damaging done this gametick?
	public boolean damageDone;
	// start resolving effects?
	public boolean resolve;
	// follow target?
	public boolean followTarget;
	// the enemy this shot flies to
	public GameObjectEnemy enemyTarget;

	// x,y target position in fine coordinates
	public int targetX, targetY;

	// speed of shot
	private int bulletSpeed;
	/**
	 * Percentage of the flight time that does not depend on distance; the remaining (100 -
	 * baseTimeBullet) percent scales with the distance to the target.
	 */
	private int baseTimeBullet = 0;

	// maximal square range of the shot
	private int maxSquareRange;
	
	private double direction;
	/**
	 * Nonzero only for rockets; divides the remaining step count inside the sine, so a larger
	 * value gives slower sway.
	 */
	private int zigZagFactor = 0;
	/**
	 * Unit vector perpendicular to the start-to-end line, set only for rockets; the zig-zag offset
	 * is applied along it.
	 */
	private double normalX;
	private double normalY;

	/**
	 * Set only for rockets: the square root of the larger of the two square ranges, used to scale
	 * rocket timing and the length of a rocket's extension.
	 */
	private int maxRange;

	public int		maxStepsToTarget;		// maximal number of steps the shot can take to reach the enemy
	public int		maxStepsToResolve;		// maximal number of steps the shot takes for resolving
	
	public int currentStepsToTarget;	// the current number of steps the shot needs to reach the enemy for moving
	public int currentStepsToResolve;	// the current number of steps the shot needs for resolving (like explosion of dynamite etc.)
	
	/**
	 * Origin of the linear interpolation in move(); it stays fixed even when a rocket's end point
	 * is moved.
	 */
	public int startX, startY;	
	public int endX, endY;
	
	/**
	 * Position before the current move() call; draw() uses it for the arrow trail, and move()
	 * compares it with the new position to get its return value.
	 */
	public int oldX, oldY, oldZ;
	
	/**
	 * Point where the rocket last flagged splash damage; the next flag needs more than one tile of
	 * travel from here.
	 */
	public int lastRocketX, lastRocketY;
	private int currentRocketSquareRange;

	/**
	 * Lets a rocket extend its flight only once, so reaching the new end point detonates it
	 * instead of extending again.
	 */
	private boolean hasRocketJumped;

	/**
	 * Set true by move() on each splash interval and on detonation; the constructor starts it
	 * false.
	 */
	public boolean doRocketDamage;

	public int lastMovingDirection;
	public int movingDirection;
	public int animationForDirection;

	public int activityStatus;

	/**
	 * Scratch values recomputed in every draw() call for the current sprite and strip frame.
	 */
	int animImage;
	int animFrame;
	
	private Paint mBulletPaint = new Paint();
	private Paint mFirePaint = new Paint();
	private Paint mPaint3 = new Paint();
	
	/**
	 * Static and shared by all shots; every constructor sets it to scale(-1, 1), a horizontal flip
	 * about x = 0.
	 */
	private static Matrix mMirrorMatrix = new Matrix();
	private RectF mMirrorRectF = new RectF();
	
	public GameObjectShot( int _fineX, int _fineY, int _fineZ, GameObjectUnit _shooter, GameObjectEnemy _enemyTarget, int _squareRange, int _maxSquareRange)
	{
		mMirrorMatrix.setScale(-1, 1);
		
		mBulletPaint.setARGB(255, 127, 0, 0);
		mFirePaint.setColor(Color.rgb(63, 0, 0));
		mPaint3.setColor(Color.rgb(122, 50, 35));
		
		fineX = _fineX;
		fineY = _fineY;
		fineZ = _fineZ;
		
		// set the max square range of this bullet
		maxSquareRange = _maxSquareRange;
		
		// keep enemy target
		enemyTarget = _enemyTarget;
		
		// apply the shooters offset fine position and use it as start point
		int finalOffset = getShotSpawningOffset(_shooter, _enemyTarget);
		// Undoes the +7680 / +2*7680 bias from getShotSpawningOffset(). Both packed parts are
		// positive and below 65536, so % and / recover them exactly. Example: unit offsets 0 and
		// shot to the right give X = 4300+7680 = 11980 and Y = 15360, so this yields 4300 and 0.
		int finalOffsetX = finalOffset%65536-768*10;
		int finalOffsetY = finalOffset/65536-768*20;

		fineX += finalOffsetX;
		fineY += finalOffsetY;

		startX = fineX;
		startY = fineY;
				
		normalX = 0;
		normalY = 0;

		lastRocketX = startX;
		lastRocketY = startY;
		doRocketDamage = false;
		hasRocketJumped = false;
		
		// Tile coordinates are the fine coordinates divided by 7680.
		fullX = fineX/7680;
		fullY = fineY/7680;		
		fullZ = _fineZ/7680;		

		followTarget = true;
		damageDone = false;
		resolve = false;

		// Get needed values from the game designer for this shot
		int[] unitTypeData = _shooter.getGameDesignData(_shooter.upgradeLevel);
		damage = unitTypeData[3];
		damageType = unitTypeData[2];
		damageStyle = unitTypeData[12];
	
		postDamage = unitTypeData[6];
		// avg 100%
		postDamageDuration = (int)((unitTypeData[7] * 100)/100);
		// avg 100%
		postSlowDownDuration = (int)((unitTypeData[13] * 100)/100);
	
		// avg 100%
		poisonDuration = (int)((unitTypeData[14] * 100)/100);
		poisonDamage = unitTypeData[15];

		aoeRange = unitTypeData[5];
		// Integer division by 7680 happens before squaring, so the range is truncated to whole
		// tenths of a tile.
		aoeSquareRange = (aoeRange*10/7680) * (aoeRange*10/7680);

		// 100 is standard speed for bullets
		bulletSpeed = unitTypeData[9];

		// 100 is standard speed for steps to calculate movement of shot
		maxStepsToTarget  = (int)((bulletSpeed * 100)/100);
		maxStepsToResolve = 0;

		// first of all set target (needed to correctly calculated the arc for example for Rocket =)
		setTarget(enemyTarget);
	
		// now set the specialities
		switch (damageStyle) {
			case 0: // bullet/lasso
				maxStepsToResolve = 0;
				baseTimeBullet = 10;
				break;
			case 1: // explosive arrow
				maxStepsToResolve = 0;
				baseTimeBullet = 50;
				break;
			case 2: // burn down
				maxStepsToResolve = 0;
				baseTimeBullet = 50;
				break;
			case 3: // dynamite
				maxStepsToResolve = 799;
				baseTimeBullet = 75;
				break;
			case 4: // cannon
				maxStepsToResolve = 799;
				baseTimeBullet = 75;
				break;
			case 5: // salesman
				// A poison shot resolves for its poison duration; draw() cycles its six frames for
				// that whole time.
				maxStepsToResolve = poisonDuration;
				baseTimeBullet = 75;
				break;
			case 6: // rocket
				maxStepsToResolve = 799;
				baseTimeBullet = 0;

				// normal vector of the line from start to end, used for the zig-zag flight
				double distSR = Math.sqrt( (endX-startX)*(endX-startX) + (endY-startY)*(endY-startY) );
				
				// (-dy, dx)/length is the left-hand perpendicular of the flight line, with length
				// 1.
				normalX = -(endY-startY) / distSR;
				normalY = (endX-startX) / distSR;
				
				break;
		}
				
		if (damageStyle == 6) {
			// Example: bulletSpeed 1000, square ranges 400 and 900 give maxRange 30 and tmpFac
			// 1000/3 = 333. Steps = (int)(100*100*20/30)/100*10 = 660, tmpSin = 1, and
			// zigZagFactor = ceil(660/π) = 211. The sine argument then runs from about π down to
			// 0, which is one half-wave per tmpSin.
			maxRange = (int) Math.sqrt(maxSquareRange < _squareRange ? _squareRange : maxSquareRange);
			int tmpFac = maxStepsToTarget/(maxRange/10);
			maxStepsToTarget /= 10;
			maxStepsToTarget = (int)(baseTimeBullet*maxStepsToTarget + (100-baseTimeBullet)*maxStepsToTarget*Math.sqrt(_squareRange)/maxRange)/100*10;
			int tmpSin = (int)(maxStepsToTarget/tmpFac);
			zigZagFactor = (int) Math.ceil( maxStepsToTarget/((double)tmpSin*Math.PI));
		} else {
			// scale the steps with the distance to the target
			maxStepsToTarget /= 10;
			// Flight time is linear in the squared range. Example: bulletSpeed 1000, base 10,
			// squareRange 400 of 900 gives (1000 + 90*100*400/900)/100*10 = 500 steps. A target at
			// full range gives 1000 steps.
			maxStepsToTarget = (int)(baseTimeBullet*maxStepsToTarget + (100-baseTimeBullet)*maxStepsToTarget*_squareRange/maxSquareRange)/100*10;
		}
		
		// reset these all
		currentRocketSquareRange = 0;
		currentStepsToTarget = maxStepsToTarget;
		currentStepsToResolve = maxStepsToResolve;

		// now decide a bonus for this shot
		decideBonusDamage(_shooter);

		// Sounds are only requested when the effect manager exists; the shot is built the same way
		// either way.
		if(GunsAndGloryThread.sfxm != null)
		{
			
			switch (damageStyle) {
			case 0: // bullet/lasso
				if (_shooter.unit == 1) {
					GunsAndGloryThread.sfxm.requestSfx(0, fineX, fineY);
				} else if (_shooter.unit == 6) {
					GunsAndGloryThread.sfxm.requestSfx(4, fineX, fineY);
				} else if (_shooter.unit == 5) {
					GunsAndGloryThread.sfxm.requestSfx(5, fineX, fineY);					
				} else {
					GunsAndGloryThread.sfxm.requestSfx(3, fineX, fineY);
				}
					
				break;
			case 1: // explosive arrow
			case 2: // burn down
				GunsAndGloryThread.sfxm.requestSfx(2, fineX, fineY);				
				break;
			case 3: // dynamite
				break;
			case 4: // cannon
				GunsAndGloryThread.sfxm.requestSfx(1, fineX, fineY);
				break;
			case 5: // salesman
				break;
			case 6: // rocket
				GunsAndGloryThread.sfxm.requestSfx(6, fineX, fineY);
				break;
			}

		}
		
	}

	/**
	 * Integer scaling by 150/100. Bonus 4 turns damage 25 into 37. Bonus 5 turns slowdown 1000
	 * into max(1500, 2000) = 2000. Any bonusAttribute other than 4, 5 or 6 leaves the values
	 * unchanged.
	 */
	private void decideBonusDamage(GameObjectUnit _shooter)
	{
		switch(_shooter.bonusAttribute)
		{
		case 4:
			damage = damage * 150 / 100;
			postDamage = postDamage * 150 / 100;
			poisonDamage = poisonDamage * 150 / 100;
			break;
		case 5:
			postSlowDownDuration = Math.max(postSlowDownDuration * 150 / 100, UNIT_BONUS_DURATION_STUN);
			break;
		case 6:
			postDamageDuration = Math.max(postDamageDuration * 150 / 100, UNIT_BONUS_DURATION_FIRE);
			postDamage 		   = Math.max(postDamage						, UNIT_BONUS_DAMAGE_FIRE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only units 12 and 22 get a horizontal shift of the shot origin; every other unit gets 0.
	 */
	public int getShotOffsetXForUnits(GameObjectUnit _shooter) {
		int offsetX = 0;
		
		switch (_shooter.unit)
		{
			case 12:
			case 22:
			{
				offsetX = 1152;
				break;
			}
		}
				
		return offsetX;
	}
	
	// vertical offset of the shot's origin for the shooting unit
	public int getShotOffsetYForUnits(GameObjectUnit _shooter) {
		// Units 1, 2, 3, 4, 6 and 32 use -3840, unit 12 uses -5760, unit 22 uses -3072, and any
		// other unit uses 0. Negative values move the origin toward smaller y.
		int offsetY = 0;
				
		switch (_shooter.unit)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 6:
			case 32:
			{
				offsetY = -3840;
				break;
			}
			case 12:
			{
				offsetY = -5760;
				break;
			}
			case 22:
			{
				offsetY = -3072;
				break;
			}
		}
				
		return offsetY;
	}
	
	// change a shots straight target position
	public void setTarget(GameObjectEnemy _enemy)
	{
		// Dereferences _enemy, so it must be non-null. Unlike move(), it does not apply the
		// quarter-tile lift used for bullets and arrows.
		enemyTarget = _enemy;
		endX = enemyTarget.fineX+enemyTarget.drawingOffsetX;
		endY = enemyTarget.fineY+enemyTarget.drawingOffsetY;
	}
	
	/**
	 * Sorts the shooter-to-enemy vector into one of eight directions or none, stores that
	 * direction on the shooter, and returns an origin offset packed as X + Y*65536. The dominant
	 * axis gets ±1, and the other axis gets ±1 only when its magnitude is more than half of the
	 * dominant one. Example: relX 100, relY -60 gives (1, -1), while relY -40 gives (1, 0). Ties
	 * go to the Y branch, and (0, 0) gives no direction.
	 */
	public int getShotSpawningOffset(GameObjectUnit _shooter, GameObjectEnemy enemyInRange) {
		int finalOffsetY = getShotOffsetYForUnits(_shooter);
		int finalOffsetX = getShotOffsetXForUnits(_shooter);
		int relX = enemyInRange.fineX - (finalOffsetX+_shooter.fineX);
		int relY = enemyInRange.fineY - (finalOffsetY+_shooter.fineY);

		int tmpXDir, tmpYDir;
		
		tmpXDir = 0;
		tmpYDir = 0;
		
		// if relX is bigger than relY, we have an X-Dir movement
		if( Math.abs(relX) > Math.abs(relY) ) 
		{
			if(relX > 0) {
				tmpXDir = 1;
				if(relY < 0 && -relY > relX/2) {
					tmpYDir = -1;
				} else if (relY > 0 && relY > relX/2) {
					tmpYDir = 1;
				} else {
					tmpYDir = 0;
				}
			} else {
				tmpXDir = 0;
			}
			if (relX < 0) {
				tmpXDir = -1;
				if(relY < 0 && -relY > -relX/2) {
					tmpYDir = -1;
				} else if (relY > 0 && relY > -relX/2) {
					tmpYDir = 1;
				}
			}
		} else {
			if(relY > 0) {
				tmpYDir = 1;
				if(relX < 0 && -relX > relY/2) {
					tmpXDir = -1;
				} else if (relX > 0 && relX > relY/2) {
					tmpXDir = 1;
				} else {
					tmpXDir = 0;
				}
			} else {
				tmpYDir = 0;
			}
			if (relY < 0) {
				tmpYDir = -1;
				if(relX < 0 && -relX > -relY/2) {
					tmpXDir = -1;
				} else if (relX > 0 && relX > -relY/2) {
					tmpXDir = 1;
				}
			}
		}
		
		// remember the direction of this shot
		_shooter.xDirLastShot = tmpXDir;
		_shooter.yDirLastShot = tmpYDir;
		
		// we hit a corner, so reduce the offset a bit ;))
		if(tmpXDir != 0 && tmpYDir != 0) {
			// Diagonals use 40% of a tile per axis (3072) against 56% (4300) for straight shots.
			// The diagonal length, √2*3072 ≈ 4344, stays close to the straight distance.
			finalOffsetX += tmpXDir*7680*40/100;
			finalOffsetY += tmpYDir*7680*40/100;
		} else {
			finalOffsetX += tmpXDir*7680*56/100;
			finalOffsetY += tmpYDir*7680*56/100;
		}

		// shooting downwards needs some more offset for these units
		if( (_shooter.unit == 3 || _shooter.unit == 32 ) && tmpYDir > 0 )
		{
			// Adds a quarter tile (1920) in +y for units 3 and 32 when they fire toward larger y.
			finalOffsetY += (tmpYDir * 7680/4);
		}
		
		// correct the position a bit to match the shooter
		finalOffsetX += 7680;
		finalOffsetY += 2*7680;

		// return the correct offset position
		return finalOffsetX+finalOffsetY*65536;
	}
	
	/**
	 * Returns true only when fineY decreased during this call.
	 */
	public boolean move() {

		boolean animDown = false;
		
		oldX = fineX;
		oldY = fineY;
		oldZ = fineZ;
		
		// The end point tracks the target only during flight; once resolve is set, the impact
		// point is frozen.
		if(followTarget && enemyTarget != null && !resolve)
		{
			endX = enemyTarget.fineX+enemyTarget.drawingOffsetX;
			endY = enemyTarget.fineY+enemyTarget.drawingOffsetY;

			// Bullets and both arrow styles aim a quarter tile (1920) above the target's reference
			// point.
			if(damageStyle == 0 || damageStyle == 2 || damageStyle == 1) {
				endY -= 7680/4;
			}
		}
		
		if(enemyTarget == null) 
		{
			followTarget = false;
		}

		// count down all steps if necessary
		currentStepsToTarget -= GunsAndGloryThread.dt;
		if(currentStepsToTarget <= 0)
			currentStepsToTarget = 0;
		
		// basic movement calculation from start to end value
		int newX = (startX*currentStepsToTarget+endX*(maxStepsToTarget-currentStepsToTarget))/maxStepsToTarget;
		int newY = (startY*currentStepsToTarget+endY*(maxStepsToTarget-currentStepsToTarget))/maxStepsToTarget;

		int fx;
		int fy;

		// rockets fly along a zig-zag line, everything else in straight lines
		if(zigZagFactor != 0)
		{
			// now calculate a zig zag value along the sin curve
			fx = (int) (Math.sin((double)currentStepsToTarget/(double)zigZagFactor) * normalX * 7680/5);
	        fy = (int) (Math.sin((double)currentStepsToTarget/(double)zigZagFactor) * normalY * 7680/5);
	        newX = newX + (int)fx;
	        newY = newY + (int)fy;
        }

		// now apply everything from the "basic" position calculation to the real fine position variables
		fineX = newX;
		fineY = newY;

		// a jumped rocket stops as soon as it leaves the canyon
		if(hasRocketJumped && !GunsAndGloryThread.bgm.isCanyon(fineX/7680, fineY/7680) )
		{
			// Zeroing the steps here lets the check below, with hasRocketJumped already true, go
			// straight into resolve on this same tick.
			endX = fineX;
			endY = fineY;
			currentStepsToTarget = 0;
		}
		
		if(currentStepsToTarget <= 0) {
			// distance flown so far, in tenths of a tile
			long fastX = (fineX - startX) *10/7680;
			long fastY = (fineY - startY) *10/7680;
			long fastLengthSquared = fastX*fastX + fastY*fastY;
			
			// A rocket that arrives before covering maxSquareRange is sent on once more instead of
			// detonating.
			if(damageStyle == GameObjectShot.AMMO_ROCKET && !hasRocketJumped && fastLengthSquared < maxSquareRange)
			{
				// first thing to do is flip the bonus boolean so no loop happens here
				hasRocketJumped = true;
				// remove the enemy as target, cause we fly somewhere else
				enemyTarget = null;
				
				// special case ... the rocket has barely moved
				if(fastLengthSquared < 10)
				{
					// we don't have anything to normalize with, because we're not moving at all
					// so we choose a random direction for the end position, based on maxRange
					
					// apply attributes like in the constructor (except everything regarding range)
					double randomAngle = Math.random()*2.0*Math.PI; 
					endX = (int) (startX + Math.cos(randomAngle)*maxRange*7680/10);
					endY = (int) (startY + Math.sin(randomAngle)*maxRange*7680/10);
					currentStepsToTarget = maxStepsToTarget = (int)((bulletSpeed * 100)/100);

				} else {

					// we set a new target by using the old direction vector
					// only regarding the remaining maxRange

					double zoomFactor = (double)maxRange / Math.sqrt(fastLengthSquared);

					// apply attributes like in the constructor (except everything regarding range)
					endX = startX + (int)((double)((endX-startX)*zoomFactor));
					endY = startY + (int)((double)((endY-startY)*zoomFactor));
					maxStepsToTarget = (int)((bulletSpeed * 100)/100);
					currentStepsToTarget = (int)((double)(maxStepsToTarget*(1-1/zoomFactor)));

				}

			} else {
				// Arrival. The one-time effects in the !resolve block fire on the first tick only;
				// later ticks only count the resolve time down.
				currentStepsToTarget = 0;

				if(!resolve)
				{
					if(damageStyle == GameObjectShot.AMMO_ROCKET)
					{
						doRocketDamage = true;
					}
					resolve = true;
					
					if( damageStyle == GameObjectShot.AMMO_POISON )
					{
						// Created once with the remaining resolve steps, so the effect lasts as
						// long as this shot's resolve phase.
						FxFactory.createAoePoison(this, aoeRange, currentStepsToResolve);
					}
					
				}
				currentStepsToResolve -= GunsAndGloryThread.dt;
				
				if(currentStepsToResolve <= 0)	
					currentStepsToResolve = 0;
			}			
			
		}
	
		// splash damage along the rocket's path
		if(damageStyle == GameObjectShot.AMMO_ROCKET)
		{
			// Squared distance in fine units; it must exceed 7680² (one tile) before the next
			// splash flag.
			currentRocketSquareRange = (fineX - lastRocketX)*(fineX - lastRocketX)+(fineY - lastRocketY)*(fineY - lastRocketY); 
			
			// test if the rocket needs to do splash damage
			if( currentRocketSquareRange > ROCKET_SQUARE_RANGE )
			{
				doRocketDamage = true;
				
				lastRocketX = fineX;
				lastRocketY = fineY;
			}
		}
		
		if(resolve)
		{
			// fineY is recomputed from the interpolation every tick, so this is a constant
			// one-unit shift while resolving, not a drift.
			fineY +=1;
		}
	
		fullX = fineX/7680;		
		fullY = fineY/7680;		
		
		if(oldY > fineY) {
			animDown = true;
		}
		
		return animDown;
			
	}

	@Override
	public void draw(Canvas _canvas, int _drawingOffsetX, int _drawingOffsetY) {

		// declare now all possibly used vars
		int dynamiteHeightOffset=0;
		// lerpFactor is the remaining flight fraction, running from 1 at launch to 0 at arrival,
		// and drives the arc height below.
		float lerpFactor = 0;
		
		if( damageStyle == GameObjectShot.AMMO_CANNONBALL )
		{
			lerpFactor = (float)currentStepsToTarget/(float)maxStepsToTarget;
			// Example for a cannonball: 1920 at launch, 960 + 11520 = 12480 at the midpoint, and 0
			// at impact. This value is subtracted from fineY when drawing, so the ball rises and
			// falls.
			dynamiteHeightOffset += (int)(lerpFactor*1920) + (int)(11520*Math.sin(lerpFactor*Math.PI));

		}
		if( damageStyle == GameObjectShot.AMMO_ROCKET )
		{
			lerpFactor = (float)currentStepsToTarget/(float)maxStepsToTarget;
			dynamiteHeightOffset += (int)(lerpFactor*1920) + (int)(1536*Math.sin(lerpFactor*Math.PI));

		}
		if( damageStyle == GameObjectShot.AMMO_DYNAMITE || damageStyle == GameObjectShot.AMMO_POISON )
		{
			lerpFactor = (float)currentStepsToTarget/(float)maxStepsToTarget;
			// The linear term is divided by 256, so the height is almost purely the 15360-unit
			// sine arc.
			dynamiteHeightOffset += (int)(lerpFactor*1920)/256 + (int)(15360*Math.sin(lerpFactor*Math.PI));
		}
		
		BitmapManager bmgr = BitmapManager.sharedInstance();
		switch(damageStyle) 
		{
		case GameObjectShot.AMMO_BULLET:
			// Fine coordinates become pixels through *realTilesize/7680, then shift by -scale/4;
			// the side length is scale*BULLET_SIZE*tileSizeFactor/2.
			_canvas.drawRect( 
				(fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680+GunsAndGloryThread.realTilesize*_drawingOffsetX/7680-GunsAndGloryThread.scale/4,
				(fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680+GunsAndGloryThread.realTilesize*_drawingOffsetY/7680-GunsAndGloryThread.scale/4,
				(fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680+GunsAndGloryThread.realTilesize*_drawingOffsetX/7680-GunsAndGloryThread.scale/4 + (int) (GunsAndGloryThread.scale * BULLET_SIZE * GunsAndGloryThread.tileSizeFactor/2f),
				(fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680+GunsAndGloryThread.realTilesize*_drawingOffsetY/7680-GunsAndGloryThread.scale/4 + (int) (GunsAndGloryThread.scale * BULLET_SIZE * GunsAndGloryThread.tileSizeFactor/2f), 
				mBulletPaint
			 );
			break;
		case GameObjectShot.AMMO_ARROW:  // fire
		case GameObjectShot.AMMO_ARROW_FIRE:  // fire

			
			// oldX and oldY start at 0 until move() stores a previous position, so no trail is
			// drawn before the first move.
			if(oldX != 0 && oldY != 0)
			{
				float currentX = (fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680;
				float currentY = (fineY+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680;
				float oldPosX = (oldX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680;
				float oldPosY = (oldY+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680;

				// The trail points back toward the old position, normalised to 50 time units.
				// Example: a 10-pixel move with dt 25 draws a 20-pixel line.
				double moveX = (double)((oldPosX-currentX)*50f)/(double)GunsAndGloryThread.dt;
				double moveY = (double)((oldPosY-currentY)*50f)/(double)GunsAndGloryThread.dt;

				animImage = R.drawable.sfx_fire;
				// Five-frame strip advanced every 100 time units of NOW; each frame is width/5
				// pixels wide.
				animFrame = (int)(GunsAndGloryThread.NOW/100 % 5);

				_canvas.drawLine(currentX,currentY, currentX+(int)moveX,currentY+(int)moveY, mFirePaint);
				
				int wOf1 = bmgr.getBitmap(animImage).getWidth()/5;
				int hOfImg = bmgr.getBitmap(animImage).getHeight();
				
				if(damageStyle == GameObjectShot.AMMO_ARROW_FIRE) {
					dst.set(
							(int) (currentX - wOf1*GunsAndGloryThread.tileSizeFactor/2.0f), 
							(int) (currentY + dynamiteHeightOffset - hOfImg*GunsAndGloryThread.tileSizeFactor/2.0f),
							(int) (currentX + wOf1*GunsAndGloryThread.tileSizeFactor/2.0f),
							(int) (currentY + dynamiteHeightOffset + hOfImg*GunsAndGloryThread.tileSizeFactor/2.0f)
					);
					
					src.set(wOf1*animFrame, 0, wOf1*(animFrame+1),hOfImg);
					_canvas.drawBitmap(bmgr.getBitmap(animImage), src, dst, null);
				}
			}

			break;
		case GameObjectShot.AMMO_DYNAMITE:
			
			int wOfImg = 0;
			int hOfImg = 0;
			
			if ( resolve ) {
				animImage = R.drawable.sfx_explosion;
				wOfImg = bmgr.getBitmap(R.drawable.sfx_explosion).getWidth()/8;
				hOfImg = bmgr.getBitmap(animImage).getHeight();
				
				// Eight frames: resolve steps 799 to 700 show frame 0, and 99 to 0 show frame 7.
				animFrame = 7 - currentStepsToResolve/100;

			} else {
				animImage = R.drawable.sfx_mexican_dynamite;
				animFrame = (int)((double)GunsAndGloryThread.NOW/100.0 % 3.0);
				wOfImg = bmgr.getBitmap(animImage).getWidth()/3;
				hOfImg = bmgr.getBitmap(animImage).getHeight();
			}

			
			int image = animImage;

			// The sprite is anchored at bottom-center and raised by the arc height on screen.
			dst.set(
				(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 - wOfImg*GunsAndGloryThread.tileSizeFactor/2.0f), 
				(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680 - hOfImg*GunsAndGloryThread.tileSizeFactor),
				(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 + wOfImg*GunsAndGloryThread.tileSizeFactor/2.0f),
				(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680)
			);
			
			src.set(wOfImg*animFrame, 0, wOfImg*(animFrame+1),hOfImg);			

			// setMatrix replaces the canvas transform with an x-flip, so dst is first mapped
			// through the same flip. The two flips cancel for position, and the bitmap is drawn
			// mirrored in place. restore() brings back the previous transform.
			_canvas.save();
			_canvas.setMatrix(mMirrorMatrix);
			mMirrorRectF.set(dst);
			mMirrorMatrix.mapRect(mMirrorRectF);
			
			dst.set( (int)mMirrorRectF.left, (int)mMirrorRectF.top, (int)mMirrorRectF.right, (int)mMirrorRectF.bottom);
						
			_canvas.drawBitmap(bmgr.getBitmap(image), src, dst, null);
			
			_canvas.restore();            
			break;
		case GameObjectShot.AMMO_POISON:
			
			if ( resolve ) {
				animImage = R.drawable.sfx_poison;
				wOfImg = bmgr.getBitmap(R.drawable.sfx_poison).getWidth()/6;
				hOfImg = bmgr.getBitmap(animImage).getHeight();

				// Six frames cycled every 100 steps: steps 1250 give frame 5 and 1150 give frame
				// 0, so the cycle advances as the steps fall.
				animFrame = 5 - (currentStepsToResolve/100) % 6;

			} else {
				animImage = R.drawable.sfx_salesman_bottle;
				animFrame = (int)((double)GunsAndGloryThread.NOW/100.0 % 3.0);
				wOfImg = bmgr.getBitmap(animImage).getWidth()/3;
				hOfImg = bmgr.getBitmap(animImage).getHeight();
			}
			
			int image2 = animImage;

			dst.set(
					(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 - wOfImg*GunsAndGloryThread.tileSizeFactor/2.0f), 
					(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680 - hOfImg*GunsAndGloryThread.tileSizeFactor),
					(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 + wOfImg*GunsAndGloryThread.tileSizeFactor/2.0f),
					(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680)
			);
			
			src.set(wOfImg*animFrame, 0, wOfImg*(animFrame+1),hOfImg);			

			_canvas.save();
			_canvas.setMatrix(mMirrorMatrix);
			mMirrorRectF.set(dst);
			mMirrorMatrix.mapRect(mMirrorRectF);
			
			dst.set( (int)mMirrorRectF.left, (int)mMirrorRectF.top, (int)mMirrorRectF.right, (int)mMirrorRectF.bottom);
						
			_canvas.drawBitmap(bmgr.getBitmap(image2), src, dst, null);
			
			_canvas.restore();
			break;			
		case GameObjectShot.AMMO_CANNONBALL:
			
			int wOfImg2 = 0;
			int hOfImg2 = 0;

			// The cannonball uses a single full-width frame, and unlike the other sprite branches
			// it is drawn without mirroring.
			if(!resolve) {
				animImage = R.drawable.sfx_cannon_ball;
				animFrame = 0;
				wOfImg2 = bmgr.getBitmap(R.drawable.sfx_cannon_ball).getWidth();
				hOfImg2 = bmgr.getBitmap(animImage).getHeight();
			}

			if ( resolve ) {
				animImage = R.drawable.sfx_explosion;
				wOfImg2 = bmgr.getBitmap(R.drawable.sfx_explosion).getWidth()/8;
				hOfImg2 = bmgr.getBitmap(animImage).getHeight();
				
				animFrame = 7 - currentStepsToResolve/100;
				
			}
			
			int image3 = animImage;
			
			dst.set(
					(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 - wOfImg2*GunsAndGloryThread.tileSizeFactor/2.0f), 
					(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680 - hOfImg2*GunsAndGloryThread.tileSizeFactor),
					(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 + wOfImg2*GunsAndGloryThread.tileSizeFactor/2.0f),
					(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680)
			);
			
			src.set(wOfImg2*animFrame, 0, wOfImg2*(animFrame+1), hOfImg2);			
			_canvas.drawBitmap(bmgr.getBitmap(image3), src, dst, null);
			
			break;	
		case GameObjectShot.AMMO_ROCKET:
			int wOfImg3 = 0;
			int hOfImg3 = 0;
			
			if( !resolve )
			{
				// calc angle of shot
				direction = Math.atan2(fineY - endY,fineX - endX );
				// set to a positive direction
				if(direction < 0)
				{
					direction += 2*Math.PI;
				}
				
				animImage = R.drawable.sfx_pyromaniac_rocket;
				animFrame = (int) (((double)8*(double)direction) / Math.PI);

				wOfImg3 = bmgr.getBitmap(R.drawable.sfx_pyromaniac_rocket).getWidth()/16;
				hOfImg3 = bmgr.getBitmap(animImage).getHeight();

			}
			if ( resolve ) {
				animImage = R.drawable.sfx_rocket_explosion;
				wOfImg3 = bmgr.getBitmap(R.drawable.sfx_rocket_explosion).getWidth()/8;
				hOfImg3 = bmgr.getBitmap(animImage).getHeight();
				
				animFrame = 7 - currentStepsToResolve/100;
			}
			
			int image4 = animImage;
			
			dst.set(
					(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 - wOfImg3*GunsAndGloryThread.tileSizeFactor/2.0f), 
					(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680 - hOfImg3*GunsAndGloryThread.tileSizeFactor),
					(int) ((fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 + wOfImg3*GunsAndGloryThread.tileSizeFactor/2.0f),
					(int) ((fineY-dynamiteHeightOffset+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680)
			);
			
			src.set(wOfImg3*animFrame, 0, wOfImg3*(animFrame+1), hOfImg3);			
			
			_canvas.save();
			_canvas.setMatrix(mMirrorMatrix);
			mMirrorRectF.set(dst);
			mMirrorMatrix.mapRect(mMirrorRectF);
			dst.set( (int)mMirrorRectF.left, (int)mMirrorRectF.top, (int)mMirrorRectF.right, (int)mMirrorRectF.bottom);
						
			_canvas.drawBitmap(bmgr.getBitmap(image4), src, dst, null);

			_canvas.restore();			
			break;			
		}
				
		// draw the indicator for movement if it's an arc movement shot
		if((damageStyle == GameObjectShot.AMMO_CANNONBALL || damageStyle == GameObjectShot.AMMO_DYNAMITE || damageStyle == GameObjectShot.AMMO_ROCKET || damageStyle == GameObjectShot.AMMO_POISON) && !resolve)
		{
			// Draws a short horizontal mark, scale wide on each side, at the ground point while
			// the shot flies over a canyon tile whose street value is 0.
			if(GunsAndGloryThread.bgm.isCanyon(fullX, fullY) && GunsAndGloryThread.bgm.getStreet(fullX, fullY) == 0)
			{
				_canvas.drawLine(
					(fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 - GunsAndGloryThread.scale *  2 / 2,
					(fineY+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680,
					(fineX+drawingOffsetX+_drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 + GunsAndGloryThread.scale *  2 / 2,
					(fineY+drawingOffsetY+_drawingOffsetY)*GunsAndGloryThread.realTilesize/7680,
					mPaint3
				 );
			}

			// After the shot passes the middle of its flight and its height drops below one tile,
			// a shot on level 1 moves to level 0 and the manager re-sorts its draw order. This
			// happens during drawing, not in move().
			if(lerpFactor<0.5f && dynamiteHeightOffset < 768*10 && fullZ == 1)
			{
				fullZ = 0;
				fineZ = 0;
				GunsAndGloryThread.gom.correctDrawOrder(this,true);
			}
		} 
	}

	@Override
	public void addToObjectManager(GameObjectManager _gom)
	{
		// The base registration runs first; the shot is also kept in gameObjectsShot, the
		// shot-specific list.
		super.addToObjectManager(_gom);
		_gom.gameObjectsShot.add(this);
	}


}
