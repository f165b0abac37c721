/*
 * Enlarges an image view by the app-wide custom scale when that scale exceeds 1: its layout
 * margins once, and its measured size on every measure pass.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hg.gunsandglory.GunsAndGloryApp;

/**
 * An extended image view which scales the view to the scaling factor
 * defined in the GunsAndGloryApp class.
 */
public class ScaleImageView extends ImageView {

	private boolean marginsCalculated = false;
	
	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The flag keeps the margins from compounding over repeated measure passes; the parent
    	// must supply MarginLayoutParams or the cast fails.
    	if (GunsAndGloryApp.customScale > 1f && !marginsCalculated) {
    		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
	        margins.topMargin = (int) (margins.topMargin * GunsAndGloryApp.customScale);
	        margins.bottomMargin = (int) (margins.bottomMargin * GunsAndGloryApp.customScale);
	        margins.leftMargin = (int) (margins.leftMargin * GunsAndGloryApp.customScale);
	        margins.rightMargin = (int) (margins.rightMargin * GunsAndGloryApp.customScale);
	        this.setLayoutParams(margins);
    		marginsCalculated = true;
    	}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if (GunsAndGloryApp.customScale > 1f) {
    		// Int casts truncate: at scale 1.5 a 100x41 measurement becomes 150x61 (61.5 cut
    		// down).
    		setMeasuredDimension((int) (GunsAndGloryApp.customScale * getMeasuredWidth()),
    				             (int) (GunsAndGloryApp.customScale * getMeasuredHeight()));
    	}
    }

}
