/*
 * Drives every enemy on the map: it reads direction, spawn and despawn tiles from the BasicMap
 * into EnemyDirectorField objects, spawns units and their companions at spawn fields, and runs the
 * per-frame update in moveEnemys. The game thread is expected to call moveEnemys once per frame;
 * that pass moves each enemy, handles field redirection, collisions, damage over time, poison,
 * slow-down, death rewards and removal, and also updates wagon parts and draw order. Kills and
 * escapes feed a weighted difficulty average. State is shared with GunsAndGloryThread statics, the
 * GameObjectManager's enemy list and the CollisionManager.
 */
package com.hg.gunsandglory.gamelogic;

import android.content.Context;
import android.os.Vibrator;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.datastorage.BasicMap;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.graphics.SheriffStarWidget;
import com.hg.gunsandglory.graphics.SpeechBubble;
import com.hg.gunsandglory.levelpacks.LevelPack;
import com.hg.gunsandglory.util.Util;

import java.util.ArrayList;
import java.util.Vector;

public class EnemyDirector {
	/**
	 * Passed to Vibrator.vibrate as the buzz length in milliseconds when an enemy escapes.
	 */
	private static final long LONG = 800;

	public static final int MAX_GENDERS = 2;

	/**
	 * Accumulated GunsAndGloryThread.dt needed between poison ticks; moveEnemys allows at most one
	 * tick per frame.
	 */
	private static float POISON_DELAY = 250;

	/**
	 * Running dt total toward the next poison tick; the remainder is carried over, so ticks do not
	 * drift.
	 */
	private float poisonTimer = 0;

	/**
	 * Set for the one moveEnemys pass in which poison is applied, then cleared at the start of the
	 * next pass.
	 */
	private boolean triggerPoison = false;

	/**
	 * All director fields (spawn, direction change, despawn) in row-major map order, as created by
	 * createEnemyDirectorFieldsFromBasicMap.
	 */
	public Vector<EnemyDirectorField> redirectorPoints = new Vector<EnemyDirectorField>();

	/**
	 * Number of spawn fields per spawn ID 0 to 6 (map tiles 40 to 46), used by
	 * addEnemyAtSpawnPoint to pick one field at random.
	 */
	int[] spawningPointsAmmount = new int[7];
	/**
	 * Kill counts indexed by WaveManager.translationTableUnitToGroup, not by unit type directly.
	 */
	public int[] enemyKillList = new int[7];
	/**
	 * enemyDifficultyValue and enemyDifficultyValueCounter form a weighted sum and total weight;
	 * getAverageDifficulty divides them. enemyDifficulty is the clamped value given to newly
	 * spawned enemies.
	 */
	int enemyDifficultyValue,enemyDifficultyValueCounter,enemyDifficulty,maxSpawningPointID,enemyHitPointMultiplier;
	/**
	 * Group ID given to the next enemy; addEnemy advances it only after a grouped enemy, so an
	 * ungrouped enemy shares its ID with the next grouped one.
	 */
	int unitGroupCounter = 0;

	BackgroundMap bgm;
	BasicMap bm;
	GameObjectManager gom;
	CollisionManager cm;

	/**
	 * Difficulty is set before the fields are built; building the fields fills redirectorPoints,
	 * spawningPointsAmmount and GunsAndGloryThread.mSpawnFields, so the map must be set first.
	 */
	public EnemyDirector(BasicMap bm, BackgroundMap bgm, GameObjectManager gom, CollisionManager cm,int newDifficulty){
		setNewDifficulty(newDifficulty);
		this.bm = bm;
		this.gom = gom;
		this.cm = cm;
		createEnemyDirectorFieldsFromBasicMap();

	}

	/**
	 * Clamps the requested difficulty into the level pack's range, with mod value 2 as the ceiling
	 * and mod value 1 as the floor; because the floor is applied last, it wins if the two overlap.
	 * The result also resets the weighted average so that it counts as a single sample of weight
	 * 1.
	 */
	public void setNewDifficulty(int newDifficulty){
		LevelPack mLevelPack = Playfield.mThread.getLevelPack();
		enemyDifficulty = Math.min(mLevelPack.getDifficultyModValue(2, 0), newDifficulty);		
		enemyDifficulty = Math.max(mLevelPack.getDifficultyModValue(1, 0), enemyDifficulty);
		enemyDifficultyValue = enemyDifficulty;
		enemyDifficultyValueCounter = 1;
	}

	// Weights the kill by unit type and by how far along the path the enemy got
	public void updateDifficultyForEnemyKilled(GameObjectEnemy enemy){
		int diff = 1;
		switch (enemy.unit) {
		case 3:
			diff = 2;
			break;
		case 4:
			diff = 6;
			break;
		case 5:
			diff = 8;
			break;
		case 6:
			diff = 10;
			break;
		case 7:
			diff = 15;
			break;
		default:
			break;
		}

		// Maps the path-map value at the enemy's tile onto 0 to 1000 between pm.minValue and 255.
		// For example, minValue 55 and a tile value of 155 give (100 * 1000) / 200 = 500, and 1500
		// - 500 = 1000 is recorded with the unit's weight.
		int position = ((GunsAndGloryThread.pm.get(enemy.fullX, enemy.fullY) - GunsAndGloryThread.pm.minValue) * 1000) / (255 - GunsAndGloryThread.pm.minValue);
		position = 1500 - position;

		updateDifficultyForAction(position, diff);
	}

