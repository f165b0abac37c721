/*
 * Builds a level's game objects from the tile codes of a BasicMap, holds them in typed lists, and
 * keeps a depth-sorted draw list. The constructor scans the map row by row and turns codes into
 * decorations, units, spawn locations, trains and steamers. Each new object goes through
 * addNewGameObject, which lets the object register itself in the lists here. After the scan,
 * dynamite triggers are paired with boxes and gamblers with casinos. At run time update advances
 * the objects and removes disposed ones, while insertDrawOrder and correctDrawOrder keep
 * gameObjectsDraworder sorted.
 */
package com.hg.gunsandglory.gamelogic;

import com.hg.gunsandglory.datastorage.BasicMap;
import com.hg.gunsandglory.units.DynamiteBox;
import com.hg.gunsandglory.units.DynamiteTrigger;
import com.hg.gunsandglory.units.Gambler;
import com.hg.gunsandglory.units.GameObjectUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class GameObjectManager {
	public Vector<GameObjectDecoration> gameObjectsStatic;
	public Vector<GameObjectUnit> gameObjectsUnit;
	public Vector<GameObjectEnemy> gameObjectsEnemy;
	public Vector<GameObjectSpawnLocation> gameObjectsSpawnLocation;
	public Vector<GameObjectShot> gameObjectsShot;
	public Vector<GameObjectCollectable> gameObjectsChests;
	public Vector<GameObjectWagonParts> gameObjectsWagonParts;
	/**
	 * Kept in ascending order of getValueByObject by insertDrawOrder and correctDrawOrder.
	 */
	public Vector<GameObject> gameObjectsDraworder;
	
	public ArrayList<GameObject> gameObjects;
	
	/**
	 * Casino spawn locations from code 150 that still wait for a gambler; the gambler pairing at
	 * the end of the map scan passes this list to each gambler.
	 */
	public ArrayList<GameObjectSpawnLocation> gameObjectsUnassignedCasinos;

	BasicMap bm;

	EnemyDirector ed;

	CollisionManager cmUnits;

	/**
	 * unitGroupCounter is the group number given to each unit created from the map: one number per
	 * standalone unit, and one number shared by all pieces of a train or steamer.
	 */
	public int unitGroupCounter, enemyGroupCounter;

	public boolean fromLoadGame;

	public GameObjectManager(BasicMap bm, CollisionManager cmUnits, boolean fromLoadGame){
		gameObjectsStatic = new Vector<GameObjectDecoration>();
		gameObjectsUnit = new Vector<GameObjectUnit>();
		gameObjectsEnemy = new Vector<GameObjectEnemy>();
		gameObjectsSpawnLocation = new Vector<GameObjectSpawnLocation>();
		gameObjectsShot = new Vector<GameObjectShot>();
		gameObjectsChests = new Vector<GameObjectCollectable>();
		gameObjectsWagonParts = new Vector<GameObjectWagonParts>();
		
		gameObjectsDraworder = new Vector<GameObject>();

		gameObjects = new ArrayList<GameObject>();
		
		gameObjectsUnassignedCasinos = new ArrayList<GameObjectSpawnLocation>();

		this.bm = bm;
		
		this.cmUnits = cmUnits;
		
		this.fromLoadGame = fromLoadGame;
		
		// Runs last, because the created objects add themselves to the lists built above and the
		// scan reads fromLoadGame.
		createGameObjectsFromBasicMap();
		}
	
	/*
	 * new *************************************************************
	 */
	public void addNewGameObject(GameObject go){
		// The object decides which of this manager's lists it joins.
		go.addToObjectManager(this);
		}
	
	
	/*
	 * create *************************************************************
	 */
	public void createGameObjectsFromBasicMap(){
		// Triggers, boxes and gamblers are gathered during the scan so they can be paired once
		// every cell has been seen.
		ArrayList<DynamiteBox> dboxes = new ArrayList<DynamiteBox>();
		ArrayList<DynamiteTrigger> trigger = new ArrayList<DynamiteTrigger>();
		
		ArrayList<Gambler> gamblers = new ArrayList<Gambler>();
				
		for(int i = 0; i < bm.height; i++){
			for(int j = 0; j < bm.width; j++){
				short bmd = bm.get(j, i);
				// field center in fine coordinates
				int x = j * 7680 + 3840;
				int y = i * 7680 + 3840;
				// Object types come from the code by subtraction: codes 68 to 77 give decoration
				// types 1 to 10, 115 gives 48 and 119 gives 52. Codes with no case are ignored.
				switch(bmd){
					case 68:
					case 69:
					case 70:
					case 71:
					case 72:
					case 73:
					case 74:
					case 75:
					case 76:
					case 77:
					case 115:
					case 118:
					case 119:
						addNewGameObject(new GameObjectDecoration(x,y, 7680, bmd - 67, cmUnits));
						break;
					case 79:
						addNewGameObject(new GameObjectDecoration(x,y, 7680, bmd - 64, cmUnits));
						break;
					case 83:
					case 84:
					case 85:
					case 91:
					case 92:
					case 93:
						// When fromLoadGame is set, units, trains and steamers are not built from
						// the map, but decorations and spawn locations are built either way.
						if(!fromLoadGame) createTrainFromMap(j,i, bmd);
						break;
					case 86:
					case 87:
						addNewGameObject(new GameObjectDecoration(x,y, 7680, bmd - 70, cmUnits));
						break;
					case 94:
					case 95:
						addNewGameObject(new GameObjectDecoration(x,y, 7680, bmd - 76, cmUnits));
						break;
					case 96:
					case 97:
					case 98:
					case 99:
					case 100:
					case 101:
					case 130:
					case 131:
						if(!fromLoadGame){
							// Codes 96 to 101 give unit types 1 to 6, and 130 and 131 give 35 and
							// 36. A null result adds nothing and leaves the group counter
							// unchanged.
							GameObjectUnit go = GameObjectUnit.create(x, y, 7680, bmd - 95, unitGroupCounter,0, cmUnits);
							if(go != null){
								go.setUnitActivity(4);
								addNewGameObject(go);
								unitGroupCounter++;
								}
							}
						break;
					case 102:
						if(!fromLoadGame){
							GameObjectUnit go = GameObjectUnit.create(x, y, 7680, 7, unitGroupCounter,0, cmUnits);
							if(go != null){
								go.setUnitActivity(5);
								addNewGameObject(go);
								unitGroupCounter++;
								// The cast needs type 7 to be a DynamiteTrigger; the pairing after
								// the scan depends on this list.
								trigger.add((DynamiteTrigger)go);
								}
							}
						break;
					case 104:
					case 105:
					case 106:
					case 107:
					case 108:
					case 109:
					case 138:
					case 139:
						if(!fromLoadGame){
							// Same type mapping as codes 96 to 101 and 130 to 131, but these units
							// start with activity 5 instead of 4.
							GameObjectUnit go = GameObjectUnit.create(x, y, 7680, bmd - 103, unitGroupCounter,0, cmUnits);
							if(go != null){
								go.setUnitActivity(5);
								addNewGameObject(go);
								unitGroupCounter++;
								}
							}
						break;
					case 110:
						if(!fromLoadGame){
							// Unlike the other units, this one is created with size 0; it is kept
							// for pairing with the triggers.
							GameObjectUnit go = GameObjectUnit.create(x, y, 0, 8, unitGroupCounter,0, cmUnits);
							if(go != null){
								go.setUnitActivity(5);
								addNewGameObject(go);
								unitGroupCounter++;
								dboxes.add((DynamiteBox)go);
								}
							}
						break;
					case 112:
					case 113:
					case 114:
						{
						GameObjectSpawnLocation go = new GameObjectSpawnLocation(x, y, 7680, bmd - 111, cmUnits, this);
						addNewGameObject(go);
						}
						break;
					case 116:
					case 117:
						addNewGameObject(new GameObjectDecoration(x,y, 7680, bmd - 104, cmUnits));
						break;
					case 120:
					case 121:
					case 122:
					case 123:
						if(!fromLoadGame) createSteamerFromMap(j,i, bmd);
						break;
					case 126:
						addNewGameObject(new GameObjectDecoration(x,y, 7680, bmd - 106, cmUnits));
						break;
					case 132:
						if(!fromLoadGame){
							GameObjectUnit go = GameObjectUnit.create(x, y, 7680, 9, unitGroupCounter,0, cmUnits);
							if(go != null){
								go.setUnitActivity(5);
								addNewGameObject(go);
								unitGroupCounter++;
								gamblers.add((Gambler)go);
								}
							}
						break;
					case 150:
						// Gamblers at code 132 are created without this check, so their count must
						// still match the casinos built here.
						if(GameObjectUnit.isUnlocked(9)){
							GameObjectSpawnLocation go = new GameObjectSpawnLocation(x, y, 7680, 4, cmUnits, this);
							addNewGameObject(go);
							gameObjectsUnassignedCasinos.add(go);
							}
						break;
					default:
						break;
					}
				}
			}
		// Pairing runs only when at least one trigger exists. Each trigger chooses from the same
		// shared box list, and a count mismatch aborts construction.
		if(trigger.size() > 0){
			if(trigger.size() == dboxes.size()){
				Iterator<DynamiteTrigger> iter = trigger.iterator();
				while(iter.hasNext()){
					iter.next().selectDynamiteBox(dboxes);
					}
				}
			else{
				throw new IllegalStateException("Number of dynamite boxes and triggers does not match");
				}
			}
		if(gamblers.size() > 0){
			// Checked only when gamblers exist, so casinos without gamblers are accepted.
			if(gamblers.size() == gameObjectsUnassignedCasinos.size()){
				Iterator<Gambler> iter = gamblers.iterator();
				while(iter.hasNext()){
					iter.next().selectCasino(gameObjectsUnassignedCasinos);
					}
				}
			else{
				throw new IllegalStateException("Number of gamblers and casinos does not match");
				}
			}
		}
	
	/**
	 * Only code 120 starts a steamer; 121 to 123 are consumed by the rightward walk. The loop
	 * stops after a successful 123 piece or when xx reaches the map width.
	 */
	public void createSteamerFromMap(int xx, int yy, int code){
		// Cells 121 to 123 reached by the row scan return here, because the walk that starts at a
		// 120 cell handles them.
		if(code != 120) return;		
		
		
		boolean nobreak = false;
		int xp = 0;
		while(!nobreak){
			short bmd = bm.get(xx, yy);
			int x = xx * 7680 + 3840;
			int y = yy * 7680 + 3840;
			switch(bmd){
				case 120:
					GameObjectUnit go = GameObjectUnit.create(x, y, 7680, 30 + xp, unitGroupCounter,0, cmUnits);
					if(go != null){
						go.setUnitActivity(5);
						addNewGameObject(go);
						xp++;
						// Example: a 120 cell in column 5 creates type 30 there and type 31 at
						// column 6.
						GameObjectUnit go2 = GameObjectUnit.create(x + 7680, y, 7680, 30 + xp, unitGroupCounter,0, cmUnits);
						go2.setUnitActivity(5);
						addNewGameObject(go2);
						nobreak = false;
						}
					break;
				case 121:
					go = GameObjectUnit.create(x, y, 7680, 32, unitGroupCounter,0, cmUnits);
					if(go != null){
						go.setUnitActivity(4);
						addNewGameObject(go);
						nobreak = false;
						}
					break;
				case 122:
					go = GameObjectUnit.create(x, y, 7680, 32, unitGroupCounter,0, cmUnits);
					if(go != null){
						go.setUnitActivity(5);
						addNewGameObject(go);
						nobreak = false;
						}
					break;
				case 123:
					go = GameObjectUnit.create(x, y, 7680, 33, unitGroupCounter,0, cmUnits);
					if(go != null){
						go.setUnitActivity(5);
						addNewGameObject(go);
						nobreak = true;
						}
					break;
				}	
			xx++;
			if(xx >= bm.width) nobreak = true;
			}
		// All steamer pieces from this call share one group number.
		unitGroupCounter++;
		}
	
	/**
	 * Horizontal trains start at code 83 and run rightward; vertical trains start at 91, 92 or 93 and
	 * run downward. Every piece built in one call shares the same unitGroupCounter, which is
	 * incremented once at the end.
	 */
	public void createTrainFromMap(int xx, int yy, int code){
		boolean nobreak = true;
		int xp = 0;
		
		
		if(code == 83){
			nobreak = false;
			xp = 0;
			while(!nobreak){
				short bmd = bm.get(xx, yy);
				int x = xx * 7680 + 3840;
				int y = yy * 7680 + 3840;
				switch(bmd){
					case 83:
						// Consecutive 83 cells get types 10, 11 and so on, because xp counts the
						// 83 pieces created so far.
						GameObjectUnit go = GameObjectUnit.create(x, y, 7680, 10 + xp, unitGroupCounter,0, cmUnits);
						if(go != null){
							go.setUnitActivity(5);
							addNewGameObject(go);
							xp++;
							nobreak = false;
							}
						else nobreak = true;
						break;
					case 84:
						go = GameObjectUnit.create(x, y, 7680, 12, unitGroupCounter,0, cmUnits);
						if(go != null){
							go.setUnitActivity(4);
							addNewGameObject(go);
							nobreak = false;
							}
						else nobreak = true;
						break;
					case 85:
						go = GameObjectUnit.create(x, y, 7680, 12, unitGroupCounter,0, cmUnits);
						if(go != null){
							go.setUnitActivity(5);
							addNewGameObject(go);
							nobreak = false;
							}
						else nobreak = true;
						break;
					default:
						nobreak = true;
					}
				// Overwriting each visited cell with 82, including the cell that stopped the walk,
				// keeps the row scan from starting another train there, because 82 falls to the
				// default case.
				bm.mapData[xx][yy] = 82;
				xx++;
				if(xx >= bm.width) nobreak = true;
				}
			}
		// A vertical train is entered from the first of its cells reached by the row scan, and the
		// part from the entry cell downward is created.
		if(code == 91 || code == 92 || code == 93){
			nobreak = false;
			xp = 0;
			while(!nobreak){
				short bmd = bm.get(xx, yy);
				int x = xx * 7680 + 3840;
				int y = yy * 7680 + 3840;
				switch(bmd){
					case 91:
						GameObjectUnit go = GameObjectUnit.create(x, y, 7680, 20 + xp, unitGroupCounter,0, cmUnits);
						if(go != null){
							go.setUnitActivity(5);
							addNewGameObject(go);
							xp++;
							nobreak = false;
							}
						else nobreak = true;
						break;
					case 92:
						go = GameObjectUnit.create(x, y, 7680, 22, unitGroupCounter,0, cmUnits);
						if(go != null){
							go.setUnitActivity(4);
							addNewGameObject(go);
							nobreak = false;
							}
						else nobreak = true;
						break;
					case 93:
						go = GameObjectUnit.create(x, y, 7680, 22, unitGroupCounter,0, cmUnits);
						if(go != null){
							go.setUnitActivity(5);
							addNewGameObject(go);
							nobreak = false;
							}
						else nobreak = true;
						break;
					default:
						nobreak = true;
					}
				// Cells below the entry cell are overwritten with 90, so later rows of the scan do
				// not start a second vertical train from them.
				bm.mapData[xx][yy] = 90;
				yy++;
				if(yy >= bm.height) nobreak = true;
				}
			}
		unitGroupCounter++;
		}
	
	/**
	 * Returns true if a decoration, spawn location, unit or chest covers the given cell. Enemies
	 * and shots are not checked, and setting i to the list size ends a loop at the first hit.
	 */
	public boolean fieldIsBlocked(int x, int y){
		boolean ret = false;
		for(int i = 0; i < gameObjectsStatic.size(); i++){
			GameObjectDecoration go = gameObjectsStatic.elementAt(i);
			
			int offsetx1 = 0, offsetx2 = 0, offsety1 = 0, offsety2 = 0;
			// Decoration type 12 also covers the cells left and right of it, and type 10 also
			// covers the cell above it.
			if(go.unit == 12){
				offsetx1 = -1;
				offsetx2 = +1;
				}
			if(go.unit == 10) {
				offsety1 = -1;
				}
			
			if((x >= go.fullX + offsetx1) && (x <= go.fullX + offsetx2)){
				if((y >= go.fullY + offsety1) && (y <= go.fullY + offsety2)){
					i = gameObjectsStatic.size();
					ret = true;
					}
				}
			}
		for(int i = 0; i < gameObjectsSpawnLocation.size(); i++){
			GameObjectSpawnLocation go = gameObjectsSpawnLocation.elementAt(i);
			
			int offsetx1 = 0, offsetx2 = 0, offsety1 = 0, offsety2 = 0;
			// Spawn types 1, 2 and 4 cover a block three cells wide and two high, reaching one
			// cell up. Type 3 covers its own cell and the one to its left.
			switch(go.unit){
				case 1 : 
					offsetx1 = -1;
					offsetx2 = +1;
					offsety1 = -1;
					break;
				case 2 : 
					offsetx1 = -1;
					offsetx2 = +1;
					offsety1 = -1;
					break;
				case 3 : 
					offsetx1 = -1;
					break;
				case 4 : 
					offsetx1 = -1;
					offsetx2 = +1;
					offsety1 = -1;
					break;
				}
			if((x >= go.fullX + offsetx1) && (x <= go.fullX + offsetx2)){
				if((y >= go.fullY + offsety1) && (y <= go.fullY + offsety2)){
					i = gameObjectsSpawnLocation.size();
					ret = true;
					}
				}
			}
		// Units and chests block only the exact cell they stand on.
		for(int i = 0; i < gameObjectsUnit.size(); i++){
			GameObjectUnit go = gameObjectsUnit.elementAt(i);
			if(go.fullX == x){
				if(go.fullY == y){
					i = gameObjectsUnit.size();
					ret = true;
					}
				}
			}
		for(int i = 0; i < gameObjectsChests.size(); i++){
			GameObjectCollectable go = gameObjectsChests.elementAt(i);
			if(go.fullX == x){
				if(go.fullY == y){
					i = gameObjectsChests.size();
					ret = true;
					}
				}
			}
		return ret;
		}
	
	public int getValueByObject(GameObject ob){
		// Depth key for sorting; each step of fineZ counts as 100 of fineY. Example: fineY 5000,
		// drawingOffsetY 200 and fineZ 3 give 5500.
		return ob.fineY + ob.drawingOffsetY + 100 * ob.fineZ;
		}
		
	
	public void insertDrawOrder(GameObject ob){
		int newValue = getValueByObject(ob);
		int insertPosition = 0;
		// Finds the first element whose key is not smaller, so the new object goes before any
		// equal keys. Example: keys 10, 20, 30 and new key 20 give position 1; an empty list gives
		// 0.
		for(int i = 0; i < gameObjectsDraworder.size(); i++){
			if(getValueByObject(gameObjectsDraworder.elementAt(i)) < newValue){
				insertPosition = i + 1;
				}
			else{
				insertPosition = i;
				i = gameObjectsDraworder.size();
				}
			}
		
		gameObjectsDraworder.insertElementAt(ob, insertPosition);
		// Elements after the insertion point keep their old lastDrawOrder, so the value is only a
		// hint; correctDrawOrder searches around it.
		ob.lastDrawOrder = insertPosition;
		}
	
	/**
	 * Precondition: ob is already in gameObjectsDraworder. Moves it only in the direction given by
	 * up, swapping with neighbours until the order holds.
	 */
	public void correctDrawOrder(GameObject ob, boolean up){
		int lastPosition = ob.lastDrawOrder;
		if(lastPosition < 0) lastPosition = 0;
		if(lastPosition > gameObjectsDraworder.size() - 1) lastPosition = gameObjectsDraworder.size() - 1;
		int correctPosition = -1; 

		if(gameObjectsDraworder.elementAt(lastPosition) == ob){
			correctPosition = lastPosition;
			}
		
		if(correctPosition == -1){
			// Searches outward from the hinted position, checking one step above and one step
			// below on each round.
			for(int i = 0; correctPosition == -1; i++){
				if(lastPosition + i < gameObjectsDraworder.size()){
					if(gameObjectsDraworder.elementAt(lastPosition + i) == ob) correctPosition = lastPosition + i;
					}
				if(lastPosition - i >= 0){
					if(gameObjectsDraworder.elementAt(lastPosition - i) == ob) correctPosition = lastPosition - i;
					}
				}
			}
		
		int newValue = getValueByObject(ob);
		
		// Moving up swaps toward index 0 while ob's key is strictly smaller than its
		// predecessor's, so equal keys stop the move.
		if(up && correctPosition > 0){
			ob.lastDrawOrder = correctPosition;
			int pos = correctPosition;
			boolean cont = true;
			while(cont && pos > 0){
				GameObject nextObj = gameObjectsDraworder.elementAt(pos - 1); 
				if(newValue < getValueByObject(nextObj)){
					gameObjectsDraworder.setElementAt(nextObj, pos);
					nextObj.lastDrawOrder++;
					gameObjectsDraworder.setElementAt(ob, pos - 1);
					ob.lastDrawOrder--;
					pos--;
					}
				else cont = false;
				}
			}
		else if(!up && correctPosition < gameObjectsDraworder.size() - 1){
			// Moving down swaps toward the end while ob's key is strictly larger than the next
			// element's key. The lastDrawOrder of each swapped pair is adjusted to match.
			ob.lastDrawOrder = correctPosition;
			int pos = correctPosition;
			boolean cont = true;
			while(cont && pos < gameObjectsDraworder.size() - 1){
				GameObject nextObj = gameObjectsDraworder.elementAt(pos + 1); 
				if(newValue > getValueByObject(nextObj)){
					gameObjectsDraworder.setElementAt(nextObj, pos);
					nextObj.lastDrawOrder--;
					gameObjectsDraworder.setElementAt(ob, pos + 1);
					ob.lastDrawOrder++;
					pos++;
					}
				else cont = false;
				}
			}
		}
	
	
	public void update(float deltaTime){
		// Iterating from the end means that removing the current object cannot shift objects still
		// to be visited. Disposed objects are removed instead of updated.
		for (int i = gameObjects.size(); --i >= 0; ) {
			 GameObject ob = gameObjects.get(i);
			 if (ob.isDisposed()) {
				  ob.removeFromObjectManager(this);
				  continue;
			 }
			 
			 ob.update(deltaTime);
	    }
	}
	
	
}
