package com.hg.gunsandglory.gamelogic;

import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.units.GameObjectUnit;

import java.util.Vector;

/**
 * The CollisionManager class manages all the collision detection for all
 * Objects.
 *
 */
public class CollisionManager
{
	/** Defined value for no Collision. */
	public final static int DIRECTION_OBSTRUCTED_NONE = -1;
	/** Defined value for collision on X axis only. */
	public final static int DIRECTION_OBSTRUCTED_X = 1;
	/** Defined value for collision on Y axis only. */
	public final static int DIRECTION_OBSTRUCTED_Y = 2;
	/** Defined value for collision on both axes. */
	public final static int DIRECTION_OBSTRUCTED_BOTH = 0;
	
	/** ID flag for collision with the background map. */
	public static int COLLISION_WITH_BGM = 999;
	
	/** The game object manager of the current Level. */
	GameObjectManager 	gom;
	/** Number of collision tests performed. */
	int 				count = 0;
    /** A Vector of all active CollisionObjects of the current Level. */
	public Vector<CollisionObject> 	coList = new Vector<CollisionObject>();
	/** Background map of the current Level. */
	BackgroundMap bgm;
	/** Flag indicating wheter we should check collisions with the BackgroundMap. */
	boolean checkBackgroundMapCollisions;
	/** Flag indicating wheter we should check collisions with Objects of the same UnitGroup.*/
	boolean ignoreSameUnitGroup;
	/** Maximum distance between objects that are tested against each other for enemy collisions. */
	public static int MAX_COLLISION_SIZE_X = 23040;
	/**
	 * Together with MAX_COLLISION_SIZE_X this bounds the enemy pre-filter on start corners. 23040
	 * is three times 7680 and 15360 is twice 7680, and 7680 is the fine-per-tile divisor used by
	 * EnemyDirectorField.
	 */
	public static int MAX_COLLISION_SIZE_Y = 15360;
	
	/**
	 * Default CollisionManager constructor.
	 * @param bgm_ 						the BackgroundMap
	 * @param checkBackgroundMapC_ 		flag for background map collision
	 * @param ignoreSameUnitGroup_ 		flag for same UnitsGroup collision
	 */
	public CollisionManager(BackgroundMap bgm_, boolean checkBackgroundMapC_, boolean ignoreSameUnitGroup_)
	{
		// The map is only read when checkBackgroundMapCollisions is true, so a null map is
		// accepted only with that flag off.
		bgm = bgm_;
		checkBackgroundMapCollisions = checkBackgroundMapC_;
		ignoreSameUnitGroup = ignoreSameUnitGroup_; 
	}
	