	public void updateDifficultyForEnemyEscaped(int penalty){
		// Records a zero-valued sample weighted by the penalty, which pulls the average down. With
		// maxLives 20 and a penalty of 1 the weight is 10; integer division makes the weight 0
		// when maxLives exceeds 200.
		updateDifficultyForAction(0, (200 / GunsAndGloryThread.maxLives) * penalty);
	}

	public void updateDifficultyForAction(int value, int mod){
		enemyDifficultyValue += (value * mod);
		enemyDifficultyValueCounter += mod;
	}

	public int getAverageDifficulty(){
		// Weighted mean of all samples. The counter starts at 1, so the value is never divided by
		// zero while the weights added stay non-negative.
		return enemyDifficultyValue / enemyDifficultyValueCounter;
	}

	/**
	 * Toggles the priority target near a tap and returns whether any enemy was hit. Tapping the
	 * currently selected enemy clears it.
	 */
	public boolean setEnemyAsTopPrio(int fullScreenX,int fullScreenY){		
		int bestDistance = 64;
		fullScreenY += 1920;
		GameObjectEnemy closestEnemy = null;
		boolean gotEnemyOnClickPos = false;

		for (int i = 0; i < gom.gameObjectsEnemy.size();i++) {			
			GameObjectEnemy enemy = gom.gameObjectsEnemy.elementAt(i);
			if(enemy.isAlive){				
				// Squared distance measured in tenths of a tile (fine / 7680 * 10). The start
				// value of 64 accepts hits closer than 8 tenths of a tile.
				int tmpDistance =	((((enemy.fineX +enemy.drawingOffsetX ) * 10) / 7680) - ((fullScreenX * 10) / 7680)) * ((((enemy.fineX+ enemy.drawingOffsetX) * 10) / 7680) - (((fullScreenX) * 10) / 7680)) +
				(((((enemy.fineY +enemy.drawingOffsetY ) * 10) / 7680) - (((fullScreenY) * 10) / 7680)) * ((((enemy.fineY+enemy.drawingOffsetY) * 10) / 7680) - (((fullScreenY) * 10) / 7680)));
				if(tmpDistance < bestDistance){
					if(enemy.unit != 8){
						closestEnemy = enemy;
						bestDistance = tmpDistance;
						gotEnemyOnClickPos = true;
					}else{
						for (int k = 0; k < gom.gameObjectsEnemy.size(); k++) {
							if(gom.gameObjectsEnemy.elementAt(k).unit != 8 && gom.gameObjectsEnemy.elementAt(k).unitGroup == enemy.unitGroup){
								bestDistance = tmpDistance;
								closestEnemy = gom.gameObjectsEnemy.elementAt(k);
								gotEnemyOnClickPos = true;
							}
						}
					}
				}
			}
		}

		if(closestEnemy != null){
			if(closestEnemy == GunsAndGloryThread.selectedPrioEnemy){
				GunsAndGloryThread.selectedPrioEnemy = null;
			}else{
				GunsAndGloryThread.selectedPrioEnemy = closestEnemy;
			}
		}

		return gotEnemyOnClickPos;
	}

	/**
	 * Only spawn fields (action 1) get a direction, which points from the map edge the field sits
	 * on into the map. Later checks overwrite earlier ones, so on a corner top beats bottom, which
	 * beats left, which beats right. A spawn field that is not on an edge keeps its previous
	 * direction.
	 */
	public void setSpawningDirection(EnemyDirectorField spawnField){

		if(spawnField.action == 1){
			boolean[] edges = new boolean[4];// 0 = bottom 1 = top 2 = right 3 = left
			for (int i = 0; i < edges.length; i++) {
				edges[i] = false;
			}

			int tmpX = spawnField.fullX;
			int tmpY =  spawnField.fullY;


			if(tmpX == 0){
				edges[3] = true;
			}
			if(tmpX >= (bm.width -1)){
				edges[2] = true;	
			}
			if(tmpY == 0){
				edges[1] = true;
			}
			if(tmpY >= (bm.height-1)){
				edges[0] = true;	
			}

			if(edges[2]){
				spawnField.spawnDirectionX = -1;
				spawnField.spawnDirectionY = 0;
			}
			if(edges[3]){
				spawnField.spawnDirectionX = 1;
				spawnField.spawnDirectionY = 0;			
			}
			if(edges[0]){
				spawnField.spawnDirectionX = 0;
				spawnField.spawnDirectionY = -1;
			}
			if(edges[1]){
				spawnField.spawnDirectionX = 0;
				spawnField.spawnDirectionY = 1;
			}			

		}
	}

	public void setEnemyHPMultiplier(int mod){
		enemyHitPointMultiplier = mod;		
	}

	public void addDirectorField(EnemyDirectorField field){
		redirectorPoints.addElement(field);
	}

