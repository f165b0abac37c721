/*
 * An ImageButton scaled like ScaleButton but without text. While customScale is above 1, its
 * margins are multiplied once and its measured size on every pass.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;

public class ScaleImageButton extends ImageButton {

	private boolean	marginsCalculated	= false;

	public ScaleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Every button except the two with these ids is made non-focusable.
		if (getId() != R.id.ms_facebook_button && getId() != R.id.ms_youtube_button ) {
			setFocusable(false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The flag stops margins from compounding over repeated measures. The layout params must
		// be MarginLayoutParams for the cast.
		if (GunsAndGloryApp.customScale > 1 && !marginsCalculated) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.topMargin = (int) (params.topMargin * GunsAndGloryApp.customScale);
			params.bottomMargin = (int) (params.bottomMargin * GunsAndGloryApp.customScale);
			params.leftMargin = (int) (params.leftMargin * GunsAndGloryApp.customScale);
			params.rightMargin = (int) (params.rightMargin * GunsAndGloryApp.customScale);
			setLayoutParams(params);

			marginsCalculated = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// For example, a scale of 2 turns a 48x48 measure into 96x96.
		if (GunsAndGloryApp.customScale > 1) {
			int w = (int)(getMeasuredWidth()*GunsAndGloryApp.customScale);
			int h = (int)(getMeasuredHeight()*GunsAndGloryApp.customScale);
			setMeasuredDimension(w, h);
		}
	}
}