	/**
	 * Create new CollisionObject for a given Object.
	 * @param o 	the Object
	 * @return		the new CollisionObject
	 */
	public CollisionObject createCollisionObject(Object o)
	{
		CollisionObject co = null;

		// The instanceof tests are not exclusive. If an object matches several of them, the last
		// matching branch decides the box.
		if(o instanceof GameObjectUnit)
			co = ((GameObjectUnit) o).createCollisionObject();
		if(o instanceof GameObjectDecoration)
		{
			GameObjectDecoration object = (GameObjectDecoration) o;
			
			// Boxes are built from fineX/fineY with an offset, so the unit point sits inside the
			// box rather than at its corner. Unit 12 spans 15360 by 3840, starting 7680 left of
			// fineX.
			if ( object.unit == 12 )
				co = new CollisionObject(object.fineX-7680, object.fineY-5068, 15360, 3840, -1, false);
			else if ( object.unit == 3 )
				co = new CollisionObject(object.fineX-2534, object.fineY-5760, 5068, 3840, -1, false);
			else if ( object.unit == 10 )
				co = new CollisionObject(object.fineX-3840, object.fineY-13440, 7680, 11520, -1, false);
			else if ( object.unit == 16 || object.unit == 17 || object.unit == 19 || object.unit == 18 )
				co = new CollisionObject(object.fineX-3840, object.fineY-7680, 7680, 7680, -1, false);
			else
				co = new CollisionObject(object.fineX-1920, object.fineY-5068, 3840, 2534, -1, false);
		}
		if(o instanceof GameObjectCollectable)
		{
			GameObjectCollectable object = (GameObjectCollectable) o;
			// This is the only box created as collectable. All other boxes here pass false.
			co = new CollisionObject(object.fineX-2534, object.fineY-4608, 5068, 4224, -1, true);
		}
		if(o instanceof GameObjectSpawnLocation)
		{
			GameObjectSpawnLocation object = (GameObjectSpawnLocation) o;
			
			// A spawn location whose unit is not 1 to 4 gets no box, and co stays null unless a
			// later branch sets it.
			switch(object.unit)
			{
				case 3: co= new CollisionObject(object.fineX-5184, object.fineY-7680, 10368, 4224, -1, false); break;
				case 1: co= new CollisionObject(object.fineX-6336, object.fineY-9600, 14592, 6144, -1, false); break;
				case 4:	co= new CollisionObject(object.fineX-6336, object.fineY-9600, 14592, 6144, -1, false); break;
				case 2:	co= new CollisionObject(object.fineX-9408, object.fineY-11136, 18048, 7680, -1, false); break;
			}
		}
		// Enemy units
		if(o instanceof GameObjectEnemy)
		{
			// The box is 7678 wide, starting at fineX-3839, so it ends at fineX+3839. Two enemies
			// exactly one tile apart therefore do not touch edge to edge.
			GameObjectEnemy object = (GameObjectEnemy) o;
			
			// Inset by one unit on each side
			co = new CollisionObject(object.fineX-3840+1, object.fineY-3840+1, 7678, 7678,
					object.unitGroup, false);
		}
		
		
		// For an object matched by no branch, co is null here. Null is skipped when adding and
		// returned as-is to the caller.
		addCollisionObject(co);
		
		return co;
	}
	// ####################################################################################################
	// ####################################################################################################
	// ### PUBLIC PART ####################################################################################
	// ####################################################################################################
	// ####################################################################################################
	
	/**
	 * Add a CollisionObject to the CollisionManager so the Units move
	 * they can collide with each other.
	 * @param co CollisionObject
	 */
	public void addCollisionObject(CollisionObject co)
	{
		// Null is dropped silently. The same object added twice is stored twice.
		if ( co != null )
		{
			coList.addElement(co);
		}
	}
	/**
	 * Remove a CollisionObject from the CollisionManager.
	 * @param o Object of type CollisionObject
	 */
	public void removeCollisionObject(Object o)
	{
		// Indices returned by the test methods are positions in coList. Removing an entry shifts
		// later indices, so results must not be kept across changes to the list.
		coList.removeElement(o);
	}
	
