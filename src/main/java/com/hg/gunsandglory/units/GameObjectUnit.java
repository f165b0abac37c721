/*
 * Models a player unit on a tile map whose positions are kept in fine units of 7680 per tile,
 * covering its creation, per-frame movement and animation, shooting cooldowns, upgrades, bonuses,
 * drawing and savegame records. Units come from create, which checks the unlock state and then
 * builds either the base class or, by reflection, a subclass registered for the unit type in
 * registerUnitTypes. Each frame, makeMoveCheck turns the current direction into a requested step
 * and per-axis blocked flags. move then applies that step, picks the sprite frame and clears the
 * direction, and draw renders the result. Much shared state is read and written directly as static
 * fields of GunsAndGloryThread and Playfield, such as cash, camera goals, the selected unit and
 * the unit collision manager.
 */
package com.hg.gunsandglory.units;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.GameDesignOptics;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.gamelogic.CollisionManager;
import com.hg.gunsandglory.gamelogic.CollisionObject;
import com.hg.gunsandglory.gamelogic.CollisionOutput;
import com.hg.gunsandglory.gamelogic.GameObject;
import com.hg.gunsandglory.gamelogic.GameObjectCollectable;
import com.hg.gunsandglory.gamelogic.GameObjectManager;
import com.hg.gunsandglory.gamelogic.GameObjectShot;
import com.hg.gunsandglory.gamelogic.GameObjectSpawnLocation;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.CannonSmoke;
import com.hg.gunsandglory.graphics.LokSteam;
import com.hg.gunsandglory.levelpacks.LevelPack;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;

public class GameObjectUnit extends GameObject
{
	/**
	 * Time stamp, in GunsAndGloryThread.NOW units, of the last greeting; playGreetingsSound drops
	 * any request that comes within 1000 of it.
	 */
	private long mLastPlayedGreeting = 0;

	/**
	 * Single-sprite unit types. Types 1 to 6 have no entry in registeredUnitTypes, so create
	 * builds them as plain GameObjectUnit objects. Types 7 to 9 map to the DynamiteTrigger,
	 * DynamiteBox and Gambler subclasses.
	 */
	public static final int UNIT_TYPE_DESPERADO = 1;
	public static final int UNIT_TYPE_MAD_MEXICAN = 2;
	public static final int UNIT_TYPE_CANNON = 3;
	public static final int UNIT_TYPE_INDIAN = 4;
	public static final int UNIT_TYPE_SNIPER = 5;
	public static final int UNIT_TYPE_GRANDPA = 6;
	public static final int UNIT_TYPE_DYNAMITE_TRIGGER = 7;
	public static final int UNIT_TYPE_DYNAMITE_BOX = 8;
	public static final int UNIT_TYPE_GAMBLER = 9;
	
	public static final int UNIT_TYPE_PYROMANIAC = 35;
	public static final int UNIT_TYPE_SALESMAN = 36;
	/**
	 * UNIT_TYPE_COUNT is one above the highest type id defined here, 36.
	 */
	public static final int UNIT_TYPE_COUNT_1_6_1 = 34;
	public static final int UNIT_TYPE_COUNT = 37;
	
	/**
	 * Train and steamer ids start at this value, and registerUnitTypes maps each of them to
	 * TrainHorizontal, TrainVertical or Steamer. Types 35 and 36 lie above it but are
	 * single-sprite types handled in the switch statements below.
	 */
	public static final int FIRST_COMPOUND_UNIT_ID = 10;
	
	public static final int UNIT_TYPE_TRAIN_HORIZONTAL_1 = 10;
	public static final int UNIT_TYPE_TRAIN_HORIZONTAL_2 = 11;
	public static final int UNIT_TYPE_TRAIN_HORIZONTAL_GATTLING = 12;
	
	public static final int UNIT_TYPE_TRAIN_VERTICAL_1 = 20;
	public static final int UNIT_TYPE_TRAIN_VERTICAL_2 = 21;
	public static final int UNIT_TYPE_TRAIN_VERTICAL_GATTLING = 22;
	
	public static final int UNIT_TYPE_STEAMER_FRONT_1 = 30;
	public static final int UNIT_TYPE_STEAMER_FRONT_2 = 31;
	public static final int UNIT_TYPE_STEAMER_MIDDLE = 32;
	public static final int UNIT_TYPE_STEAMER_TAIL = 33;
	
	/**
	 * The constructor adds this to the y fine coordinate, a quarter of a 7680 tile.
	 * loadSaveGameData and passesFieldCenter subtract it again.
	 */
	public static final int UNIT_PLACEMENT_OFFSET_Y = 1920;
	
    /**
     * Values for activityStatus. READY_FOR_PURCHASE draws the sleeping portrait, and hire sets
     * ACTIVE. The GO_TO and LAST_STEP states keep xDir and yDir alive across move calls, while
     * every other state has them cleared.
     */
    public static final int UNIT_ACTIVITY_NOTHING = 1;
    public static final int UNIT_ACTIVITY_GO_TO_INACTIVITY = 2;
    public static final int UNIT_ACTIVITY_LAST_STEP_TO_SLEEP = 3;
    public static final int UNIT_ACTIVITY_READY_FOR_PURCHASE = 4;
    public static final int UNIT_ACTIVITY_ACTIVE = 5;
    public static final int UNIT_ACTIVITY_GO_TO_ACTIVITY = 6;
    public static final int UNIT_ACTIVITY_LAST_STEP_TO_ACTIVITY = 7;
	
	/**
	 * Base on-screen size, scaled by mScalingFactor, of the square hit box in beenHit and of the
	 * vertical offset in getHitValue.
	 */
	public static int UNKNOWN_STRANGE_IMAGE_SIZE = 36;
	
    /**
     * Maps unit type ids to subclasses. It stays null until registerUnitTypes runs, and create
     * reads it without a null check, so registration must come before the first create call.
     */
    private static Hashtable<Integer, Class<? extends GameObjectUnit>> registeredUnitTypes;
    