	public void addEnemy(int newFineX, int newFineY, int newUnitType, int newDifficulty,int newAmmountPercent, int xDir, int yDir, int newDrawingOffsetX, int newDrawingOffsetY, int speedPercent, boolean isGrouped){
		// Hit points and speed are given as percentages: 150% with a multiplier of 200 gives 300,
		// and speedPercent 100 uses the wave's speed multiplier unchanged.
		int newAmmount =  (newAmmountPercent * enemyHitPointMultiplier) / 100;
		int speed = (speedPercent * GunsAndGloryThread.wm.getCurrentSpeedMultiplier(GunsAndGloryThread.wave)) / 100;

		GameObjectEnemy enemy = new GameObjectEnemy(newFineX,newFineY,0,newUnitType,newDifficulty,newAmmount,newDrawingOffsetX,newDrawingOffsetY,speed,unitGroupCounter);
		enemy.setDirection(xDir, yDir);
		gom.addNewGameObject(enemy);

		// Only the unit types listed in isCollsionObject get a collision object; every other enemy
		// has a null co.
		if(isCollsionObject(newUnitType)){
			CollisionObject newCO = cm.createCollisionObject(enemy);
			enemy.co = newCO;
		}

		if(isGrouped){
			unitGroupCounter++;
		}

	}

	/**
	 * Sets hit points to 0 for every enemy except unit 8. The next moveEnemys pass then runs the
	 * normal death path for them, and unit 8 companions die with their group. All seven spawn
	 * slots of the current wave are switched off.
	 */
	public void emptyCurrentWave(){
		for (int i = 0; i < gom.gameObjectsEnemy.size(); i++) {
			if(gom.gameObjectsEnemy.elementAt(i).unit != 8){
				gom.gameObjectsEnemy.elementAt(i).hitPoints = 0;
			}			
		}
		Wave wave = GunsAndGloryThread.wm.waveList.elementAt(GunsAndGloryThread.wave);
		for (int i = 0; i < 7; i++) {
			wave.waveSpawnActive[i] = false;
		}
		GunsAndGloryThread.wm.waveEmpty = true;
	}

