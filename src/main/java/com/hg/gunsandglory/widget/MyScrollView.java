/*
 * A ScrollView that adds extra bottom margin when the device has PSX keys. It scrolls back to the
 * top each time it is attached and turns off scroll bar fading.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;

import java.lang.reflect.Method;

public class MyScrollView extends ScrollView {

	private boolean	marginsCalculated;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setSaveEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// onMeasure can run many times, so the flag makes sure the margin is added only once. The
		// parent must supply MarginLayoutParams for the cast.
		if (!marginsCalculated) {

			int bottomMargin = 0;
			
			if (GunsAndGloryApp.hasPSXKeys) {
				bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dialog_content_bottom_padding_psx_icons);
			}

			// Bottom
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			params.bottomMargin = params.bottomMargin + bottomMargin;
			setLayoutParams(params);

			marginsCalculated = true;
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		scrollTo(0, 0);

		// Disable scroll bar fading out
		try {
			// The method is looked up by reflection. Any failure is printed and otherwise ignored,
			// which leaves fading unchanged.
			Method method = ScrollView.class.getMethod("setScrollbarFadingEnabled", boolean.class);
			method.invoke(this, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
