package com.hg.gunsandglory.gamelogic;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.PriorityMap;
import com.hg.gunsandglory.fx.FxFactory;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.util.Util;

import java.util.ArrayList;

/**
 * The UnitDirector specifies how units behave. Mainly,
 * how they move and how their idle behaviour looks like.
 */
public class UnitDirector {
	
	public static final int SHOOT_MIN_RANGE = 50;
	
	int[] spawningPointsAmmount;
	PriorityMap pm;
	BackgroundMap bgm;
	GameObjectManager gom;
	/**
	 * Interval, in the units of GunsAndGloryThread.dt, between poison ticks of lingering shots.
	 */
	private static float POISON_DELAY = 100f;
	private float poisonTimer = 0f;
	
	public ArrayList<GameObjectUnit> cycleList = new ArrayList<GameObjectUnit>();

	public UnitDirector(PriorityMap pm, BackgroundMap bgm, GameObjectManager gom) {
		this.pm = pm;
		this.gom = gom;
		this.bgm = bgm;
	}
	
	/**
	 * Calls update on every spawn location.
	 */
	public void updateSpawns() {
		for(int i=0;i<gom.gameObjectsSpawnLocation.size();i++) {
			gom.gameObjectsSpawnLocation.elementAt(i).update();
		}
	}
	
	/**
	 * Performs the move checks of all units, stops blocked compound units,
	 * then handles each unit according to its activity.
	 */
	public void moveUnits() {
		for(int i=0;i<gom.gameObjectsUnit.size();i++) {
			GameObjectUnit unit = gom.gameObjectsUnit.elementAt(i);
			unit.makeMoveCheck();
			if(unit.movementBlockedX==true && unit.isCompoundUnit()) {
				unit.setDirection(0f, 0f);
				handleMultiMovements(unit, 0f, 0f);
			}
			if(unit.movementBlockedY==true && unit.isCompoundUnit()) {
				unit.setDirection(0f, 0f);
				handleMultiMovements(unit, 0f, 0f);
			}
		}
		/*
		 * Extra iteration: units are handled only after all move checks are done.
		 */
		for(int i=0;i<gom.gameObjectsUnit.size();i++) {
			GameObjectUnit unit = gom.gameObjectsUnit.elementAt(i);
			this.handleUnit(unit);			
		}
	}
	
