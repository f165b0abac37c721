package com.hg.gunsandglory.gamelogic;

/**
 * The CollisionObject is a Rect which is used to check overlap and hence collision
 * with interactable GameObjects.
 * 
 */
public class CollisionObject
{
	/**
	 * The UnitGroup to which the Object owner of this CollisionObject
	 * belongs. Unless the flag "ignoreSameUnitGroup" is TRUE, 
	 * CollisionObjects of the same UnitGroup are ignored.
	 */
	public int unitGroup;
	/**
	 * Defines whether this CollisionObject could be used to
	 * collect rewards like Gold.
	 */
	public boolean isCollectable;
	/**
	 * Defines the upper/left point of the CollisionObject. 
	 */
	public int startX, startY;
	/**
	 * Defines the lower/right point of the CollisionObject. 
	 */
	public int endX, endY;
	/**
	 * Default CollisionObject constructor.
	 * @param startX_ 		X-Value of upper/left point
	 * @param startY_ 		Y-Value of upper/left point
	 * @param endX_ 		width of the object
	 * @param endY_ 		height of the object
	 * @param unitGroup_ 	UnitGroup ID of the owner of the CollisionObject
	 * @param collectable 	flag indicating wheter this CollisionObject can be handled as rewards (e.g. Gold)
	 */
	public CollisionObject(int startX_, int startY_, int endX_, int endY_, int unitGroup_, boolean collectable)
	{
		// The constructor takes a width and height but stores end corners. For example, start 100
		// and width 7678 give endX 7778.
		startX = startX_;
		startY = startY_;
		endX = startX_+endX_;
		endY = startY_+endY_;
		isCollectable = collectable;
		unitGroup = unitGroup_;
	}
	/**
	 * Move the CollisionObject by the given values.
	 * @param dx Value for movement in X direction.
	 * @param dy Value for movement in Y direction.
	 */
	public void move(int dx, int dy)
	{
		// A move keeps the width and height unchanged.
		endX += dx;
		endY += dy;
		startX += dx;
		startY += dy;
	}
	/** 
	 * Set a new position of the CollisionObject. This will keep the
	 * width and height of the object and just move it to the given point.
	 * @param newX X-Value of the new position.
	 * @param newY Y-Value of the new position.
	 */
	public void setPosition(int newX, int newY)
	{
		// The size is kept by shifting the end corner by the same delta before the start corner is
		// overwritten. Swapping this order would lose the delta.
		endX += (newX-startX);
		endY += (newY-startY);
		
		startX = newX;
		startY = newY;
	}	
}
