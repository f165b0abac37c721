/*
 * Models one enemy unit on the playfield: its stats, its movement in fine coordinates (7680 fine
 * units per field), its sprite animation, damage and status effects, doc healing and drawing. The
 * constructor reads speed, hit points, reward and damage multipliers from the unit type's design
 * row, and picks a frame size and death style. move steps the position by velocity and dt and
 * saves the previous position, which undoMove and passesFieldCenter use. In a doc, move also flags
 * damaged enemies nearby, and each flagged enemy's heal call applies the points and clears the
 * flags. startDying clears isAlive and frees redirector fields, and draw then plays the death
 * sequence driven by deathAnimationCounter, with every sprite standing bottom-centred on the
 * unit's scaled position.
 */
package com.hg.gunsandglory.gamelogic;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.GameDesignOptics;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.util.Util;

public class GameObjectEnemy extends GameObject {

    public static final int ENEMY_TYPE_SETTLER_MALE = 1;
    public static final int ENEMY_TYPE_SETTLER_FEMALE = 2;
    public static final int ENEMY_TYPE_RIDER = 3;
    public static final int ENEMY_TYPE_COVERED_WAGON = 4;
    public static final int ENEMY_TYPE_STAGE_COASH = 5;
    public static final int ENEMY_TYPE_GOLD_TRANSPORT = 6;
    public static final int ENEMY_TYPE_BOSS = 7;
    public static final int ENEMY_TYPE_HORSE_NEUTRAL = 8;
    public static final int ENEMY_TYPE_DOC = 9;
	
	public static final int DEATH_STYLE_SETTLER_1 = 1;
    public static final int DEATH_STYLE_WAGON_1 = 11;
    public static final int DEATH_STYLE_HORSE_1 = 21;

    /**
     * Static, so all enemies share one matrix, and every constructor rebuilds it with the same
     * horizontal flip; draw both applies it to the canvas and maps destination rectangles through
     * it.
     */
    private static Matrix mMirrorMatrix;
    /**
     * Float copy of dst, needed because Matrix.mapRect works on RectF.
     */
    private RectF mMirrorRectF;
	
    public int maxHitPoints;
    public int hitPoints;
    public int speed, maxSpeed;
    /**
     * These hold a velocity rather than a unit direction: setDirection stores direction times
     * speed, move adds it scaled by dt, and getXDirection/getYDirection recover the sign.
     */
    public int xDir, yDir;
    public int unitGroup;
    public int animImage;
    /**
     * animFrmX/animFrmY are the walk sheet column and row; animFrame is the column on turn and
     * death sheets, and move also sets it to column + row*16 while walking.
     */
    int animStep, animFrmX, animFrmY, animFrame;

    /**
     * Source frame size in pixels, read from dimension resources and copied into
     * mCurrentFrameWidth/Height for src rectangles; it stays 0 for a unit value outside the nine
     * types.
     */
    private int mFrameWidth100;
    private int mframeHeight100;
    public int mCurrentFrameWidth;
    public int mCurrentFrameHeight;
    
    private boolean mMirrored;

    /**
     * Starts at 599 for settlers and the doc and at 799 for every other type; draw and
     * updateDeathAnimation take frame columns from its hundreds digit.
     */
    public int deathAnimationCounter;
    public byte deathAnimationStyle;
    
    /**
     * While above 0, move counts it down by dt and keeps the sprite chosen by setTurningFrame
     * instead of computing walk frames.
     */
    public int turningAnimationCounter;
    
    public boolean isAlive;
    
    EnemyDirector ed;
    
    /**
     * One-shot: move skips exactly one step while it is set, then clears it.
     */
    public boolean movementBlocked;
    public boolean poisoned;
    public int damagePoison;
    public int damageOverTime; //fire damage
    /**
     * getsDamaged only ever raises this to the longer of the current and new durations; draw shows
     * fire while damageOverTime is positive.
     */
    public int damageOverTimeCounter;
    public int slowDownTimeCounter;
    
    public int cashReward;

    public byte despawnOnNextFieldCounter;
    
    public byte[] damageKindPenetration; //array of 100 times damage resistance/damage multiplication, indexed by damage kind id
    
    public CollisionManager cm;
    public CollisionObject co;
    
    private boolean mIsWhite;
    
    /**
     * Position before the latest move step; undoMove restores it and passesFieldCenter compares
     * against it.
     */
    int oldX, oldY;
    
    public boolean wagonPartsCreated;
    
    Rect dummy = new Rect();
    private Paint rectPaint = new Paint();

    /**
     * Hit points restored per heal step at the base factor of 2000; heal scales it by hpFactor.
     */
    private static final int HEAL_POINTS = 4;
    /**
     * Interval between a doc's range scans, in the units of GunsAndGloryThread.dt that healTimer
     * accumulates.
     */
    private static float HEAL_DELAY = 1666.0f;
    /**
     * Length of the heal effects; healTimeCounter restarts at HEAL_TIME-1 and draw derives effect
     * frames from it.
     */
    private static final int HEAL_TIME = 700;
    /**
     * Squared range in tenths of a field: 900 is 30 tenths, so three fields.
     */
    private int healSquareRange = 900;
    