	public void moveEnemys(){
		// Adds the frame's dt to the poison timer and arms triggerPoison when the delay is
		// exceeded; subtracting rather than resetting keeps the leftover time.
		triggerPoison = false;
		poisonTimer += GunsAndGloryThread.dt;
		if(poisonTimer > POISON_DELAY){
			triggerPoison = true;
			poisonTimer -= POISON_DELAY;
		}

		for (int i = 0; i < gom.gameObjectsEnemy.size(); i++) {
			GameObjectEnemy enemy = gom.gameObjectsEnemy.elementAt(i);

			if(enemy == null){
				continue;
			}

			// A living enemy moves first; field, collision, clipping, damage and death handling
			// all use the new position. Dead enemies only play their death animation and are
			// removed once it ends.
			if(enemy.isAlive){				
				enemy.move();
				enemy.heal();

				// FIELD HANDLING
				if(enemy.passesFieldCenter()){	
					// A despawn field sets this counter to 2, so the enemy is removed with a
					// penalty at the second field centre after it, counting down once per centre
					// passed.
					if(enemy.despawnOnNextFieldCounter > 0){
						enemy.despawnOnNextFieldCounter--;
						if(enemy.despawnOnNextFieldCounter <= 0){
							removeEnemyWithPenalty(enemy);	
						}
					}else{
						// The direction from before any redirect is kept so that undoMove can
						// restore it if a collision follows.
						int oldX = enemy.xDir;
						int oldY = enemy.yDir;

						// For all Director Fields
						for (int j = 0; j < redirectorPoints.size(); j++){
							EnemyDirectorField tmpField = redirectorPoints.elementAt(j);							
							//	Check if enemy stands on Director Field
							if(tmpField.fullX == enemy.fullX && tmpField.fullY == enemy.fullY){
								// Direction Change
								if(tmpField.action == 2){
									
									//	Get selected Mapping
									int mapping = tmpField.actionID;
									//	Get random Direction from Director Mapping
									int direction = Util.random(EnemyDirectorField.directionMapping[mapping].length);
									// The mapping table lists the allowed exits for this field
									// type; one is chosen at random for each pass.
									int newXDir = EnemyDirectorField.directionMapping[mapping][direction][0];
									int newYDir = EnemyDirectorField.directionMapping[mapping][direction][1];
									
									//	If currentField is blocked - clear and release field
									if(tmpField.isBlocked()){
										// Reaching the centre of a field it reserved releases that
										// field for the next vehicle.
										tmpField.block(enemy, false);
									}
									
									// MovementBlocking
									if(i > 0){
										// An enemy whose list predecessor is in the same group
										// steers toward the predecessor's tile instead of the
										// random exit, so grouped units follow one another.
										GameObjectEnemy tmpEnemyInFront = gom.gameObjectsEnemy.elementAt(i-1);										
										if(enemy.unitGroup == tmpEnemyInFront.unitGroup){
											newXDir = tmpEnemyInFront.fullX - enemy.fullX;
											newYDir = tmpEnemyInFront.fullY - enemy.fullY;
										}
									}
																
									//	Only reset path if direction is not the same
									if(enemy.xDir != 0 || enemy.yDir != 0){
										// A turn is applied only when both direction components
										// change, for example from (1,0) to (0,1); going from
										// (1,0) to (-1,0) keeps y equal and is ignored.
										if(newXDir != enemy.getXDirection() && newYDir != enemy.getYDirection()){
											// Column 7 of the unit's design row sets how long the
											// turning frame is shown; 0 means no turning
											// animation.
											enemy.turningAnimationCounter = GameDesignData.enemyDesignData[enemy.unit - 1][7];
											
											// Resetting path
											if(enemy.turningAnimationCounter > 0){
												enemy.setTurningFrame(enemy.getXDirection(), enemy.getYDirection(), newXDir, newYDir);	
											}
											changeEnemyDirection(enemy, newXDir, newYDir);
											}										
										}
									}
								// Despawning
								if(tmpField.action == 3){
									// Setting j past the end stops the scan after the first
									// despawn field.
									enemy.despawnOnNextFieldCounter = 2;
									j = redirectorPoints.size();
								}
								}
							}


						//	COLLISION TEST
						if(isCollsionObject(enemy.unit)){														
							// Tests the collision box one step ahead; a result of 0 or more means
							// another enemy blocks it.
							int collidingEnemyID = cm.testAdvancedCollisionEnemy(enemy.co,enemy.xDir,enemy.yDir);
							if(collidingEnemyID >= 0){	// THERE IS A COLLISION
								enemy.undoMove(oldX, oldY);

								// BLOCKING VEHICLES REDIRECTING
								if( i < gom.gameObjectsEnemy.size() -1){
									// The next enemy in the list, if it is in the same group, is
									// flagged as blocked so it stops behind the one that was held
									// up.
									GameObjectEnemy collidingEnemy = gom.gameObjectsEnemy.elementAt(i+1);
									if(enemy.unitGroup == collidingEnemy.unitGroup){
										collidingEnemy.movementBlocked = true;
									}
								}

								// FIELD COLLISION HANDLING
							}else if(enemy.unit == 8 || enemy.unit == 3 || enemy.unit == 7){
								// For all Director Fields
								for (int j = 0; j < redirectorPoints.size(); j++){
									EnemyDirectorField tmpField = redirectorPoints.elementAt(j);
									// Units 8, 3 and 7 reserve the next direction-change field
									// before entering it. If another enemy holds the field, this
									// one steps back; if the field is free, it claims it. This
									// keeps only one of them on a crossing at a time.
									if(tmpField.fullX == (enemy.fullX + enemy.getXDirection()) && tmpField.fullY == (enemy.fullY + enemy.getYDirection()) && tmpField.action == 2){
										if(tmpField.isBlocked()){
											if(tmpField.isBlockedBy() != enemy){
												enemy.undoMove(oldX, oldY);
												// BLOCKING VEHICLES REDIRECTING
												if( i < gom.gameObjectsEnemy.size() -1){
													GameObjectEnemy collidingEnemy = gom.gameObjectsEnemy.elementAt(i+1);
													if(enemy.unitGroup == collidingEnemy.unitGroup){
														collidingEnemy.movementBlocked = true;
													}
												}
												break;
											}
										}else{
											tmpField.block(enemy,true);
											break;
										}
									}
								}
							}
						}					
					}

				}

				if(enemy != null){
					// CLIPPING
					if(enemy.fullX >= (bm.getWidth() +3) || enemy.fullY >= (bm.getHeight() +3) || enemy.fullX <= -3 || enemy.fullY <= -3){
						removeEnemyWithPenalty(enemy);
					}									
				}


				if(enemy != null){
					// DAMAGE OVER TIME
					if(enemy.damageOverTime > 0){
						// Damage equals damageOverTime * dt / 100, scaled by penetration percent
						// index 1. For example, 50 * 40 * 100 / 10000 = 20, and with 80%
						// penetration that is 16.
						int dmg =  (int)((enemy.damageOverTime * GunsAndGloryThread.dt * 100) / 10000) *enemy.damageKindPenetration[1] / 100;
						enemy.hitPoints -= dmg;

						enemy.damageOverTimeCounter -= GunsAndGloryThread.dt;
						if(enemy.damageOverTimeCounter <= 0){
							enemy.damageOverTime = 0;
						}
					}


					// POISON
					if(enemy.poisoned && triggerPoison){
						// Poison hits once on the next tick, scaled by penetration percent index
						// 3, and is then cleared, so it has to be applied again to hit again.
						int dmg = (enemy.damagePoison * enemy.damageKindPenetration[3]) / 100;
						enemy.hitPoints -= dmg;

						enemy.poisoned = false;
						enemy.damagePoison = 0;
					}

					// SLOW DOWN
					if(enemy.slowDownTimeCounter > 0){

						// xDir and yDir are divided by the current speed to recover the unit step,
						// and setDirection is called after the speed changes so the step is
						// rebuilt at the new speed.
						int TMPxDir = enemy.xDir/ enemy.speed;
						int TMPyDir = enemy.yDir/ enemy.speed;

						enemy.speed = enemy.maxSpeed / 2;

						enemy.setDirection(TMPxDir, TMPyDir);

						// Every member of the group takes the slowed speed, which keeps vehicles
						// and companions in step.
						for (int j = 0; j < gom.gameObjectsEnemy.size(); j++) {
							GameObjectEnemy batchEnemy = gom.gameObjectsEnemy.elementAt(j);
							if(enemy.unitGroup == batchEnemy.unitGroup){
								TMPxDir = batchEnemy.xDir/ batchEnemy.speed;
								TMPyDir = batchEnemy.yDir/ batchEnemy.speed;
								batchEnemy.speed = enemy.speed;
								batchEnemy.setDirection(TMPxDir, TMPyDir);
							}
						}

						// When the slow-down expires, the enemy and its group go back to maxSpeed
						// using the same divide-and-reset step.
						enemy.slowDownTimeCounter -= GunsAndGloryThread.dt;
						if(enemy.slowDownTimeCounter <= 0){

							TMPxDir = enemy.xDir/ enemy.speed;
							TMPyDir = enemy.yDir/ enemy.speed;

							enemy.speed = enemy.maxSpeed;

							enemy.setDirection(TMPxDir, TMPyDir);
							for (int j = 0; j < gom.gameObjectsEnemy.size(); j++) {
								GameObjectEnemy batchEnemy = gom.gameObjectsEnemy.elementAt(j);
								if(enemy.unitGroup == batchEnemy.unitGroup){
									TMPxDir = batchEnemy.xDir/ batchEnemy.speed;
									TMPyDir = batchEnemy.yDir/ batchEnemy.speed;
									batchEnemy.speed = enemy.speed;
									batchEnemy.setDirection(TMPxDir, TMPyDir);
								}
							}
						}
					}

					if(enemy.hitPoints <= 0){
						if(enemy.isAlive){
							//spawn some money

							GunsAndGloryThread.cash += enemy.cashReward;
							// Cash, the HUD, the difficulty average and the kill list are updated
							// once per kill; the isAlive check stops a second payout while the
							// enemy is dying.
							Playfield.setCashHud(GunsAndGloryThread.cash);
							GunsAndGloryThread.cashMade += enemy.cashReward;

							updateDifficultyForEnemyKilled(enemy);
							enemyKillList[WaveManager.translationTableUnitToGroup[enemy.unit]]++;

							enemy.startDying();

							// FUNNY MESSAGE BALLOON
							if(enemy.unit >= GunsAndGloryThread.triggerMessageMinEnemy){
								if(Playfield.mThread.mBalloonQueue.size() == 0){
									if(getAverageDifficulty() > 800){
										// Picks one of five messages from the average difficulty
										// plus a random offset from Util.random(3) - 1, clamped to
										// 0 to 4. An average of 1150 gives a base of 2; 850 gives
										// (-50) / 100 = 0, because integer division truncates.
										int rndBalloon = ((getAverageDifficulty() -900) / 100) + (Util.random(3) -1);
										int[] tooltips = {R.string.T_MESSAGE_AWESOME_1,R.string.T_MESSAGE_AWESOME_2,R.string.T_MESSAGE_AWESOME_3,R.string.T_MESSAGE_AWESOME_4,R.string.T_MESSAGE_AWESOME_5};

										if(rndBalloon < 0){
											rndBalloon = 0;
										}
										if(rndBalloon > (tooltips.length -1)){
											rndBalloon = (tooltips.length -1);
										}

										// A new bubble is added only when the queue is empty, so
										// at most one message is pending.
										Playfield.mThread.mBalloonQueue.add(new SpeechBubble(Playfield.instance.getResources().getString(tooltips[rndBalloon]), 1200));								
										BitmapManager manager = BitmapManager.sharedInstance();
										Playfield.mThread.mBalloonQueue.peek().startAnimations((Playfield.mThread.mCanvasWidth - manager.getBitmap(R.drawable.gng_speechbubble).getWidth()) / 2,
												(Playfield.mThread.mCanvasHeight - manager.getBitmap(R.drawable.gng_speechbubble).getHeight()) / 2);
									}
								}
							}

							// UNBLOCK VEHICLE AND SUPPLY WAGON
							for (int j = 0; j < redirectorPoints.size(); j++) {
								// Releases any field reserved by a member of this group, so a dead
								// vehicle cannot block a crossing.
								EnemyDirectorField field = redirectorPoints.elementAt(j);
								if(field.isBlocked() && field.isBlockedBy().unitGroup == enemy.unitGroup){
									field.block(enemy, false);
								}
							}

							// The whole group dies with the enemy, including a unit 8 companion
							// that shares its group ID.
							for (int j = 0; j < gom.gameObjectsEnemy.size(); j++) {
								GameObjectEnemy batchEnemy = gom.gameObjectsEnemy.elementAt(j);
								if(enemy.unitGroup == batchEnemy.unitGroup){
									batchEnemy.startDying();
								}
							}
						}
					}
				}
			}else{
				enemy.updateDeathAnimation();

				enemy.deathAnimationCounter -= GunsAndGloryThread.dt;

				// SPAWN VEHICLE WAGON PARTS
				if(enemy.unit == 4 || enemy.unit == 5 || enemy.unit == 6){
					// For units 4, 5 and 6, wagon parts and freed soldiers are created once, when
					// under 500 of the death animation is left; wagonPartsCreated stops them from
					// being created again.
					if(enemy.deathAnimationCounter < (500) && !enemy.wagonPartsCreated){
						GameObjectWagonParts gomWagonParts = new GameObjectWagonParts(enemy.fineX,enemy.fineY);
						gom.addNewGameObject(gomWagonParts);
						enemy.wagonPartsCreated = true;

						// SPAWN SOLDIERS
						int wpAmmount = (Util.random((GunsAndGloryThread.difficulty / 50) + enemy.getAverageSpawningAmmountAfterDestruction() * 10) / 10);
						int ammount = Util.random(20) + 90;

						// Up to four soldiers are placed at fixed corner offsets around the wreck.
						// Each uses the wave's HP multiplier, a speed of 90 to 109 percent, and
						// the wreck's direction reduced to its sign.
						int newHPPercent = GunsAndGloryThread.wm.getCurrentHPMultiplier(GunsAndGloryThread.wave);

						int oldXDir = 0;
						int oldYDir = 0;

						if(enemy.xDir != 0){
							oldXDir = enemy.xDir / Math.abs(enemy.xDir);
						}
						if(enemy.yDir != 0){
							oldYDir = enemy.yDir / Math.abs(enemy.yDir);
						}

						if(wpAmmount > 0){
							addEnemy(enemy.fineX, enemy.fineY, Util.random(2) + 1, enemyDifficulty, newHPPercent, oldXDir, oldYDir,-1280,-1760,ammount, true);
						}
						if(wpAmmount > 1){
							addEnemy(enemy.fineX, enemy.fineY, Util.random(2) + 1, enemyDifficulty, newHPPercent, oldXDir, oldYDir,1280,-1760,ammount, true);
						}
						if(wpAmmount > 2){
							addEnemy(enemy.fineX, enemy.fineY, Util.random(2) + 1, enemyDifficulty, newHPPercent, oldXDir, oldYDir,-1280,800,ammount, true);
						}
						if(wpAmmount > 3){
							addEnemy(enemy.fineX, enemy.fineY, Util.random(2) + 1, enemyDifficulty, newHPPercent, oldXDir, oldYDir,1280,800,ammount, true);
						}

					}					
				}

				// Once the animation has ended, the enemy is removed from every manager list and
				// from collisions; i-- makes sure the element that moves into slot i is not
				// skipped.
				if(enemy.deathAnimationCounter < 0){
					gom.gameObjectsEnemy.removeElement(enemy);
					gom.gameObjectsDraworder.removeElement(enemy);
					gom.gameObjects.remove(enemy);
					if(enemy.co != null){
						cm.removeCollisionObject(enemy.co);
					}

					i--;
				}
			}		
		}


		// UPDATE WAGON PARTS
		for (int i = 0; i < gom.gameObjectsWagonParts.size(); i++) {
			// Wagon parts are dropped from every list when they have no parts left, with the same
			// i-- adjustment for the removed element.
			GameObjectWagonParts gomWagonParts = gom.gameObjectsWagonParts.elementAt(i);
			gomWagonParts.update();
			if(gomWagonParts.wagonParts.isEmpty()){
				gom.gameObjectsWagonParts.removeElement(gomWagonParts);
				gom.gameObjectsDraworder.removeElement(gomWagonParts);
				gom.gameObjects.remove(gomWagonParts);
				i--;
			}

		}


		// DO DRAWORDER CORRECTION
		for (int i = 0; i < gom.gameObjectsEnemy.size(); i++) {
			// An enemy that moved up or down since oldY is moved in the draw order, so sprites
			// lower on screen stay in front.
			GameObjectEnemy enemy = gom.gameObjectsEnemy.elementAt(i);
			if(enemy != null){
				if(enemy.fineY < enemy.oldY){
					gom.correctDrawOrder(enemy, true);
				}
				if(enemy.fineY > enemy.oldY){
					gom.correctDrawOrder(enemy, false);
				}
			}
		}

	}


