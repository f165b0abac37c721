/*
 * Defines a menu button that shows a map icon below its own text, scaled by the app-wide custom
 * scale, with the icon's tag text centred over the icon area. The constructor reads the icon from
 * the android "src" attribute and stores the scale. onMeasure adjusts the margins and text size
 * once, records the unscaled size once, and then enlarges the measured size to fit the icon.
 * onLayout uses those recorded sizes to move the frame and to place the icon and tag text. onDraw
 * paints the normal text, then the icon, then the tag text. Touch and focus events tint the icon
 * while it is pressed or focused.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hg.gunsandglory.GunsAndGloryApp;

public class MapSelectionButton extends TextView {
    
    /**
     * Read once from GunsAndGloryApp.customScale in the constructor; values above 1 also enlarge
     * the margins.
     */
    protected float scaleValue;
    /**
     * Size from the first super.onMeasure pass, before any icon is added; later measures reuse it
     * instead of measuring again.
     */
    protected int originalWidth;
    protected int originalHeight;
    protected int textX;
    protected int textY;
    protected String text;
    protected Drawable mapIcon;
    /**
     * Guards the one-time margin and text-size scaling so repeated measure passes don't scale them
     * again.
     */
    protected boolean marginsCalculated = false;

    public MapSelectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A resource id of 0 means no "src" attribute, and the button then behaves as a plain
        // TextView.
        final int resource = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res/android", "src", 0);
        if (resource > 0) {
            final Resources res = getResources();
            final Drawable icon = res.getDrawable(resource);
            // Mutated so the colour filters set on touch and focus stay on this button's drawable.
            mapIcon = icon.mutate();
        }
        this.scaleValue = GunsAndGloryApp.customScale;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (!marginsCalculated) {

            final DisplayMetrics dm = new DisplayMetrics();
            GunsAndGloryApp.getApplication().getMetrics(dm);
            // shrink margins on screens smaller than 480x320 dp
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)getLayoutParams();
            // Divides by 480x320 dp: for example, 720 px at density 2 gives 720 / 960 = 0.75, so a
            // 20 px left margin becomes 15.
            final float widthCorrection = dm.widthPixels / (dm.density * 480);
            final float heightCorrection = dm.heightPixels / (dm.density * 320);
            if (widthCorrection < 1f || heightCorrection < 1f) {
                lp.leftMargin = (int)(lp.leftMargin * widthCorrection);
                lp.rightMargin = (int)(lp.rightMargin * widthCorrection);
                lp.topMargin = (int)(lp.topMargin * heightCorrection);
                lp.bottomMargin = (int)(lp.bottomMargin * heightCorrection);
            }
            
            //custom scale?
            if(this.scaleValue > 1f) {
                lp.topMargin *= this.scaleValue;
                lp.bottomMargin *= this.scaleValue;
                lp.leftMargin *= this.scaleValue;
                lp.rightMargin *= this.scaleValue;
            }
            // Runs once only, because of the flag, so the text size isn't multiplied again on
            // every measure pass.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * this.scaleValue);
            
            // Reassigned so the parent picks up the changed margins on its next layout.
            setLayoutParams(lp);

            marginsCalculated = true;
        }
        
        if (originalWidth == 0 && originalHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            this.originalWidth = getMeasuredWidth();
            this.originalHeight = getMeasuredHeight();
        }
        
        
        //new dimensions 
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        
        if(mapIcon != null) {   
            // Example with scale 1.5, original 100x40 and an 80x60 icon: width = round(1.5 *
            // max(100, 80)) = 150.
            width = (int) Math.round(scaleValue*Math.max(originalWidth, mapIcon.getIntrinsicWidth()));
            // Continuing the example, height = round(40 + 60 * 1.5) = 130: the unscaled text
            // height plus the scaled icon.
            height = Math.round((float)(originalHeight + mapIcon.getIntrinsicHeight()*scaleValue));
        }
        
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // calculate position of map icon and text
        if (mapIcon != null) {
            final int height = bottom - top;
            int iconWidth = Math.round(mapIcon.getIntrinsicWidth()*scaleValue);
            int iconHeight = Math.round(mapIcon.getIntrinsicHeight()*scaleValue);
            
            // Reapply desired frame size
            int l, t, r, b;
            l = left - this.originalWidth / 2;
            // Moves the frame left by half the unscaled width and up by the unscaled height plus
            // half the scaled icon width, keeping the height the parent gave.
            t = top - ((int)this.originalHeight + (iconWidth / 2));
            r = l + this.originalWidth;
            b = t + height;
            setFrame(l, t, r, b);
            
            //set bounds for map icon
            int iconTopX = (this.originalWidth - iconWidth) / 2;
            // The icon sits at the bottom of the frame and is centred across the unscaled width.
            int iconTopY = height - iconHeight;
            mapIcon.setBounds(iconTopX, iconTopY, iconTopX + iconWidth, iconTopY + iconHeight);

            // Center text
            this.text = (String) getTag();
            if (text != null) {
                int textWidth = (int)getPaint().measureText(text) + 1;
                int textHeight = (int)getPaint().getFontSpacing() + 1;
                this.textX = (this.originalWidth - textWidth) / 2;
                // Centres the text line vertically inside the icon area below the unscaled height;
                // subtracting ascent turns the top edge into a baseline.
                this.textY = ((int)this.originalHeight) + ((iconHeight - textHeight) / 2) - (int)getPaint().ascent();
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (this.mapIcon != null) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Multiplying by white leaves each channel as it is, and adding 75 brightens the
                // icon while it is pressed.
                this.mapIcon.setColorFilter(new LightingColorFilter(0xFFFFFFFF, android.graphics.Color.rgb(75, 75, 75)));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.mapIcon.setColorFilter(null);
                invalidate();
                break;
            }
        }
        // Returns the superclass result so normal click and press handling still happens.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(final boolean isFocused, final int direction, final Rect previouslyFocusedRect) {
        super.onFocusChanged(isFocused, direction, previouslyFocusedRect);
        if (this.mapIcon != null) {
            if (isFocused) { 
                this.mapIcon.setColorFilter(new LightingColorFilter(0xFFFFFFFF, android.graphics.Color.rgb(75, 75, 75))); 
            } else { 
                this.mapIcon.setColorFilter(null); 
            }
        }
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        // Shifts only the TextView's own text, centring it when the measured width is larger than
        // the scaled original width.
        if (this.originalWidth*scaleValue < getMeasuredWidth()) {
            canvas.translate((getMeasuredWidth() - this.originalWidth*scaleValue) / 2f, 0);
        }
        super.onDraw(canvas);
        // Restored first so the icon and tag text use the unshifted bounds set in onLayout.
        canvas.restore();
        
        if (this.mapIcon != null) { this.mapIcon.draw(canvas); }
        if (this.text != null) { canvas.drawText(this.text, this.textX, this.textY, getPaint()); }
    };  
}
