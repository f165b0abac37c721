package com.hg.gunsandglory.gamelogic;

/**
 * The EnemyDirectorField is an object used at GameObjectEnemy to determine their behavior on 
 * crossroads, as well as on their path in general.
 * 
 */
public class EnemyDirectorField
{
	/** Direction mapping for different actions */
	public final static int[][][] directionMapping = {
		{{0,-1} /* 0 - North			*/			},
		{{0,1}  /* 1 - South			*/			},
		{{-1,0} /* 2 - West				*/			},
		{{1,0}  /* 3 - East				*/			},
		{{0,-1}, {-1,0}} /* 4 - North,West 		*/,
		{{0,-1}, {1,0}} /* 5 - North,East 		*/, 
		{{0,-1}, {0,1}} /* 6 - North,South 		*/, 
		{{-1,0}, {1,0}}	/* 7 - West,East 		*/,
		{{-1,0}, {0,1}}	/* 8 - West,South 		*/,
		{{1,0}, {0,1}} 	/* 9 - East,South 		*/,
		{{0,-1},{-1,0},{1,0}}  /* 10 - North,West,East */,
		{{-1,0},{1,0},{0,1}} /* 11 - West,East,South */,
		{{1,0},{0,1},{0,-1}} /* 12 - East,South,North */,
		{{0,1},{0,-1},{-1,0}} /* 13 - South,North,West */
	};
	/**
	 * The action codes start at 1, with no 0.
	 */
	public final static int ENEMY_DIRECTOR_ACTION_CHANGE_DIRECTION 	= 2;
	public final static int ENEMY_DIRECTOR_ACTION_SPAWN 			= 1;
	public final static int ENEMY_DIRECTOR_ACTION_DESPAWN 			= 3;
	
	/**
	 * Direction ids index directionMapping, and each entry is a list of dx,dy choices. Single
	 * directions have one entry, crossroads have two or three.
	 */
	public final static int ENEMY_DIRECTOR_ACTION_ID_NORTH 			= 0;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SOUTH 			= 1;
	public final static int ENEMY_DIRECTOR_ACTION_ID_WEST 			= 2;
	public final static int ENEMY_DIRECTOR_ACTION_ID_EAST 			= 3;
	public final static int ENEMY_DIRECTOR_ACTION_ID_NORTH_OR_WEST 	= 4;
	public final static int ENEMY_DIRECTOR_ACTION_ID_NORTH_OR_EAST 	= 5;
	public final static int ENEMY_DIRECTOR_ACTION_ID_NORTH_OR_SOUTH = 6;
	public final static int ENEMY_DIRECTOR_ACTION_ID_WEST_OR_EAST 	= 7;
	public final static int ENEMY_DIRECTOR_ACTION_ID_WEST_OR_SOUTH 	= 8;
	public final static int ENEMY_DIRECTOR_ACTION_ID_EAST_OR_SOUTH 	= 9;
	public final static int ENEMY_DIRECTOR_ACTION_ID_NORTH_OR_WEST_OR_EAST 	= 10;
	public final static int ENEMY_DIRECTOR_ACTION_ID_WEST_OR_EAST_OR_SOUTH = 11;
	public final static int ENEMY_DIRECTOR_ACTION_ID_EAST_OR_SOUTH_OR_NORTH = 12;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SOUTH_OR_NORTH_OR_WEST = 13;
	
	/**
	 * Spawn ids share their numbers with the direction ids. Which set applies depends on action.
	 */
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_0 		= 0;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_1 		= 1;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_2 		= 2;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_3 		= 3;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_4 		= 4;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_5 		= 5;
	public final static int ENEMY_DIRECTOR_ACTION_ID_SPAWN_6 		= 6;
	public int spawnDirectionX;
	public int spawnDirectionY;

	/** The X-Position on the map (fine and in tiles) */
	public int fineX, fullX;
	/** The Y-Position on the map (fine and in tiles) */
	public int fineY, fullY;
	/** The action to be performed - see FINAL values for possible actions */
	public int action;	
	/** The additional information for the action FINAL values see directionMapping*/
	public int actionID;
	/** Flag indicating, that the DirectorField is blocked for other ENEMIES */
	public boolean blocked;
	/** The GameObjectEnemy that has previously placed a blocking */
	public GameObjectEnemy blockedBy;
	
	/**
	 * Default EnemyDirectorField constructor.
	 * @param X 		Position <b>fineX</b> on the map
	 * @param Y 		Position <b>fineY</b> on the map
	 * @param action 	
	 * @param actionID
	 */
	public EnemyDirectorField(int X, int Y, int action, int actionID)
	{
		fineX = X;
		fineY = Y;
		// Integer division maps fine units to tiles at 7680 per tile, so 15359 gives tile 1.
		// Negative values round toward zero.
		fullX = fineX / (7680);
		fullY = fineY / (7680);
		
		this.action = action;
		this.actionID = actionID;
		
		blocked = false;
		blockedBy = null;
	}
	/**
	 * Unlock the DirectorField for further movement.
	 */
	public void forceUnlock()
	{
		blocked = false;
		blockedBy = null;
	}
	/**
	 * Block the DirectorField for the given GameObjectEnemy, or unblock it. Unblocking only
	 * happens if the field isn't blocked by a GameObjectEnemy of another UnitGroup.
	 * @param blockedByTest 
	 * @param blockFlag
	 */
	public void block(GameObjectEnemy blockedByTest, boolean blockFlag)
	{
		if( !blockFlag )
		{
			// The owner can always unblock the field.
			if(blockedBy == blockedByTest)
			{
				blocked = false;
				blockedBy = null;
				return;
			}
			if(blockedBy != null)
			{
				// Another enemy of the same unitGroup can also release it. An enemy from a
				// different group cannot, and the call returns without change.
				if( blockedBy.unitGroup == blockedByTest.unitGroup )
				{
					blocked = false;
					blockedBy = null;
					return;
				}
				return;
			}
			
			// Calling unblock on a field nobody blocks is harmless.
			blocked = false;
			blockedBy = null;
			return;
		}
		
		// Blocking always overwrites, even a field that is already held by a different enemy.
		blocked = blockFlag;
		blockedBy = blockedByTest;
		return;		
	}
	/**
	 * Indicate wheter this DirectorField was previously blocked 
	 * @return TRUE - field is blocked
	 */
	public boolean isBlocked()
	{
		return blocked;
	}
	/**
	 * Returns the previous blocking GameObjectEnemy
	 * @return GameObjectEnemy
	 */
	public GameObjectEnemy isBlockedBy()
	{
		return blockedBy;
	}
}
