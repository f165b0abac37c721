/*
 * An ImageButton that, when the device has PSX keys, draws an extra icon beside its image. The
 * constructor reads the icon, its side and its spacing from custom XML attributes. onMeasure
 * widens the button to fit both, onLayout places the two drawables, and draw paints the icon and
 * then the image.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;

public class PsxImageButton extends ImageButton {
	private static final int ICON_GRAVITY_LEFT = 0;
	private static final int ICON_GRAVITY_RIGHT = 1;

	public Drawable psxIcon;
	public int psxIconGravity;
	public int psxIconSpacing;

	public PsxImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (GunsAndGloryApp.hasPSXKeys) {

			String ownerPackageName = getContext().getPackageName();
			// The custom attributes live in the app's own namespace; gravity defaults to left.
			psxIconGravity = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + ownerPackageName, "psxIconGravity", ICON_GRAVITY_LEFT);

			final int psxIconResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/" + ownerPackageName, "psxIcon", 0);
			final int srcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);

			// The default spacing is 85% of the icon width for the but_no_xml image and 75%
			// otherwise, e.g. 34 or 30 for a 40-pixel icon. A psxIconSpacing attribute replaces
			// this default.
			if (psxIconResId > 0) {
				psxIcon = getResources().getDrawable(psxIconResId);

				if (psxIcon != null) {

					// Set default icon spacing depending on button type
					if (srcResId == R.drawable.but_no_xml) {
						psxIconSpacing = (int) (0.85f * psxIcon.getIntrinsicWidth());
					}
					// Default button
					else {
						psxIconSpacing = (int) (0.75f * psxIcon.getIntrinsicWidth());
					}

					// Read icon spacing
					psxIconSpacing = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + ownerPackageName, "psxIconSpacing", psxIconSpacing);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (psxIcon != null) {
			Drawable d = getDrawable();
			if (d != null) {
				// Width becomes the image width plus the spacing, e.g. 100 + 30 = 130, and the
				// measured height is kept.
				int width = d.getIntrinsicWidth() + psxIconSpacing;
				int height = getMeasuredHeight();

				setMeasuredDimension(width, height);
			}
		}
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (psxIcon == null) {
			super.onLayout(changed, left, top, right, bottom);
		}else {
			Drawable d = getDrawable();

			// With left gravity, the icon sits at 0 and the image is shifted right by the spacing.
			// With right gravity, the image sits at 0 and the icon ends at the image width plus
			// the spacing, e.g. 90..130 for a 40-pixel icon.
			if (psxIconGravity != ICON_GRAVITY_RIGHT) {

				if(d != null) {
					d.setBounds(psxIconSpacing, 0, psxIconSpacing + d.getIntrinsicWidth(), d.getIntrinsicHeight());
				}
				
				psxIcon.setBounds(0, 0, psxIcon.getIntrinsicWidth(), psxIcon.getIntrinsicHeight());
				
			} else {

				if (d != null) {
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					psxIcon.setBounds(d.getIntrinsicWidth() - psxIcon.getIntrinsicWidth() + psxIconSpacing, 0, d.getIntrinsicWidth() + psxIconSpacing, psxIcon.getIntrinsicHeight());
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {

		// Skips the superclass draw, so only these two drawables are painted, with the image drawn
		// over the icon.
		if (psxIcon != null) {
			psxIcon.draw(canvas);
		}

		final Drawable src = getDrawable();
		if (src != null) {
			src.draw(canvas);
		}
	}
}
