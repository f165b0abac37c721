package com.hg.gunsandglory.gamelogic;

/** 
 * The CollisionOutput is used to store the result of a collision calculation.
 * This basically takes counts of the mCollidingEdge - which edge did collide ?
 * And mObjectIndex - which GameObject collided.
 * 
 */
public class CollisionOutput
{
	/** Defines which is the border that is violated by this unit. */
	public int mCollidingEdge;
	/** The Index of the colliding CollisionObject, or the background map flag. */
	public int mObjectIndex;
	/**
	 * Default CollisionOutput constructor.
	 * @param CollidingEdge 	the colliding edge
	 * @param objectIndex 		index of the colliding object
	 */
	public CollisionOutput(int CollidingEdge, int objectIndex)
	{
		// The edge uses CollisionManager's DIRECTION_OBSTRUCTED values. The index is a coList
		// position, COLLISION_WITH_BGM, or -1.
		mCollidingEdge = CollidingEdge;
		mObjectIndex = objectIndex;
	}
	/**
	 * Returns the colliding edge and the object index as text.
	 */
	public String toString()
	{
		String ret = "[";
		switch(mCollidingEdge)
		{
			// These cases mirror CollisionManager's DIRECTION_OBSTRUCTED constants. Any other
			// value prints only the index.
			case -1: ret += ("none"); break;
			case 0: ret += ("both"); break;
			case 1: ret += ("X edge"); break;
			case 2: ret += ("Y edge"); break;
		}
		ret += " ," + mObjectIndex + "]";
		return ret;
	}
}