	public void moveShots() {
		for(int i=0;i<gom.gameObjectsShot.size();i++) {
			GameObjectShot shot = gom.gameObjectsShot.elementAt(i);
			boolean updateOrder = shot.move();
			gom.correctDrawOrder(shot, updateOrder);
			// doRocketDamage is a one-shot flag: it is cleared here so the rocket splash is
			// applied once per time it is set, not every frame.
			if(shot.doRocketDamage==true) {
				shot.doRocketDamage = false;
				//Additional fx
				FxFactory.createRocketSparkles(shot);
				if(shot.aoeSquareRange > 0 || shot.followTarget == false) {
					for(int j=0;j<gom.gameObjectsEnemy.size();j++) {
						GameObjectEnemy enem = gom.gameObjectsEnemy.elementAt(j);
						// Positions are scaled to tenths of a field (7680 fine units per field)
						// before squaring, so distSquare and aoeSquareRange are in tenths of a
						// field squared. Example: one field apart gives 10*10 = 100.
						int diffX = (shot.fineX*10)/7680;
						int diffY = (shot.fineY*10)/7680;
						int diffX2 = (enem.fineX*10)/7680;
						int diffY2 = (enem.fineY*10)/7680;
						int distSquare = (diffX-diffX2)*(diffX-diffX2) + (diffY-diffY2)*(diffY-diffY2);
						// The enem null check runs after enem.fineX was already read, so it never
						// guards the lines above.
						if(distSquare < shot.aoeSquareRange && enem != null && enem.hitPoints > 0) {
							enem.getsDamaged(shot);
						}					
					}
				}
			}
			// Once the shot reaches its target it stays in the list until currentStepsToResolve
			// runs out. Damage is applied only on the first such frame, guarded by damageDone.
			if(shot.currentStepsToTarget <= 0) {				
				//Division by 10 only to avoid number overflows!
				if(shot.damageDone == false) {
					// A new poison cloud restarts the shared poison timer; other impacts leave it
					// running, so lingering clouds keep ticking under frequent fire.
					if(shot.poisonDuration > 0) {
						poisonTimer = 0f;
					}
					shot.damageDone = true;
					if(shot.aoeSquareRange > 0 || shot.followTarget == false) {
						for(int j=0;j<gom.gameObjectsEnemy.size();j++) {
							GameObjectEnemy enem = gom.gameObjectsEnemy.elementAt(j);
							int diffX = (shot.fineX*10)/7680;
							int diffY = (shot.fineY*10)/7680;
							int diffX2 = (enem.fineX*10)/7680;
							int diffY2 = (enem.fineY*10)/7680;
							int distSquare = (diffX-diffX2)*(diffX-diffX2) + (diffY-diffY2)*(diffY-diffY2);
							// With area damage the intended target is always hit, even if rounding
							// places it just outside aoeSquareRange.
							if((distSquare < shot.aoeSquareRange || enem == shot.enemyTarget) && enem != null && enem.hitPoints > 0) {
								enem.getsDamaged(shot);
							}
						}
					}
					else {
						if(shot.enemyTarget != null && shot.enemyTarget.hitPoints > 0) {
							shot.enemyTarget.getsDamaged(shot);
						}
					}
					//Impact sound depends on the damage style.
					if(shot.damageStyle == 4 ||
							shot.damageStyle == 3) {						
						GunsAndGloryThread.sfxm.requestSfx(10, shot.fineX, shot.fineY);
					}
					else if(shot.damageStyle == 6) {
						GunsAndGloryThread.sfxm.requestSfx(7, shot.fineX, shot.fineY);
					}
					else if(shot.damageStyle == 5) {
						GunsAndGloryThread.sfxm.requestSfx(8, shot.fineX, shot.fineY);
					}
				}
				else {
					// Poison ticks every POISON_DELAY of accumulated dt, and only for area or
					// non-following shots; a single-target poison shot gets no ticks here.
					if(shot.poisonDuration > 0) {
						poisonTimer+=GunsAndGloryThread.dt;
						if(poisonTimer>POISON_DELAY) {
							poisonTimer = 0f;
							if(shot.aoeSquareRange > 0 || shot.followTarget == false) {
								for(int j=0;j<gom.gameObjectsEnemy.size();j++) {
									GameObjectEnemy enem = gom.gameObjectsEnemy.elementAt(j);
									int diffX = (shot.fineX*10)/7680;
									int diffY = (shot.fineY*10)/7680;
									int diffX2 = (enem.fineX*10)/7680;
									int diffY2 = (enem.fineY*10)/7680;
									int distSquare = (diffX-diffX2)*(diffX-diffX2) + (diffY-diffY2)*(diffY-diffY2);
									if((distSquare < shot.aoeSquareRange || enem == shot.enemyTarget) && enem != null && enem.hitPoints > 0) {									
										enem.getsPoisoned(shot);
									}
								}
							}
						}
					}
					// Removing the shot shrinks gameObjectsShot while it is being iterated by
					// index, so the next shot moves into slot i and is skipped for this frame.
					if(shot.currentStepsToResolve <= 0) {						
						gom.gameObjectsShot.removeElement(shot);
						gom.gameObjectsDraworder.removeElement(shot);
						gom.gameObjects.remove(shot);
					}					
				}				
			}
		}
	}
	
	/**
	 * Returns the priority of a field, or -1 for coordinates outside the background map.
	 */
	public int getPrio(int fullX, int fullY) {
		int ret = -1;
		if(fullX>=0 && fullY>=0 && fullX<this.bgm.width && fullY<this.bgm.height)
			ret = (int) pm.get(fullX, fullY);
		return ret;
	}
	
