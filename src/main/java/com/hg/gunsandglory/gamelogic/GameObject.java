package com.hg.gunsandglory.gamelogic;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class GameObject {

    /**
     * selection area for mouse tolerance
     */
    public static float mSelectionTolerance;

    /**
     * full and fine position coordinates
     */
    public int fullX, fullY, fullZ;
    public int fineX, fineY, fineZ;
    /**
     * unit
     */
    public int unit;              // id of a unit
    /**
     * overridable style for the gameobject types (pre-defined values usually)
     */
    public int style;

    public int lastDrawOrder;
    public int drawingOffsetX; // on screen offset X of sprite bitmap
    public int drawingOffsetY; // on screen offset Y of sprite bitmap

    public int boundryBoxOffsetX;
    public int boundryBoxOffsetY;
    public int boundryBoxWidth;
    public int boundryBoxHeight;

    // set by dispose()
    private boolean isDisposed;

    /**
     * Shared scratch rectangles for drawing. They are static, so drawing must stay on one thread.
     */
    protected static Rect dst = new Rect();
    protected static Rect src = new Rect();

    public abstract void draw(Canvas canvas, int cameraX, int cameraY);
    public void update(float timeStep) {
        // nop
    }


	public void dispose() {
		isDisposed = true;
	}
	
	public boolean isDisposed() {
		return isDisposed;
	}

    public void addToObjectManager(GameObjectManager gom) {
        // An object goes into both the update list and the draw-order list; removal below takes it
        // out of both.
        gom.gameObjects.add(this);
        gom.insertDrawOrder(this);
    }

    public void removeFromObjectManager(GameObjectManager gom) {
        gom.gameObjects.remove(this);
        gom.gameObjectsDraworder.remove(this);
    }

    public long getSqrDistance(GameObject target)
    {
        long result;

        if(target == null)
        {
            // A null target counts as infinitely far, so nearest-target searches skip it.
            return Long.MAX_VALUE;
        }

        // Differences are widened to long before squaring, so large fine coordinates cannot
        // overflow int.
        long dx = fineX - target.fineX;
        long dy = fineY - target.fineY;
        result =  ((dx*dx)+(dy*dy));

        return result;
    }

}
