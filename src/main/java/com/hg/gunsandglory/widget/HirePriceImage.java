package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.graphics.BitmapManager;

/**
 * Number renderer whose '$' frame is picked by dollarFrame, where the base class always draws the
 * first frame.
 */
public class HirePriceImage extends ImageTextView {

	int dollarFrame;
	public HirePriceImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * frame selects one half of the dollar bitmap, which is treated as two side-by-side frames, so
	 * it should be 0 or 1.
	 */
	public void setframe(int frame){
		dollarFrame = frame;
	}
	
	@Override
	protected void drawNumber(Canvas canvas, String number){
		Bitmap fDollar = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);
		Bitmap mFontImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);
		
		//overall number of frames (chars) the dollar and the number symbol together take.
		int n = number.length();
		//width of a single number frame
		float width = mFontImage.getWidth()/10f;
		//height of a single number frame
		float height = mFontImage.getHeight();
		//start position to draw the number and the dollar symbol (left, center or right aligned)
		float xRenderOffset = 0.0f;
		
		// renderoffset depending on number of items to render (-1 right, 0 center, otherwise left)
		if (this.mAlign == -1)
			xRenderOffset = (float)(mWidth - width * n);
		else if (this.mAlign == 0)
			xRenderOffset = (float)(mWidth - width * n)/2.0f;
		else
			xRenderOffset = 0;

		
		Rect src = new Rect();
		Rect dst = new Rect();
		
		//cursor is actually an x position (needed to know what frame of the number we already render)
		int cursor = 0;
		for (int i = 0; i <= n - 1; i++) {
			// The width is reset every pass because the '$' branch overwrites it with the dollar
			// frame width.
			width = mFontImage.getWidth()/10f;
			height = mFontImage.getHeight();
			//image the current char is taken from
			Bitmap charImage;
			
			// render each itme
			if (Character.isDigit(number.charAt(i))) {
				int val = Integer.parseInt(""+number.charAt(i));

				// Source is a single number
				src.set(Math.round(val * width), 0, Math.round((val + 1) * width), Math.round(height));
				charImage = mFontImage;

			} else if (number.charAt(i) == '$') {
				width = fDollar.getWidth()/2;
				height = fDollar.getHeight();
				
				// The dollar is centered vertically by its own height, not the digit height.
				int dollarPos = (int)((mHeight - height)/2.0f);
				
				// Source is a dollar
				src.set(Math.round(dollarFrame * width), 0, Math.round(dollarFrame * width + width), Math.round(height));

				// render the source appended to prior results
				dst.set(Math.round(xRenderOffset + cursor), dollarPos , Math.round(xRenderOffset + cursor + width), Math.round(height + dollarPos));
				canvas.drawBitmap(fDollar, src, dst, null);

				// cursor is an int, so the float width is truncated on each advance and fractional
				// widths accumulate as drift.
				cursor += width;

				// continue, because we already incremented the cursor
				continue;
				
			} else if (number.charAt(i) == 'x') {
				src.set(0, 0, Math.round(width), Math.round(height));
				charImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate);
			} else if (number.charAt(i) == '=') {
				src.set(Math.round(width), 0, Math.round(width * 2), Math.round(height));
				charImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate);
			} else if (number.charAt(i) == ' ') {
				// A space advances by the width left over from the previous iteration, which is
				// the digit width after the reset above.
				cursor += width;
				continue;
			} else {
				// unknown chars are skipped
				continue;
			}
				
			int verticalOffset = (int)((mHeight - height)/2.0f);
			dst.set(Math.round(xRenderOffset + cursor), verticalOffset , Math.round(xRenderOffset + cursor + width), Math.round(height + verticalOffset));
			canvas.drawBitmap(charImage, src, dst, null);
			
			cursor += width;
		}
	}

	
}