	/**
	 * Test for an advanced collision.
	 * @param co 		CollisionObject
	 * @param speedX 	speed of the moving object in X direction
	 * @param speedY 	speed of the moving object in Y direction
	 * @param releaseOnCollision flag passed on to the background map checks
	 * @return the collision result
	 */
	public CollisionOutput testAdvancedCollision(CollisionObject co, int speedX, int speedY, boolean releaseOnCollision)
	{
		return testCollision(co, speedX, speedY, releaseOnCollision);
	}
	/**
	 * Test for an advanced enemy collision.
	 * @param co		CollisionObject
	 * @param speedX	speed of the moving object in X direction
	 * @param speedY	speed of the moving object in Y direction
	 * @return index of the colliding object, COLLISION_WITH_BGM or -1
	 */
	public int testAdvancedCollisionEnemy(CollisionObject co, int speedX, int speedY)
	{
		return testCollisionEnemy(co, speedX, speedY);
	}
	/**
	 * Test for a basic collision.
	 * @param co	CollisionObject
	 * @return index of the colliding object, COLLISION_WITH_BGM or -1
	 */
	public int testBasicCollisionEnemy(CollisionObject co)
	{
		return testCollisionEnemy(co, 0, 0);
	}
	/**
	 * Test for a basic collision.
	 * @param co	CollisionObject
	 * @return the collision result
	 */
	public  CollisionOutput testBasicCollision(CollisionObject co)
	{
		return testCollision(co, 0, 0, false);
	}
	/**
	 * Test an enemy CollisionObject against all other CollisionObjects and the BackgroundMap.
	 * @param ref		the tested CollisionObject
	 * @param speedX	speed of the moving object in X direction
	 * @param speedY	speed of the moving object in Y direction
	 * @return index of the colliding object, COLLISION_WITH_BGM or -1
	 */
	public int testCollisionEnemy(CollisionObject ref, int speedX, int speedY)
	{
		int size = coList.size();
		int retID = -1;
		boolean collideX = false;
		
		for(int i=0; i<size; i++)
		{	
			CollisionObject co;
			co = coList.elementAt(i);
			
			// Objects in the same unitGroup are skipped unless ignoreSameUnitGroup is true. The
			// flag therefore does the opposite of its name.
			if(co != ref && !(co.unitGroup == ref.unitGroup && !ignoreSameUnitGroup))	// Does the object not belong to this object and if it does - are we allowed to ignore them?
			{
				// This distance test only compares start corners, so large boxes whose starts lie
				// far apart are never tested against each other.
				if ( (Math.abs(co.startX - ref.startX) < MAX_COLLISION_SIZE_X) && (Math.abs(co.startY - ref.startY) < MAX_COLLISION_SIZE_Y) )
				{
					// The other box is shifted by minus the speed, which tests whether ref would
					// hit it after moving. Only co's corners are tested in this pass.
					if(boxCheck(co, ref, -speedX, -speedY))
					{
						retID = i;
						// Setting i to size stops the loop at the first hit, so the lowest index
						// wins.
						i = size;
					}
					// This is set for any nearby object, hit or not. The second pass runs only
					// when something was in range.
					collideX = true;
				}
			}
			
		}
		
		// The second pass tests ref's own corners inside co. This catches the case where co is
		// smaller than ref and has none of its corners inside ref.
		if (retID == -1 && collideX)
		{
			for (int i=0; i<size; ++i) {
				CollisionObject co;
				co = coList.elementAt(i);
				
				if(co != ref && !(co.unitGroup == ref.unitGroup && !ignoreSameUnitGroup))	// Does the object not belong to this object and if it does - are we allowed to ignore them?
				{
					if ( (Math.abs(co.startX - ref.startX) < MAX_COLLISION_SIZE_X) && (Math.abs(co.startY - ref.startY) < MAX_COLLISION_SIZE_Y) )
					{
						if(boxCheck(ref, co, speedX, speedY))
						{
							retID = i;
							i = size;
						}
					}					
				}
			}
		}
		
		// The map is checked only when no object was hit. Its position test uses ref's current box
		// and does not apply the speed.
		if(retID == -1 && checkBackgroundMapCollisions)
		{
			if(!bgm.isReachable(ref))
			{
				retID = COLLISION_WITH_BGM;
			}
		}
		
		return retID;
	}
	/**
	 * Check if a corner of CollisionObject c, shifted by the speed, is inside CollisionObject d.
	 * @param c
	 * @param d
	 * @param speedX
	 * @param speedY
	 * @return TRUE if a corner of c is inside d
	 */
	public boolean boxCheck(CollisionObject c, CollisionObject d, int speedX, int speedY)
	{
		// Corner I is inside D
		if (c.startX+speedX >= d.startX && c.startX+speedX <= d.endX)
			if ( c.endY+speedY >= d.startY && c.endY+speedY <= d.endY )
				return true;
		// Corner II is inside D
		if(c.startX+speedX >= d.startX && c.startX+speedX <= d.endX)
			if(c.startY+speedY >= d.startY && c.startY+speedY <= d.endY)
				return true;
		// Corner III is inside D
		if(c.endX+speedX >= d.startX && c.endX+speedX <= d.endX)
			if(c.startY+speedY >= d.startY && c.startY+speedY <= d.endY)
				return true;
		// Corner IV is inside D
		if(c.endX+speedX >= d.startX && c.endX+speedX <= d.endX)
			if(c.endY+speedY >= d.startY && c.endY+speedY <= d.endY)
				return true;
		
		return false;
	}
	/**
	 * Test a moving CollisionObject against all other CollisionObjects and the BackgroundMap.
	 * @param ref		the tested CollisionObject
	 * @param speedX	speed of the moving object in X direction
	 * @param speedY	speed of the moving object in Y direction
	 * @param releaseOnCollision flag passed on to the background map checks
	 * @return the colliding edge and the index of the colliding object
	 */
	public CollisionOutput testCollision(CollisionObject ref, int speedX, int speedY, boolean releaseOnCollision)
	{
		// This counter is only incremented here and is never reset in this class.
		count++;
		
		int size = coList.size();
		int iCollidingEdge;	// 0 - both edges, 1 - edge x, 2 - edge y
		
		int i=0;
		int n = -1;
		iCollidingEdge = DIRECTION_OBSTRUCTED_NONE;
		
		// Check with the collision objects, which are currently in Playfield
		for(i=0; i < size; i++)
		{	
			CollisionObject co;
			co = coList.elementAt(i);
			
			// Does the object not belong to this object and if it does - are we allowed to ignore them?
			if(co != ref && !(co.unitGroup == ref.unitGroup && !ignoreSameUnitGroup))
			{
				// The X and Y edge checks both run for the same object, so one object can report
				// BOTH by itself.
				boolean colX = boxCheckX(ref, co, speedX, speedY);
				if(colX)
				{
					switch(iCollidingEdge)
					{
						case DIRECTION_OBSTRUCTED_Y:
						{
							// Collides on both axes, stop searching
							iCollidingEdge = DIRECTION_OBSTRUCTED_BOTH;
							n = i;
							// Ending the loop here keeps n at the object that completed BOTH.
							// Otherwise n holds the last object that hit on either axis.
							i = size;
							break;
						}
						case DIRECTION_OBSTRUCTED_X:
						{
							n = i;
							break;
						}
						case DIRECTION_OBSTRUCTED_NONE:
						{
							iCollidingEdge = DIRECTION_OBSTRUCTED_X;
							n = i;
							break;
						}
					}
				}
				
				boolean colY = boxCheckY(ref, co, speedX, speedY);
				if(colY)
				{
					switch(iCollidingEdge)
					{
						case DIRECTION_OBSTRUCTED_X:
						{
							// Collides on both axes, stop searching
							iCollidingEdge = DIRECTION_OBSTRUCTED_BOTH;
							n = i;
							i = size;
							break;
						}
						case DIRECTION_OBSTRUCTED_Y:
						{
							n = i;
							break;
						}
						case DIRECTION_OBSTRUCTED_NONE:
						{
							iCollidingEdge = DIRECTION_OBSTRUCTED_Y;
							n = i;
							break;
						}
							
					}
					
				}
				
			}
			
		}
		//ENDOF: FOR i
		
		
		if(checkBackgroundMapCollisions)
		{
			// Both axes are asked of the map even if objects already block them, because the map
			// can add the other axis.
			boolean bgX = bgm.isReachableX(ref, speedX, releaseOnCollision);
			boolean bgY = bgm.isReachableY(ref, speedY, releaseOnCollision);
			
			// X is not reachable so there is a collision on X with the BGM
			if(!bgX)
			{
				switch(iCollidingEdge)
				{
					case DIRECTION_OBSTRUCTED_X:
					case DIRECTION_OBSTRUCTED_NONE:
						// An object index takes priority over the map flag in n.
						// COLLISION_WITH_BGM is reported only when no object was hit.
						if(n == -1)	{
							n = COLLISION_WITH_BGM;
						}
						iCollidingEdge = DIRECTION_OBSTRUCTED_X;
						break;
					case DIRECTION_OBSTRUCTED_Y:
					case DIRECTION_OBSTRUCTED_BOTH:
						if(n == -1)	{
							n = COLLISION_WITH_BGM;
						}
						iCollidingEdge = DIRECTION_OBSTRUCTED_BOTH;
						break;
				}
			}
			
			// Y is not reachable so there is a collision on Y with the BGM
			if(!bgY)
			{
				switch(iCollidingEdge)
				{
					case DIRECTION_OBSTRUCTED_Y:
					case DIRECTION_OBSTRUCTED_NONE:
						if(n == -1)
						{
							n = COLLISION_WITH_BGM;
						}
						iCollidingEdge = DIRECTION_OBSTRUCTED_Y;
						break;
					case DIRECTION_OBSTRUCTED_X:
					case DIRECTION_OBSTRUCTED_BOTH:
						if(n == -1)
						{
							n = COLLISION_WITH_BGM;
						}
						iCollidingEdge = DIRECTION_OBSTRUCTED_BOTH;
						break;
				}
			}
			
		}
		
		// Edge is NONE and n is -1 when nothing blocks.
		CollisionOutput co = new CollisionOutput(iCollidingEdge, n);
		
		return co;
	}

	
	
	
	/**
	 * Check whether moving ref by dx makes it cross an X-edge of b.
	 * @param ref	reference
	 * @param b		the other CollisionObject
	 * @param dx	movement in X direction
	 * @param dy	movement in Y direction
	 * @return TRUE if an X-edge is crossed
	 */
	public boolean boxCheckX(CollisionObject ref, CollisionObject b, int dx, int dy)
	{
		// Corner I and II is inside B
		// Corner I is beyond the X-Edge of B
		if (ref.startX+dx <= b.endX && ref.startX >= b.endX)			
		{
			// Y of C is inside B0, OR
			if ( (ref.startY >= b.startY && ref.startY <= b.endY) ||
				 (ref.endY >= b.startY && ref.endY <= b.endY)			// Y of D is inside B0
				 ||	( ref.startY <= b.startY && ref.endY >= b.endY) )
				 return true;
		}
		// Corner III and IV is inside B
		// Corner I is beyond the X-Edge of B
		else
		{
			// The left-side case is tried only when the right-side case fails its X test. A
			// right-side X test that passes but fails on Y does not fall back to this case.
			if (ref.endX+dx >= b.startX && ref.endX <= b.startX)			
			{
				// Y of C is inside B0, OR
				if ( (ref.startY >= b.startY && ref.startY <= b.endY) ||
					 (ref.endY >= b.startY && ref.endY <= b.endY)		// Y of D is inside B0
					 ||	( ref.startY <= b.startY && ref.endY >= b.endY) )
					 return true;
			}
		}
		return false;
	}
	/**
	 * Check whether moving ref by dy makes it cross a Y-edge of b.
	 * @param ref	reference
	 * @param b		the other CollisionObject
	 * @param dx	movement in X direction
	 * @param dy	movement in Y direction
	 * @return TRUE if a Y-edge is crossed
	 */
	public boolean boxCheckY(CollisionObject ref, CollisionObject b, int dx, int dy)
	{
		// Corner I and III is inside B
		// Corner I is beyond the Y-Edge of B
		if (ref.startY+dy <= b.endY && ref.startY >= b.endY)			
		{
			// X of C is inside B0, OR
			if ( (ref.startX >= b.startX && ref.startX <= b.endX) ||
				 (ref.endX >= b.startX && ref.endX <= b.endX)			// X of D is inside B0
				 ||	( ref.startX <= b.startX && ref.endX >= b.endX) )
				 return true;
		}
		// Corner II and IV is inside B
		// Corner I is beyond the Y-Edge of B
		else
		{
			// This mirrors boxCheckX, with ref moving down onto b's top edge.
			if (ref.endY+dy >= b.startY && ref.endY <= b.startY)			
			{
				// X of C is inside B0, OR
				if ( (ref.startX >= b.startX && ref.startX <= b.endX) ||
					 (ref.endX >= b.startX && ref.endX <= b.endX)			// X of D is inside B0
					 ||	( ref.startX <= b.startX && ref.endX >= b.endX) )
					 return true;
			}
		}
		return false;
	}
}
