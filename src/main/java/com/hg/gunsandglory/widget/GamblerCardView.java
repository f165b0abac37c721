/*
 * Draws a playing card: the ImageView shows its own image, and once reveal() has run, onDraw
 * paints the suit symbol twice and the rank twice on top of it, cut from two sprite strips.
 * setCard or reveal must run before a revealed draw, because prepareCardGraphics loads the strips
 * and computes the source rectangles that onDraw reuses. An unrevealed card draws only the base
 * image.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.graphics.BitmapManager;

public class GamblerCardView extends ImageView {
	
	private static final int NUMBER_COUNT = 13;
	private static final int COLOR_COUNT = 4;
	
	/**
	 * Suit values keep the suit index in bits 8 and up, so prepareCardGraphics recovers it with >>
	 * 8; COLOR_SPADES, for example, is 512 and maps to frame 2 of the symbol strip.
	 */
	public static final int COLOR_HEARTS = 0 << 8;
	public static final int COLOR_DIAMONDS = 1 << 8;
	public static final int COLOR_SPADES = 2 << 8;
	public static final int COLOR_CLUBS = 3 << 8;
	
	/**
	 * Rank values are frame indexes 0 to 12 into the numbers strip, so NUMBER_10 is frame 8.
	 */
	public static final int NUMBER_2 = 0;
	public static final int NUMBER_10 = 8;
	public static final int NUMBER_JACK = 9;
	public static final int NUMBER_QUEEN = 10;
	public static final int NUMBER_KING = 11;
	public static final int NUMBER_ACE = 12;
	
	private Bitmap mNumberBitmap = null;
	private Bitmap mSymbolBitmap = null;
	
	private int mColor = 0;
	private int mNumber = NUMBER_10;
	
	private boolean mRevealed = false;
	
	private Rect mColorSrc = new Rect();
	private Rect mNumberSrc = new Rect();
	private Rect mDst = new Rect();

	private boolean mImportant = false;
	
	public GamblerCardView(Context context) {
		super(context);
	}

	public GamblerCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Loads both strips on first use, then cuts equal frames: with a 400-pixel symbol strip each
	 * suit frame is 100 wide, so spades takes x 200 to 300. Rounding both edges the same way makes
	 * neighbouring frames meet without a gap.
	 */
	private void prepareCardGraphics(){
		if(mSymbolBitmap == null) {
			GunsAndGloryApp.getApplication().getResources();
			mSymbolBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.card_symbols);
			mNumberBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.card_numbers);
		}
		
		float dx = ((float)mSymbolBitmap.getWidth()) / ((float)COLOR_COUNT);
		mColorSrc.set(Math.round((mColor >> 8) * dx), 
				0, 
				Math.round(dx * ((mColor >> 8) + 1)), 
				mSymbolBitmap.getHeight());
		
		dx = ((float)mNumberBitmap.getWidth()) / ((float)NUMBER_COUNT);
		mNumberSrc.set(Math.round(mNumber * dx), 
				0, 
				Math.round(dx * (mNumber + 1)), 
				mNumberBitmap.getHeight());
	}
	
	public void setCard(int color, int number) {
		mColor = color;
		mNumber = number;
		
		prepareCardGraphics();
	}
	
	public void reveal() {
		prepareCardGraphics();
		
		setImageResource(R.drawable.card_front);
		
		mRevealed = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Only the base image is drawn until reveal() sets the flag.
		if(!mRevealed) return;
		
		float dx = ((float)mSymbolBitmap.getWidth()) / ((float)COLOR_COUNT);
		
		final int height = mSymbolBitmap.getHeight();
		// Symbols sit at three quarters and fifteen quarters of a frame width from the left, each
		// drawn at its source frame size. Ranks go below at twice the symbol height, using the
		// rank frame width but the same left edges.
		final float left = dx * 3.0f / 4.0f;
		final float right = 15.0f * dx / 4.0f;
		// y coord is at 7/8th of symbol height
		final int top = mSymbolBitmap.getHeight() * 7 / 8 ;
		final int numberTop = mSymbolBitmap.getHeight() * 2; 
		
		mDst.set(Math.round(left), 
				top, 
				Math.round(left + dx), 
				top + height);
		canvas.drawBitmap(mSymbolBitmap, mColorSrc, mDst, null);
		
		mDst.set(Math.round(right), 
				top, 
				Math.round(right + dx), 
				top + height);
		canvas.drawBitmap(mSymbolBitmap, mColorSrc, mDst, null);
		
		dx = ((float)mNumberBitmap.getWidth()) / ((float)NUMBER_COUNT);
		
		final int numberHeight = mNumberBitmap.getHeight();
		
		mDst.set(Math.round(left), 
				numberTop, 
				Math.round(left + dx), 
				numberTop + numberHeight);
		canvas.drawBitmap(mNumberBitmap, mNumberSrc, mDst, null);
		
		mDst.set(Math.round(right), 
				numberTop, 
				Math.round(right + dx), 
				numberTop + numberHeight);
		canvas.drawBitmap(mNumberBitmap, mNumberSrc, mDst, null);
		
	}

	/**
	 * @param important the important to set
	 */
	public void setImportant(boolean important) {
		mImportant = important;
	}

	/**
	 * @return the important
	 */
	public boolean getImportant() {
		return mImportant;
	}
}
