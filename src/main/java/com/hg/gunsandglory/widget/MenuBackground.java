/*
 * Draws an animated menu background: sky images fitted to the display, with clouds drifting from
 * left to right over them. The sky drawables and all cloud arrays are static, so they are loaded
 * once and shared by every instance. The side and top sky pieces are only loaded when the display
 * is wider than 480 dp or taller than 320 dp. onMeasure sizes the view to the whole display and
 * computes one image scale used to position every sky piece. onDraw moves each cloud by the time
 * since its last frame, draws everything, and calls invalidate so that drawing repeats and the
 * animation keeps running.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.util.Util;

public class MenuBackground extends View {
    
    /**
     * Count of clouds flowing around. Make sure to update preloaded drawable resource ids if
     * you change this
     */
    private static final int CLOUD_COUNT = 3;
    /** Cloud speed in ms (how long does a cloud take to move from left to right?) */
    private static final int CLOUD_SPEED = 3500;
    /** Variance of cloud speed */
    private static final int CLOUD_SPEED_VAR = 250;
    
    /**
     * Null when the display is 480 dp wide or less; skyLeft and skyRight are always loaded
     * together, so checking one is enough.
     */
    private static Drawable skyLeft;
    private static Drawable skyRight;
    private static Drawable skyCenter;
    private static Drawable skyTop;
    
    private static Drawable[] clouds;
    private static Rect[] cloudPositions;
    /**
     * Float positions keep the sub-pixel movement of each frame, which would be lost if only
     * integer Rects were updated.
     */
    private static RectF[] cloudPositionsFine;
    private static int[] cloudSpeed;
    /**
     * Time of each cloud's last update in ms; it starts at 0, so the first update sees a huge gap
     * that updateCloud treats as zero.
     */
    private static long[] cloudTimer;
    
    private Context context;
    
    /**
     * This view is drawn at a 'dominant' position, scaled to one screen direction (width or height).
     * Cache this scaling for optimization.
     */
    float mImageScale = 1f;
    
    /**
     * Cache view dimensions, are needed in different places
     */
    private int mWidthPixels;
    /**
     * Cache view dimensions, are needed in different places
     */
    private int mHeightPixels;
    
    public MenuBackground(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        
        // get metrics for screen dimensions
        final DisplayMetrics dm = new DisplayMetrics();
        GunsAndGloryApp.getApplication().getMetrics(dm);
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;
        
        // Load background images
        if (skyCenter == null) {
            //center sky
            skyCenter = context.getResources().getDrawable(R.drawable.gng_startmenu_0_bg_0_sky);
            
            //left/right sky
            if (dm.widthPixels/dm.density > 480) {
                skyLeft = context.getResources().getDrawable(R.drawable.gng_startmenu_0_bg_0_sky_left);
                skyRight = context.getResources().getDrawable(R.drawable.gng_startmenu_0_bg_0_sky_right);
            }
            
            //top sky
            if (dm.heightPixels/dm.density> 320) {
                skyTop = context.getResources().getDrawable(R.drawable.gng_startmenu_0_bg_0_sky_top);
            }
        }
        
        // Set up random clouds
        if (clouds == null) {
            clouds = new Drawable[CLOUD_COUNT];
            cloudPositions = new Rect[CLOUD_COUNT];
            cloudPositionsFine = new RectF[CLOUD_COUNT];
            cloudSpeed = new int[CLOUD_COUNT];
            cloudTimer = new long[CLOUD_COUNT];
            for (int i = 0; i < CLOUD_COUNT; i++) {
                // Adds i to the first cloud id, so the CLOUD_COUNT cloud drawables need
                // consecutive resource ids.
                clouds[i] = context.getResources().getDrawable(R.drawable.gng_startmenu_0_bg_0_cloud_01 + i);
                setCloudPosition(i, true);
            }
        }
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // re-calculate dimensions
        final DisplayMetrics dm = new DisplayMetrics();
        GunsAndGloryApp.getApplication().getMetrics(dm);
        mWidthPixels = dm.widthPixels;
        mHeightPixels = dm.heightPixels;
        
        // Fills the whole display and ignores the measure specs from the parent.
        setMeasuredDimension(mWidthPixels, mHeightPixels);
        
        float totalwidth = skyCenter.getIntrinsicWidth();
        float totalheight = skyCenter.getIntrinsicHeight();
        
        if (skyLeft != null) {
            totalwidth += skyLeft.getIntrinsicWidth() + skyRight.getIntrinsicWidth();
        }
        if (skyTop != null) {
            totalheight += skyTop.getIntrinsicHeight();
        }
        
        final float scaleX = mWidthPixels/totalwidth;
        final float scaleY = mHeightPixels/totalheight;
        
        // Each axis scale is clamped to at least 1 so the sky never shrinks: a 1280x720 display
        // with 1000x600 of sky gives max(1.28, 1.2) = 1.28.
        mImageScale = Math.max((scaleX < 1f)?1f:scaleX, (scaleY < 1f)?1f:scaleY);
         
        //get new draw positions
        final int skyCenterWidth = Math.round(skyCenter.getIntrinsicWidth()*mImageScale)+2;
        final int skyCenterHeight = Math.round(skyCenter.getIntrinsicHeight()*mImageScale)+2;
        
        // Anchors the sky to the bottom edge; any extra height from scaling is cut off at the top.
        final int skyy1 = mHeightPixels - skyCenterHeight;
        final int skyy2 = skyCenterHeight + skyy1;
        
        final int skyCenterX1 =(mWidthPixels - skyCenterWidth)/2;
        final int skyCenterX2 = skyCenterX1+skyCenterWidth;
        
        skyCenter.setBounds(skyCenterX1, skyy1, skyCenterX2, skyy2);
        
        if (skyLeft != null) {
            final int skyLeftWidth = Math.round(skyLeft.getIntrinsicWidth()*mImageScale);
            // The side pieces sit directly against the centre piece and share its vertical span.
            final int skyLeftX1 = skyCenterX1 - skyLeftWidth;
            skyLeft.setBounds(skyLeftX1, skyy1, skyLeftX1+skyLeftWidth, skyy2);
            
            final int skyRightWidth = Math.round(skyRight.getIntrinsicWidth()*mImageScale);
            skyRight.setBounds(skyCenterX2, skyy1, skyCenterX2 + skyRightWidth, skyy2);            
        }        
        
        if (skyTop != null) {
            final int skyTopHeight = Math.round(skyTop.getIntrinsicHeight()*mImageScale);
            // The top piece is stacked directly above the centre piece and centred on the display.
            final int skyTopY1 = skyy1 - skyTopHeight;
            final int skyTopWidth = Math.round(skyTop.getIntrinsicWidth()*mImageScale) + 2;
            final int skyTopX1 = (mWidthPixels - skyTopWidth) / 2;
            skyTop.setBounds(skyTopX1, skyTopY1, skyTopX1+skyTopWidth, skyTopY1+skyTopHeight);       
        }
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        
        skyCenter.draw(canvas);
        
        if (skyLeft != null) {
            skyLeft.draw(canvas);
            skyRight.draw(canvas);
        }
        if (skyTop != null) {
            skyTop.draw(canvas);
        }
        
        for (int i = 0; i < CLOUD_COUNT; i++) {
            // Uses the canvas width as the bound for off-screen resets, while the movement rate
            // uses the display width.
            updateCloud(i,canvas.getWidth());
            clouds[i].draw(canvas);
        }
        
        // Requests the next frame right away, so the clouds move on every draw pass.
        invalidate();
    }
    
    private void updateCloud(final int i,final int width) {
        final long time = System.currentTimeMillis();
        float timediff = (time - cloudTimer[i]);
        // Gaps over one second, such as the first frame or a paused screen, move the cloud by zero
        // instead of jumping it.
        if (timediff > 1000) timediff = 0; // protect against skipping some frames
        
        // Pixels per ms are width / speed; with a 960 px display and a speed near 7000 ms, a cloud
        // moves about 0.137 px per ms and crosses the screen in about 7 s.
        final float movement = ((float)mWidthPixels/(float)cloudSpeed[i])*timediff;
        cloudPositionsFine[i].left += movement;
        cloudPositionsFine[i].right += movement;
        
        // if out of screen... reset
        if (cloudPositionsFine[i].left > width)
            setCloudPosition(i, false);

        // update rect
        cloudPositions[i].set(
                (int)cloudPositionsFine[i].left,
                (int)cloudPositionsFine[i].top,
                (int)cloudPositionsFine[i].right,
                (int)cloudPositionsFine[i].bottom);
        clouds[i].setBounds(cloudPositions[i]);
        cloudTimer[i] = time;
    }
    
    private void setCloudPosition(final int i, boolean random) {
        final float left;
        final float top;
        
        // Random start position when started or on random resets
        //  or continue with linear moving...
        if(random) {
            // A random call must run first for each index, because only this branch creates the
            // Rect and RectF objects.
            left = (float)(Math.random() * mWidthPixels);
            // Adds i to the first dimension id, so the starting heights need consecutive resource
            // ids, one per cloud.
            top = getResources().getDimensionPixelOffset(R.dimen.gng_intro_0_clouds_prepos01 + i);
            cloudPositionsFine[i] = new RectF();
            cloudPositions[i] = new Rect();
        } else {
            // Starts the cloud fully off screen to the left, plus up to 160 px more so the clouds
            // don't re-enter in step.
            left = -1 * (clouds[i].getIntrinsicWidth()*mImageScale) - (float)(Math.random() * 160); // minus some extra
            top = cloudPositionsFine[i].top; // top unchanged
        }
        
        cloudPositionsFine[i].set(
                left,
                top,
                left + clouds[i].getIntrinsicWidth()*GunsAndGloryApp.customScale,
                top + clouds[i].getIntrinsicHeight()*GunsAndGloryApp.customScale);
        
        // calculate cloud speed -> constant speed plus some random variance
        cloudSpeed[i] = (int) ((CLOUD_SPEED * mWidthPixels) / 480f + Util.random(CLOUD_SPEED_VAR * 2) - CLOUD_SPEED_VAR);
    }
}
