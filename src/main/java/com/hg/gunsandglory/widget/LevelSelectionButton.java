/*
 * Level-select button whose margins and size follow the screen and a global scale, and whose
 * background tint shows the locked, pressed and focused states. onMeasure adjusts the layout
 * margins once and sizes the view from its background. setStatus and the touch and focus handlers
 * swap LightingColorFilters on the background, and they share the locked flag so the right tint
 * comes back after a press or a loss of focus.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;

public class LevelSelectionButton extends ImageButton {

    protected boolean marginsCalculated;
    
    protected boolean mLocked;

    public LevelSelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        marginsCalculated = false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Margins are rewritten in the layout params, so this flag keeps repeated measure passes
        // from scaling them again.
        if (!marginsCalculated) {
            DisplayMetrics metrics = new DisplayMetrics();
            GunsAndGloryApp app = GunsAndGloryApp.getApplication();
            app.getMetrics(metrics);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // The ratios compare the screen in dp with a 480 by 320 baseline: at density 1.5 and
            // 640 pixels wide, wRatio is 640 / 720 = 0.89, so a 30 margin becomes 26. If either
            // ratio is below 1, both pairs of margins are scaled, each pair by its own ratio.
            float wRatio = (float)metrics.widthPixels / (metrics.density * 480.0f);
            float hRatio = (float)metrics.heightPixels / (metrics.density * 320.0f);
            
            if (wRatio < 1.0f || hRatio < 1.0f) {
                params.leftMargin = (int)((float)params.leftMargin * wRatio);
                params.rightMargin = (int)((float)params.rightMargin * wRatio);
                params.topMargin = (int)((float)params.topMargin * hRatio);
                params.bottomMargin = (int)((float)params.bottomMargin * hRatio);
            }
            
            // The global scale is applied after the screen ratio, and only when it enlarges.
            if (GunsAndGloryApp.customScale > 1.0f) {
                params.topMargin = (int)((float)params.topMargin * GunsAndGloryApp.customScale);
                params.bottomMargin = (int)((float)params.bottomMargin * GunsAndGloryApp.customScale);
                params.leftMargin = (int)((float)params.leftMargin * GunsAndGloryApp.customScale);
                params.rightMargin = (int)((float)params.rightMargin * GunsAndGloryApp.customScale);
            }
            
            setLayoutParams(params);
            
            marginsCalculated = true;
        }
        
        int width = 0;
        int height = 0;
        
        // The measure specs are ignored: the size is the background's intrinsic size times
        // customScale, or 0 by 0 when there is no background.
        Drawable background = getBackground();
        if (background != null) {
            width = Math.round((float)background.getIntrinsicWidth() * GunsAndGloryApp.customScale);
            height = Math.round((float)background.getIntrinsicHeight() * GunsAndGloryApp.customScale);
        }
        
        setMeasuredDimension(width, height);
    }
    
    public void setStatus(boolean locked) {
        mLocked = locked;
        
        // The locked filter multiplies each channel by 30/255 and adds a brown tint, so a white
        // pixel becomes (228, 180, 126). This path needs a background to be set, because
        // getBackground is used here without a null check.
        if (locked) {
            Drawable background = getBackground();
            background.setColorFilter(new LightingColorFilter(Color.rgb(30, 30, 30), Color.rgb(198, 150, 96)));
            setImageResource(R.drawable.lvl_locked);
        } else {
            Drawable background = getBackground();
            background.setColorFilter(null);
            setImageDrawable(null);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        Drawable background = getBackground();
        if (background != null) background.setColorFilter(null);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Pressing adds 75 to each channel to brighten the button; release or cancel restores
            // the locked tint or clears the filter.
            getBackground().setColorFilter(new LightingColorFilter(0xFFFFFFFF, Color.rgb(75, 75, 75)));
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mLocked)
                getBackground().setColorFilter(new LightingColorFilter(Color.rgb(30, 30, 30), Color.rgb(198, 150, 96)));
            else
                getBackground().setColorFilter(null);
            invalidate();
            break;
        }
        
        // Returning the superclass result keeps normal click handling.
        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        Drawable background = getBackground();
        if (background != null) {
            if (gainFocus) {
                background.setColorFilter(new LightingColorFilter(0xFFFFFFFF, Color.rgb(75, 75, 75)));
            } else {
                if (mLocked)
                    background.setColorFilter(new LightingColorFilter(Color.rgb(30, 30, 30), Color.rgb(198, 150, 96)));
                else
                    background.setColorFilter(null);
            }
        }
    }
}
