package com.hg.gunsandglory.input;

import android.view.MotionEvent;

import com.hg.gunsandglory.game.GunsAndGloryThread;

/** this class handles touch events for Android API Level 4+ by passing them on to the touch screen handling of the game thread. */
public class HandleTouchAPI4 {

    /** handles touch events
     * 
     * @param app thread that keeps track of the game
     * @param self motion event containing the raw motion data of a touch event */
    public static void handleTouch( GunsAndGloryThread app, MotionEvent self ) {
        // Every event goes to the touch screen path unchanged; there is no touchpad or joystick
        // handling here.
        app.handleTouchScreen( self );
    }

}