	/**
	 * Removes an enemy from all lists and from collision. Unit 8 ends here with no penalty. Any
	 * other enemy costs lives (never below 0), plays a sound, may vibrate, pushes the sheriff star
	 * by 1000 per penalty point up to 2500, and lowers the difficulty average.
	 */
	public void removeEnemyWithPenalty(GameObjectEnemy enemy){
		gom.gameObjectsEnemy.removeElement(enemy);
		gom.gameObjectsDraworder.removeElement(enemy);
		gom.gameObjects.remove(enemy);
		cm.removeCollisionObject(enemy.co);

		if(enemy.unit != 8){
			int penalty = enemy.getPenaltyForSurviving();
			GunsAndGloryThread.lives -= penalty;
			if(GunsAndGloryThread.lives < 0){
				GunsAndGloryThread.lives=0;
			}
			Playfield.instance.setLivesHud(GunsAndGloryThread.lives);

			// SOUND
			Sound.playSound(R.raw.sound_dark_bell);

			// VIBRATION
			boolean vibrationEnabled = UserProfile.getCurrentProfile().isVibraEnabled(); 
			if (vibrationEnabled) {
				Vibrator vibr = (Vibrator) GunsAndGloryApp.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
				vibr.vibrate(LONG);
			}        
			SheriffStarWidget.starMoveCounter += (1000 * penalty);
			if(SheriffStarWidget.starMoveCounter > 2500){
				SheriffStarWidget.starMoveCounter = 2500;
			}

			if(GunsAndGloryThread.lives < 0){
				GunsAndGloryThread.lives = 0;
			}
			updateDifficultyForEnemyEscaped(enemy.getPenaltyForSurviving());

			// Clears the priority selection so it does not refer to an enemy that has been
			// removed.
			if(GunsAndGloryThread.selectedPrioEnemy == enemy){
				GunsAndGloryThread.selectedPrioEnemy = null;
			}
		}

	}


