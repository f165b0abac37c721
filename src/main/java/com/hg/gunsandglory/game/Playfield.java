package com.hg.gunsandglory.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.hg.gunsandglory.GameActivity;
import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.gamelogic.WaveManager;
import com.hg.gunsandglory.graphics.BitmapManager;
import com.hg.gunsandglory.widget.ImageTextView;

import java.lang.reflect.Method;

/**
 * Encapsulates the surfaceview for the playfield.
 */
public class Playfield extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * the main game's thread
     */
    public static GunsAndGloryThread mThread;

    /**
     * The instance of a playfield.
     */
    public static Playfield instance;

    /**
     * Creates a new playfield.
     * 
     * @param context The context.
     * @param attrs The attributes.
     */
    public Playfield(Context context, AttributeSet attrs) {

        super(context, attrs);

        // The last constructed playfield becomes the shared instance used by the static HUD
        // setters.
        Playfield.instance = this;

        // register our interest in hearing about changes to our surface
        SurfaceHolder holder = getHolder();
        // Surface callbacks drive the thread lifecycle; without this the game thread is never
        // initialized or started.
        holder.addCallback(this);

        // create thread only; it's started in surfaceCreated()
        new GunsAndGloryThread(holder, context, this);

        // Focus lets the view receive key events once it is on screen.
        requestFocus();

    }

    /**
     * Sets the countdown for the next wave for the hud.
     * If no wave is currently running, 0 must be passed to stop the countdown-animation, when a new wave is spawning.
     * 
     * @param time Remaining time.
     */
    public void setWaveCountDown(int time) {
        try {
            // Zero is the signal that a wave started; the countdown slides out and is hidden only
            // when the animation ends.
            if (time == 0) {
                //Slide out
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.signal_rotate_out_right);
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                // Initializing with the text view's own size keeps the rotation centred on that
                // view rather than on the playfield.
                a.initialize((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width),
                        (int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height),
                        (int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width),
                        (int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height));
                a.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_wave_countdown_text)).setVisibility(View.GONE);
                    }
                });

                ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_wave_countdown_text)).startAnimation(a);
            } else if (WaveManager.mBrandNewWave) {
                //Slide in if it's the start of a countdown
                Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.signal_rotate_in_right);
                // The slide-in runs only on the first tick of a countdown; later ticks just update
                // the number.
                a.setInterpolator(new AccelerateDecelerateInterpolator());
                a.initialize((int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width),
                        (int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height),
                        (int) getResources().getDimension(R.dimen.gs_wave_countdown_text_width),
                        (int) getResources().getDimension(R.dimen.gs_wave_countdown_text_height));

                ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_wave_countdown_text)).startAnimation(a);
                ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_wave_countdown_text)).setVisibility(View.VISIBLE);
            }

            ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_wave_countdown_text)).setNumber(
                    GameScreenActivity.formatStringForImageTextView(time, true));

            // Cleared after every call so the slide-in is not repeated on the next tick.
            WaveManager.mBrandNewWave = false;

        } catch (Exception e) {
        }
    }

    /**
     * Sets the lives for the hud.
     * 
     * @param value The value of the lifebar.
     */
    public void setLivesHud(int value) {
        // Assumes the thread has already created mSheriffStar; otherwise this throws.
        GunsAndGloryThread.mSheriffStar.setNumber(GameScreenActivity.formatStringForImageTextView(value, true));
    }

    /**
     * Sets the cash for the hud.
     * 
     * @param value The amount of cash.
     */
    public static void setCashHud(int value) {
        ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_dollars_text)).setNumber(
                GameScreenActivity.formatStringForImageTextView(value, false), 1);
    }

    /**
     * Sets the current wave for the hud.
     * 
     * @param value The value of the current wave.
     */
    public static void setCurrentWaveHud(int value) {
        // Depends on instance being set by the constructor before any wave is shown.
        instance.setHudTextVisibility(View.VISIBLE);
        ((ImageTextView) GameActivity.getRootView().findViewById(R.id.gs_current_wave_text)).setNumber(
                GameScreenActivity.formatStringForImageTextView(value, true));
    }

    /**
     * Stops the game thread before the playfield is destroyed.
     */
    public void finalizePlayfield() {
        if (mThread != null) {
            mThread.setRunning(false);
        }
    }

    /* Callback invoked when the Surface has been created and is ready to be used. */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // make sure camera is inside min/max coords
        // if too far left or up -> set camera position to minimum
        if ((((float) GunsAndGloryThread.cameraX / (float) 7680) * (float) GunsAndGloryThread.realTilesize) < GunsAndGloryThread.camMinX) {
            // The camera is stored in units of 7680 per tile, so a pixel limit converts back as
            // limit * 7680 / realTilesize; e.g. camMinX 64 with a 32-pixel tile gives 15360. The
            // goal is set too so the camera does not glide back out of range.
            GunsAndGloryThread.cameraXgoal = GunsAndGloryThread.cameraX = (int) ((float) (GunsAndGloryThread.camMinX * 7680) / (float) GunsAndGloryThread.realTilesize);

        }
        if ((((float) GunsAndGloryThread.cameraY / (float) 7680) * (float) GunsAndGloryThread.realTilesize) < GunsAndGloryThread.camMinY) {
            GunsAndGloryThread.cameraYgoal = GunsAndGloryThread.cameraY = (int) ((float) (GunsAndGloryThread.camMinY * 7680) / (float) GunsAndGloryThread.realTilesize);

        }

        // if too far right or down -> set camera position to maximum
        if ((((float) GunsAndGloryThread.cameraX / (float) 7680) * (float) GunsAndGloryThread.realTilesize) > GunsAndGloryThread.camMaxX) {
            GunsAndGloryThread.cameraXgoal = GunsAndGloryThread.cameraX = (int) ((float) (GunsAndGloryThread.camMaxX * 7680) / (float) GunsAndGloryThread.realTilesize);

        }
        if ((((float) GunsAndGloryThread.cameraY / (float) 7680) * (float) GunsAndGloryThread.realTilesize) > GunsAndGloryThread.camMaxY) {
            GunsAndGloryThread.cameraYgoal = GunsAndGloryThread.cameraY = (int) ((float) (GunsAndGloryThread.camMaxY * 7680) / (float) GunsAndGloryThread.realTilesize);
        }

        // Clamping happens before initialize so the first frame is drawn from a valid camera
        // position.
        mThread.initialize(); // Initialize the game.

        mThread.setRunning(true);
        setHudTextVisibility(View.VISIBLE);
        // The thread waits on its own monitor while not running; notify must hold that monitor and
        // wakes it now that running is true.
        synchronized (mThread) {
            mThread.notify();
        }

    }

    /**
     * Sets the visibility for all hud textviews
     * 
     * @param visibility Uses the constants of the view class.
     */
    private void setHudTextVisibility(int visibility) {
        // The root view may be null while the activity is not set up, so every lookup is guarded.
        View v = GameActivity.getRootView();

        if (v != null) {
            ImageTextView dollarsTextView = (ImageTextView) v.findViewById(R.id.gs_dollars_text);
            // Only views that are not visible are changed, so calling this with GONE never hides a
            // view that is already shown.
            if (dollarsTextView != null && dollarsTextView.getVisibility() != View.VISIBLE) {
                dollarsTextView.setVisibility(visibility);
            }

            ImageTextView currentWaveTextView = (ImageTextView) v.findViewById(R.id.gs_current_wave_text);
            if (currentWaveTextView != null && currentWaveTextView.getVisibility() != View.VISIBLE) {
                currentWaveTextView.setVisibility(visibility);
            }

            ImageTextView maxWaveTextView = (ImageTextView) v.findViewById(R.id.gs_max_wave_text);
            if (maxWaveTextView != null && maxWaveTextView.getVisibility() != View.VISIBLE) {
                maxWaveTextView.setVisibility(visibility);
            }
        }
    }

    /* Callback invoked when the surface dimensions change. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Every resize is forwarded so the thread renders to the current surface size.
        mThread.setSurfaceSize(width, height);
    }

    /* Callback invoked when the Surface has been destroyed and must no longer be touched. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        /* we have to tell thread to shut down, or else it might touch 
         * the Surface after we return and explode */
        if (mThread != null) {
            // The thread must stop before this callback returns; the surface may not be touched
            // afterwards.
            mThread.setRunning(false);
        } else {
            //Finalize the playfield after the thread was shut down.
            GunsAndGloryThread.mMinimap.recycleBitmap();
            // Images and the minimap are released only when no thread exists.
            BitmapManager.sharedInstance().recycleInGameImages();

            GunsAndGloryThread.mMinimap = null;

            finalizePlayfield();
        }
        // Requests collection after large bitmaps may have been released.
        System.gc();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing window focus pauses the game; regaining it resumes, unless a dialog is shown.
        setPaused(!hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * Sets the pause-property of this playfield and the sounds.
     * 
     * @param pauseStatus The new paused-status.
     */
    public void setPaused(boolean pauseStatus) {
        if (pauseStatus == false) {
            // Regaining focus ends any unit dialog, so a later focus loss pauses the thread again.
            GameScreenActivity.mShowingUnitDialog = false;
            if (!GameScreenActivity.displayDialog) {
                if (mThread != null) {
                    // Running must be set before notify so the woken thread does not go straight
                    // back to waiting.
                    mThread.setRunning(true);
                    synchronized (mThread) {
                        mThread.notify();
                    }
                    mThread.setPaused(false);
                }
            }

            Sound.resumeMusic();

            postInvalidate();
        } else {
            //We don't want to pause the thread if the user is just changing the warecase of a unit.
            if (!GameScreenActivity.mShowingUnitDialog) {
                if (mThread != null) {
                    mThread.setRunning(false);
                }
            }

            if (Playfield.mThread != null) {
                // Pending touch input is cancelled so it is not handled after focus is lost.
                Playfield.mThread.cancelTouch(); //we can't have the touch calling after the loss of focus
            }

            if (mThread != null) {
                mThread.setPaused(true);
            }

            // The selected unit's activity state decides whether units freeze during the pause.
            if (Playfield.mThread != null && Playfield.mThread.selUnit != null) {

                // units in these activity states keep moving
                if (Playfield.mThread.selUnit.activityStatus == 2 ||
                        Playfield.mThread.selUnit.activityStatus == 6 ||
                        Playfield.mThread.selUnit.activityStatus == 3 ||
                        Playfield.mThread.selUnit.activityStatus == 7) {
                    GunsAndGloryThread.mStopUnits = false;
                } else {
                    GunsAndGloryThread.mStopUnits = true;

                }
            } else {
                //If no unit is selected, all units are stopped.
                GunsAndGloryThread.mStopUnits = true;
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Toggle join motion events and touchpad events.
        setProcessTouchpadAsPointer(true);

    }

    @Override
    public void onDetachedFromWindow() {

        setProcessTouchpadAsPointer(false);
        super.onDetachedFromWindow();

    }

    /**
     * Toggle whether touchpad events are processed as pointer movement
     * as well as key events.
     * 
     * @param processAsPointer True to enable processing, false to disable.
     */
    public void setProcessTouchpadAsPointer(boolean processAsPointer) {
        try {
            View root = GameScreenActivity.instance.getWindow().getDecorView().getRootView();
            if (root != null) {
                ViewParent parent = root.getParent();
                if (parent != null) {
                    // Looked up by reflection because the method is not public API; if it is
                    // absent the exception is logged and touchpad input keeps its default
                    // handling.
                    Method m = parent.getClass().getMethod("setProcessPositionEvents", Boolean.TYPE);
                    m.invoke(parent, processAsPointer);
                }
            }
        } catch (Exception e) {
            Log.e("GnG", "Unable to set processTouchpadAsPointer: " + e.toString());
        }
    }
}
