/*
 * Shows a bubble bitmap with centered text that grows from its center while fading in, then fades
 * out and hands over to the next bubble in Playfield.mThread.mBalloonQueue. startAnimations
 * launches the scale and the fade-in, each lasting half the given duration. When the scale ends,
 * onAnimationEnd starts the fade-out for the other half, and the end of the fade-out sets
 * mAnimEnded. The next draw after that removes the queue head, starts the new head centered on the
 * canvas and hides this bubble, so the bubble being drawn is expected to be the head of the queue.
 */
package com.hg.gunsandglory.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;

public class SpeechBubble implements Animation.AnimationListener {

    String                 mText;
    private Paint          mPaint = new Paint();
    /**
     * Static, so all bubbles share one text paint: each constructor resets it, and each bubble's
     * fades change the text alpha for every bubble.
     */
    static Paint           mTextPaint = new Paint();
    private AlphaAnimation mAlphaAnimationEnd;
    private AlphaAnimation mAlphaAnimationStart;
    private Transformation mTransformation;
    private ScaleAnimation mScaleAnimation;
    /**
     * Screen transform of the bubble, built from the scale animation's result plus the left/top
     * offset; it is only reassigned while the scale animation runs.
     */
    private Matrix         mMatrix;
    private boolean        mVisible;
    private int            left;
    private int            top;
    /**
     * Set when the fade-out ends, and checked at the end of draw to move the queue on.
     */
    private boolean        mAnimEnded;
    
    
    public SpeechBubble(String title, long animDuration){
        mTransformation = new Transformation();
        mText = new String(title);
        mTextPaint.setShadowLayer(2, 2, 2, Color.BLACK);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.SERIF);
        // Text size follows the game's scaling factor, e.g. 20 * 1.5 = 30.
        mTextPaint.setTextSize(20*GunsAndGloryThread.mScalingFactor);
        setUpAnimation(animDuration);
    }
    
    private void setUpAnimation(long animDuration){
        mAlphaAnimationEnd = new AlphaAnimation(1f, 0f);
        mAlphaAnimationEnd.setInterpolator(new SinInterpolator());
        // Each phase takes half the duration, e.g. 2000 ms gives a 1000 ms scale and fade-in
        // followed by a 1000 ms fade-out.
        mAlphaAnimationEnd.setDuration(animDuration/2);
        mAlphaAnimationEnd.setRepeatCount(0);
        
        mAlphaAnimationStart = new AlphaAnimation(0f, 1f);
        mAlphaAnimationStart.setInterpolator(new SinInterpolator());
        mAlphaAnimationStart.setDuration(animDuration/2);
        mAlphaAnimationStart.setRepeatCount(0);
        
        // Grows from zero to full size around the bubble's center.
        mScaleAnimation = new ScaleAnimation(
                0, 1, 
                0, 1, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        BitmapManager bm = BitmapManager.sharedInstance();
        // Initializing with the bubble bitmap's size turns the relative pivot into half its width
        // and height.
        mScaleAnimation.initialize(
                bm.getBitmap(R.drawable.gng_speechbubble).getWidth(), 
                bm.getBitmap(R.drawable.gng_speechbubble).getHeight(), 
                bm.getBitmap(R.drawable.gng_speechbubble).getWidth(), 
                bm.getBitmap(R.drawable.gng_speechbubble).getHeight());
        mScaleAnimation.setInterpolator(new SinInterpolator());
        mScaleAnimation.setDuration(animDuration/2);
        mScaleAnimation.setRepeatCount(0);
    }
    
    /**
     * posX and posY are the bubble's top-left corner on screen; the listeners are attached here so
     * that the chained fade-out and the end flag fire.
     */
    public void startAnimations(int posX, int posY){
        mAnimEnded = false;
        this.left = posX;
        this.top = posY;
        mScaleAnimation.setAnimationListener(this);
        mAlphaAnimationStart.setAnimationListener(this);
        mAlphaAnimationEnd.setAnimationListener(this);
        mScaleAnimation.start();
        mAlphaAnimationStart.start();   
        // Sampling once right away fills mTransformation before the first draw.
        mAlphaAnimationStart.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
        mScaleAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
        mVisible = true;
    }
    
    /**
     * Hides the bubble; draw does nothing until startAnimations runs again.
     */
    public void stopAnimation(){
        mAnimEnded = true;
        mVisible = false;
    }



    public void draw(Canvas c) {
        if(mVisible){
        // Only running animations are sampled at the current time, and all three write into the
        // one mTransformation.
        if(mScaleAnimation.hasStarted() && !mScaleAnimation.hasEnded()){
            mScaleAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            mMatrix = mTransformation.getMatrix();
            mMatrix.postTranslate(left, top);
        }
        if(mAlphaAnimationStart.hasStarted() && !mAlphaAnimationStart.hasEnded()){
            mAlphaAnimationStart.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            // An alpha of 0 to 1 becomes a paint alpha of 0 to 255, e.g. 0.5 gives 127.
            mPaint.setAlpha((int)(mTransformation.getAlpha()*255));
            mTextPaint.setAlpha((int)(mTransformation.getAlpha()*255));
        }
        if(mAlphaAnimationEnd.hasStarted() && !mAlphaAnimationEnd.hasEnded()){
            mAlphaAnimationEnd.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
            mPaint.setAlpha((int)(mTransformation.getAlpha()*255));
            mTextPaint.setAlpha((int)(mTransformation.getAlpha()*255));
        }
        c.setMatrix(mMatrix);
        BitmapManager bm = BitmapManager.sharedInstance();
        // The shadow's alpha follows the same value, so the shadow fades with the text.
        mTextPaint.setShadowLayer(2, 2, 2, Color.argb((int)(mTransformation.getAlpha()*255), 0, 0, 0));
        c.drawBitmap(bm.getBitmap(R.drawable.gng_speechbubble), 0, 0, mPaint);
        // Text is centered horizontally on the bubble; adding a third of the text size to the
        // middle lowers the baseline so the glyphs look vertically centered.
        c.drawText(
                mText,
                bm.getBitmap(R.drawable.gng_speechbubble).getWidth()/2,
                bm.getBitmap(R.drawable.gng_speechbubble).getHeight()/2+mTextPaint.getTextSize()/3,
                mTextPaint);
        c.setMatrix(null);
        if(mAnimEnded){
            // Removes the queue head, taken to be this bubble, then starts the next one centered
            // at (canvas width − bubble width) / 2 and likewise for the height.
            Playfield.mThread.mBalloonQueue.poll();
            if(Playfield.mThread.mBalloonQueue.peek()!=null){
                Playfield.mThread.mBalloonQueue.peek().startAnimations((Playfield.mThread.mCanvasWidth-bm.getBitmap(R.drawable.gng_speechbubble).getWidth())/2, (Playfield.mThread.mCanvasHeight-bm.getBitmap(R.drawable.gng_speechbubble).getHeight())/2);
            }
            stopAnimation();
        }
        }
    }

    /**
     * The end of the scale chains the fade-out and samples it at once; the end of the fade-out
     * only sets the flag and leaves queue handling to draw; the end of the fade-in does nothing.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation==mScaleAnimation){
            mAlphaAnimationEnd.start();
            mAlphaAnimationEnd.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
        }else if(animation==mAlphaAnimationEnd){
            mAnimEnded = true;
        }
        
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