    /**
     * Running this again only puts the same keys and classes, so repeat calls leave the same
     * contents.
     */
    public static void registerUnitTypes()
    {
        if(registeredUnitTypes == null)
        {
            registeredUnitTypes = new Hashtable<Integer, Class<? extends GameObjectUnit>>();
        }
        
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_TRAIN_HORIZONTAL_1), TrainHorizontal.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_TRAIN_HORIZONTAL_2), TrainHorizontal.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_TRAIN_HORIZONTAL_GATTLING), TrainHorizontal.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_TRAIN_VERTICAL_1), TrainVertical.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_TRAIN_VERTICAL_2), TrainVertical.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_TRAIN_VERTICAL_GATTLING), TrainVertical.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_STEAMER_FRONT_1), Steamer.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_STEAMER_FRONT_2), Steamer.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_STEAMER_MIDDLE), Steamer.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_STEAMER_TAIL), Steamer.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_DYNAMITE_TRIGGER), DynamiteTrigger.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_DYNAMITE_BOX), DynamiteBox.class);
        registeredUnitTypes.put(Integer.valueOf(UNIT_TYPE_GAMBLER), Gambler.class);
    }
    
    /**
     * Returns null for a locked type, or when reflective construction fails and the error is
     * logged. A registered subclass is built through its declared constructor taking six ints and
     * a CollisionManager, called with the same arguments in the same order. A subclass without
     * exactly that constructor ends in the catch and yields null. Unregistered types fall back to
     * the base class.
     */
    public static GameObjectUnit create(int fx, int fy, int fz, int unitType, int group, int level, CollisionManager cm)
	{
	    if(!isUnlocked(unitType))
	    {
	        return null;
	    }
	    
	    Class<? extends GameObjectUnit> c = registeredUnitTypes.get(unitType);
	    if(c != null)
	    {
	        try
	        {
	            Constructor<? extends GameObjectUnit> constructor = c.getDeclaredConstructor(Integer.TYPE, Integer.TYPE, Integer.TYPE, 
	                    Integer.TYPE, Integer.TYPE, Integer.TYPE, CollisionManager.class);
	            return constructor.newInstance(fx, fy, fz, unitType, group, level, cm);
	        }
	        catch(Exception e)
	        {
	            Log.e("GnG", "Error creating unit object " + unitType + " instance", e);
	            return null;
	        }
	    }
	    else
	    {
    		return new GameObjectUnit(fx, fy, fz, unitType, group, level, cm);
	    }
	}
    
	/**
	 * Checks four conditions in order and stops at the first that unlocks: the profile-wide unlock
	 * flag, a missing unlock entry for the type, the current level being at least unlockData[0],
	 * or the level id in unlockData[1] already being finished. Example: with unlockData {5, 12} at
	 * level 3, the unit stays locked unless level 12 is finished.
	 */
	public static final boolean isUnlocked(int unitType)
	{
	    if(UserProfile.getCurrentProfile().hasAllUnitsUnlock())
	    {
	        return true;
	    }
	    
		int[] unlockData = GameDesignData.unlockUnitData.get(unitType);
		if(unlockData == null)
		{
		    return true; // no unlock needed
		}
		
		if(unlockData[0] <= LevelPack.getLevel(false))
		{
		    return true; // current level is unlocking
		}
		
		if(UserProfile.getCurrentProfile().isLevelFinished(unlockData[1]))
		{
		    return true; // unlocking level has been finished before
		}
		
		return false; // unit type is locked
	}
    
	// Movement Values
    public int movingDirection;
    /**
     * xDir and yDir are per-axis velocities in fine units, set by setDirection as direction times
     * speed. makeMoveCheck scales them by dt/100 into a step.
     */
    public int xDir, yDir;
    /**
     * Step lengths that makeMoveCheck works out and move applies in the same frame; a blocked axis
     * gets 0.
     */
    private int mRequestedChangeX, mRequestedChangeY;
    public int lastMovingDirection;
    public int lastX, lastY;
    
    /**
     * Bobbing state for the bonus icon in draw: animTime walks between 0 and 1 in steps of 0.1 per
     * draw call, and direction flips sign at each end.
     */
    private double direction = 1.0;
    private double animTime = 0.0;
    
    /**
     * speed is read from unitData[0] and costs from unitData[1] of the current upgrade level; hire
     * deducts costs from the cash.
     */
    public int speed;
    public int costs;
    
    // Animation Values
    public int animationForDirection;
    /**
     * animStep is walked distance accumulated by move, wrapped at the last entry of the walking
     * table. animFrmX and animFrmY are the column and row in the sprite sheet, and animFrame is
     * their flattened index.
     */
    public int animStep;
    public int animFrame;
    public int animFrmX;
    public int animFrmY; // 0 = NW, 1 = W , 2 = SW, 3 = S, 4 = N
    /**
     * Drawable id of the current sheet, which setImageForUnit and setImageForUnitShoot switch
     * between the normal, sleep and shot variants.
     */
    public int animImage;
    public int activityStatus;
    
    /**
     * Direction of the last shot, each -1, 0 or 1. While the shooting animation runs, move reads
     * it to pick the sprite row and the mirroring.
     */
    public int xDirLastShot;
    public int yDirLastShot;
    /**
     * Per-frame flags from makeMoveCheck; move leaves a blocked axis unchanged.
     */
    public boolean movementBlockedX;
    public boolean movementBlockedY;
    
    public int upgradeLevel;
    
    public int maxRange;
    /**
     * maxSquareRange is the square of the range in tenths of a tile, and mRangeForCircle is the
     * range in tiles used as the circle radius. Example: a range of 15360 gives 20 tenths, a
     * square of 400 and a radius of 2.
     */
    public int maxSquareRange;
    public float mRangeForCircle;
    
    /**
     * HUD icon drawable for the active bonus, chosen in setBonus and drawn above the unit by draw.
     */
    protected int hudBonusImage100;
    
    /**
     * Position at the start of the current move call; passesFieldCenter and the animation code
     * compare it with the new position.
     */
    public int oldX, oldY;
    
    public int unitGroup;
    
    /**
     * maxWeaponCooldown is read from unitData[8]. shoot resets currentWeaponCooldown to it, while
     * the constructor and upgradeUnit start it at half. Neither value is counted down in this
     * class.
     */
    public int maxWeaponCooldown;
    public int currentWeaponCooldown;
    
    /**
     * specialCoolDownCounter counts shots down from unitData[11], and shoot calls
     * weaponSpecialReload when it reaches zero. bonusAttribute is the bonus code from setBonus,
     * and bonusCounter its remaining amount, which must be positive before draw shows the icon.
     */
    public int specialCoolDownCounter;
    public int bonusAttribute;
    public int bonusCounter;
    
    private static final int FIRST_SHOOT_FRAME = 0;
    /**
     * shoot resets animFrmX to 0 once it has reached this value.
     */
    private static final int MAX_SHOOT_FRAMES = 2;
    
    /**
     * While isInShootingAnimation is set, move advances isShootingAnimationCounter by dt and takes
     * frames from the shooting table instead of the walking one. Any movement step on either axis
     * clears it.
     */
    public boolean isInShootingAnimation;
    public int isShootingAnimationCounter;
    
    public static final int UNIT_BUFF_DURATION = 60000;
    
    public int offsetGatlingY;
    
    /**
     * Optional effects. makeMoveCheck updates lokSfx whenever it is present. shoot creates
     * cannonSfx for cannon units, move updates it, and move drops it once its dust is gone.
     */
    protected LokSteam lokSfx;
    protected CannonSmoke cannonSfx;
    
    /**
     * cm is the collision manager the unit was created with. co is the unit's collision object
     * from that manager, and move shifts it by the same deltas as the fine position.
     */
    protected CollisionManager cm;
    public CollisionObject co;
    
    public boolean inactiveUnitReturnsToBase;
    
    /**
     * Frame size in pixels, truncated from dimension resources by setFrameSize, and the number of
     * frames per sprite row. draw copies the frame size into mCurrentFrameWidth and
     * mCurrentFrameHeight, which drawRangeCircle also reads.
     */
    protected int mFrameWidth100, mFrameHeight100;
    protected int mHowManyFramesInImageRow;
    public int mCurrentFrameWidth, mCurrentFrameHeight;
    
    /**
     * move sets mMirrored for right-facing rows. draw then flips the canvas with mMirrorMatrix, a
     * scale of -1 on x, and maps the destination rectangle through the same matrix using
     * mMirrorRectF.
     */
    protected boolean mMirrored;
    protected RectF mMirrorRectF = new RectF();
    protected Matrix mMirrorMatrix;
    
    /**
     * Starts false and is cleared again by each shoot, so the first non-shooting move call
     * afterwards reloads the normal sheet once through setImageForUnit.
     */
    private boolean mImageUpToDate;
    
    /**
     * Sets the position, creates the collision object, loads the sprite and derives range, speed,
     * cost and cooldowns from the design row for level. fullX, fullY and fullZ are tile indices
     * taken from the raw arguments, while fineY gets UNIT_PLACEMENT_OFFSET_Y added.
     */
    GameObjectUnit(int fx, int fy, int fz, int unit, int group, int level, CollisionManager cm)
    {
    	Resources res = GunsAndGloryApp.getApplication().getMapResources();
    	
       	mSelectionTolerance = res.getDimension(R.dimen.gs_selection_tolerance);
        
    	mMirrorMatrix = new Matrix();
    	mMirrorMatrix.setScale(-1, 1);
    	
        fineX = fx;
        fineY = fy + UNIT_PLACEMENT_OFFSET_Y;
        fineZ = fz;    	
        fullX = fx / 7680;
        fullY = fy / 7680;
        fullZ = fz / 7680;
        this.unit = unit;
        this.upgradeLevel = level;
        this.unitGroup = group;
        this.cm = cm;
        this.co = cm.createCollisionObject(this);
    	
    	// activityStatus is still 0 here, so the non-sleep sheet is chosen. loadSaveGameData and
    	// setUnitActivity call setImageForUnit again after changing the status.
    	setImageForUnit();
    	xDir = 0;
    	yDir = 0;
    	
    	int[] unitData = getGameDesignData(level);
    	maxRange = unitData[4];
    	// The range is converted to tenths of a tile with integer division before squaring, so it
    	// truncates: 10000 * 10 / 7680 = 13, squared 169.
    	maxSquareRange = (maxRange * 10 / 7680) * (maxRange * 10 / 7680);
    	// The cast to int makes the radius whole tiles: sqrt(169) / 10 = 1.3, stored as 1.0.
    	mRangeForCircle = (int)(Math.sqrt(maxSquareRange) / 10);
    	
    	speed = unitData[0];
    	costs = unitData[1];
    	// Multiplying by 100 and dividing by 100 leaves unitData[8] as it is. The unit starts with
    	// half of that cooldown.
    	maxWeaponCooldown = (unitData[8] * 100) / 100;
    	currentWeaponCooldown = maxWeaponCooldown / 2;
    	specialCoolDownCounter = unitData[11];
    	
    	movementBlockedX = false;
    	inactiveUnitReturnsToBase = false;
    }
    
    /**
     * Float dimensions are truncated to whole pixels.
     */
    protected void setFrameSize(float width, float height)
    {
    	mFrameWidth100 = (int)width;
    	mFrameHeight100 = (int)height;
    }
    
    /**
     * Returns 0, the invalid Android resource id, for any type not listed, which includes the
     * dynamite, gambler, train and steamer types.
     */
    public int getPortraitResId()
    {
    	switch(unit)
    	{
    	case UNIT_TYPE_DESPERADO:
    		return R.drawable.portrait_gunslinger;
    	case UNIT_TYPE_MAD_MEXICAN:
    		return R.drawable.portrait_mexican;
    	case UNIT_TYPE_CANNON:
    		return R.drawable.portrait_deserter;
    	case UNIT_TYPE_INDIAN:
    		return R.drawable.portrait_indian;
    	case UNIT_TYPE_GRANDPA:
    		return R.drawable.oregon_dakota_portrait_geezer;
    	case UNIT_TYPE_SNIPER:
    		return R.drawable.oregon_dakota_portrait_calamity;
    	case UNIT_TYPE_PYROMANIAC:
    		return R.drawable.portrait_pyromaniac;
    	case UNIT_TYPE_SALESMAN:
    		return R.drawable.portrait_salesman;
    	}
    	
    	return 0;
    }
    
    /**
     * Same type coverage as getPortraitResId, returning 0 for unlisted types; grandpa and sniper
     * use names 07 and 08.
     */
    public int getUnitNameResId()
    {
    	switch(unit)
    	{
    	case UNIT_TYPE_DESPERADO:
    		return R.string.T_UNIT_NAME_01;
    	case UNIT_TYPE_MAD_MEXICAN:
    		return R.string.T_UNIT_NAME_02;
    	case UNIT_TYPE_CANNON:
    		return R.string.T_UNIT_NAME_03;
    	case UNIT_TYPE_INDIAN:
    		return R.string.T_UNIT_NAME_04;
    	case UNIT_TYPE_GRANDPA:
    		return R.string.T_UNIT_NAME_07;
    	case UNIT_TYPE_SNIPER:
    		return R.string.T_UNIT_NAME_08;
    	case UNIT_TYPE_PYROMANIAC:
    		return R.string.T_UNIT_NAME_09;
    	case UNIT_TYPE_SALESMAN:
    		return R.string.T_UNIT_NAME_10;
    	}
    	
    	return 0;
    }
    
    /**
     * Hire prompt text per type, with 0 for types not listed.
     */
    public int getHireStringResId()
    {
    	switch(unit)
    	{
    	case UNIT_TYPE_DESPERADO:
    		return R.string.T_UNIT_HIRE_01;
    	case UNIT_TYPE_MAD_MEXICAN:
    		return R.string.T_UNIT_HIRE_02;
    	case UNIT_TYPE_CANNON:
    		return R.string.T_UNIT_HIRE_03;
    	case UNIT_TYPE_INDIAN:
    		return R.string.T_UNIT_HIRE_04;
    	case UNIT_TYPE_GRANDPA:
    		return R.string.T_UNIT_HIRE_07;
    	case UNIT_TYPE_SNIPER:
    		return R.string.T_UNIT_HIRE_08;
    	case UNIT_TYPE_PYROMANIAC:
    		return R.string.T_UNIT_HIRE_09;
    	case UNIT_TYPE_SALESMAN:
    		return R.string.T_UNIT_HIRE_10;
    	}
    	
    	return 0;
    }
    
    
    /**
     * Text shown when the cash does not cover the hire, with 0 for types not listed.
     */
    public int getNotEnoughCashStringResId()
    {
    	switch(unit)
    	{
    	case UNIT_TYPE_DESPERADO:
    		return R.string.T_UNIT_CANNOT_HIRE_01;
    	case UNIT_TYPE_MAD_MEXICAN:
    		return R.string.T_UNIT_CANNOT_HIRE_02;
    	case UNIT_TYPE_CANNON:
    		return R.string.T_UNIT_CANNOT_HIRE_03;
    	case UNIT_TYPE_INDIAN:
    		return R.string.T_UNIT_CANNOT_HIRE_04;
    	case UNIT_TYPE_GRANDPA:
    		return R.string.T_UNIT_CANNOT_HIRE_07;
    	case UNIT_TYPE_SNIPER:
    		return R.string.T_UNIT_CANNOT_HIRE_08;
    	case UNIT_TYPE_PYROMANIAC:
    		return R.string.T_UNIT_CANNOT_HIRE_09;
    	case UNIT_TYPE_SALESMAN:
    		return R.string.T_UNIT_CANNOT_HIRE_10;
    	}
    	
    	return 0;
    }
    
    /** sets the image and frame size for the unit type
     * depending on the current activity status */
    public void setImageForUnit()
    {
    	Resources res = GunsAndGloryApp.getApplication().getMapResources();
    	
    	// Pyromaniac and salesman reuse the sniper frame dimensions. For a type not in the switch,
    	// the frame size and animImage keep their previous values.
    	switch(unit)
    	{
    	case UNIT_TYPE_SNIPER:
    		setFrameSize(res.getDimension(R.dimen.frm_player_sniper_width_100), res.getDimension(R.dimen.frm_player_sniper_height_100));
    		animImage = R.drawable.player_scout;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_scout_sleep;
    		}
    		break;
    	case UNIT_TYPE_DESPERADO:
    		setFrameSize(res.getDimension(R.dimen.frm_player_gunsliger_width_100), res.getDimension(R.dimen.frm_player_gunsliger_height_100));
    		animImage = R.drawable.player_gunslinger;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_gunslinger_sleep;
    		}
    		break;
    	case UNIT_TYPE_MAD_MEXICAN:
    		setFrameSize(res.getDimension(R.dimen.frm_player_mexican_width_100), res.getDimension(R.dimen.frm_player_mexican_height_100));
    		animImage = R.drawable.player_mexican;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_mexican_sleep;
    		}
    		break;
    	case UNIT_TYPE_CANNON:
    		setFrameSize(res.getDimension(R.dimen.frm_player_cannon_width_100), res.getDimension(R.dimen.frm_player_cannon_height_100));
    		animImage = R.drawable.player_cannon;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_cannon_sleep;
    		}
    		break;
    	case UNIT_TYPE_INDIAN:
    		setFrameSize(res.getDimension(R.dimen.frm_player_indian_width_100), res.getDimension(R.dimen.frm_player_indian_height_100));
    		animImage = R.drawable.player_indian;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_indian_sleep;
    		}
    		break;
    	case UNIT_TYPE_GRANDPA:
    		setFrameSize(res.getDimension(R.dimen.frm_player_grandpa_width_100), res.getDimension(R.dimen.frm_player_grandpa_height_100));
    		animImage = R.drawable.player_geezer;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_geezer_sleep;
    		}
    		break;
    	case UNIT_TYPE_PYROMANIAC:
    		setFrameSize(res.getDimension(R.dimen.frm_player_sniper_width_100), res.getDimension(R.dimen.frm_player_sniper_height_100));
    		animImage = R.drawable.player_pyromaniac;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_pyromaniac_sleep;
    		}
    		break;
    	case UNIT_TYPE_SALESMAN:
    		setFrameSize(res.getDimension(R.dimen.frm_player_sniper_width_100), res.getDimension(R.dimen.frm_player_sniper_height_100));
    		animImage = R.drawable.player_salesman;
    		if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    		{
    			animImage = R.drawable.player_salesman_sleep;
    		}
    		break;
    	}    	
    	if(animImage != 0)
    	{
    		Bitmap bitmap = BitmapManager.sharedInstance().getBitmap(animImage);
    		// Frames per row is the sheet width in whole tiles. For example, a 384-pixel sheet
    		// with realTilesize 64 gives 6, which move uses to flatten the column and row into
    		// animFrame.
    		mHowManyFramesInImageRow = bitmap.getWidth() / GunsAndGloryThread.realTilesize;
    	}
    }
    
    /** sets the same image as setImageForUnit() but with shooting animations counted for
     * @param shot */
    protected void setImageForUnitShoot(GameObjectShot shot)
    {
    	// Unlike setImageForUnit, this ignores activityStatus and has no sleep variant. The row
    	// count is recomputed in the same way below.
    	Resources res = GunsAndGloryApp.getApplication().getMapResources();
    	
    	switch(unit)
    	{
    	case UNIT_TYPE_SNIPER:
    		setFrameSize(res.getDimension(R.dimen.frm_player_sniper_width_100), res.getDimension(R.dimen.frm_player_sniper_height_100));
    		animImage = R.drawable.player_scout_shot;
    		break;
    	case UNIT_TYPE_DESPERADO:
    		setFrameSize(res.getDimension(R.dimen.frm_player_gunsliger_width_100), res.getDimension(R.dimen.frm_player_gunsliger_height_100));
    		animImage = R.drawable.player_gunslinger_shot;
    		break;
    	case UNIT_TYPE_MAD_MEXICAN:
    		setFrameSize(res.getDimension(R.dimen.frm_player_mexican_width_100), res.getDimension(R.dimen.frm_player_mexican_height_100));
    		animImage = R.drawable.player_mexican_shot;
    		break;
    	case UNIT_TYPE_CANNON:
    		setFrameSize(res.getDimension(R.dimen.frm_player_cannon_width_100), res.getDimension(R.dimen.frm_player_cannon_height_100));
    		animImage = R.drawable.player_cannon_shot;
    		break;
    	case UNIT_TYPE_INDIAN:
    		setFrameSize(res.getDimension(R.dimen.frm_player_indian_width_100), res.getDimension(R.dimen.frm_player_indian_height_100));
    		animImage = R.drawable.player_indian_shot;
    		break;
    	case UNIT_TYPE_GRANDPA:
    		setFrameSize(res.getDimension(R.dimen.frm_player_grandpa_width_100), res.getDimension(R.dimen.frm_player_grandpa_height_100));
    		animImage = R.drawable.player_geezer_shot;
    		break;
    	case UNIT_TYPE_PYROMANIAC:
    		setFrameSize(res.getDimension(R.dimen.frm_player_sniper_width_100), res.getDimension(R.dimen.frm_player_sniper_height_100));
    		animImage = R.drawable.player_pyromaniac_shot;
    		break;
    	case UNIT_TYPE_SALESMAN:
    		setFrameSize(res.getDimension(R.dimen.frm_player_sniper_width_100), res.getDimension(R.dimen.frm_player_sniper_height_100));
    		animImage = R.drawable.player_salesman_shot;
    		break;
    	}
    	if(animImage != 0)
    	{
    		Bitmap bitmap = BitmapManager.sharedInstance().getBitmap(animImage);
    		mHowManyFramesInImageRow = bitmap.getWidth() / GunsAndGloryThread.realTilesize;
    	}
    }
    
    /**
     * Refills the special counter from unitData[11] and adds unitData[10] to the current cooldown.
     * shoot calls this right after setting the cooldown to its maximum, so the boost lands on top
     * of it: a maximum of 800 and a boost of 200 give 1000, before any speed bonus.
     */
    public void weaponSpecialReload()
    {
        int[] unitData = getGameDesignData(upgradeLevel);
        specialCoolDownCounter = unitData[11];

        int reloadBoost = (unitData[10] * 100) / 100;
        currentWeaponCooldown += reloadBoost;
    }
    
    /**
     * Allowed while below both the cap and the last design row. Example: with 3 rows and max 5,
     * level 1 may upgrade but level 2 may not, since 2 < 2 fails.
     */
    public boolean isUpgradePossible(int max)
    {
    	return upgradeLevel < max && upgradeLevel < getGameDesignData().length - 1;
    }
    
    /**
     * Cost of the next level, from unitData[1]. The next row must exist, or the array index
     * throws, so isUpgradePossible should pass first.
     */
    public int getPriceForUpgrade()
    {
        return getGameDesignData(upgradeLevel + 1)[1];
    }
    
    /** needs to be called after every upgrade
     * updates all attributes that might have changed in the upgrade process */
    public void upgradeUnit()
    {
        upgradeLevel++;
        
        int[] unitData = getGameDesignData(upgradeLevel);
        // maxRange and mRangeForCircle are not reassigned here; the circle radius follows the new
        // maxSquareRange the next time setBonus runs with code 3 or 4.
        maxSquareRange = (unitData[4] * 10 / 7680) * (unitData[4] * 10 / 7680);
    	
    	speed = unitData[0];
    	costs = unitData[1];
    	maxWeaponCooldown = (unitData[8] * 100) / 100;
    	// As in the constructor, the refreshed cooldown starts at half the new maximum.
    	currentWeaponCooldown = maxWeaponCooldown / 2;
    	specialCoolDownCounter = unitData[11];
    }
    
    /**
     * True when the step from oldX/oldY to fineX/fineY crossed the middle of a tile (3840, half of
     * 7680) in the direction of travel. Example: oldX 3000 and fineX 4000 leave remainders 3000
     * and 4000 on either side of 3840 while moving right, so the first test passes. Y is measured
     * after removing UNIT_PLACEMENT_OFFSET_Y, so the centre is that of the unshifted position.
     */
    public boolean passesFieldCenter()
    {
    	// horizontal
    	if( (oldX % 7680 < 3840)
    			&& (fineX % 7680 >= 3840)
    			&& (fineX > oldX)
    			)
    	{
    		return true;
    	}
    	if( (oldX % 7680 > 3840)
    			&& (fineX % 7680 <= 3840)
    			&& (fineX < oldX)
    			)
    	{
    		return true;
    	}
    	
    	// vertical
    	if( ((oldY-UNIT_PLACEMENT_OFFSET_Y) % 7680 < 3840)
    			&& ((fineY-UNIT_PLACEMENT_OFFSET_Y) % 7680 >= 3840)
    			&& (fineY > oldY)
    			)
    	{
    		return true;
    	}
    	if( ((oldY-UNIT_PLACEMENT_OFFSET_Y) % 7680 > 3840)
    			&& ((fineY-UNIT_PLACEMENT_OFFSET_Y) % 7680 <= 3840)
    			&& (fineY < oldY)
    			)
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /** set resp. unit activity
     * if objects can change their activity state, 
     * the correct image for that animation state needs to be displayed
     * @param activity */
    public void setUnitActivity(int activity)
    {
    	activityStatus = activity;
    	if((activity == UNIT_ACTIVITY_GO_TO_INACTIVITY)
    			|| (activity == UNIT_ACTIVITY_GO_TO_ACTIVITY))
    	{
    		// setDirection multiplies by speed, so entering either transition sets xDir to 0 and
    		// yDir to speed, heading toward positive y.
    		setDirection(0, +1);
    	}
    	if(activity == UNIT_ACTIVITY_READY_FOR_PURCHASE)
    	{
    		setDirection(0, 0);
    	}
    	setImageForUnit();
    }
    
    public void playGreetingsSound()
    {
        // The time is stamped before the switch, so even a type with no sound here blocks further
        // greetings for the next 1000.
        if(GunsAndGloryThread.NOW - mLastPlayedGreeting < 1000) return;  // do not play too much at a time
        mLastPlayedGreeting = GunsAndGloryThread.NOW;
        
    	switch(unit)
    	{
    	case UNIT_TYPE_DESPERADO:
			Sound.playSound(R.raw.sound_desperado_yihaa);
    		break;
    	case UNIT_TYPE_MAD_MEXICAN:
			Sound.playSound(R.raw.sound_mexican_arriba);
    		break;
    	case UNIT_TYPE_CANNON:
			Sound.playSound(R.raw.sound_deserter_yes_sir);
    		break;
    	case UNIT_TYPE_INDIAN:
			Sound.playSound(R.raw.sound_indian_hugh);
    		break;
    	case UNIT_TYPE_SNIPER:
			Sound.playSound(R.raw.sound_sniper_laughing);
    		break;
    	case UNIT_TYPE_GRANDPA:
			Sound.playSound(R.raw.sound_grandpa_coughing);
    		break;
    	case UNIT_TYPE_PYROMANIAC:
    		// Pyromaniac and salesman each pick one of two clips with equal chance.
    		if (Math.random() < 0.5)
			{
				Sound.playSound(R.raw.sound_pyromaniac_1);
			}
			else
			{
				Sound.playSound(R.raw.sound_pyromaniac_2);
			}
    		break;
    	case UNIT_TYPE_SALESMAN:
    		if(Math.random() < 0.5)
			{
				Sound.playSound(R.raw.sound_snakeoilsalesman_1);
			}
			else
			{
				Sound.playSound(R.raw.sound_snakeoilsalesman_2);
			}
    		break;
    	}
    }
    
    /**
     * Chooses between the upgrade text and the cannot-upgrade text for the same type; sniper maps
     * to 08 and grandpa to 07. Unlisted types get 0.
     */
    public int getUpgradeText(boolean upgradeable)
    {
        if(upgradeable)
        {
        	switch(unit)
        	{
        	case UNIT_TYPE_DESPERADO:
        		return R.string.T_UNIT_UPGRADE_01;
        	case UNIT_TYPE_MAD_MEXICAN:
        		return R.string.T_UNIT_UPGRADE_02;
        	case UNIT_TYPE_CANNON:
        		return R.string.T_UNIT_UPGRADE_03;
        	case UNIT_TYPE_INDIAN:
        		return R.string.T_UNIT_UPGRADE_04;
        	case UNIT_TYPE_SNIPER:
        		return R.string.T_UNIT_UPGRADE_08;
        	case UNIT_TYPE_GRANDPA:
        		return R.string.T_UNIT_UPGRADE_07;
        	case UNIT_TYPE_PYROMANIAC:
        		return R.string.T_UNIT_UPGRADE_09;
        	case UNIT_TYPE_SALESMAN:
        		return R.string.T_UNIT_UPGRADE_10;
        	}
        }
        else
        {
        	switch(unit)
        	{
        	case UNIT_TYPE_DESPERADO:
        		return R.string.T_UNIT_CANNOT_UPGRADE_01;
        	case UNIT_TYPE_MAD_MEXICAN:
        		return R.string.T_UNIT_CANNOT_UPGRADE_02;
        	case UNIT_TYPE_CANNON:
        		return R.string.T_UNIT_CANNOT_UPGRADE_03;
        	case UNIT_TYPE_INDIAN:
        		return R.string.T_UNIT_CANNOT_UPGRADE_04;
        	case UNIT_TYPE_SNIPER:
        		return R.string.T_UNIT_CANNOT_UPGRADE_08;
        	case UNIT_TYPE_GRANDPA:
        		return R.string.T_UNIT_CANNOT_UPGRADE_07;
        	case UNIT_TYPE_PYROMANIAC:
        		return R.string.T_UNIT_CANNOT_UPGRADE_09;
        	case UNIT_TYPE_SALESMAN:
        		return R.string.T_UNIT_CANNOT_UPGRADE_10;
        	}
        }
        
        return 0;
    }
    
    /** sets the unit in its active status
     * call this method only on ready-for-purchase units */
    public void hire()
    {
    	GunsAndGloryThread.cash -= costs;
		Playfield.setCashHud(GunsAndGloryThread.cash);
    	activityStatus = UNIT_ACTIVITY_ACTIVE;
    	// A unit joins the spawn pool only when a spawn manager exists and canSpawn allows it;
    	// canSpawn returns true in this class.
    	if(GunsAndGloryThread.spm != null)
    	{
    	    if(canSpawn())
    	    {
    	        GunsAndGloryThread.spm.addUnitToSpawnPool(this);
    	    }
    	}
    	// The global upgrade flag follows the newly hired unit, and the upgrade sign is shown
    	// below if it was hidden.
    	GunsAndGloryThread.upgradeUnitPossible = isUpgradePossible(GunsAndGloryThread.maxUpgrades);
    	
    	setImageForUnit();
    	
    	// The unit starts in row 3, column 0. animFrame 48 is set directly here and is replaced by
    	// animFrmX + animFrmY * frames-per-row on the next move.
    	animFrmY=3;
    	animFrmX = 0;
    	animFrame = 48;
    	
    	GunsAndGloryThread.sfxm.playTypicalSound(unit);
    	
    	if(GunsAndGloryThread.upgradeUnitPossible && GunsAndGloryThread.mUpgradeSignHidden)
    	{
    		Playfield.mThread.showUpgradeSign();
    	}
    }
    
    /**
     * Stores the bonus code and its amount, and picks the matching HUD icon. Codes outside 1 to 6,
     * such as 0 from a savegame, keep the previous icon. Speed (3) resets the circle to the plain
     * range. Damage (4) widens it to the square root of 1.5 times the squared range: 400 becomes
     * 600, giving a radius of about 2.45 tiles instead of 2.
     */
    public void setBonus(int bonus, int bonusCounter)
    {
    	bonusAttribute = bonus;
    	this.bonusCounter = bonusCounter;
    	switch(bonus)
    	{
		case 1: // sheriff
			hudBonusImage100 = R.drawable.hud_bonus_sheriff;
			break;
		case 2: // coins
			hudBonusImage100 = R.drawable.hud_bonus_cash;
			break;
		case 3: // speed
			mRangeForCircle = (int)(Math.sqrt(maxSquareRange) / 10);
			hudBonusImage100 = R.drawable.hud_bonus_speed;
			break;
		case 4: // damage
			mRangeForCircle = (float)(Math.sqrt(maxSquareRange*1.5f) / 10);
			hudBonusImage100 = R.drawable.hud_bonus_damage;
			break;
		case 5: // stun enemy
			hudBonusImage100 = R.drawable.hud_bonus_stun;
			break;
		case 6: // burning ammo
			hudBonusImage100 = R.drawable.hud_bonus_fire;
			break;
    	}
	}
    
    /**
     * Defaults that subclasses can override: selector offset half a tile, no move-arrow offset,
     * not on water, a weapon slot present, and no added selector height.
     */
    public int getSelectorOffsetY()
    {
    	return 3840;
    }
    
    public int getMoveArrowOffsetY()
    {
    	return 0;
    }
    
    public boolean isOnWater()
    {
    	return false;
    }
    
    /**
     * Burning ammo comes from unitData[6] of the current level; any positive value enables it.
     */
    public boolean hasBurningAmmo()
    {
    	int[] data = getGameDesignData(upgradeLevel);
    	if(data[6] > 0)
    	{
    		return true;
    	}
    	return false;
    }
    
    
    protected boolean hasWeaponSlot()
    {
    	return true;
    }
    
    public int getSelectorHeightAdd()
    {
    	return 0;
    }

    /**
     * Works out this frame's step and which axes are blocked, leaving the result in
     * mRequestedChangeX/Y and movementBlockedX/Y for move. The raw step is xDir and yDir scaled by
     * dt/100 and raised to 150 percent under the speed bonus. Example: xDir 300 and dt 40 give
     * 120, or 180 with the bonus.
     */
    public void makeMoveCheck()
    {
        int worldDX = (int)(xDir * GunsAndGloryThread.dt / 100);
        int worldDY = (int)(yDir * GunsAndGloryThread.dt / 100);
        movementBlockedX = false;
        movementBlockedY = false;

        if((worldDX != 0) || (worldDY != 0))
        {
            if(bonusAttribute == 3) // speed bonus
            {
                worldDX = 150 * worldDX / 100;
                worldDY = 150 * worldDY / 100;
            }
            // Edge 0 blocks both axes, 1 only x and 2 only y, and any other value leaves both
            // free. An mObjectIndex below COLLISION_WITH_BGM points into cm.coList, while an index
            // equal to it means the background map.
            CollisionOutput collisionOutput = cm.testAdvancedCollision(co, worldDX, worldDY, isOnWater());
            
            if((collisionOutput.mCollidingEdge >= 0) && (collisionOutput.mObjectIndex < CollisionManager.COLLISION_WITH_BGM))
            {
                CollisionObject collider = cm.coList.elementAt(collisionOutput.mObjectIndex);
                
                // A collectable does not block movement. The matching chest, if it is neither
                // spawning nor despawning, pays its reward and its collision object leaves
                // cmUnits. The test then runs again so the move is judged without the chest.
                if(collider.isCollectable)
                {
                    GameObjectCollectable chest;
                    for(int i = 0; i < GunsAndGloryThread.gom.gameObjectsChests.size(); ++i)
                    {
                        chest = GunsAndGloryThread.gom.gameObjectsChests.elementAt(i);
                        if((collider == chest.co) && !chest.spawn && !chest.despawn)
                        {
                            chest.collectReward(this);
                            GunsAndGloryThread.cmUnits.removeCollisionObject(collider);
                            // The retest result replaces collisionOutput for the background check
                            // below. collider is nulled, so no later chest in the loop can match
                            // it again.
                            collisionOutput = cm.testAdvancedCollision(co, worldDX, worldDY, isOnWater());
                            collider = null;
                            switch(collisionOutput.mCollidingEdge)
                            {
                            case 0:
                                movementBlockedX = true;
                                movementBlockedY = true;
                                break;
                            case 1:
                                movementBlockedX = true;
                                break;
                            case 2:
                                movementBlockedY = true;
                                break;
                            default:
                                movementBlockedX = false;
                                movementBlockedY = false;
                                break;
                            }
                        }
                    }
                }
                else
                {
                    switch(collisionOutput.mCollidingEdge)
                    {
                    case 0:
                        movementBlockedX = true;
                        movementBlockedY = true;
                        break;
                    case 1:
                        movementBlockedX = true;
                        break;
                    case 2:
                        movementBlockedY = true;
                        break;
                    default:
                        movementBlockedX = false;
                        movementBlockedY = false;
                        break;
                    }
                }
            }
            // Background-map collisions are sorted into blocked axes with the same edge codes.
            if(collisionOutput.mObjectIndex == CollisionManager.COLLISION_WITH_BGM)
            {
                if((activityStatus != UNIT_ACTIVITY_GO_TO_INACTIVITY)
                        || (activityStatus != UNIT_ACTIVITY_GO_TO_ACTIVITY))
                {
                    switch(collisionOutput.mCollidingEdge)
                    {
                    case 0:
                        movementBlockedX = true;
                        movementBlockedY = true;
                        break;
                    case 1:
                        movementBlockedX = true;
                        break;
                    case 2:
                        movementBlockedY = true;
                        break;
                    default:
                        movementBlockedX = false;
                        movementBlockedY = false;
                        break;
                    }
                }
            }
            
            // Keeps the next x inside the map. x must stay above half a tile minus a margin of
            // 30720/realTilesize and below width*7680 minus half a tile plus that margin. With
            // realTilesize 64 the margin is 480 fine units.
            if((!movementBlockedX) && ((fineX + worldDX < 3840 - 30720
                        / GunsAndGloryThread.realTilesize) || (fineX + worldDX > GunsAndGloryThread.bgm.width * 7680
                                - 3840 + 30720 / GunsAndGloryThread.realTilesize)))
            {
                movementBlockedX = true;
            }
            
            // y runs from one tile minus the same margin up to the full map height plus the
            // margin.
            if((!movementBlockedY) && ((fineY + worldDY < 7680 - 30720 / GunsAndGloryThread.realTilesize)
                    || (fineY + worldDY > GunsAndGloryThread.bgm.height * 7680 + 30720 / GunsAndGloryThread.realTilesize)))
            {
                movementBlockedY = true;
            }
        }

        if(lokSfx != null)
        {
            lokSfx.update(this);
        }

        // Full-speed retests below scale speed by this percentage, 150 under the speed bonus and
        // 100 otherwise.
        int bonusSpeedModifikator;
        if(bonusAttribute == 3) // speed bonus
        {
            bonusSpeedModifikator = 150;
        }
        else
        {
            bonusSpeedModifikator = 100;
        }

        // When only y is blocked, a second test tries a full-speed step along the sign of each
        // axis. If that test does not block x, its x component replaces the dt-scaled step, so the
        // unit slides along the obstacle. The active unit takes the signs from
        // mDirSelectedObjectX/Y; a 0 there gives NaN, which the int cast turns into 0 for that
        // axis. Other units use xDir and yDir times speed.
        if(!movementBlockedX)
        {
            mRequestedChangeX = worldDX;
            if(movementBlockedY)
            {
                if(activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE)
                {
                    CollisionOutput collision = cm.testAdvancedCollision(co,
                            (int)((GunsAndGloryThread.mDirSelectedObjectX / Math.abs(GunsAndGloryThread.mDirSelectedObjectX)) * speed * bonusSpeedModifikator / 100.0f
                                    * GunsAndGloryThread.dt / 100), (int)(GunsAndGloryThread.mDirSelectedObjectY
                                    / Math.abs(GunsAndGloryThread.mDirSelectedObjectY) * speed * bonusSpeedModifikator / 100.0f * GunsAndGloryThread.dt / 100), isOnWater());
                    if((collision.mCollidingEdge != 0) && (collision.mCollidingEdge != 1)) mRequestedChangeX = (int)(GunsAndGloryThread.mDirSelectedObjectX
                            / Math.abs(GunsAndGloryThread.mDirSelectedObjectX) * speed * bonusSpeedModifikator / 100.0f * GunsAndGloryThread.dt / 100);
                }
                else
                {
                    CollisionOutput collision = cm.testAdvancedCollision(co, (int)(xDir * speed * bonusSpeedModifikator / 100 * GunsAndGloryThread.dt / 100),
                            (int)(yDir * speed * bonusSpeedModifikator / 100 * GunsAndGloryThread.dt / 100), isOnWater());
                    if((collision.mCollidingEdge != 0) && (collision.mCollidingEdge != 1)) mRequestedChangeX 
                        = (int)(xDir * speed * bonusSpeedModifikator / 100 * GunsAndGloryThread.dt / 100);
                }
            }
        }
        else
        {
            mRequestedChangeX = 0;
        }
        
        // Mirrors the x case: with x blocked and y free, the full-speed y component replaces the
        // step unless the retest reports edge 0 or 2.
        if(!movementBlockedY)
        {
            mRequestedChangeY = worldDY;
            if(movementBlockedX)
            {
                if(activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE)
                {
                    CollisionOutput collision = cm.testAdvancedCollision(co,
                            (int)((GunsAndGloryThread.mDirSelectedObjectX / Math.abs(GunsAndGloryThread.mDirSelectedObjectX)) * speed * bonusSpeedModifikator / 100.0f
                                    * GunsAndGloryThread.dt / 100), (int)(GunsAndGloryThread.mDirSelectedObjectY
                                    / Math.abs(GunsAndGloryThread.mDirSelectedObjectY) * speed * bonusSpeedModifikator / 100.0f * GunsAndGloryThread.dt / 100), isOnWater());
                    if((collision.mCollidingEdge != 0) && (collision.mCollidingEdge != 2)) mRequestedChangeY = (int)(GunsAndGloryThread.mDirSelectedObjectY
                            / Math.abs(GunsAndGloryThread.mDirSelectedObjectY) * speed * bonusSpeedModifikator / 100.0f * GunsAndGloryThread.dt / 100);
                }
                else
                {
                    CollisionOutput collision = cm.testAdvancedCollision(co, (int)(xDir * speed * bonusSpeedModifikator / 100 * GunsAndGloryThread.dt / 100),
                            (int)(yDir * speed * bonusSpeedModifikator / 100 * GunsAndGloryThread.dt / 100), isOnWater());
                    if((collision.mCollidingEdge != 0) && (collision.mCollidingEdge != 2)) mRequestedChangeY 
                        = (int)(yDir * speed * bonusSpeedModifikator / 100 * GunsAndGloryThread.dt / 100);
                }
            }
        }
        else
        {
            mRequestedChangeY = 0;
        }
    }
    
    /**
     * Applies the step from makeMoveCheck, updates the move arrow for the selected unit, advances
     * the walking or shooting animation, picks the sprite row and mirroring, and clears the
     * direction outside activity transitions. Returns true only when fineY decreased during this
     * call.
     */
    public boolean move() 
    {
    	// Movement
        oldX = fineX;
        oldY = fineY;

        if(this == GunsAndGloryThread.selectedUnit)
        {
            if((xDir != 0) || (yDir != 0))
            {
                int moveArrowOffsetY = getMoveArrowOffsetY();
                // The arrow starts at the collision box, converted from fine units plus camera to
                // pixels, with its top shifted by getMoveArrowOffsetY.
                Playfield.mThread.getMoveArrow().setStart((int)(((float)(co.startX + GunsAndGloryThread.cameraX) / 7680) * GunsAndGloryThread.realTilesize),
                        (int)(((float)(co.startY + moveArrowOffsetY + GunsAndGloryThread.cameraY) / 7680) * GunsAndGloryThread.realTilesize),
                        (int)(((float)(co.endX - co.startX) / 7680) * GunsAndGloryThread.realTilesize),
                        (int)(((float)(co.endY - co.startY - moveArrowOffsetY) / 7680) * GunsAndGloryThread.realTilesize));
                Playfield.mThread.getMoveArrow().setDir(xDir, yDir);
            }
        }

        // move
        if(!movementBlockedX)
        {
            // With y blocked, the unit is turned to face purely along x. setDirection rescales by
            // speed, so xDir becomes plus or minus speed and yDir becomes 0 from the next frame
            // on.
            if(movementBlockedY)
            {
                if(xDir > 0)
                {
                    setDirection(1.0f, 0.0f);
                }
                if(xDir < 0)
                {
                    setDirection(-1.0f, 0.0f);
                }
            }
            if(mRequestedChangeX != 0)
            {
                fineX += mRequestedChangeX;
                
                isInShootingAnimation = false;
                fullX = fineX / 7680;
                // fineY has not moved yet at this point, so any x step adds to animStep. The y
                // block below adds its step only if it is larger. The sum wraps at the last table
                // entry: 250 with a total of 240 becomes 10.
                if(Math.abs(fineX - oldX) >= Math.abs(fineY - oldY))
                {
                    animStep += Math.abs(fineX - oldX);
                    int[] animation = getWalkingAnimation();
                    animStep = animStep % animation[animation.length-1];
                }
            }
        }
        if(!movementBlockedY)
        {
            if(movementBlockedX)
            {
                if(yDir > 0)
                {
                    setDirection(0.0f, 1.0f);
                }
                if(yDir < 0)
                {
                    setDirection(0.0f, -1.0f);
                }
            }
            if(mRequestedChangeY != 0)
            {
                fineY += mRequestedChangeY;
                
                isInShootingAnimation = false;
                fullY = fineY / 7680;
                if(Math.abs(fineY - oldY) > Math.abs(fineX - oldX))
                {
                    animStep += Math.abs(fineY - oldY);
                    int[] animation = getWalkingAnimation();
                    animStep = animStep % animation[animation.length-1];
                }
            }
        }
        
        // The collision object follows the same deltas; makeMoveCheck already set a blocked axis's
        // change to 0.
        if((!movementBlockedX) || (!movementBlockedY))
        {
            co.move(mRequestedChangeX, mRequestedChangeY);
        }

        // The column is rebuilt from a table every frame, so a frame with neither movement nor
        // shooting shows column 0.
        animFrmX = 0;
        
        // shooting animation
        if(isInShootingAnimation)
        {
            // The shooting table holds pairs of frame column and end time, with the total duration
            // last. For example, {0,100,1,200} with a counter of 150 skips the first pair and
            // shows column 1.
            int[] animation = getShootingAnimation();
            while(isShootingAnimationCounter > animation[animFrmX * 2 + 1])
            {
                animFrmX++;
            }
            animFrmX = animation[animFrmX * 2];
            
            // Row mapping from the shot direction: negative x uses rows 2, 1 and 0 for y of -1, 0
            // and 1, and positive x uses the same rows mirrored. Straight shots use row 4 for y -1
            // and row 3 for y 1.
            mMirrored = false;
            
            // translate the X- and Y-directions into the correct values for FRMY
            if((xDirLastShot == -1) && (yDirLastShot == -1))
            {
                animFrmY = 2;
            }
            if((xDirLastShot == -1) && (yDirLastShot == 0))
            {
                animFrmY = 1;
            }
            if((xDirLastShot == -1) && (yDirLastShot == 1))
            {
                animFrmY = 0;
            }
            if((xDirLastShot == 0) && (yDirLastShot == -1))
            {
                // uses N to let him look upwards
                animFrmY = 4;
            }
            if((xDirLastShot == 0) && (yDirLastShot == 1))
            {
                animFrmY = 3;
            }
            if((xDirLastShot == 1) && (yDirLastShot == -1))
            {
                animFrmY = 2;
                mMirrored = true;
            }
            if((xDirLastShot == 1) && (yDirLastShot == 0))
            {
                animFrmY = 1;
                mMirrored = true;
            }
            if((xDirLastShot == 1) && (yDirLastShot == 1))
            {
                animFrmY = 0;
                mMirrored = true;
            }
            
            // The counter advances after the frame is chosen. Once it passes the table's total,
            // the animation ends and column 0 is used for this frame.
            isShootingAnimationCounter += GunsAndGloryThread.dt;
            if(isShootingAnimationCounter > animation[animation.length-1])
            {
                isInShootingAnimation = false;
                animFrmX = 0;
            }
        }
        else
        {
        	// Reloads the normal sheet once after construction or a shot, before walking frames
        	// are chosen from it.
        	if(!mImageUpToDate)
        	{
        		setImageForUnit();
        		mImageUpToDate = true;
        	}
            int deltaX = Math.abs(fineX - oldX);
            int deltaY = Math.abs(fineY - oldY);
            if((deltaX > 0) || (deltaY > 0))
            {
                int[] animation = getWalkingAnimation();
                while(animStep > animation[animFrmX * 2 + 1])
                {
                    animFrmX++;
                }
                animFrmX = animation[animFrmX * 2];
                
                // Dominant x: a move toward positive x uses row 1 mirrored, switching to row 2 or
                // 0 when y changes by more than half the x step. For example, dx 100 and dy -60
                // give row 2, mirrored. A move toward negative x uses the same rows unmirrored.
                mMirrored = false;
                
                // translate the X- and Y-directions into the correct values for FRMY
                if(deltaX > deltaY)
                {
                    if(fineX > oldX)
                    {
                        animFrmY = 1;
                        mMirrored = true;
                        if(fineY - oldY < -(fineX - oldX) / 2)
                        {
                            animFrmY = 2;
                        }
                        if(fineY - oldY > (fineX - oldX) / 2)
                        {
                            animFrmY = 0;
                        }
					}
					if (fineX < oldX)
					{
                        animFrmY = 1;
						if(fineY - oldY > -(fineX - oldX) / 2)
						{
                            animFrmY = 0;
						}
						if(fineY - oldY < (fineX - oldX) / 2)
						{
                            animFrmY = 2;
						}
					}
				}
				else
				{
					// Dominant y: positive y uses row 3, or row 0 when x changes by more than half
					// the y step, mirrored for positive x. Negative y uses row 4, or row 2 in the
					// same way.
					if (fineY > oldY)
					{
                        animFrmY = 3;
						if(fineX - oldX < -(fineY - oldY) / 2)
						{
                            animFrmY = 0;
						}
						if(fineX - oldX > (fineY - oldY) / 2)
						{
                            animFrmY = 0;
                            mMirrored = true;
						}
					}
					if (fineY < oldY)
					{
                        animFrmY = 4;
						if(fineX - oldX < (fineY - oldY) / 2)
						{
                            animFrmY = 2;
						}
						if(fineX - oldX > -(fineY - oldY) / 2)
						{
                            animFrmY = 2;
                            mMirrored = true;
						}
					}
				}
			}
		}

		// Flattens the column and row into the sheet index: column 2 in row 3 with 6 frames per
		// row gives 20.
		animFrame = animFrmX + animFrmY * mHowManyFramesInImageRow;

		if(cannonSfx != null)
		{
			cannonSfx.update(GunsAndGloryThread.dt);
			if(cannonSfx.dustIsGone())
			{
				cannonSfx = null;
			}
		}

		// Outside transitions the direction lasts one frame and must be set again before the next
		// makeMoveCheck; transition states keep walking on their own.
		if((activityStatus != GameObjectUnit.UNIT_ACTIVITY_GO_TO_INACTIVITY)
				&& (activityStatus != GameObjectUnit.UNIT_ACTIVITY_LAST_STEP_TO_SLEEP)
				&& (activityStatus != GameObjectUnit.UNIT_ACTIVITY_LAST_STEP_TO_ACTIVITY)
				&& (activityStatus != GameObjectUnit.UNIT_ACTIVITY_GO_TO_ACTIVITY))
		{
			xDir = 0;
			yDir = 0;
		}

		if(oldY > fineY)
		{
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Starts the shooting animation and the cooldown. The order matters: the cooldown is set to
     * the maximum first, the special reload may add its boost, and only then does the speed bonus
     * scale the total to two thirds, so 900 becomes 600.
     */
    public void shoot(GameObjectShot shot)
    {
    	currentWeaponCooldown = maxWeaponCooldown;
        specialCoolDownCounter--;
		isInShootingAnimation = true;
		// animFrmX is set to 0 when it has reached the frame limit; move rebuilds it from the
		// shooting table on the next call in any case.
		if(animFrmX >= MAX_SHOOT_FRAMES)
		{
			animFrmX = 0;
		}
		mImageUpToDate = false;
    	isShootingAnimationCounter = 0;
		setImageForUnitShoot(shot);
        if(specialCoolDownCounter <= 0)
        {
            weaponSpecialReload();
        }
        if(bonusAttribute == 3) // speed bonus
        {
        	currentWeaponCooldown = currentWeaponCooldown * 100 / 150;
        }
    	// Only the cannon type gets smoke, placed at the shot's fine position.
    	if(hasCannonSmoke())
    	{
    		cannonSfx = new CannonSmoke(shot.fineX, shot.fineY);
    	}
   }
    
    @Override
    public void update(float dt)
    {    
    }
    
    /**
     * Pixel x on screen. Here the camera offset is converted separately through a float, whereas
     * draw converts it with int arithmetic, so the two can differ by rounding.
     */
    public int getPositionX()
    {
    	return (fineX + drawingOffsetX) * GunsAndGloryThread.realTilesize / 7680 + (int)(((float)GunsAndGloryThread.cameraX / 7680) * GunsAndGloryThread.realTilesize);
    }
    
    /**
     * Same conversion for y, raised by half of 32 scaled pixels: 16 pixels at a scaling factor of
     * 1.
     */
    public int getPositionY()
    {
    	int groundOffset = (int)(GunsAndGloryThread.mScalingFactor * 32.0f);
    	return (fineY + drawingOffsetY) * GunsAndGloryThread.realTilesize / 7680 + (int)(((float)GunsAndGloryThread.cameraY / 7680) * GunsAndGloryThread.realTilesize)
    			- groundOffset / 2;
    }
   
    /**
     * Turns a direction into per-axis velocities by multiplying with speed and rounding. For
     * example, (0.707, 0.707) with speed 300 gives 212 on both axes.
     */
    public void setDirection(float x, float y) 
    {
        int numX = Math.round(x * speed);
        int numY = Math.round(y * speed);
        
        xDir = numX;
        yDir = numY;
    }

    /**
     * Tests a screen point against a square of UNKNOWN_STRANGE_IMAGE_SIZE scaled pixels whose
     * bottom centre is the unit's screen position, widened to the right and bottom by
     * mSelectionTolerance. Example: size 36 at scale 1 with the unit at pixel (200, 300) covers x
     * 182 to 218 and y 264 to 300, plus the tolerance.
     */
    public boolean beenHit(int x, int y)
    {
        int screenX = fineX + drawingOffsetX;
        int screenY = fineY + drawingOffsetY;
		int height = (int)(UNKNOWN_STRANGE_IMAGE_SIZE* GunsAndGloryThread.mScalingFactor);
        int selectableScreenX1 = (screenX + GunsAndGloryThread.cameraX) * GunsAndGloryThread.realTilesize / 7680 - (height / 2);
        int selectableScreenY1 = (screenY + GunsAndGloryThread.cameraY) * GunsAndGloryThread.realTilesize / 7680 - height;
        int selectableScreenX2 = selectableScreenX1 + height + (int)mSelectionTolerance;
        int selectableScreenY2 = selectableScreenY1 + height + (int)mSelectionTolerance;
        
        
        if(x >= selectableScreenX1 && x <= selectableScreenX2 
				&& y >= selectableScreenY1 && y <= selectableScreenY2)
		{
			return true;
		}
        return false;
    }

    /**
     * Squared pixel distance from the point to a spot half the image size above the unit; a
     * smaller value means closer. The square root is skipped because it does not change the order.
     */
    public int getHitValue(int x, int y)
    {
        int screenX = fineX + drawingOffsetX;
        int screenY = fineY + drawingOffsetY;
		int height = (int)(UNKNOWN_STRANGE_IMAGE_SIZE* GunsAndGloryThread.mScalingFactor);
        int selectableScreenX1 = (screenX + GunsAndGloryThread.cameraX) * GunsAndGloryThread.realTilesize / 7680;
        int selectableScreenY1 = (screenY + GunsAndGloryThread.cameraY) * GunsAndGloryThread.realTilesize / 7680 - (height / 2);
        
        return (selectableScreenX1-x)*(selectableScreenX1-x) + (selectableScreenY1-y)*(selectableScreenY1-y);
    }

	/**
	 * Returns early while no game thread exists. Sleeping units draw their whole sheet as a
	 * portrait plus an animated ZZZ. Other units draw one frame of their sheet, an upgrade badge
	 * and a bonus icon. Every piece is skipped when its rectangle is off screen, and sizes are
	 * scaled by tileSizeFactor around an anchor at the unit's bottom centre.
	 */
	@Override
	public void draw(Canvas g, int cameraX, int cameraY)
	{
		if(Playfield.mThread == null)
		{
			return;
		}

        final int realTilesize = GunsAndGloryThread.realTilesize;
        final int tilePlacementX = (fineX + drawingOffsetX) * realTilesize / 7680
        		+ cameraX * realTilesize / 7680;
        final int tilePlacementY = (fineY + drawingOffsetY) * realTilesize / 7680
        		+ cameraY * realTilesize / 7680;
        
        mCurrentFrameWidth = mFrameWidth100;
        mCurrentFrameHeight = mFrameHeight100;
        
        if(activityStatus == UNIT_ACTIVITY_READY_FOR_PURCHASE)
        {
        	// draw portrait
        	Bitmap portrait = BitmapManager.sharedInstance().getBitmap(animImage);
        	int portraitWidth = portrait.getWidth();
        	int portraitHeight = portrait.getHeight();
            int left = (int)(tilePlacementX - (portraitWidth / 2) * GunsAndGloryThread.tileSizeFactor);
            int top = (int)(tilePlacementY - portraitHeight * GunsAndGloryThread.tileSizeFactor);
            dst.set(left, top, (int)(left + portraitWidth * GunsAndGloryThread.tileSizeFactor), (int)(top + portraitHeight * GunsAndGloryThread.tileSizeFactor));
			if(Playfield.mThread.isObjectOnScreen(dst))
			{
		        src.set(0, 0, portraitWidth, portraitHeight);
				g.drawBitmap(portrait, src, dst, null);
			}
			
			// draw ZZZ
			int animationStep = (int)(GunsAndGloryThread.NOW / 200) % 3;
			Bitmap sleepSfx = BitmapManager.sharedInstance().getBitmap(R.drawable.sfx_sleeping);
			int sleepWidth = sleepSfx.getWidth() / 3;
			int sleepHeight = sleepSfx.getHeight();
            left = (int)(tilePlacementX - (sleepWidth / 2) * GunsAndGloryThread.tileSizeFactor);
            // The ZZZ sits one extra tile above the portrait's anchor.
            top = (int)(tilePlacementY - sleepHeight * GunsAndGloryThread.tileSizeFactor - realTilesize);
            dst.set(left, top, (int)(left + sleepWidth * GunsAndGloryThread.tileSizeFactor), (int)(top + sleepHeight * GunsAndGloryThread.tileSizeFactor));
			if(Playfield.mThread.isObjectOnScreen(dst))
			{
		        src.set(sleepWidth * animationStep, 0, sleepWidth * (animationStep + 1), sleepHeight);
				g.drawBitmap(sleepSfx, src, dst, null);
			}
        }
        else
        {
            int left;
			left = (int)(tilePlacementX - (mCurrentFrameWidth / 2) * GunsAndGloryThread.tileSizeFactor);
			int top = (int)(tilePlacementY - mCurrentFrameHeight * GunsAndGloryThread.tileSizeFactor);
            dst.set(left, top, (int)(left + mCurrentFrameWidth * GunsAndGloryThread.tileSizeFactor),
                    (int)(top + mCurrentFrameHeight * GunsAndGloryThread.tileSizeFactor));
            if(Playfield.mThread.isObjectOnScreen(dst))
            {
                // The source rectangle picks column animFrmX and row animFrmY of equally sized
                // frames.
                src.set(mCurrentFrameWidth * animFrmX, mCurrentFrameHeight * animFrmY,
                		mCurrentFrameWidth * (animFrmX + 1), mCurrentFrameHeight * (animFrmY + 1));
                
                // draw mirrored if necessary
                if(mMirrored)
                {
                	// setMatrix replaces the canvas matrix with the flip, so save and restore keep
                	// it out of later drawing. Mapping dst through the same flip moves it to
                	// negative x, and the flipped canvas maps it back onto the original screen
                	// spot.
                	g.save();
                	g.setMatrix(mMirrorMatrix);
                	mMirrorRectF.set(dst);
                	mMirrorMatrix.mapRect(mMirrorRectF);
                	dst.set((int)mMirrorRectF.left, (int)mMirrorRectF.top, (int)mMirrorRectF.right, (int)mMirrorRectF.bottom);
                }
                g.drawBitmap(BitmapManager.sharedInstance().getBitmap(animImage), src, dst, null);
    			if(mMirrored)
    			{
    		       	g.restore();
    			}
            }
    		if(upgradeLevel > 0)
    		{
    			// Badge images are expected to be consecutive resources after hud_upgrade_arrow_1, one
    			// per upgrade level. The frame sequence is 0, 1, 2, 1.
    			Bitmap badge = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_upgrade_arrow_1 + upgradeLevel - 1);
    			int width = badge.getWidth() / 3;
    			int height = badge.getHeight();
    			int animationStep = (int)((GunsAndGloryThread.NOW/100) % 4);
    			if(animationStep == 3)
    			{
    				animationStep = 1;
    			}
    			
    			int arrowLeft;
    			int arrowTop;
    			// The badge's right edge lies on the unit's centre line and its bottom on the
    			// ground line.
    			arrowLeft = (int)(tilePlacementX - width * GunsAndGloryThread.tileSizeFactor);
    			arrowTop = (int)(tilePlacementY - height * GunsAndGloryThread.tileSizeFactor);
    	        dst.set(arrowLeft, arrowTop, (int)(arrowLeft + width * GunsAndGloryThread.tileSizeFactor), (int)(arrowTop + height * GunsAndGloryThread.tileSizeFactor));
    			if(Playfield.mThread.isObjectOnScreen(dst))
    			{
    		        src.set(width * animationStep, 0, width * (animationStep + 1), height);
    				g.drawBitmap(badge, src, dst, null);
    			}
    		}
    		
    		// draw the bonus image above the unit
    		if((bonusAttribute > 0) && (bonusCounter > 0))
    		{
				Bitmap bonusIcon = BitmapManager.sharedInstance().getBitmap(hudBonusImage100);
				int columns;
				// Icon sheets have 6, 5 or 3 equal columns depending on the drawable.
				if((hudBonusImage100 == R.drawable.hud_bonus_stun) || (hudBonusImage100 == R.drawable.sfx_poison))
				{
					columns = 6;
				}
				else if(hudBonusImage100 == R.drawable.hud_bonus_fire)
				{
					columns = 5;
				}
				else
				{
					columns = 3;
				}
				
	            int width = bonusIcon.getWidth() / columns;
				int height = bonusIcon.getHeight();
				// Frame 0 is skipped: the step runs from 1 up to columns, and the value columns
				// wraps to 1. With 3 columns the sequence is 1, 2, 1.
				int animationStep = (int)((GunsAndGloryThread.NOW/100) % columns);
				animationStep++;
				if(animationStep == columns)
				{
					animationStep = 1;
				}
				
    			// The bob advances once per draw call rather than with time, so its speed follows
    			// the frame rate.
    			animTime += 0.1 * direction;
    			if(animTime < 0.0)
    			{
    				animTime = 0.0;
    				direction = 1.0;
    			}
    			else if(animTime > 1.0)
    			{
    				animTime = 1.0;
    				direction = -1.0;
    			}
	            int drawWidth = Math.round(width * GunsAndGloryThread.tileSizeFactor);
				int drawHeight = Math.round(height * GunsAndGloryThread.tileSizeFactor);
	            
				// Offset in pixels is sin(animTime) times 1.25 times scale, truncated to int.
				int animationOffset = (int)(Math.sin(animTime) * (2.5 * GunsAndGloryThread.scale / 2));
				left = tilePlacementX - drawWidth/2;
				// The icon is centred horizontally, half its height above the top of the unit
				// frame, and raised further by the bob offset.
				top = (int)(tilePlacementY - mCurrentFrameHeight * GunsAndGloryThread.tileSizeFactor
						- drawHeight * 0.5 - animationOffset);
	            dst.set(left, top, left + drawWidth, top + drawHeight);
	            
				if(Playfield.mThread.isObjectOnScreen(dst))
				{
    	            src.set(width * animationStep, 0, width * (animationStep + 1), height);
					g.drawBitmap(bonusIcon, src, dst, null);
				}
    		}
        }
	}
	
	/**
	 * Drawn in its own pass so the smoke can be layered separately from the unit sprite.
	 */
	public void drawSmokeEffect(Canvas g, int cameraX, int cameraY)
	{
		if(cannonSfx != null)
		{
			cannonSfx.draw(g, cameraX, cameraY);
		}
	}
    
    /**
     * Sets the camera goal so that the unit's fine position lands in the middle of the canvas. For
     * example, width 800 at tile 64 gives 400 * 7680 / 64 = 48000 minus fineX.
     */
    public void focus()
    {
    	GunsAndGloryThread.cameraXgoal = (Playfield.mThread.mCanvasWidth / 2 * 7680)
                / GunsAndGloryThread.realTilesize - fineX;
        GunsAndGloryThread.cameraYgoal = (Playfield.mThread.mCanvasHeight / 2 * 7680)
                / GunsAndGloryThread.realTilesize - fineY;
        Playfield.mThread.mInvalidateForMovement = true;
    }
    
    /**
     * Acts only when this is the last selected unit: it hides the upgrade sign for active units,
     * clears both selection fields and switches the unit panel offset to decreasing.
     */
    public void deselect()
    {
        if(GunsAndGloryThread.lastSelectedUnit == this)
        {
            if((activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE) && !GunsAndGloryThread.mUpgradeSignHidden) Playfield.mThread.hideUpgradeSign(false);
            GunsAndGloryThread.selectedUnit = null;
            GunsAndGloryThread.lastSelectedUnit = null;
            GunsAndGloryThread.mIncreaseShowUnitOffset = false;
            GunsAndGloryThread.mDecreaseShowUnitOffset = true;
        }
    }

    /**
     * Moves the camera goal so the unit, shifted by addX and addY, stays inside mSafeArea. Each
     * side compares the pixel position with the edge and moves the goal by the overshoot converted
     * back to fine units. Example at tile 64: pixel x 40 against a left edge of 100 is -60 pixels,
     * or -7200 fine units, so the x goal grows by 7200.
     */
    public void verifySafeArea(int addX, int addY)
    {
        Rect safeArea = GunsAndGloryThread.mSafeArea;
        int realTilesize = GunsAndGloryThread.realTilesize;
        
        // this object might be further to the left
        if(safeArea.left > (fineX + addX) * realTilesize / 7680)
        {
            int add = (((fineX + addX) * realTilesize) / 7680 - safeArea.left) * 7680 / realTilesize;
            GunsAndGloryThread.cameraXgoal -= add;
            Playfield.mThread.mInvalidateForMovement = true;
        }
        
        // this object might be further to the right
        if(safeArea.right < (fineX + addX) * realTilesize / 7680)
        {
            int add = (safeArea.right - ((fineX + addX) * realTilesize) / 7680) * 7680 / realTilesize;
            GunsAndGloryThread.cameraXgoal += add;
            Playfield.mThread.mInvalidateForMovement = true;
        }

        // this object might be further to the top
        if(safeArea.top > (fineY + addY) * realTilesize / 7680)
        {
            int add = (((fineY + addY) * realTilesize) / 7680 - safeArea.top) * 7680 / realTilesize;
            GunsAndGloryThread.gotoCameraY -= add;
            Playfield.mThread.mInvalidateForMovement = true;
        }

        // this object might be further to the bottom
        if(safeArea.bottom < (fineY + addY) * realTilesize / 7680)
        {
            int add = (((safeArea.bottom) - (fineY + addY) * realTilesize / 7680) * 7680) / realTilesize;
            GunsAndGloryThread.cameraYgoal += add;
            
            Playfield.mThread.mInvalidateForMovement = true;
        }
    }

    /**
     * Stores the input direction for the selected active unit as a unit vector in
     * mDirSelectedObjectX/Y, which makeMoveCheck reads for sliding. For example, (30, 40) has
     * length 50 and gives (0.6, 0.8). When both components are under 10 in magnitude the axes are
     * zeroed instead, and applyX and applyY choose which axes are written.
     */
    public void move(float dirX, float dirY, boolean applyX, boolean applyY) 
    {
        if((this == GunsAndGloryThread.selectedUnit) && (activityStatus == UNIT_ACTIVITY_ACTIVE))
        {
            if((Math.abs(dirX) >= 10.0f) || (Math.abs(dirY) >= 10.0f))
            {
                double lengthDirX = dirX;
                double lengthDirY = dirY;
                double length = Math.sqrt(dirX * dirX + dirY * dirY);
    
                if(applyX)
                {
                	GunsAndGloryThread.mDirSelectedObjectX = (float)(lengthDirX / length);
                }
                
                if(applyY)
                {
                	GunsAndGloryThread.mDirSelectedObjectY = (float)(lengthDirY / length);
                }
            }
            else
            {
                if(applyX)
                {
                    GunsAndGloryThread.mDirSelectedObjectX = 0.0f;
                }
                
                if(applyY)
               	GunsAndGloryThread.mDirSelectedObjectY = 0.0f;
            }
    	}
    }

    /**
     * Makes this the selected unit, plays its greeting, sets up the unit panel and brings the
     * upgrade sign in line with isUpgradePossible. lastSelectedUnit, which deselect tests, is not
     * set here.
     */
    public boolean select()
    {
        GunsAndGloryThread.selectedUnit = this;
        GunsAndGloryThread.mIncreaseShowUnitOffset = true;
        GunsAndGloryThread.mDecreaseShowUnitOffset = false;
        playGreetingsSound();
        GunsAndGloryThread.ud.setupUnitPreferences(GunsAndGloryThread.wm, this);
        
        if(GunsAndGloryThread.mUpgradeSignHidden && isUpgradePossible(GunsAndGloryThread.maxUpgrades))
        {
        	Playfield.mThread.showUpgradeSign();
        }
        else if(!GunsAndGloryThread.mUpgradeSignHidden && !isUpgradePossible(GunsAndGloryThread.maxUpgrades))
        {
            Playfield.mThread.hideUpgradeSign(false);
        }
        return true;
    }
    
    public boolean hasCannonSmoke()
    {
        if(unit == GameObjectUnit.UNIT_TYPE_CANNON)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The centre is the unit's pixel position raised by half the frame height from the last draw
     * call. The radius is mRangeForCircle tiles in pixels, so a radius of 2 at tile 64 draws 128
     * pixels.
     */
    public void drawRangeCircle(Canvas g, int cameraX, int cameraY)
    {
        g.drawCircle((fineX + drawingOffsetX + cameraX) * GunsAndGloryThread.realTilesize / 7680,
                (fineY + drawingOffsetY + cameraY) * GunsAndGloryThread.realTilesize / 7680 - (mCurrentFrameHeight / 2), 
                mRangeForCircle * GunsAndGloryThread.realTilesize, GunsAndGloryThread.mGlowingCirclePaint);
    }

    // here we check whether a unit is able to shoot
    public boolean canShoot()
    {
    	return true;
    }
    
    public boolean canSpawn()
    {
        return true;
    }    
    
	/**
	 * Only active units that have a weapon slot take part in cycling.
	 */
	public boolean isCycleAble()
	{
		if(activityStatus == GameObjectUnit.UNIT_ACTIVITY_ACTIVE)
		{
			return hasWeaponSlot();
		}
		return false;
	}
	
    public boolean isCompoundUnit()
    {
    	return false;
    }
    
    public int getImage()
    {
    	return 0;
    }
    
    /**
     * The box is 5068 wide and 4608 high and is centred on fineX, since 2534 is half the width. It
     * spans from 5376 to 768 fine units above fineY and passes unitGroup on.
     */
    public CollisionObject createCollisionObject()
    {
        return new CollisionObject(fineX - 2534,
                fineY - 5376,
                5068,
                4608,
                unitGroup,
                false);
    }
    
    /**
     * The unit goes into the base manager lists and also into gameObjectsUnit.
     */
    @Override
    public void addToObjectManager(GameObjectManager gom)
    {
        super.addToObjectManager(gom);
        gom.gameObjectsUnit.add(this);
    }
    
    /**
     * Empty hook for subclasses that draw a separate weapon.
     */
    protected void drawWeapon(Canvas g, int laneX, int laneY, int cannonX, int cannonY)
    {
    	// override
    }

    /** override in derived classes that need to load and save additional data to the savegame */
    protected void loadData(DataInputStream datainputstream) throws IOException
    {
        
    }

    /**
     * Whatever a subclass writes here must be read back in the same order by loadData, since both
     * run at the end of a unit's record.
     */
    protected void writeData(DataOutputStream dataoutputstream) throws IOException
    {
        
    }
    
    /**
     * Rows are indexed by upgrade level and looked up by unit type; the int[] overload returns one
     * level's row.
     */
    public int[][] getGameDesignData()
    {
        return GameDesignData.unitData.get(unit);
    }
    
    public int[] getGameDesignData(int level)
    {
        return GameDesignData.unitData.get(unit)[level];
    }
    
    /**
     * Walking table of column and threshold pairs with the total distance last, in the same layout
     * as the shooting table read by move.
     */
    public int[] getWalkingAnimation()
    {
        return GameDesignOptics.getUnitAnimationWalk(unit);
    }
    
    public int[] getShootingAnimation()
    {
        return GameDesignOptics.getUnitAnimationShoot(unit);
    }
    
    /** load and save additional information of units that need this, e.g. status */
    public static final void loadSaveGameData(DataInputStream dis) throws IOException
    {
        GameObjectUnit unit;
        
        // take multiple pass of units with interdependence to other units, save objects in temporary lists
        ArrayList<DynamiteBox> dynamiteBoxes = new ArrayList<DynamiteBox>();
        ArrayList<DynamiteTrigger> dynamiteTriggers = new ArrayList<DynamiteTrigger>();
        ArrayList<Gambler> gamblers = new ArrayList<Gambler>();
        
        // The count is a signed byte, so the loop runs only for counts from 1 to 127.
        byte unitCount = dis.readByte();
        for(int i = 0; i < unitCount; i++)
        {
            byte unitType = dis.readByte();
            byte activity = dis.readByte();
            // base data
            int fineX, fineY, xDir, yDir;
            fineX = dis.readInt();
            fineY = dis.readInt();
            xDir = dis.readInt();
            yDir = dis.readInt();
            byte unitGroup, level, bonus1;
            unitGroup = dis.readByte();
            level = dis.readByte();
            
            bonus1 = dis.readByte();
            int bounsCounter = dis.readInt();
            
            // The saved fineY already includes the placement offset and the constructor adds it
            // again, so it is subtracted first. z is fixed at one tile, 7680.
            unit = GameObjectUnit.create(fineX, fineY - UNIT_PLACEMENT_OFFSET_Y, 7680, unitType, unitGroup, level, GunsAndGloryThread.cmUnits);
            unit.activityStatus = activity;
            unit.xDir = xDir;
            unit.yDir = yDir;
            unit.setBonus(bonus1, bounsCounter);
            // Called again after activityStatus is restored so sleeping units get their sleep
            // sheet, since the constructor ran while the status was still 0.
            unit.setImageForUnit();
            // Subclass data follows the base fields directly, matching where writeSaveGameData
            // calls writeData.
            unit.loadData(dis);
            GunsAndGloryThread.gom.addNewGameObject(unit);
            switch(unitType)
            {
                case UNIT_TYPE_DYNAMITE_TRIGGER:
                    dynamiteTriggers.add((DynamiteTrigger)unit);
                    break;
                case GameObjectUnit.UNIT_TYPE_DYNAMITE_BOX:
                    dynamiteBoxes.add((DynamiteBox)unit);
                    break;
                case GameObjectUnit.UNIT_TYPE_GAMBLER:
                    gamblers.add((Gambler)unit);
                    break;
            }
        }
        
        // take second pass
        if(dynamiteTriggers.size() > 0)
        {
            // Triggers and gamblers are linked only after every record is read, because the boxes
            // and casinos they attach to can appear anywhere in the stream. Mismatched counts
            // abort loading with IllegalStateException.
            if(dynamiteTriggers.size() != dynamiteBoxes.size())
            {
                throw new IllegalStateException("Number of dynamite boxes and triggers does not match");
            }
            
            for(DynamiteTrigger trigger : dynamiteTriggers)
            {
                trigger.selectDynamiteBox(dynamiteBoxes);
            }
        }

        if(gamblers.size() > 0)
        {
            ArrayList<GameObjectSpawnLocation> assignedCasinos = GunsAndGloryThread.gom.gameObjectsUnassignedCasinos;
            if(gamblers.size() != assignedCasinos.size())
            {
                throw new IllegalStateException("Number of gamblers and casinos does not match");
            }
            
            for(Gambler gambler : gamblers)
            {
                gambler.selectCasino(assignedCasinos);
            }
        }
    }

    /**
     * Writes one record in exactly the order loadSaveGameData reads it: two bytes, four ints,
     * three bytes and one int, then the subclass data. Type, status, group, level and bonus are
     * cast to byte, so values above 127 come back negative.
     */
    public static final void writeSaveGameData(DataOutputStream dos, GameObjectUnit unit) throws IOException
    {
        dos.writeByte((byte)unit.unit);
        dos.writeByte((byte)unit.activityStatus);
        dos.writeInt(unit.fineX);
        dos.writeInt(unit.fineY);
        dos.writeInt(unit.xDir);
        dos.writeInt(unit.yDir);
        dos.writeByte((byte)unit.unitGroup);
        dos.writeByte((byte)unit.upgradeLevel);
        // the bonus
        dos.writeByte((byte)unit.bonusAttribute);
        dos.writeInt(unit.bonusCounter);

        unit.writeData(dos);
    }
}