    private int squareRange; //helper for healing
    
    private int healTimeCounter = 0;
    private float healTimer = 0;
    /**
     * Set on a target by a doc's scan in move, then consumed and cleared by the target's own heal
     * call.
     */
    private boolean isBeingHealed;
    private boolean isHealingOthers;
    
    private boolean showHealFx;
    
    /**
     * Combined difficulty multiplier, kept so heal scales restored points the same way
     * maxHitPoints was scaled; 2000 leaves design values unchanged.
     */
    private int hpFactor;
    
    /**
     * Example: difficulty factors 100 and 100 give hpFactor 100*100*2/10 = 2000 and maxHitPoints =
     * design * 2000/2000, the design value; factors 50 and 100 give 1000 and half the design hit
     * points.
     */
    public GameObjectEnemy(int fineX, int fineY, int fineZ, int unit, int gameProgressDifficultyFactor, int unitOptionsFactor, int drawingOffsetX, int drawingOffsetY, int speedFactor, int unitGroup){
    	Resources r = GunsAndGloryApp.getApplication().getMapResources();
    	mMirrorRectF = new RectF();
    	mMirrorMatrix = new Matrix();
    	mMirrorMatrix.setScale(-1.0f, 1.0f); //horizontal mirroring
    	rectPaint.setStyle(Paint.Style.STROKE);
        this.fineX = fineX;																//sets current GOE's coordinates within the field
        this.fineY = fineY;
        this.fineZ = fineZ;

        // Full coordinates are field indices: fineX 11520 lies in field 1, at its centre.
        fullX = fineX/7680; 
        fullY = fineY/7680;
        fullZ = fineZ/7680;
        
        damageKindPenetration = new byte[4];
        
        this.unit = unit;
        // Design rows are indexed by unit-1, so unit types start at 1; speedFactor is a
        // percentage, e.g. design speed 60 with factor 150 gives 90.
        speed = maxSpeed = GameDesignData.enemyDesignData[unit-1][0]*speedFactor/100;				            	//movement speed by enemy type, scaled by the speed factor
        hpFactor = gameProgressDifficultyFactor * unitOptionsFactor * 2 / 10;
        maxHitPoints = GameDesignData.enemyDesignData[unit-1][1] * hpFactor/2000;     						//hit points by enemy type, scaled by the difficulty factors
        cashReward = GameDesignData.enemyDesignData[unit-1][2];
        for(int i = 0; i < 4; i++){
        	// Columns 3 to 6 of the design row are percent multipliers per damage kind;
        	// getsDamaged indexes them with shot.damageType, which must therefore be 0 to 3.
        	damageKindPenetration[i] = (byte)GameDesignData.enemyDesignData[unit-1][3+i]; 
        }
        
        
        // Integer scaling can round small design values down to 0; the clamp keeps every enemy at
        // a starting total of at least 1 hit point.
        if(maxHitPoints < 1){
        	maxHitPoints = 1;
        }
    	hitPoints = maxHitPoints;  
    	
        this.drawingOffsetX = drawingOffsetX;
        this.drawingOffsetY = drawingOffsetY;
    	this.unitGroup = unitGroup;

        animStep = 0;
        animFrmX = 0;
        animFrmY = 0;
        animFrame = 0;
        isAlive = true;
        movementBlocked = false;
        poisoned = false;
        damagePoison = 0;
        despawnOnNextFieldCounter = 0;
        
        if(Util.random(2) == 1){
        	mIsWhite = true;
        }else{
        	mIsWhite = false;
        }
        
        // Settlers and the doc share the pioneer frame size and the short 599 countdown; the
        // wagon-type units also reset wagonPartsCreated for their death handling.
        switch(unit){
	        case ENEMY_TYPE_SETTLER_MALE:
	        case ENEMY_TYPE_SETTLER_FEMALE: 
	        case ENEMY_TYPE_DOC: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_pioneer_female_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_pioneer_female_height_100);
	            deathAnimationCounter = 599;
	            deathAnimationStyle = DEATH_STYLE_SETTLER_1;
	            break;
	        case ENEMY_TYPE_RIDER: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_horseman_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_horseman_height_100);
	            deathAnimationCounter = 799;
	            deathAnimationStyle = DEATH_STYLE_HORSE_1;
	            break;
	        case ENEMY_TYPE_COVERED_WAGON: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_wagon_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_wagon_height_100);
	            deathAnimationCounter = 799;
	            deathAnimationStyle = DEATH_STYLE_WAGON_1;
	            wagonPartsCreated = false;
	            break;
	        case ENEMY_TYPE_STAGE_COASH: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_stagecoach_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_stagecoach_height_100);
	            deathAnimationCounter = 799;
	            deathAnimationStyle = DEATH_STYLE_WAGON_1;
	            wagonPartsCreated = false;
	            break;
	        case ENEMY_TYPE_GOLD_TRANSPORT: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_goldtransport_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_goldtransport_height_100);
	            deathAnimationCounter = 799;
	            deathAnimationStyle = DEATH_STYLE_WAGON_1;
	            wagonPartsCreated = false;
	            break;
	        case ENEMY_TYPE_BOSS: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_boss_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_boss_height_100);
	            deathAnimationCounter = 799;
	            deathAnimationStyle = DEATH_STYLE_HORSE_1;
	            break;
	        case ENEMY_TYPE_HORSE_NEUTRAL: 
	        	mFrameWidth100 = r.getDimensionPixelSize(R.dimen.frm_horsewagon_width_100);
	            mframeHeight100 = r.getDimensionPixelSize(R.dimen.frm_horsewagon_height_100);
	            deathAnimationCounter = 799;
	            deathAnimationStyle = DEATH_STYLE_HORSE_1;
	            break;
        }
        
        // Starts on the walk sheet; move switches back to it on every step once a turn countdown
        // has run out.
        setImageForUnit(unit);
    }

    /**
     * speed is multiplied in here, so a later change to speed only takes effect on the next call;
     * e.g. direction -1 with speed 50 stores xDir -50.
     */
    public void setDirection(int xDir, int yDir){
    	this.xDir = xDir*speed;
    	this.yDir = yDir*speed;
    }  
    //Code to create turn movement style
    public void setTurningFrame(int oldX, int oldY, int newX, int newY){

    	// Turn sheets have two columns: column 0 for turns joining a downward leg, column 1 for an
    	// upward leg, mirrored whenever the turn involves a rightward leg. The checks are not
    	// exclusive, so a later match overrides an earlier one; e.g. moving left (oldX -1) then
    	// down (newY 1) gives column 0 unmirrored. turningAnimationCounter is not set here.
    	setImageForTurningUnit(unit);
    	
    	if((oldX == -1 && newY == 1) || (oldY == 1 && newX == -1)){
    		mMirrored = false;
    		animFrame = 0;
    	}
    	if((oldX == 1 && newY == 1) || (oldY == 1 && newX == 1)){
    		mMirrored = true;
    		animFrame = 0;
    	}
    	if((oldX == -1 && newY == -1) || (oldY == -1 && newX == -1)){
    		mMirrored = false;
    		animFrame = 1;
    	}
    	if((oldX == 1 && newY == -1) || (oldY == -1 && newX == 1)){
    		mMirrored = true;
    		animFrame = 1;
    	}
    }
    
    public int getXDirection(){
    	// xDir -50 gives -50/50 = -1; a zero velocity, including one stored with speed 0, gives 0.
    	return (xDir != 0 ? xDir / Math.abs(xDir) : 0);
    }
    
    public int getYDirection(){
    	return (yDir != 0 ? yDir / Math.abs(yDir) : 0);
    }
    
    public void setEnemyDirection(EnemyDirector ed){
        this.ed = ed;
    }

    public void setImageForUnit(int unit){
    	switch(unit){
	        case ENEMY_TYPE_SETTLER_MALE: animImage = R.drawable.pioneer_male; break;
	        case ENEMY_TYPE_SETTLER_FEMALE: animImage = R.drawable.pioneer_female; break;
	        case ENEMY_TYPE_RIDER: animImage = R.drawable.horseman; break;
	        case ENEMY_TYPE_COVERED_WAGON: animImage = R.drawable.wagon; break;
	        case ENEMY_TYPE_STAGE_COASH: animImage = R.drawable.stagecoach; break;
	        case ENEMY_TYPE_GOLD_TRANSPORT: animImage = R.drawable.goldtransport; break;
	        case ENEMY_TYPE_BOSS: animImage = R.drawable.boss; break;
	        case ENEMY_TYPE_HORSE_NEUTRAL: if(mIsWhite){animImage = R.drawable.horse_wagon;}else{animImage = R.drawable.horse_wagon_white;} break;
	        case ENEMY_TYPE_DOC: animImage = R.drawable.doc; break;
        }
    }
    
    /**
     * Same mapping as setImageForUnit, except that riders and vehicles switch to their two-column
     * turn sheets; settlers, boss and doc keep their walk sheet.
     */
    public void setImageForTurningUnit(int unit){
    	switch(unit){
	        case ENEMY_TYPE_SETTLER_MALE: animImage = R.drawable.pioneer_male; break;
	        case ENEMY_TYPE_SETTLER_FEMALE: animImage = R.drawable.pioneer_female; break;
	        case ENEMY_TYPE_RIDER: animImage = R.drawable.horseman_turn; break;
	        case ENEMY_TYPE_COVERED_WAGON: animImage = R.drawable.wagon_turn; break;
	        case ENEMY_TYPE_STAGE_COASH: animImage = R.drawable.stagecoach_turn; break;
	        case ENEMY_TYPE_GOLD_TRANSPORT: animImage = R.drawable.goldtransport_turn; break;
	        case ENEMY_TYPE_BOSS: animImage = R.drawable.boss; break;
	        case ENEMY_TYPE_HORSE_NEUTRAL: if(mIsWhite){animImage = R.drawable.horse_wagon_turn;}else{animImage = R.drawable.horse_wagon_turn_white;} break;
	        case ENEMY_TYPE_DOC: animImage = R.drawable.doc; break;
        }
    }
    
    /**
     * Can only revert the last step of move, since that is where oldX/oldY are saved; the
     * direction to restore comes from the caller, and walk-cycle progress restarts at 0.
     */
    public void undoMove(int oldDirX, int oldDirY){
    	fineX = oldX;	
        fineY = oldY;

        fullX = (int)(fineX/7680.0f); 
        fullY = (int)(fineY/7680.0f);
        
        xDir = oldDirX;
        yDir = oldDirY;
        
        if(co != null){
        	// The collision object is anchored half a field (3840) up and left of the unit's
        	// position and is kept in step with every position change.
        	co.setPosition(fineX - 3840, fineY - 3840);
        }
        
        animStep = 0;
    }
    
    public void  move(){
    	
    	if(unit == ENEMY_TYPE_DOC){
    		healTimer += GunsAndGloryThread.dt;
    		// Subtracting instead of zeroing keeps leftover time, so scans average one per
    		// HEAL_DELAY even with uneven dt.
    		if(healTimer > HEAL_DELAY){
    			healTimer -= HEAL_DELAY;
    			
    			// The scan includes this doc itself, at distance 0, so a damaged doc heals itself;
    			// neutral horses and dead units are skipped.
    			int s = GunsAndGloryThread.gom.gameObjectsEnemy.size();
    			for(int i = 0; i < s; i++){
    				GameObjectEnemy goe = GunsAndGloryThread.gom.gameObjectsEnemy.elementAt(i);
    				if(goe.isAlive && goe.unit != ENEMY_TYPE_HORSE_NEUTRAL){
    					// Distance in tenths of a field, each coordinate truncated first: a target
    					// two fields to the side gives 20*20 = 400 < 900 and is in range, while
    					// exactly three fields gives 900 and is not.
    					squareRange = 
    							(fineX * 10 / 7680 - goe.fineX * 10 / 7680) * (fineX * 10 / 7680 - goe.fineX * 10 / 7680) +
    							(fineY * 10 / 7680 - goe.fineY * 10 / 7680) * (fineY * 10 / 7680 - goe.fineY * 10 / 7680);
    					
    					if(squareRange < healSquareRange){
    						if(goe != null && goe.hitPoints < goe.maxHitPoints){
    							// Only flags are set here; heal applies the points and clears the
    							// flags.
    							goe.isBeingHealed = true;
    							isHealingOthers = true;
    						}
    					}
    				}
    			}	
    		}	
    	}
    	
    	if(!movementBlocked){
	    	oldX = fineX;								//Preserve the old coordinates
	        oldY = fineY;
	        
	        // The compound assignment truncates the float result to int; e.g. xDir 50 with dt 20
	        // adds 50*20/100 = 10 fine units.
	        fineX += (float)(xDir)*GunsAndGloryThread.dt/100;				   	//Changes the X coordinate by xDir scaled with the frame time
	        fineY += (float)(yDir)*GunsAndGloryThread.dt/100;					//Changes the Y coordinate by yDir scaled with the frame time
	        
	        fullX = (int)((float)fineX/7680); 	//'full' X coordinate is the floored fine X over the conversion coefficient 
	        fullY = (int)((float)fineY/7680);		//'full' Y coordinate is the floored fine Y over the conversion coefficient

	        if(co != null){
	        	co.setPosition(fineX - 3840, fineY - 3840);
	        }
	        
	        
	        
	        if(turningAnimationCounter <= 0){
		        setImageForUnit(unit);
		        // Walk progress is the Manhattan distance moved, so frames advance per distance
		        // covered rather than per frame.
		        animStep += Math.abs(fineX - oldX) + Math.abs(fineY - oldY);
		        animStep = animStep % GameDesignOptics.enemyAnimationWalk[unit][GameDesignOptics.enemyAnimationWalk[unit].length - 1];  //travelled distance wrapped at the length of the walk cycle, so the animation follows the distance regardless of speed
		        
		        animFrmX = 0;                                               //walk table holds pairs of (frame column, step threshold)
		        if(Math.abs(fineX - oldX) > 0 || Math.abs(fineY - oldY) > 0){
		        	// The loop stops at the first pair whose threshold reaches animStep, and since
		        	// animStep stays below the table's last threshold it never runs past the last
		        	// pair; e.g. a table {0,100,1,200,2,300} with animStep 150 skips the first
		        	// pair and picks column 1.
		        	while(animStep > GameDesignOptics.enemyAnimationWalk[unit][animFrmX*2 + 1]){
		        		animFrmX++;
		        	} 
		        	animFrmX = GameDesignOptics.enemyAnimationWalk[unit][animFrmX*2];
	
		        	// The dominant axis picks the row; equal movement on both axes falls to the
		        	// vertical rows, with row 1 for increasing Y and row 2 for decreasing Y.
		        	if(Math.abs(fineX - oldX) > Math.abs(fineY - oldY)){
		        		if(fineX > oldX){         								//horizontal movement uses the first row, mirrored when moving right
		                	animFrmY = 0;
		                	mMirrored = true;
		                }
		        		if(fineX < oldX){
		        			animFrmY = 0;
		        			mMirrored = false;
		                }
		        	}else{
		        		if(fineY > oldY){
		        			animFrmY = 1;
		                }
		        		if(fineY < oldY){
		        			animFrmY = 2;
		                }
		        	}
		        	
		        	animFrame = animFrmX + animFrmY*16 +0 ;      			//frame index from column and direction row
		        }
	        }else{
	        	turningAnimationCounter -= GunsAndGloryThread.dt;
	        }
    	}else{
    		// A blocked step leaves position, oldX/oldY and animation untouched, so undoMove or
    		// passesFieldCenter after it still refer to the step before.
    		movementBlocked = false;
    	}
    }
    
    /**
     * Wagon 2, stagecoach 4, and 0 for every other type, including gold transport.
     */
    public int getAverageSpawningAmmountAfterDestruction(){
    	int returnValue = 0;
        if(unit == ENEMY_TYPE_COVERED_WAGON){
        	returnValue = 2;
        }
        if(unit == ENEMY_TYPE_STAGE_COASH){
        	returnValue = 4;
        }
        if(unit == ENEMY_TYPE_GOLD_TRANSPORT){
        	returnValue = 0;
        }
        return returnValue;
    }
    
    /**
     * Every type not listed costs 1.
     */
    public int getPenaltyForSurviving(){
    	int returnValue = 1;
        if(unit == ENEMY_TYPE_COVERED_WAGON){
        	returnValue = 2;
        }
        if(unit == ENEMY_TYPE_STAGE_COASH){
        	returnValue = 3;
        }
        if(unit == ENEMY_TYPE_GOLD_TRANSPORT){
        	returnValue = 4;
        }
        if(unit == ENEMY_TYPE_BOSS){
        	returnValue = 10;
        }
        return returnValue;
    }
    
    /**
     * Uses the thread-wide director rather than the ed set by setEnemyDirection, and force-unlocks
     * each redirector field this enemy holds blocked so that others can pass.
     */
    private void unblockDyingField(){
    	for(int ci = 0; ci < GunsAndGloryThread.ed.redirectorPoints.size(); ci++){
            EnemyDirectorField ef = GunsAndGloryThread.ed.redirectorPoints.elementAt(ci);
            if(ef.blockedBy == this){
            	ef.forceUnlock();
            }
        }
    }
    
    /**
     * Fields are freed, and sound 12 is requested for the three wagon types, only while a sound
     * manager exists; settlers and the doc free no fields here.
     */
    public void startDying(){
        isAlive = false;
        
        if(GunsAndGloryThread.sfxm != null){
	        if(unit == ENEMY_TYPE_COVERED_WAGON || unit == ENEMY_TYPE_STAGE_COASH || unit == ENEMY_TYPE_GOLD_TRANSPORT){
	        	unblockDyingField();
	        	GunsAndGloryThread.sfxm.requestSfx(12, fineX, fineY);
	        }else if(unit == ENEMY_TYPE_RIDER || unit == ENEMY_TYPE_HORSE_NEUTRAL || unit == ENEMY_TYPE_BOSS){
	        	unblockDyingField();
	        }
        }
        
        // Drops the player's priority target so nothing keeps aiming at a dying unit.
        if(GunsAndGloryThread.selectedPrioEnemy == this){//deselect
        	GunsAndGloryThread.selectedPrioEnemy = null;
        }
    }
    
    /**
     * Only the settler style changes the sprite: counter 599 gives column 5-5 = 0 and counter 0 to
     * 99 gives column 5, matching the six columns draw assumes for this sheet. Wagon and horse
     * deaths keep their unit sprite and get smoke in draw.
     */
    public void updateDeathAnimation(){
    	switch(deathAnimationStyle){
    		case DEATH_STYLE_SETTLER_1: animImage = R.drawable.sfx_death_pioneers;
    			animFrame = (5 - deathAnimationCounter/100);
    		break;
    	}
    }
    
    /**
     * True when the last step crossed a field's centre line (offset 3840 within 7680) in the
     * direction of travel, on either axis. Adding 15360 keeps the remainder non-negative for
     * coordinates down to -15360, since Java's % keeps the dividend's sign. Example: oldX 11400 to
     * fineX 11600 gives offsets 3720 < 3840 and 3920 >= 3840, so true.
     */
    public boolean passesFieldCenter(){
    	if(((oldX + 15360) % 7680 < 3840) && 
    			  ((fineX + 15360) % 7680 >= 3840) && fineX > oldX){
    		return true;
    	}
    	if(((oldX + 15360) % 7680 > 3840) && 
      		  ((fineX + 15360) % 7680 <= 3840) && fineX < oldX){
    		return true;
    	}

    	if(((oldY + 15360) % 7680 < 3840) && 
    			  ((fineY + 15360) % 7680 >= 3840) && fineY > oldY){
    		return true;
    	}
    			
    	if(((oldY + 15360) % 7680 > 3840) && 
      		  ((fineY + 15360) % 7680 <= 3840) && fineY < oldY){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Neutral horses take no damage. Damage is scaled by the percent multiplier for the shot's
     * kind, rounding down: 40 damage at 80 gives 32. Hit points may drop below zero, and nothing
     * here starts dying.
     */
    public void getsDamaged(GameObjectShot shot){
    	if(unit != ENEMY_TYPE_HORSE_NEUTRAL){
    		int shotDamage = (shot.damage * damageKindPenetration[shot.damageType] / 100);
    		
    		hitPoints -= shotDamage; 
    		
    		// The newest fire damage replaces the old value, while the duration is only ever
    		// extended.
    		if(shot.postDamage > 0){
    			damageOverTime = shot.postDamage;
    			if(damageOverTimeCounter < shot.postDamageDuration){
    				damageOverTimeCounter = shot.postDamageDuration;
    			}
    		}
    		
    		if(shot.postSlowDownDuration > 0){
    			if(slowDownTimeCounter < shot.postSlowDownDuration){
    				slowDownTimeCounter = shot.postSlowDownDuration;
    			}
    		}
    	}
    }
    
    /**
     * Keeps the strongest poison damage seen; the shot's duration only gates the effect and is not
     * stored.
     */
    public void getsPoisoned(GameObjectShot shot){
    	if(unit != ENEMY_TYPE_HORSE_NEUTRAL){
	    	if(shot.poisonDuration > 0){
	    		poisoned = true;
	    		if(damagePoison < shot.poisonDamage){
	    			damagePoison = shot.poisonDamage;
	    		}
	    	}
    	}
    }
    
    /**
     * heal counts the effect timer down and clamps it at 0. A flagged, damaged, living unit gains
     * hpFactor*4/2000 points, e.g. 4 at factor 2000 and 0 below 500, capped at maxHitPoints. A doc
     * flagged itself takes that branch and requests no sound that call. Both flags are false
     * afterwards, so the next scan decides afresh.
     */
    public void heal(){
    	healTimeCounter -= GunsAndGloryThread.dt;
    	
    	if(healTimeCounter < 0){
    		healTimeCounter = 0;
    		showHealFx = false;
    	}
    	
    	if(isBeingHealed){
    		if(hitPoints < maxHitPoints && hitPoints > 0){
    			showHealFx = true;
        		hitPoints += hpFactor * HEAL_POINTS / 2000;
        		if(hitPoints > maxHitPoints){
        			hitPoints = maxHitPoints;
        		}
        		healTimeCounter = HEAL_TIME-1;
    		}
    		isBeingHealed = false;
    	}else if(isHealingOthers){
    		GunsAndGloryThread.sfxm.requestSfx(13, fineX, fineY);
    		healTimeCounter = HEAL_TIME-1;
    	}
    	isHealingOthers = false;
    }

    @Override
    public void draw(Canvas c, int offsetX, int offsetY){
        // Default 3x3 sheet grid; width and height derived from it size the destination, while src
        // uses the resource frame size.
        int frameCount = 3;
        int frameCountY = 3;

        mCurrentFrameWidth = mFrameWidth100;
        mCurrentFrameHeight = mframeHeight100;

        
        BitmapManager bmm = BitmapManager.sharedInstance();
        
        boolean drawUnit = false;
        int width, height;
        // The unit sprite stays visible while alive, for the whole settler death, and for wagon
        // and horse deaths only while the counter is above 350, after which only smoke remains.
        if(deathAnimationStyle == DEATH_STYLE_WAGON_1 && deathAnimationCounter > 350 && !isAlive){
        	drawUnit = true;
        }
        if(deathAnimationStyle == DEATH_STYLE_HORSE_1 && deathAnimationCounter > 350 && !isAlive){
        	drawUnit = true;
        }
        if(deathAnimationStyle == DEATH_STYLE_SETTLER_1 && !isAlive){
        	drawUnit = true;
        }
        if(isAlive){
        	drawUnit = true;
        }
        
        if(drawUnit){
        	
        	//healing shadow below the doc while healing
        	if(unit == ENEMY_TYPE_DOC && healTimeCounter > 0){
        		// As the counter falls from 699 the shadow shows columns 2, 1, then 0 of its four.
        		int frameCol = healTimeCounter / 250 % 4;
        		width = bmm.getBitmap(R.drawable.sfx_heal_shadow).getWidth() / 4;
        		height = bmm.getBitmap(R.drawable.sfx_heal_shadow).getHeight();
        		src.set(width*frameCol, 0, width*(frameCol+1), height);
        		// Screen point is the fine position plus offsets scaled by realTilesize per 7680;
        		// the sprite is centred on it horizontally and stands on it, sized by the sheet
        		// frame times tileSizeFactor.
        		dst.set(
        				(int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
        				(int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*GunsAndGloryThread.tileSizeFactor), 
        				(int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
        				(int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680));
        		
        		if(Playfield.mThread.isObjectOnScreen(dst)){
        			c.drawBitmap(bmm.getBitmap(R.drawable.sfx_heal_shadow), src, dst, null);
        		}
        	}
	        
	        // These sheets have four columns instead of three.
	        switch(this.animImage){
	            case R.drawable.horseman: frameCount = 4; frameCountY = 3; break;
	            case R.drawable.horse_wagon_white: frameCount = 4; frameCountY = 3; break;
	            case R.drawable.horse_wagon: frameCount = 4; frameCountY = 3; break;
	        }
	        
	        if(animImage == R.drawable.sfx_death_pioneers){
	        	width = bmm.getBitmap(animImage).getWidth() / 6;
	        	height = bmm.getBitmap(animImage).getHeight();
	        	
	        	src.set(mCurrentFrameWidth*animFrame, 0, 
	                    mCurrentFrameWidth*(animFrame+1), mCurrentFrameHeight);
	        }else{
	
	        	width = bmm.getBitmap(animImage).getWidth() / frameCount;
	        	height = bmm.getBitmap(animImage).getHeight() / frameCountY;
	        	
		        src.set(mCurrentFrameWidth*animFrmX, mCurrentFrameHeight*animFrmY, 
		                mCurrentFrameWidth*(animFrmX+1), mCurrentFrameHeight*(animFrmY+1)); //source rectangle of the current frame (left, top, right, bottom)
	        }
	
	        // Turn sheets have two columns in one row, so this replaces the src chosen above with
	        // column animFrame.
	        if(animImage == R.drawable.wagon_turn ||
	        	animImage == R.drawable.stagecoach_turn ||
	        	animImage == R.drawable.goldtransport_turn ||
	        	animImage == R.drawable.horse_wagon_turn ||
	        	animImage == R.drawable.horse_wagon_turn_white ||
	        	animImage == R.drawable.horseman_turn){
	        	
	        	width = bmm.getBitmap(animImage).getWidth()/2;
	        	height = bmm.getBitmap(animImage).getHeight();
	        	
	        	
	        	src.set(mCurrentFrameWidth*animFrame, 0, mCurrentFrameWidth*(animFrame+1), mCurrentFrameHeight);
	        }
	        
	        
	        //destination rectangle, anchored at the unit's bottom centre
	        dst.set(
	        		(int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680			+	GunsAndGloryThread.realTilesize*offsetX/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680		    +	GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680			+	GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680			+	GunsAndGloryThread.realTilesize*offsetY/7680));           	            

	        
	        if(Playfield.mThread.isObjectOnScreen(dst)){

	            // setMatrix replaces the canvas transform with the x flip, and mapping dst through
	            // the same matrix moves it to negative x so it lands back in place, reversed: dst
	            // 100..150 maps to -150..-100 and is drawn over 100..150. save/restore bracket the
	            // change.
	            if(mMirrored) {
	            	
	                c.save();

	                c.setMatrix(mMirrorMatrix);

	                mMirrorRectF.set(dst);

	                mMirrorMatrix.mapRect(mMirrorRectF);

	                dst.set((int) mMirrorRectF.left, (int) mMirrorRectF.top, (int) mMirrorRectF.right, (int) mMirrorRectF.bottom);
	            }

	            
	            c.drawBitmap(bmm.getBitmap(animImage), src, dst, null);
	            
	            if(mMirrored) c.restore();
	        }
        }
        // Smoke sheet has eight columns; counter 799 gives column 0 and 0 to 99 gives column 7.
        // Settler deaths use their own sheet instead.
        if(!isAlive){ 
	    	 //smoke explosion while dying
	    	 width = bmm.getBitmap(R.drawable.sfx_smoke_explosion).getWidth()
	        		/ 8;       
	         height = bmm.getBitmap(R.drawable.sfx_smoke_explosion).getHeight();
             
	    	 if(deathAnimationStyle == DEATH_STYLE_WAGON_1 || deathAnimationStyle == DEATH_STYLE_HORSE_1){

	        	int frameCol = 7-deathAnimationCounter/100;
		        dst.set(
		                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
		                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*GunsAndGloryThread.tileSizeFactor), 
		                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
		                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680));
		        
		        if(Playfield.mThread.isObjectOnScreen(dst)){
		        	src.set(width*frameCol, 0, width*(frameCol+1), height);
		        	c.drawBitmap(bmm.getBitmap(R.drawable.sfx_smoke_explosion), src, dst, null);
		        }
	        }
        }
        
        // Fire sits one sheet height above the base point (top at y-2h, bottom at y-h) and cycles
        // its five columns every 100 units of NOW.
        if(damageOverTime > 0 && isAlive){
        	width = bmm.getBitmap(R.drawable.sfx_fire).getWidth() / 5;       
        	height = bmm.getBitmap(R.drawable.sfx_fire).getHeight();
        	int frameCol = (int)((GunsAndGloryThread.NOW / 100) % 5);
        	
        	dst.set(
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*2*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - height*GunsAndGloryThread.tileSizeFactor));
	        
	        if(Playfield.mThread.isObjectOnScreen(dst)){
	        	src.set(width*frameCol, 0, width*(frameCol+1), height);
	        	c.drawBitmap(bmm.getBitmap(R.drawable.sfx_fire), src, dst, null);
	        }
	        
	        // Wagon-type units get two extra flames 640 fine units (a twelfth of a field) left and
	        // down; the second starts at that point and is twice as wide, and both rely on the
	        // first one's on-screen check.
	        if(unit == ENEMY_TYPE_COVERED_WAGON || unit == ENEMY_TYPE_GOLD_TRANSPORT || unit == ENEMY_TYPE_STAGE_COASH){
	        	dst.set(
		                (int)((fineX+drawingOffsetX-640+offsetX)*GunsAndGloryThread.realTilesize/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
		                (int)((fineY+drawingOffsetY+640+offsetY)*GunsAndGloryThread.realTilesize/7680 - (float)height*2*GunsAndGloryThread.tileSizeFactor), 
		                (int)((fineX+drawingOffsetX-640+offsetX)*GunsAndGloryThread.realTilesize/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
		                (int)((fineY+drawingOffsetY+640+offsetY)*GunsAndGloryThread.realTilesize/7680 - height*GunsAndGloryThread.tileSizeFactor));
		        
		        if(Playfield.mThread.isObjectOnScreen(dst)){
		        	c.drawBitmap(bmm.getBitmap(R.drawable.sfx_fire), src, dst, null);
		        	
		        	dst.set(
			                (fineX+drawingOffsetX-640)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680, 
			                (int)((fineY+drawingOffsetY+640)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*2*GunsAndGloryThread.tileSizeFactor), 
			                (int)((fineX+drawingOffsetX-640)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width)*GunsAndGloryThread.tileSizeFactor),
			                (int)((fineY+drawingOffsetY+640)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - height*GunsAndGloryThread.tileSizeFactor));
			        
		        	c.drawBitmap(bmm.getBitmap(R.drawable.sfx_fire), src, dst, null);
		        }
	        }
        }
        
        
        // Stun uses the same placement as fire, with six columns cycling every 100 units of NOW.
        if(slowDownTimeCounter > 0 && isAlive){
        	width = bmm.getBitmap(R.drawable.sfx_stun).getWidth() / 6;
        	height = bmm.getBitmap(R.drawable.sfx_stun).getHeight();
        	int frameCol = (int)((GunsAndGloryThread.NOW / 100) % 6);
        	
        	dst.set(
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*2*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - height*GunsAndGloryThread.tileSizeFactor));
	        
	        if(Playfield.mThread.isObjectOnScreen(dst)){
	        	src.set(width*frameCol, 0, width*(frameCol+1), height);
	        	c.drawBitmap(bmm.getBitmap(R.drawable.sfx_stun), src, dst, null);
	        }
        }
        
        // Counter 699 gives column 6 - 4893/700 = 0 and counter 0 gives column 6, so the seven
        // columns play forward as the timer falls; only healed targets set showHealFx.
        if(showHealFx && isAlive){
        	width = bmm.getBitmap(R.drawable.sfx_heal).getWidth() / 7;
        	height = bmm.getBitmap(R.drawable.sfx_heal).getHeight();
        	int frameCol = 6 - healTimeCounter * 7 / HEAL_TIME;
        	
        	dst.set(
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 - (float)(width/2)*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - (float)height*2*GunsAndGloryThread.tileSizeFactor), 
	                (int)((fineX+drawingOffsetX)*GunsAndGloryThread.realTilesize/7680 +GunsAndGloryThread.realTilesize*offsetX/7680 + (float)(width/2)*GunsAndGloryThread.tileSizeFactor),
	                (int)((fineY+drawingOffsetY)*GunsAndGloryThread.realTilesize/7680           +GunsAndGloryThread.realTilesize*offsetY/7680 - height*GunsAndGloryThread.tileSizeFactor));
	        
	        if(Playfield.mThread.isObjectOnScreen(dst)){
	        	src.set(width*frameCol, 0, width*(frameCol+1), height);
	        	c.drawBitmap(bmm.getBitmap(R.drawable.sfx_heal), src, dst, null);
	        }
        }
        
        
    }

    /**
     * super registers the object in the generic lists; the enemy-only list added to here is the
     * kind the doc scan in move walks through the thread's manager.
     */
    @Override
    public void addToObjectManager(GameObjectManager om){
        super.addToObjectManager(om);

        om.gameObjectsEnemy.add(this);
    }
}
