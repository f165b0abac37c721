package com.hg.gunsandglory.input;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.GunsAndGloryThread.InputEvent.PointerData;

/** this class handles touch events for Android API Level 9+.
 * 
 * Events coming from a touchpad ({@link InputDevice#SOURCE_TOUCHPAD}) are mapped onto two virtual joysticks,
 * all other events are passed on to the touch screen handling of the game thread. */
public class HandleTouchAPI9 {
    
    // area in which the two joystick centres are laid out
    private static final float DRAW_WIDTH = 966;
    private static final float DRAW_HEIGHT = 360;
    
    /**
     * Shared scratch buffer reused on every call, so this method is not reentrant across threads.
     */
    private static PointerData temp = new PointerData();
    
    /** helper method that filters and corrects raw motion data from the touch event
     * 
     * @param data destination location for filtered data
     * @param self raw motion data from a touch event of an InputDevice
     * @param nr pointer index to filter data of
     * @return index of the joystick that was touched (0 left, 1 right) or -1 if the touch lies outside of both */
    private static int calculateJoystickData( PointerData data, MotionEvent self, int nr ) {
        final float kDivider = 5.0f;
        final float kRadius = 180.0f;
        int joy = -1;
        float posX = 0.0f;
        float posY = 0.0f;
        
        float touchX = self.getX( nr );
        float touchY = self.getY( nr );
        
        // distance to the centre of the left joystick
        float dleft = touchX - (DRAW_WIDTH / kDivider);
        // Squaring and taking the root yields the absolute horizontal distance only; the hit test
        // below checks a square of side 2 * kRadius, not a circle.
        float distLeftX = (float) Math.sqrt( dleft * dleft );
        
        // distance to the centre of the right joystick
        float dright = touchX - (DRAW_WIDTH - DRAW_WIDTH / kDivider);
        float distRightX = (float) Math.sqrt( dright * dright );
        
        float posBottom = DRAW_HEIGHT / 2.0f;
        float distBottom = touchY - posBottom;
        float distBottomY = (float) Math.sqrt( distBottom * distBottom );
        
        // The nearer centre is chosen first, so a touch can only ever match one joystick; a tie
        // goes to the right one.
        if ( distLeftX < distRightX ) {
            // left joystick, only inside its radius
            if ( distLeftX < kRadius && distBottomY < kRadius ) {
                joy = 0;
                posX = dleft;
                posY = distBottom;
            }
        } else {
            // right joystick, only inside its radius
            if ( distRightX < kRadius && distBottomY < kRadius ) {
                joy = 1;
                posX = dright;
                posY = distBottom;
            }
        }
        
        // Offsets are scaled by the radius, so each axis lies in -1..1 for a hit; on a miss both
        // are zero because posX and posY stay 0.
        data.touchX = posX / kRadius;
        // The Y axis is negated so that moving up on the pad gives a positive value.
        data.touchY = -(posY / kRadius);
        
        return joy;
        
    }

    /** handles touch events
     * 
     * @param app thread that keeps track of the game
     * @param self motion event containing the raw motion data of a touch event */
    public static void handleTouch( GunsAndGloryThread app, MotionEvent self ) {
        
        int source = self.getSource();
        // Only an exact match counts, so a source that combines the touchpad flag with other bits
        // goes to the touch screen path.
        boolean isTouchpad = ((InputDevice.SOURCE_TOUCHPAD == source) ? true : false);
        
        if ( isTouchpad ) {
            
            int count = self.getPointerCount();
            // The count is rebuilt from zero on each event and counts only pointers that hit a
            // joystick.
            app.padEvent.pointerCount = 0;
            
            for ( int nr = 0; nr < count; nr++ ) {
                
                // Pointers outside both joysticks return -1 and are skipped.
                int index = calculateJoystickData( temp, self, nr );
                
                if ( index >= 0 ) {
                    // getAction keeps the pointer index bits packed with the action, and every hit
                    // pointer gets the same value.
                    app.padEvent.pointerData[index].action = self.getAction();
                    app.padEvent.pointerData[index].pointerID = self.getPointerId( nr );
                    
                    // The previous position is saved before it is overwritten so the handler can
                    // see the movement. Two pointers on the same joystick overwrite each other,
                    // and the last one wins.
                    app.padEvent.pointerData[index].prevTouchX = app.padEvent.pointerData[index].touchX;
                    app.padEvent.pointerData[index].prevTouchY = app.padEvent.pointerData[index].touchY;
                    
                    app.padEvent.pointerData[index].touchX = temp.touchX;
                    app.padEvent.pointerData[index].touchY = temp.touchY;
                    app.padEvent.pointerCount++;
                    
                    app.handleJoystick( index, app.padEvent.pointerData[index] );
                }
            }
            
        } else {
            app.handleTouchScreen( self );
        }
    }

}
