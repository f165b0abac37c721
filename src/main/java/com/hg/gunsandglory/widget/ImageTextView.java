/*
 * Renders a short string as bitmap glyphs instead of text: digits come from a ten-frame font
 * strip, 'x' and '=' from a calculation strip, and '$' from a dollar image. setBitmapSize picks
 * the font and the box size, and setNumber stores the string and alignment and requests a redraw.
 * onDraw hands the string to drawNumber, which subclasses such as HirePriceImage override while
 * reading the same font, size and alignment fields.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.graphics.BitmapManager;

public class ImageTextView extends ImageView {
	
	private static final char zeroChar = '0';
	
	private Rect src = new Rect();
	private Rect dst = new Rect();
	
	Bitmap mFontImage;
    int mWidth, mHeight;  
    int mAlign;
    boolean mScaled;
    
    /** the number string used to render */
    protected String mNumber;
	
	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setBitmapSize(int  width, int height) {
        setBitmapSize(width, height, false);
    }

	/**
	 * The scaled flag is kept so that onDraw can select the same font again after reloading.
	 */
	public void setBitmapSize(int  width, int height, boolean isScaled) {
        mWidth = width; 
        mHeight = height;
        mScaled = isScaled;
        if (isScaled)
            mFontImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers_scaled);
        else
            mFontImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);
    }
	
	public String getNumberString() {
		return this.mNumber;
	}
	
	/**
	 * Resets alignment to 0, which centres the text; postInvalidate lets this be called from a
	 * thread other than the UI thread.
	 */
	public void setNumber(String number) {
		// overwrite alignment
		this.mAlign = 0;
		this.mNumber = number;

		postInvalidate();
	}
	
	public void setNumber(String number, int align) {
		this.mAlign = align;
		this.mNumber = number;

		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // If the font bitmap is missing or recycled, the fonts are reloaded and the font is chosen
        // again, and nothing is drawn in this pass. Once a font is present, mNumber must be
        // non-null, since drawNumber reads its length.
        if (mFontImage != null && !mFontImage.isRecycled()) {
            drawNumber(canvas, mNumber);
        } else {
            BitmapManager.sharedInstance().loadFontBitmaps();
            setBitmapSize(mWidth, mHeight, mScaled);
        }
    }
	protected void drawNumber(Canvas canvas, String number) {
		Bitmap fDollar = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);
        int n = number.length();
        float width = mFontImage.getWidth()/10.0f; // width of each digit in the case of charNumbers and width of the dollar image in case of charDollar.  
        float height = mFontImage.getHeight();
        
        // where to render the image relatively to the class origin (0/0): 0 center, 1 right, otherwise left
        float xRenderOffset = 0.0f;
        // The offset assumes every character is one digit wide: with a 100-pixel box, 10-pixel
        // digits and four characters, centring starts at 30 and right alignment at 60.
        switch (this.mAlign) {
        case 0:
			xRenderOffset = (float)(mWidth - width * n)/2.0f;
			break;
        case 1:
        	xRenderOffset = (float)(mWidth - width * n);
        	break;
        default:
        	xRenderOffset = 0;
        	break;
        }
		
        // The cursor is an int, so each += of a float width truncates the running position.
        int cursor = 0;
        for (int i = 0; i <= n - 1; i++) {
            width = mFontImage.getWidth()/10.0f;
            height = mFontImage.getHeight();
            // image the current char is taken from
            Bitmap charImage;

            if (Character.isDigit(number.charAt(i))) {
                // Digit d takes frame d: with a 200-pixel strip each frame is 20 wide, so '7' is
                // cut from x 140 to 160.
                int val = number.charAt(i) - zeroChar;
                    
                // Source is a single number
                src.set(Math.round(val * width), 0, Math.round((val + 1) * width), Math.round(height));
                charImage = mFontImage;

            } else if (number.charAt(i) == 'x') {
            	src.set(0, 0, Math.round(width), Math.round(height));
            	charImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate);
            } else if (number.charAt(i) == '=') {
            	src.set(Math.round(width), 0, Math.round(width * 2), Math.round(height));
            	charImage = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate);
            } else if (number.charAt(i) == '$') {
            	// overwrite old size settings
            	width = fDollar.getWidth()/2;
            	height = fDollar.getHeight();
            	
            	// The dollar uses the left half of its image and is centred vertically by its own
            	// height, which may differ from the height of the digits.
            	int dollarPos = (int)((mHeight - height)/2.0f);
            	
            	// Source is a dollar
            	src.set(0, 0, Math.round(width), Math.round(height));
            	
            	// render the source appended to prior results
            	dst.set(Math.round(xRenderOffset + cursor), dollarPos , Math.round(xRenderOffset + cursor + width), Math.round(height + dollarPos));
            	canvas.drawBitmap(fDollar, src, dst, null);
            	
            	
                cursor += (float)(width);
                
                // continue, because we already incremented the cursor
            	continue;
            	
            } else if (number.charAt(i) == ' ') {
            	// do nothing here, except that we increase the render position
            	cursor += (float)(width);
            	continue;
            } else {
            	// unknown chars are skipped
            	continue;
            }
            
            // Glyphs are centred vertically within the box height given to setBitmapSize.
            int verticalOffset = (int)((mHeight - height)/2.0f);
   			dst.set(Math.round(xRenderOffset + cursor), verticalOffset , Math.round(xRenderOffset + cursor + width), Math.round(height + verticalOffset));
   			canvas.drawBitmap(charImage, src, dst, null);
            
            
            cursor += (float)(width);
        }
    }
}