	public void changeEnemyDirection(GameObjectEnemy enemy, int newXDir, int newYDir){
		// Change
		enemy.setDirection(newXDir, newYDir);

		// Correction
		if(newXDir == 1 || newXDir == -1){
			// Snaps the enemy to the tile centre on the cross axis and puts it 2 fine units past
			// the centre on the new axis. A tile spans 7680 fine units, so 3840 is half a tile.
			enemy.fineY = (enemy.fullY * 7680) + 3840;
			enemy.fineX = (enemy.fullX * 7680) + 3840 +(newXDir * 2);
		}

		if(newYDir == 1 || newYDir == -1){
			enemy.fineX = (enemy.fullX * 7680) + 3840;
			enemy.fineY = (enemy.fullY * 7680) + 3840 +(newYDir * 2);
		}		

		if(enemy.co != null){
			// The collision box's corner lies half a tile up and left of the enemy's centre.
			enemy.co.setPosition(enemy.fineX - 3840, enemy.fineY - 3840);
		}
	}

	public boolean addEnemyAtSpawnPoint(int spawningPoint,int unitType,int ammount, int hpPercent){
		// Picks the spawnID-th field with this spawn ID in redirectorPoints order; setting i to
		// the size ends the scan once it is found.
		int spawnID = Util.random(spawningPointsAmmount[spawningPoint]);
		EnemyDirectorField tmpField = null;

		int spawnsFound = 0;
		for (int i = 0; i < redirectorPoints.size(); i++) {
			tmpField = redirectorPoints.elementAt(i);
			if(tmpField.action == 1 && spawningPoint == tmpField.actionID){
				if(spawnID == spawnsFound){					
					i = redirectorPoints.size();
				}else{
					spawnsFound++;
				}
			}
		}

		boolean spawnedNewEnemy = true;
		if(tmpField != null){
			// The shared field is moved 2 tiles out of the map against its spawn direction for
			// this call only; the lines at the end move it back, so every exit path must reach
			// them.
			tmpField.fineX = tmpField.fineX - (tmpField.spawnDirectionX * 2 * 7680);
			tmpField.fineY = tmpField.fineY - (tmpField.spawnDirectionY * 2 * 7680);

			// Collision Check
			if(unitType == 4 || unitType == 5 || unitType == 6 || unitType == 3 || unitType == 7){
				// For the unit types that collide, a box 2 fine units smaller than a tile is
				// tested one tile inside the moved point; if anything overlaps it, nothing spawns
				// and false is returned.
				CollisionObject tmpCO = new CollisionObject(tmpField.fineX - 3840 + 1 + (tmpField.spawnDirectionX*7680), tmpField.fineY - 3840 + 1 + (tmpField.spawnDirectionY*7680),7678 , 7678, unitGroupCounter +1,false);
				spawnedNewEnemy = cm.testBasicCollisionEnemy(tmpCO) < 0;
			}


			if(spawnedNewEnemy){
				// Types 4, 5 and 6 spawn an ungrouped unit 8 at the moved point and the unit
				// itself one tile further back. The unit 8 takes the unit's group ID, and that ID
				// advances after the grouped add.
				if (unitType == 4) {
					addEnemy(tmpField.fineX, tmpField.fineY, 8,enemyDifficulty,
							hpPercent,tmpField.spawnDirectionX,tmpField.spawnDirectionY, 0, 2880, 100, false);
					addEnemy(tmpField.fineX - (tmpField.spawnDirectionX * 7680),
							tmpField.fineY - (tmpField.spawnDirectionY * 7680), unitType, enemyDifficulty, hpPercent,
							tmpField.spawnDirectionX, tmpField.spawnDirectionY, 0, 2880, 100, true);
				}
				if (unitType == 5) {
					addEnemy(tmpField.fineX, tmpField.fineY, 8,enemyDifficulty,
							hpPercent,tmpField.spawnDirectionX,tmpField.spawnDirectionY, 0, 2880, 100, false);
					addEnemy(tmpField.fineX - (tmpField.spawnDirectionX * 7680),
							tmpField.fineY - (tmpField.spawnDirectionY * 7680), unitType, enemyDifficulty,
							hpPercent, tmpField.spawnDirectionX, tmpField.spawnDirectionY, 0, 2880, 100, true);
				}
				if (unitType == 6) {
					addEnemy(tmpField.fineX, tmpField.fineY, 8, enemyDifficulty,
							hpPercent, tmpField.spawnDirectionX, tmpField.spawnDirectionY, 0, 2880, 100, false);
					addEnemy(tmpField.fineX - (tmpField.spawnDirectionX * 7680),
							tmpField.fineY - (tmpField.spawnDirectionY * 7680), unitType, enemyDifficulty,
							hpPercent, tmpField.spawnDirectionX, tmpField.spawnDirectionY, 0, 2880, 100, true);
				}
				if (unitType == 3) {
					addEnemy(tmpField.fineX, tmpField.fineY, 3, enemyDifficulty, 
							hpPercent, tmpField.spawnDirectionX, tmpField.spawnDirectionY, 0, 2880, 100, true);
				}
				if (unitType == 7) {
					addEnemy(tmpField.fineX, tmpField.fineY, 7, enemyDifficulty, 
							hpPercent, tmpField.spawnDirectionX, tmpField.spawnDirectionY, 0, 2880, 100, true);
				}
				// Spawns up to four soldiers of type 1 or 2, each in one of four offset slots
				// around the field, with a shared random speed of 90 to 109 percent; each slot is
				// used at most once.
				if (unitType == 1) {

					// SPAWN SOLDIERS
					int spawnSpeedPercent = Util.random(20) + 90;

					boolean isSpawned[];
					isSpawned = new boolean[4];
					for (int i = 0; i < 4; i++) {
						isSpawned[i] = false;
					}

					while (ammount > 0) {
						int spawnPoint = Util.random(4);
						if (spawnPoint == 0 && !isSpawned[0]) {
							addEnemy(tmpField.fineX, tmpField.fineY, 
									Util.random(2) + 1, enemyDifficulty, hpPercent, 
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, -2560, -2080,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[0] = true;
						}

						if (spawnPoint == 1 && !isSpawned[1]) {
							addEnemy(tmpField.fineX, tmpField.fineY,
									Util.random(2) + 1, enemyDifficulty, hpPercent,
									tmpField.spawnDirectionX, tmpField.spawnDirectionY,2560,-2080,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[1] = true;
						}

						if (spawnPoint == 2 && !isSpawned[2]) {
							addEnemy(tmpField.fineX, tmpField.fineY,
									Util.random(2) + 1, enemyDifficulty, hpPercent,
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, -2560, 4000,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[2] = true;
						}
						if (spawnPoint == 3 && !isSpawned[3]) {
							addEnemy(tmpField.fineX, tmpField.fineY, 
									Util.random(2) + 1, enemyDifficulty, hpPercent, 
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, 2560, 4000,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[3] = true;
						}
					}
				}
				// Same slot scheme as above, but every soldier is type 9.
				if (unitType == 9) {

					// SPAWN SOLDIERS
					int spawnSpeedPercent = Util.random(20) + 90;

					boolean isSpawned[];
					isSpawned = new boolean[4];
					for (int i = 0; i < 4; i++) {
						isSpawned[i] = false;
					}

					while (ammount > 0) {
						int spawnPoint = Util.random(4);
						if (spawnPoint == 0 && !isSpawned[0]) {
							addEnemy(tmpField.fineX, tmpField.fineY,
									9, enemyDifficulty, hpPercent,
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, -2560, -2080,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[0] = true;
						}

						if (spawnPoint == 1 && !isSpawned[1]) {
							addEnemy(tmpField.fineX, tmpField.fineY,
									9, enemyDifficulty, hpPercent,
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, 2560, -2080,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[1] = true;
						}

						if (spawnPoint == 2 && !isSpawned[2]) {
							addEnemy(tmpField.fineX, tmpField.fineY,
									9, enemyDifficulty, hpPercent,
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, -2560, 4000,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[2] = true;
						}
						
						if (spawnPoint == 3 && !isSpawned[3]) {
							addEnemy(tmpField.fineX, tmpField.fineY,
									9, enemyDifficulty, hpPercent,
									tmpField.spawnDirectionX, tmpField.spawnDirectionY, 2560, 4000,
									spawnSpeedPercent, true);
							ammount--;
							isSpawned[3] = true;
						}						
					}
				}
			}
			// Undoes the 2-tile shift so the field keeps its map position for later spawns.
			tmpField.fineX = tmpField.fineX + (tmpField.spawnDirectionX * 2 * 7680);
			tmpField.fineY = tmpField.fineY + (tmpField.spawnDirectionY * 2 * 7680);
		}
		
		return spawnedNewEnemy;
	}


	public void createEnemyDirectorFieldsFromBasicMap(){
		//	Temp List
		ArrayList<EnemyDirectorField> tmpList = new ArrayList<EnemyDirectorField>();
		
		// Scans the map row by row. Tiles 52 to 65 become direction fields using mapping 0 to 13,
		// tiles 40 to 46 become spawn fields with IDs 0 to 6, tile 48 becomes a despawn field, and
		// all other tiles are ignored.
		for (int y = 0; y < bm.height; y++) {
			for (int x = 0; x < bm.width; x++) {
				int currentPos = bm.get(x, y);
				int newX = x * 7680 + 3840;
				int newY = y * 7680 + 3840;
				int action = currentPos;

				switch (action) {
				// Direction Change TILES
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 64:
				case 65:
					addDirectorField(new EnemyDirectorField(newX, newY, 2, action - 52));
					break;
					// Spawning Point TILES
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
					EnemyDirectorField tmpField = new EnemyDirectorField(newX, newY, 1, action - 40);
					// Counts spawn fields per ID for the random pick in addEnemyAtSpawnPoint and
					// tracks the highest ID seen.
					spawningPointsAmmount[action - 40]++;
					if(action - 40 > maxSpawningPointID){
						maxSpawningPointID = action - 40;
					}


					addDirectorField(tmpField);
					// The spawn direction needs bm, which the constructor sets before this scan
					// runs.
					setSpawningDirection(tmpField);
					tmpList.add(tmpField);
					break;
					// Despawning
				case 48:
					addDirectorField(new EnemyDirectorField(newX, newY, 3, 0));
					break;
				default:
					break;
				}
			}
		
		}
		
		// Create SpawnFields
		GunsAndGloryThread.mSpawnFields = new EnemyDirectorField[tmpList.size()];
		// GunsAndGloryThread.mSpawnFields receives the spawn fields in scan order; removing from
		// index 0 each time preserves that order.
		int size = GunsAndGloryThread.mSpawnFields.length;
		for (int i = 0; i < size; i++){
			GunsAndGloryThread.mSpawnFields[i] = tmpList.remove(0);	
		}
	}

	/**
	 * Units 3 to 8 use collision boxes; every other unit type passes through other enemies.
	 */
	public boolean isCollsionObject(int unit){
		boolean result = false;

		switch (unit) {
		case 8:
		case 4:
		case 5:
		case 6:
		case 3:
		case 7:
			result = true;
			break;
		default:
			break;
		}

		return result;
	}


}
