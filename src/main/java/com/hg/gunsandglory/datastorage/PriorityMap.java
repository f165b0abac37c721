/*
 * Builds a per-cell score grid for the enemy path network. From each spawn point it walks cell by
 * cell along the spawn direction, branching at move redirectors, until it reaches obstacle fields.
 * Obstacle cells score MAX_VALUE and each step back toward the spawn scores one less, with every
 * cell keeping the highest score any path gave it. The constructor runs the fill on a worker
 * thread and keeps joining until the worker sets its flag.
 */
package com.hg.gunsandglory.datastorage;

import com.hg.gunsandglory.gamelogic.EnemyDirector;
import com.hg.gunsandglory.gamelogic.EnemyDirectorField;

public class PriorityMap {
	public static final int MAX_VALUE = 255;

	public short[][] priorityMap;

	EnemyDirector ed;
	BasicMap bm;

	private boolean threadFinished = false;
	private static class PriorityThread extends Thread{

		PriorityMap pm;
		PriorityThread(PriorityMap pm){
			this.pm = pm;
		}

		@Override
		public void run() {
			pm.initPriorityMap();
			pm.threadFinished = true;
		}
	}

	public short minValue;

	public PriorityMap(BasicMap bm, EnemyDirector ed){
		this.bm = bm;
		this.ed = ed;
		priorityMap = new short[bm.width][bm.height];

		// minValue drops only at redirector branches, tracking the lowest branch score seen.
		minValue = MAX_VALUE;

		PriorityThread pt = new PriorityThread(this);
		pt.start();
		try {
			while(!threadFinished){
				pt.join();
			}
		} catch (Exception e) {}
	}

	public void initPriorityMap(){
		for(int i = 0 ; i < ed.redirectorPoints.size(); i++){
			EnemyDirectorField actualField = ed.redirectorPoints.elementAt(i);
			// spawn point
			if(actualField.action == 1){
				startLengthTracking(actualField);
			}
		}
	}

	/**
	 * Reads outside the map return 0 instead of throwing.
	 */
	public short get(int x, int y){
		if(x >= 0 && x < bm.width && y >= 0 && y < bm.height){
			return priorityMap[x][y];
		}else {
			return 0;
		}
	}

	/**
	 * Diese Methode wird auf jedem Spawnpunkt aufgerufen. Sie setzt das Startfeld auf seinen Callwert
	 * machtdann den rekursiven Start
	 */
	public void startLengthTracking(EnemyDirectorField actualSpawnPoint){
		int actX = actualSpawnPoint.fullX;
		int actY = actualSpawnPoint.fullY;

		short actValue = 0;
		actValue = recursiveLengthTracking(actX, actY,actualSpawnPoint.spawnDirectionX, actualSpawnPoint.spawnDirectionY, actValue);
		// The spawn cell takes its neighbour's score without another decrement and overwrites any
		// earlier value. Example: with an obstacle three cells ahead, that cell scores 255, the
		// two cells between get 254 and 253, and the spawn cell also gets 253.
		priorityMap[actX][actY] = actValue;

	}

	/**
	 * Diese rekursive Methode ist dafür zuständig von einem Spawnpunkt aus in die Redirector richtung weiterzugehen und
	 * diese dann soweit durchläuft bis sie ein Zielfeld, bzw. eine freie Fläche erreicht
	 * @return Value of next point minus 1
	 */
	public short recursiveLengthTracking(int actX, int actY, int actDirectionX, int actDirectionY, short actValue){

		// Precondition: every straight run must end at an obstacle field inside the map, because a
		// plain cell always recurses one step further and priorityMap is indexed without bounds
		// checks.
		actX += actDirectionX;
		actY += actDirectionY;

		boolean foundObstacleRedirector = false;
		boolean foundMoveRedirector = true;

		EnemyDirectorField actField = null;

		for(int i = 0 ; i < ed.redirectorPoints.size(); i++){
			actField = ed.redirectorPoints.elementAt(i);
			if(actField.fullX == actX && actField.fullY == actY){
				// move redirector
				if(actField.action == 2){
					foundMoveRedirector = false;
				}
				// obstacle
				if(actField.action == 3){
					foundObstacleRedirector = true;
				}

				// Ends the search at the first redirector on this cell, leaving actField pointing
				// at it.
				i = ed.redirectorPoints.size();
			}
		}
		if(!foundObstacleRedirector){
			if(foundMoveRedirector){
				actValue = recursiveLengthTracking(actX, actY, actDirectionX, actDirectionY, actValue);
				actValue --;

				if(priorityMap[actX][actY] < actValue){
					priorityMap[actX][actY] = actValue;
				}
			}else {
				// Each direction pair starts its own branch, and the cell keeps and returns the
				// best branch score. A mapping with no directions leaves the incoming actValue
				// unchanged.
				int actionID = actField.actionID;
				short bestValue = Short.MIN_VALUE;
				for(int f = 0 ; f < EnemyDirectorField.directionMapping[actionID].length; f++){
					short branchValue = recursiveLengthTracking(actX, actY, EnemyDirectorField.directionMapping[actionID][f][0], EnemyDirectorField.directionMapping[actionID][f][1],actValue);
					branchValue--;

					if(minValue > branchValue){
						minValue = branchValue;
					}

					if(priorityMap[actX][actY] < branchValue){
						priorityMap[actX][actY] = branchValue;
					}

					if(bestValue < branchValue){
						bestValue = branchValue;
					}
				}
				if(bestValue != Short.MIN_VALUE){
					actValue = bestValue;
				}
			}
		}else {
			actValue = MAX_VALUE;

			if(priorityMap[actX][actY] < MAX_VALUE){
				priorityMap[actX][actY] = MAX_VALUE;
			}
		}
		return actValue;
	}
}
