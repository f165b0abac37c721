/*
 * Enlarges a relative layout's own margins and padding by the app-wide custom scale, once, on its
 * first measure pass while that scale exceeds 1; its measured size comes unchanged from normal
 * relative layout measuring.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hg.gunsandglory.GunsAndGloryApp;

/**
 * An extended relative layout which scales its margins and padding to the
 * scaling factor defined in the GunsAndGloryApp class.
 */
public class ScaleRelativeLayout extends RelativeLayout {

	private boolean marginsCalculated = false;
	
	public ScaleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Runs only once so margins and padding are not multiplied again on later passes; the
    	// parent must supply MarginLayoutParams or the cast fails.
    	if (GunsAndGloryApp.customScale > 1f && !marginsCalculated) {
    		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
	        margins.topMargin = (int) (margins.topMargin * GunsAndGloryApp.customScale);
	        margins.bottomMargin = (int) (margins.bottomMargin * GunsAndGloryApp.customScale);
	        margins.leftMargin = (int) (margins.leftMargin * GunsAndGloryApp.customScale);
	        margins.rightMargin = (int) (margins.rightMargin * GunsAndGloryApp.customScale);
	        this.setLayoutParams(margins);
	        this.marginsCalculated = true;
	        // Padding rounds while margins truncate: at scale 1.5 a value of 7 becomes 11 as
	        // padding but 10 as a margin.
	        setPadding(Math.round(getPaddingLeft() * GunsAndGloryApp.customScale),
	      		  Math.round(getPaddingTop() * GunsAndGloryApp.customScale),
	      		  Math.round(getPaddingRight() * GunsAndGloryApp.customScale),
	      		  Math.round(getPaddingBottom() * GunsAndGloryApp.customScale));
    		marginsCalculated = true;
    	}
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	
    }

}