	/**
	 * Activity codes as used here: 2 and 6 walk the street, 3 and 7 leave it, 4 and 5 stand on a
	 * field. 3 leads to 4 and 7 leads to 5.
	 */
	public void handleUnit(GameObjectUnit unit) {			
		switch(unit.activityStatus) {
		case 2:
		case 6:			
			boolean automaticMoveTick = unit.move();			
			gom.correctDrawOrder(unit, automaticMoveTick);
			// Direction decisions are taken only when the unit crosses a field center, so it
			// always turns on the grid.
			if(unit.passesFieldCenter()) {
				boolean randomMoveTick = false;				
				// A walking unit tries to leave the street with chance 1 in 8 per field center;
				// returning or status 6 units always try.
				int continueValue = Util.random(8);
				if(continueValue==0 || unit.inactiveUnitReturnsToBase==true || unit.activityStatus == 6) {
					/*
					 * Check, which ways are possible
					 * (WHERE TO GO: Up, down, left, right, relative to the base coordinate)
					 */
					boolean randomDirection[] = new boolean[4]; //0=x=1, 1=x=-1, 2=y=1, 3=y=-1
					for(int j=0;j<randomDirection.length;j++) {
						randomDirection[j] = true;
					}				
					// Reversing is excluded, so a unit never steps straight back onto the field it
					// came from.
					if(unit.xDir>0) randomDirection[1] = false;
					if(unit.xDir<0) randomDirection[0] = false;
					if(unit.yDir>0) randomDirection[3] = false;
					if(unit.yDir<0) randomDirection[2] = false;
					if(unit.fullX<this.bgm.width-1 && randomDirection[0]==true) {
						// A field is only a valid exit if it is off the street, walkable and not
						// blocked by a game object.
						if(this.bgm.isStreet(unit.fullX+1, unit.fullY) == true || 
								bgm.isFreeToWalk(unit.fullX+1, unit.fullY) == false || 
								gom.fieldIsBlocked(unit.fullX+1, unit.fullY)==true) {
							randomDirection[0] = false; 
						}
					}
					else randomDirection[0] = false;
					if(unit.fullX>0 && randomDirection[1]==true) {
						if(this.bgm.isStreet(unit.fullX-1, unit.fullY) == true || 
								bgm.isFreeToWalk(unit.fullX-1, unit.fullY) == false || 
								gom.fieldIsBlocked(unit.fullX-1, unit.fullY)==true) {
							randomDirection[1] = false;
						}
					}
					else randomDirection[1] = false;
					if(unit.fullY<this.bgm.height-1 && randomDirection[2]==true) {
						if(this.bgm.isStreet(unit.fullX, unit.fullY+1) == true || 
								bgm.isFreeToWalk(unit.fullX, unit.fullY+1) == false || 
								gom.fieldIsBlocked(unit.fullX, unit.fullY+1)==true) {
							randomDirection[2] = false;
						}
					}
					else randomDirection[2] = false;
					if(unit.fullY>0 && randomDirection[3]==true) {
						if(this.bgm.isStreet(unit.fullX, unit.fullY-1) == true || 
								bgm.isFreeToWalk(unit.fullX, unit.fullY-1) == false || 
								gom.fieldIsBlocked(unit.fullX, unit.fullY-1)==true) {
							randomDirection[3] = false;
						}
					}
					else randomDirection[3] = false;
					/*
					 * All direction arrays are false -> no move
					 */				
					/*
					 * Now get all directions, which are true,
					 * and select one of them randomly
					 */									
					int selIt = Util.random(4);
					boolean found = false;				
					for(int j=4;j>0 && found == false;j--) {					
						if(randomDirection[selIt]==true) {
							found = true;
						}
						else {
							selIt = (selIt + 1) % 4;
						}
					}
					if(found == true) {
						int b = selIt;
						int xAdd = 0;
						int yAdd = 0;
						switch(b) {
						case 0: xAdd = 1;
								break;
						case 1: xAdd = -1;
								break;
						case 2: yAdd = 1;
								break;
						case 3: yAdd = -1;
								break;
						}
						/*
						 * Then, check whether there is another unit standing at that place.
						 */
						boolean ensureFree = false;
						// Setting j to size ends the scan on the first unit found on the target
						// field.
						for(int j=0;j<gom.gameObjectsUnit.size();j++) {
							GameObjectUnit comparingUnit = gom.gameObjectsUnit.elementAt(j);
							if(comparingUnit != unit && comparingUnit.fullX == unit.fullX+xAdd && comparingUnit.fullY == unit.fullY+yAdd) {							
								j = gom.gameObjectsUnit.size();
								ensureFree = true;
							}
						}

						/*
						 * If the place is free (ensureFree == false) then move the unit:
						 * set the direction and snap it onto the field's center line.
						 */
						if(ensureFree==false) {
							unit.setDirection(xAdd, yAdd);
							int movDiffX = 0;
							int movDiffY = 0;
							int prevX = unit.fineX;
							int prevY = unit.fineY;
							switch(selIt) {
							// Snapping to the field's center line makes the turn exact. Horizontal
							// moves fix fineY at 5760 into the field, vertical moves fix fineX at
							// 3840, i.e. half of 7680. The offset is passed to co so the attached
							// object follows.
							case 0: unit.fineY = unit.fullY * 7680 + 5760;
									movDiffY = unit.fineY - prevY;
									break;
							case 1: unit.fineY = unit.fullY * 7680 + 5760;
									movDiffY = unit.fineY - prevY;
									break;
							case 2: unit.fineX = unit.fullX * 7680 + 3840;
									movDiffX = unit.fineX - prevX;
									break;
							case 3: unit.fineX = unit.fullX * 7680 + 3840;
									movDiffX = unit.fineX - prevX;
									break;
							}
							unit.co.move(movDiffX, movDiffY);							
							/*
							 * The unit leaves the street, so set the activity accordingly.
							 */
							if(unit.activityStatus == 6) {
								unit.setUnitActivity(7);
							}
							else if(unit.activityStatus == 2) {
								unit.setUnitActivity(3);
							}
							// A failed leave attempt falls back to following the street, so the
							// unit keeps moving instead of stopping.
							randomMoveTick = false;  //not needed anymore, jump is performed into the center directly!
						}
						else randomMoveTick = true;
					}
					else randomMoveTick = true;
				}
				else randomMoveTick = true;
				
				/*
				 * If the idle moving was not successful, just move it further along the street.
				 * Or maybe even turn around.
				 */
				if(randomMoveTick == true) {					
					/*
					 * Check, which ways are possible
					 * (WHERE TO GO: Up, down, left, right, relative to the base coordinate)
					 */
					boolean randomDirection[] = new boolean[4]; //0=x=1, 1=x=-1, 2=y=1, 3=y=-1
					for(int j=0;j<randomDirection.length;j++) {
						randomDirection[j] = true;
					}				
					if(unit.xDir>0) randomDirection[1] = false;
					if(unit.xDir<0) randomDirection[0] = false;
					if(unit.yDir>0) randomDirection[3] = false;
					if(unit.yDir<0) randomDirection[2] = false;
					if(unit.fullX<this.bgm.width-1 && randomDirection[0]==true) {
						// On the street the direction rule is inverted: only neighbouring street
						// fields are valid.
						if(this.bgm.isStreet(unit.fullX+1, unit.fullY) == false) {
							randomDirection[0] = false; 
						}
					}
					else randomDirection[0] = false;
					if(unit.fullX>0 && randomDirection[1]==true) {
						if(this.bgm.isStreet(unit.fullX-1, unit.fullY) == false) {
							randomDirection[1] = false;
						}
					}
					else randomDirection[1] = false;
					if(unit.fullY<this.bgm.height-1 && randomDirection[2]==true) {
						if(this.bgm.isStreet(unit.fullX, unit.fullY+1) == false) {
							randomDirection[2] = false;
						}
					}
					else randomDirection[2] = false;
					if(unit.fullY>0 && randomDirection[3]==true) {
						if(this.bgm.isStreet(unit.fullX, unit.fullY-1) == false) {
							randomDirection[3] = false;
						}
					}
					else randomDirection[3] = false;
					/*
					 * All direction arrays are false -> no move
					 */				
					/*
					 * Now get all directions, which are true,
					 * and select one of them randomly
					 */									
					int selIt = Util.random(4);
					boolean found = false;				
					for(int j=4;j>0 && found == false;j--) {					
						if(randomDirection[selIt]==true) {
							found = true;
						}
						else {
							selIt = (selIt + 1) % 4;
						}
					}
					if(found == true) {
						int b = selIt;
						int xAdd = 0;
						int yAdd = 0;
						switch(b) {
						case 0: xAdd = 1;
								break;
						case 1: xAdd = -1;
								break;
						case 2: yAdd = 1;
								break;
						case 3: yAdd = -1;
								break;
						}										
						/*
						 * Then do the actual move.
						 */
						unit.setDirection(xAdd, yAdd);
						int movDiffX = 0;
						int movDiffY = 0;
						int prevX = unit.fineX;
						int prevY = unit.fineY;
						switch(selIt) {
						case 0: unit.fineY = unit.fullY * 7680 + 5760;
								movDiffY = unit.fineY - prevY;
								break;
						case 1: unit.fineY = unit.fullY * 7680 + 5760;
								movDiffY = unit.fineY - prevY;
								break;
						case 2: unit.fineX = unit.fullX * 7680 + 3840;
								movDiffX = unit.fineX - prevX;
								break;
						case 3: unit.fineX = unit.fullX * 7680 + 3840;
								movDiffX = unit.fineX - prevX;
								break;
						}						
						unit.co.move(movDiffX, movDiffY);							
						
					}
					else {
						/*
						 * No way could be found: just turn around.
						 */						
						unit.xDir *= -1;
						unit.yDir *= -1;
						unit.inactiveUnitReturnsToBase=true;
					}
				}
			}			
			break;			
		case 3:
			automaticMoveTick = unit.move();
			gom.correctDrawOrder(unit, automaticMoveTick);
			if(unit.passesFieldCenter()) {
				unit.setUnitActivity(4);
			}
			break;
		case 4:
			// Only compound units still move while in status 4, so their parts can line up.
			if(unit.isCompoundUnit()) {
				automaticMoveTick = unit.move();
				gom.correctDrawOrder(unit, automaticMoveTick);
			}
			break;
		case 5:
			/*
			 * Standing unit: cool down the weapon, let the bonus expire and
			 * shoot at the enemy in range with the highest priority.
			 */
			if(unit.currentWeaponCooldown > 0) unit.currentWeaponCooldown -= GunsAndGloryThread.dt;
			if(unit.bonusCounter > 0) {
				unit.bonusCounter -= GunsAndGloryThread.dt;
			}
			else {
				unit.mRangeForCircle = (int)(Math.sqrt(unit.maxSquareRange)/10.0);
				unit.bonusAttribute = -1;
			}
			// Shooting needs a unit standing still with the weapon cooled down; otherwise it keeps
			// moving.
			if(unit.xDir==0 && unit.yDir==0 && unit.currentWeaponCooldown <= 0 && unit.canShoot()) {
				/*
				 * Pick the enemy in range with the highest priority.
				 */
				int[] centralData = unit.getGameDesignData(unit.upgradeLevel);
				int damageStyle = centralData[2];
				int currentPrio = -1;
				GameObjectEnemy chosen = null;
				int chosenSquareDistance = 0;				
				for(int j=0;j<gom.gameObjectsEnemy.size();j++) {
					GameObjectEnemy enem = gom.gameObjectsEnemy.elementAt(j);
					if(enem.isAlive == false) continue;
					// Enemies with unit 8 are never targeted.
					if(enem.unit == 8) continue;
					int comparingPrio = 0;
					int diffX = (unit.fineX*10)/7680;
					int diffY = (unit.fineY*10)/7680;
					int diffX2 = (enem.fineX*10)/7680;
					int diffY2 = (enem.fineY*10)/7680;
					int distSquare = (diffX-diffX2)*(diffX-diffX2) + (diffY-diffY2)*(diffY-diffY2);					
					int desiredSquareRange = unit.maxSquareRange;
					// Bonus 4 widens the square range by half, e.g. 400 becomes 600.
					if(unit.bonusAttribute == 4) {
							desiredSquareRange = (desiredSquareRange*150)/100;
					}
					// The lower bound SHOOT_MIN_RANGE skips enemies too close, about 0.7 of a
					// field with the tenths scale.
					if(distSquare < desiredSquareRange && distSquare > SHOOT_MIN_RANGE) {
						comparingPrio = this.getPrio(enem.fullX, enem.fullY);
						//Modifier, in case the other has resistance against the firearms type
						comparingPrio *= 1400 + enem.damageKindPenetration[damageStyle];
						//In case the other is already burning and our weapon could create fire, prefer an enemy, which is not yet burning
						if(enem.damageOverTimeCounter > 0 && unit.hasBurningAmmo()) {
							comparingPrio /= 2;
						}
						if(enem == GunsAndGloryThread.selectedPrioEnemy) {
							// The enemy marked by the player wins unless another scores ten times
							// higher.
							comparingPrio *= 10;
						}
						if(comparingPrio > currentPrio) {
							currentPrio = comparingPrio;
							chosen = enem; 
							chosenSquareDistance = distSquare;
						}
					}					
				}
				if(chosen != null) {
					/*
					 * Fire at the chosen enemy.
					 */
					
					GameObjectShot shot = new GameObjectShot(unit.fineX, unit.fineY, unit.fineZ, unit, chosen, chosenSquareDistance, unit.maxSquareRange);
					gom.addNewGameObject(shot);					
					unit.shoot(shot);
					// The first shot of a wave starts the action music and hides the wave arrow;
					// later shots leave them as they are.
					if(GunsAndGloryThread.actionInProgress == false) {
						Sound.setBackgroundLoop(Playfield.mThread.getLevelPack().getNextLoop());
						GunsAndGloryThread.mWaveArrowVisible = false;
						GunsAndGloryThread.actionInProgress = true;
					}
				}
				else {
					// With no enemy in range the unit returns to its first animation frame.
					unit.animFrmX = 0;
				}
			}
			else {
				automaticMoveTick = unit.move();
				gom.correctDrawOrder(unit, automaticMoveTick);
			}
			break;
		case 7:
			automaticMoveTick = unit.move();
			gom.correctDrawOrder(unit, automaticMoveTick);
			if(unit.passesFieldCenter() == true) {
				unit.setUnitActivity(5);
			}
			break;
		}
	}

