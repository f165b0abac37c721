/*
 * A Button enlarged by GunsAndGloryApp.customScale when that value is above 1. Its margins and
 * text size are multiplied once, and its measured size is multiplied on every measure pass.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.hg.gunsandglory.GunsAndGloryApp;

public class ScaleButton extends Button {

	private boolean	marginsCalculated	= false;

	public ScaleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleButton(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The flag stops margins and text size from compounding over repeated measures. For
		// example, a scale of 1.5 turns a 10-pixel margin into 15 and 20-pixel text into 30. The
		// layout params must be MarginLayoutParams for the cast.
		if (GunsAndGloryApp.customScale > 1 && !marginsCalculated) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.topMargin = (int) (params.topMargin * GunsAndGloryApp.customScale);
			params.bottomMargin = (int) (params.bottomMargin * GunsAndGloryApp.customScale);
			params.leftMargin = (int) (params.leftMargin * GunsAndGloryApp.customScale);
			params.rightMargin = (int) (params.rightMargin * GunsAndGloryApp.customScale);
			setLayoutParams(params);

			TextPaint paint = getPaint();
			paint.setTextSize(paint.getTextSize() * GunsAndGloryApp.customScale);
			marginsCalculated = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Applied after the superclass measure, so with a scale of 1.5 a 100x40 result becomes
		// 150x60.
		if (GunsAndGloryApp.customScale > 1) {
			int w = (int)(getMeasuredWidth()*GunsAndGloryApp.customScale);
			int h = (int)(getMeasuredHeight()*GunsAndGloryApp.customScale);
			setMeasuredDimension(w, h);
		}
	}
}