	/**
	 * Returns the unit under the touch point with the lowest hit value, or null if none is hit.
	 */
	public GameObjectUnit getSelectedUnit(int tX, int tY) {
		int minWalkingValue = Integer.MAX_VALUE;
		GameObjectUnit selUnitWalking = null;
		int minValue = Integer.MAX_VALUE;
		GameObjectUnit selUnit = null;
		for(int i=0;i<gom.gameObjectsUnit.size();i++) {
			GameObjectUnit potUnit = gom.gameObjectsUnit.elementAt(i);
			if(potUnit.beenHit(tX, tY) == true) {
				int currentHitValue = potUnit.getHitValue(tX, tY);
				if(potUnit.activityStatus == 2 ||
						potUnit.activityStatus == 3 ||
						potUnit.activityStatus == 4) {
					if(currentHitValue <= minWalkingValue) {
						minWalkingValue = currentHitValue;
						selUnitWalking = potUnit;
					}
				}
				else {
					if(currentHitValue <= minValue) {
						minValue = currentHitValue;
						selUnit = potUnit;
					}
				}
			}
		}
		/*
		 * Prefer the non-walking unit, unless a walking unit was hit with a
		 * lower hit value. If no non-walking unit was hit, take the walking unit.
		 */
		if(selUnit != null && minWalkingValue<minValue) {
			selUnit = selUnitWalking;
		}
		else if(selUnit == null) {
			selUnit = selUnitWalking;
		}
		return selUnit;
	}
	
	
	public static final int UNIT_PREFERENCE_THUMBS_UP = 0;
	public static final int UNIT_PREFERENCE_THUMBS_DOWN = 1;
	public static final int UNIT_PREFERENCE_SETTLER = 16;
	public static final int UNIT_PREFERENCE_HORSEMAN = 17;
	public static final int UNIT_PREFERENCE_COVERED_WAGON = 18;
	public static final int UNIT_PREFERENCE_POST_COACH = 19;
	public static final int UNIT_PREFERENCE_GOLD_TRANSPORT = 20;
	public static final int UNIT_PREFERENCE_BOSS = 21;
	public int unitPreferencesShowAmmount;
	public int[] unitPreferencesShowIcon; //field represents the unit to show
	//if field>=16 then 16 is subtracted to get the enemy type (group)
	
	public int unitPreferencesShowWidth;
	public void setupUnitPreferences(WaveManager wm, GameObjectUnit selected) {
		if(selected==null) {
			return;
		}
		// The icon list holds icon codes: 0 and 1 are thumbs, 16 and up are enemy group plus 16.
		// At most 2 thumbs and 7 enemies each, so 10 slots can overflow when both thumbs list many
		// groups.
		unitPreferencesShowIcon = new int[10];
		boolean[] unitPrefThere = new boolean[2];
		int damageStyle = selected.getGameDesignData(selected.upgradeLevel)[2];
		// The outer loop repeats the same calculation seven times with identical results; only the
		// last pass is kept.
		for(int i=0;i<7;i++) {
			for(int j=0;j<2;j++) {
				unitPrefThere[j] = false;
			}
			//First, check, if there is something we like. Then check if there is something we do not like.
			for(int j=0;j<7;j++) {
				if(wm.isEnemyAvailable(j)==false) continue;
				int unit = WaveManager.translationTableGroupToUnit[j]-1;
				// Columns from 3 on hold the enemy's preference per damage style: 70 or more shows
				// thumbs up, below 35 thumbs down.
				int prefValue = GameDesignData.enemyDesignData[unit][damageStyle+3];
				if(prefValue >= 70) {
					unitPrefThere[UNIT_PREFERENCE_THUMBS_UP] = true;
				}
				if(prefValue < 35) {
					unitPrefThere[UNIT_PREFERENCE_THUMBS_DOWN] = true;
				}
			}
			unitPreferencesShowAmmount = 0;
			unitPreferencesShowWidth = 0;
			for(int j=0;j<2;j++) {
				if(unitPrefThere[j] == true) {
					unitPreferencesShowIcon[unitPreferencesShowAmmount] = j;
					unitPreferencesShowAmmount++;
					// Width sums half the thumbs sheet per thumb and a seventh of the enemy sheet
					// per enemy icon, i.e. one frame each.
					unitPreferencesShowWidth+=(BitmapManager.sharedInstance().getBitmap(R.drawable.icons_thumbs).getWidth()/2);
					//get the ammount of enemy units which qualify for the preference.
					for(int k=0;k<7;k++) {
						if(wm.isEnemyAvailable(k)==false) continue;
						int unit = WaveManager.translationTableGroupToUnit[k]-1;
						int prefValue = GameDesignData.enemyDesignData[unit][damageStyle+3];
						if(prefValue >= 70 && j == UNIT_PREFERENCE_THUMBS_UP ||
								prefValue < 35 && j == UNIT_PREFERENCE_THUMBS_DOWN) {
							unitPreferencesShowIcon[unitPreferencesShowAmmount] = k+16;
							unitPreferencesShowAmmount++;
							unitPreferencesShowWidth+=(BitmapManager.sharedInstance().getBitmap(R.drawable.icons_enemies).getWidth()/7);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Applies the given direction to all other units of the same group as the given unit.
	 * Due to compound units, one unit blocking the movement means that the other
	 * units of the same compound are blocked as well.
	 */
	public void handleMultiMovements(GameObjectUnit movingUnit, float xDir, float yDir) {
		for(int i=0;i<gom.gameObjectsUnit.size();i++) {
			GameObjectUnit unit = gom.gameObjectsUnit.elementAt(i);
			if(unit.unitGroup == movingUnit.unitGroup && unit != movingUnit) {
				if(xDir==0) unit.movementBlockedX = true;
				if(yDir==0) unit.movementBlockedY = true;
				unit.setDirection(xDir, yDir);
			}
		}
	}

	public void clearCycleStack() {
		this.cycleList.clear();
	}
	
	/**
	 * Builds a nearest-neighbour chain: each next unit is the cycleable unit closest to the
	 * previous one. Recursion depth equals the number of cycleable units.
	 */
	private void buildCycleStack(int fineX, int fineY) {
		GameObjectUnit selected = null;
		long minDistance = Long.MAX_VALUE;
		for(int i=0;i<gom.gameObjectsUnit.size();i++) {
			GameObjectUnit unit = gom.gameObjectsUnit.elementAt(i);
			if(unit.isCycleAble() == true && cycleList.contains(unit)==false) {
				long distX = fineX-unit.fineX;
				long distY = fineY-unit.fineY;
				long dist = distX*distX+distY*distY;
				if(dist<minDistance) {
					selected = unit;
					minDistance = dist;
				}
			}
		}
		if(selected==null) return;
		cycleList.add(selected);
		buildCycleStack(selected.fineX, selected.fineY);
	}
	
	public GameObjectUnit getNextUnit(GameObjectUnit currentUnit, int tX, int tY) {
		// On a fresh start index 0 is the unit nearest the touch point. With a current unit, index
		// 1 is taken since index 0 is assumed to be that unit itself.
		if(currentUnit == null || this.cycleList.size()==0) {
			//Fill the unit stack and always select the closest unit to this one.
			this.cycleList.clear();
			buildCycleStack(tX, tY);
			if(currentUnit==null) {
				if(this.cycleList.size()<1) return null;
				else return cycleList.get(0);
			}
			else {
				if(this.cycleList.size()<2) return null;
				else return cycleList.get(1);
			}
		}
		else {
			/*
			 * Take the next unit, wrapping around.
			 */
			if(cycleList.size()<1) return null;
			else {
				// A unit not in the list gives index -1, so next yields the first unit.
				int index = cycleList.indexOf(currentUnit);
				index = (index+1);
				if(index<cycleList.size()) {
					return cycleList.get(index);
				}
				else {
					return cycleList.get(0);
				}
			}
		}
	}
	
	public GameObjectUnit getPrevUnit(GameObjectUnit currentUnit, int tX, int tY) {
		if(currentUnit == null || this.cycleList.size()==0) {
			//Fill the unit stack and always select the closest unit to this one.
			this.cycleList.clear();
			buildCycleStack(tX, tY);
			if(currentUnit==null) {
				if(this.cycleList.size()<1) return null;
				else return cycleList.get(0);
			}
			else {
				if(this.cycleList.size()<2) return null;
				else return cycleList.get(1);
			}
		}
		else {
			/*
			 * Take the previous unit, wrapping around.
			 */
			if(cycleList.size()<1) return null;
			else {
				// A unit not in the list gives index -2, so previous yields the last unit.
				int index = cycleList.indexOf(currentUnit);
				index = (index-1);
				if(index>=0) {
					return cycleList.get(index);
				}
				else {
					return cycleList.get(cycleList.size()-1);
				}
			}
		}
	}	
}
