/*
 * Builds an end-of-level score breakdown. For each available enemy type there is a row with its
 * icon, kill count and cash earned, followed by a cash row, a divider, the difficulty label, its
 * multiplier and the final total. setImages must run first: it sizes one off-screen bitmap per
 * number, resets the tally and resizes the view, and draw shows nothing until it has. Each draw
 * then calls update, which moves a slice of kills from the remaining tally to the counted one and
 * posts another invalidate, so the numbers count up frame by frame. drawNumber paints every number
 * from bitmap font sheets.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.GameDesignData;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.WaveManager;
import com.hg.gunsandglory.graphics.BitmapManager;

public class FinalDialogStatImage extends ImageView {
	private Paint linePaint = new Paint();
	private TextPaint textPaint;

	/**
	 * Per enemy type, indexed 0 to 6, as passed to setImages.
	 */
	private int[] mUnitCount;
	private int[] mUnitScore;

	/**
	 * One cached bitmap per number, each with a canvas that drawNumber paints into; slot 7 of the
	 * score arrays holds the cash row.
	 */
	private Bitmap[] mCountBitmaps;
	private Bitmap[] mScoreBitmaps;
	private Canvas[] mCountCanvas;
	private Canvas[] mScoreCanvas;
	private Bitmap mTotalScoreBitmap;
	private Bitmap mModifierBitmap;

	private Rect src = new Rect();
	private Rect dst = new Rect();

	private float mTopMargin = 10f;
	private float mDialogScaleFactor = 1.0f;

	private int category;
	private int cashTotal;
	/**
	 * Tally state: kills still to count, kills counted and the cash they earned, per category;
	 * category is the one being counted and cashTotal the cash counted across all of them.
	 */
	private int[] killListRemain;
	private int[] killListCounted;
	private int[] killListCashDone;
	private boolean countingDone;

	public FinalDialogStatImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Row margin of 10 density-independent pixels rounded up, so 15 px at density 1.5.
		mTopMargin = (float) Math.ceil(10f * GunsAndGloryApp.screenDensity);
		mUnitCount = new int[7];
		mUnitScore = new int[7];

		mCountBitmaps = new Bitmap[7];
		mScoreBitmaps = new Bitmap[8];
		mCountCanvas = new Canvas[7];
		mScoreCanvas = new Canvas[8];

		killListRemain = new int[7];
		killListCounted = new int[7];
		killListCashDone = new int[7];
		// This refers to the thread's kill list array itself until setImages points it elsewhere.
		killListRemain = GunsAndGloryThread.ed.enemyKillList;
		countingDone = false;

		linePaint.setColor(0xff000000);
		mDialogScaleFactor = getResources().getDimension(R.dimen.dialog_scale_factore);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int altHeight = 0;

		// Only rows that draw will paint are counted: the unit must be available and setImages
		// must have built its count bitmap.
		int numAvailableUnits = 0;
		for (int i = 0; i < mUnitCount.length; i++) {
			if (GunsAndGloryThread.wm.enemyUnitsAvailable[i] && mCountBitmaps[i] != null) {
				numAvailableUnits++;
			}
		}

		Bitmap iconSheet = BitmapManager.sharedInstance().getBitmap(R.drawable.icons_enemies);
		int unitImageHeight = 0;

		if (iconSheet != null) {
			unitImageHeight = iconSheet.getHeight();
		}

		// one extra row for the cash line
		altHeight = (int) ((unitImageHeight + mTopMargin) * (numAvailableUnits + 1) + 2 * mTopMargin + unitImageHeight);

		// With 40 px icons, a 10 px margin and three unit rows the formula gives 50 * 4 + 20 + 40
		// = 260; the measured height wins if larger.
		altHeight = Math.max(altHeight, height);

		setMeasuredDimension(width, altHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// setImages has not run yet, so the number bitmaps do not exist.
		if (mTotalScoreBitmap == null) {
			return;
		}

		// Advances the tally one step; while counting, update posts another invalidate, which
		// keeps draw repeating.
		this.update();

		Bitmap iconSheet = BitmapManager.sharedInstance().getBitmap(R.drawable.icons_enemies);
		// Enemy icons are square cells side by side, so the sheet height is each icon's width and
		// unit i starts at x = i * height.
		int unitImageWidth = iconSheet.getHeight();

		int iconY = 0;

		for (int i = 0; i < mUnitCount.length; i++) {
			if (GunsAndGloryThread.wm.enemyUnitsAvailable[i] && mCountBitmaps[i] != null) {
				src.set(i * unitImageWidth, 0, (i + 1) * unitImageWidth, unitImageWidth);

				// Row y is iconY * (scaled icon size + margin); iconY counts drawn rows only, so
				// unavailable units leave no gap.
				dst.set(0, (int) (iconY * (unitImageWidth * mDialogScaleFactor + mTopMargin)),
						(int) (unitImageWidth * mDialogScaleFactor),
						(int) (iconY * (unitImageWidth * mDialogScaleFactor + mTopMargin) + unitImageWidth
								* mDialogScaleFactor));

				canvas.drawBitmap(BitmapManager.sharedInstance().getBitmap(R.drawable.icons_enemies), src, dst, null);

				// Count and score bitmaps are repainted only while counting; afterwards the last
				// painted values are reused.
				if (!countingDone) {
					mCountBitmaps[i].eraseColor(0x00000000);
					drawNumber(mCountCanvas[i], "x " + killListCounted[i], -1);
				}
				// Counts sit in the middle column, lined up with the multiplier in the total row;
				// scores are right-aligned.
				canvas.drawBitmap(mCountBitmaps[i], (getWidth() - mModifierBitmap.getWidth()) / 2,
						(int) (iconY * (unitImageWidth * mDialogScaleFactor + mTopMargin)), null);

				if (!countingDone) {
					mScoreBitmaps[i].eraseColor(0x00000000);
					drawNumber(mScoreCanvas[i], "" + killListCashDone[i], 1);
				}
				canvas.drawBitmap(mScoreBitmaps[i], getWidth() - mScoreBitmaps[i].getWidth(),
						(int) (iconY * (unitImageWidth * mDialogScaleFactor + mTopMargin)), null);

				iconY++;
			}
		}

		// The cash row follows the last unit row: the left half of the dollar sheet, then the
		// current cash right-aligned.
		int yoff = (int) (iconY * (unitImageWidth * mDialogScaleFactor + mTopMargin));

		Bitmap dollarSheet = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);
		src.set(0, 0, dollarSheet.getWidth() / 2, dollarSheet.getHeight());
		dst.set(0, yoff, (int) (dollarSheet.getWidth() / 2 * mDialogScaleFactor),
				(int) (dollarSheet.getHeight() * mDialogScaleFactor) + yoff);
		canvas.drawBitmap(dollarSheet, src, dst, null);

		mScoreBitmaps[mScoreBitmaps.length - 1].eraseColor(0x00000000);
		drawNumber(mScoreCanvas[mScoreBitmaps.length - 1], "" + GunsAndGloryThread.cash, 1);
		canvas.drawBitmap(mScoreBitmaps[mScoreBitmaps.length - 1],
				getWidth() - mScoreBitmaps[mScoreBitmaps.length - 1].getWidth(), yoff, null);

		// Skips the cash row plus two margins; the 3 px divider lands one margin above the new
		// yoff.
		yoff += (int) (unitImageWidth * mDialogScaleFactor + 2 * mTopMargin);

		// draw line

		canvas.drawRect(0, yoff - mTopMargin, getWidth(), yoff + 3 - mTopMargin, linePaint);

		if (!countingDone) {
			mTotalScoreBitmap.eraseColor(0x00000000);
			// The difficulty index is a percentage: counted cash 500 plus 200 in hand at index 150
			// gives round(700 * 1.5) = 1050, painted as "= $1050".
			float difficulty = Playfield.mThread.getLevelPack().getDifficultyIndex(0) / 100f;
			Canvas c = new Canvas(mTotalScoreBitmap);
			int totalCash = Math.round((cashTotal + GunsAndGloryThread.cash) * difficulty);
			drawNumber(c, "= $" + totalCash, 1);
		}

		// The paint is resolved once, borrowing the dialog heading's paint so the label matches
		// it, with a bold antialiased fallback.
		if (textPaint == null) {
			TextView heading = (TextView) this.getRootView().findViewById(R.id.dialog_final_heading);
			if (heading != null) {
				textPaint = heading.getPaint();
			} else {
				textPaint = new TextPaint();
				textPaint.setTextSize(getResources().getDimension(R.dimen.dialog_final_stats_difficulty_text_size));
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				textPaint.setAntiAlias(true);
			}
		}

		// Centres one text line in the total row; ascent is negative, so subtracting it moves from
		// the line's top to its baseline.
		int yoffText = (int) (((mTotalScoreBitmap.getHeight() - textPaint.getFontSpacing()) / 2) - textPaint.ascent());

		// difficulty label strings are consecutive resource ids, one per difficulty level
		canvas.drawText(getResources().getString(Playfield.mThread.getLevelPack().getDifficultyLevel() + 2131755590),
				0, yoff + yoffText, textPaint);

		canvas.drawBitmap(mModifierBitmap, (getWidth() - mModifierBitmap.getWidth()) / 2, yoff, null);
		canvas.drawBitmap(mTotalScoreBitmap, getWidth() - mTotalScoreBitmap.getWidth(), yoff, null);

	}

	/**
	 * Paints a string from bitmap font sheets, scaled by mDialogScaleFactor and centred
	 * vertically. Align -1 right-aligns, 0 centres and any other value starts at x = 0. Characters
	 * other than digits, 'x', '.', '=', '$' and space are skipped without advancing.
	 */
	protected void drawNumber(Canvas canvas, String number, int align) {
		int whichDigit = 0;
		float digitSpacing = 0f;
		Bitmap dollarBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);
		Bitmap fontBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);
		int numDigits = number.length();
		float xoff = 0;
		int xAdvance = 0;

		// One scaled digit cell; the sheet holds ten equal cells for 0 to 9. Alignment treats
		// every character as this wide: with 20 px cells at scale 1.5, "x 12" right-aligned in a
		// 150 px canvas starts at 150 - 4 * 30 = 30.
		int cFactor = (int)(fontBitmap.getWidth() / 10.0f * mDialogScaleFactor);

		// calculate offset for alignement
		if (align == -1) {
			xoff = canvas.getWidth() - (cFactor * numDigits);
		} else if (align == 0) {
			xoff = (canvas.getWidth() - (cFactor * numDigits)) / 2f;
		}

		Rect src = new Rect();
		Rect dst = new Rect();

		for (int i = 0; i <= numDigits - 1; i++) {
			// Reset per character because '.' and '$' replace it with the cell width of their own
			// sheet.
			digitSpacing = (float)fontBitmap.getWidth() / 10.0f;
			int height = fontBitmap.getHeight();
			// With a 60 px canvas and a 24 px sheet at scale 1.5, yOffset = round((60 - 36) / 2) =
			// 12.
			int yOffset = Math.round((canvas.getHeight() - height * mDialogScaleFactor) / 2f);
			float x = xoff + xAdvance;
			boolean numerical = Character.isDigit(number.charAt(i));
			if (numerical) {
				whichDigit = Integer.parseInt(""+number.charAt(i));
				// Digit d is cell d of the numbers sheet, so 7 spans x 140 to 160 when cells are
				// 20 px.
				src.set(Math.round(whichDigit * digitSpacing), 0, Math.round((whichDigit + 1) * digitSpacing), height);
				dst.set(Math.round(x), yOffset, Math.round(x + digitSpacing*mDialogScaleFactor),
						Math.round(yOffset + height*mDialogScaleFactor));

				canvas.drawBitmap(fontBitmap, src, dst, null);
				// The advance is truncated to whole pixels per character.
				xAdvance += (int) (digitSpacing * mDialogScaleFactor);
			} else if (number.charAt(i) == 'x') {
				// 'x' is the first digit-width cell of the calculate sheet, '=' below is its
				// second, and '.' is the right half of the marks sheet.
				src.set(0, 0, Math.round(digitSpacing), height);
				dst.set(Math.round(x), yOffset, Math.round(x + digitSpacing*mDialogScaleFactor),
						Math.round(yOffset + height*mDialogScaleFactor));
				canvas.drawBitmap(BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate), src, dst, null);
				xAdvance += (int) (digitSpacing * mDialogScaleFactor);
			} else if (number.charAt(i) == '.') {
				Bitmap marksBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_marks);
				digitSpacing = (float)marksBitmap.getWidth() / 2.0f;
				height = marksBitmap.getHeight();

				src.set(Math.round(digitSpacing), 0, Math.round(digitSpacing * 2), height);
				dst.set(Math.round(x), yOffset, Math.round(x + digitSpacing*mDialogScaleFactor),
						Math.round(yOffset + height*mDialogScaleFactor));

				canvas.drawBitmap(marksBitmap, src, dst, null);
				xAdvance += (int) (digitSpacing * mDialogScaleFactor);
			} else if (number.charAt(i) == '=') {
				src.set(Math.round(digitSpacing), 0, Math.round(digitSpacing * 2), height);
				dst.set(Math.round(x), yOffset, Math.round(x + digitSpacing*mDialogScaleFactor),
						Math.round(yOffset + height*mDialogScaleFactor));
				canvas.drawBitmap(BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate), src, dst,
						null);
				xAdvance += (int) (digitSpacing * mDialogScaleFactor);
			} else if (number.charAt(i) == '$') {
				// '$' is the left half of the dollar sheet, centred by its own height.
				digitSpacing = (float)dollarBitmap.getWidth() / 2.0f;
				height = dollarBitmap.getHeight();
				yOffset = (canvas.getHeight() - (int) (mDialogScaleFactor * height)) / 2;
				src.set(0, 0, Math.round(digitSpacing), dollarBitmap.getHeight());
				dst.set(Math.round(x), yOffset,
						Math.round(x + digitSpacing*mDialogScaleFactor), Math.round(yOffset + height*mDialogScaleFactor));
				canvas.drawBitmap(dollarBitmap, src, dst, null);
				xAdvance += (int) (digitSpacing * mDialogScaleFactor);
			} else if (number.charAt(i) == ' ') {
				// A space draws nothing and advances one scaled digit cell.
				xAdvance += (int) (digitSpacing * mDialogScaleFactor);
			}
		}
	}

	/**
	 * One step of the count-up, called from draw each frame; does nothing once countingDone is
	 * set.
	 */
	public void update() {
		if (!countingDone) {
			if (killListRemain[category] > 0) {
				int c = 1;
				// When dt exceeds 50 the step grows to dt / 25, so dt 100 gives 4.
				if (GunsAndGloryThread.dt > 50f) {
					c = (int) (GunsAndGloryThread.dt / 25f);
				}

				// About a tenth of what remains per step, clamped to at least 1 and at most the
				// remainder: 45 left gives 4, 5 left gives 0 and so 1.
				int count = c * (killListRemain[category] / 10);

				if (count > killListRemain[category]) {
					count = killListRemain[category];
				} else if (count < 1) {
					count = 1;
				}

				// The translation table is 1-based, hence the - 1; column 2 of the enemy's design
				// row is the cash per kill.
				int unitIndex = WaveManager.translationTableGroupToUnit[category] - 1;
				int cash = GameDesignData.enemyDesignData[unitIndex][2];

				// After setImages this array is mUnitCount, so the counts passed in are consumed
				// here.
				killListRemain[category] -= count;
				killListCounted[category] += count;
				killListCashDone[category] += count * cash;
				cashTotal += count * cash;

			} else {
				// An empty category costs one step to skip; counting stops only after the last
				// category.
				if (category < killListRemain.length - 1) {
					category++;
				} else {
					countingDone = true;
				}

			}
			// postInvalidate schedules the next frame and may be called from any thread.
			postInvalidate();
		}

	}

	/**
	 * Prepares a new breakdown: u1 to u7 are kill counts and c1 to c7 cash per enemy type. The
	 * parent must be a RelativeLayout, since the layout params are cast to that type.
	 */
	public void setImages(int u1, int u2, int u3, int u4, int u5, int u6, int u7, int c1, int c2, int c3, int c4, int c5,
			int c6, int c7) {

		DisplayMetrics dm = new DisplayMetrics();
		GunsAndGloryApp.getApplication().getMetrics(dm);
		Bitmap dollarSheet = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_dollar);

		Bitmap fontBitmap = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_numbers);

		killListRemain = new int[7];
		killListCounted = new int[7];
		killListCashDone = new int[7];
		killListRemain = GunsAndGloryThread.ed.enemyKillList;
		// Resetting the tally lets a repeated call count from zero again.
		countingDone = false;
		category = 0;
		cashTotal = 0;

		mUnitCount[0] = u1;
		mUnitCount[1] = u2;
		mUnitCount[2] = u3;
		mUnitCount[3] = u4;
		mUnitCount[4] = u5;
		mUnitCount[5] = u6;
		mUnitCount[6] = u7;

		mUnitScore[0] = c1;
		mUnitScore[1] = c2;
		mUnitScore[2] = c3;
		mUnitScore[3] = c4;
		mUnitScore[4] = c5;
		mUnitScore[5] = c6;
		mUnitScore[6] = c7;

		int totalHeight = 0;
		int totalScore = 0;
		float topMargin = mTopMargin;
		int actualUnitCount = 0;
		int gridStuffWidth = (BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate).getWidth() / 2);
		int gridStuffHeight = BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate).getHeight();
		for (int i = 0; i < mUnitCount.length; i++) {
			if (GunsAndGloryThread.wm.enemyUnitsAvailable[i]) {
				// Room for the "x " prefix, two half-widths of the calculate sheet, plus one digit
				// cell per digit of the count.
				int unitWidth = gridStuffWidth * 2 + (String.valueOf(mUnitCount[i]).length() * fontBitmap.getWidth() / 10);
				mCountBitmaps[i] = Bitmap.createBitmap((int) (unitWidth * mDialogScaleFactor), (int) (gridStuffHeight * mDialogScaleFactor),
						Bitmap.Config.ARGB_4444);

				// Under a manipulated density each bitmap is tagged with the display's real
				// density from dm, so drawBitmap scales it against that.
				if(GunsAndGloryApp.manipulatedDensity) {
					mCountBitmaps[i].setDensity(dm.densityDpi);
				}
				mCountCanvas[i] = new Canvas(mCountBitmaps[i]);
				int cashValue = mUnitScore[i];
				totalScore += cashValue;
				unitWidth = String.valueOf(mUnitScore[i]).length() * fontBitmap.getWidth() / 10;
				mScoreBitmaps[i] = Bitmap.createBitmap((int) (unitWidth * mDialogScaleFactor), (int) (gridStuffHeight * mDialogScaleFactor),
						Bitmap.Config.ARGB_4444);
				
				if(GunsAndGloryApp.manipulatedDensity) {
					mScoreBitmaps[i].setDensity(dm.densityDpi);
				}
				mScoreCanvas[i] = new Canvas(mScoreBitmaps[i]);

				totalHeight += mScoreBitmaps[i].getHeight() + topMargin;
				// Ends as the index of the last available unit, whose row height is reused for the
				// cash and total rows.
				actualUnitCount = i;
			}
		}

		// Slot 7 holds the cash row, one digit cell per digit of the current cash.
		int unitWidth = String.valueOf(GunsAndGloryThread.cash).length() * fontBitmap.getWidth() / 10;
		mScoreBitmaps[mScoreBitmaps.length - 1] = Bitmap.createBitmap((int) (unitWidth * mDialogScaleFactor),
				(int) (fontBitmap.getHeight() * mDialogScaleFactor), Bitmap.Config.ARGB_4444);
		
		if(GunsAndGloryApp.manipulatedDensity) {
			mScoreBitmaps[mScoreBitmaps.length - 1].setDensity(dm.densityDpi);
		}
		
		mScoreCanvas[mScoreBitmaps.length - 1] = new Canvas(mScoreBitmaps[mScoreBitmaps.length - 1]);

		float difficulty = Playfield.mThread.getLevelPack().getDifficultyIndex(0) / 100f;

		// Total width: a dollar cell, a calculate cell for '=', and one digit cell per digit plus
		// one for the space; it is sized from the sum of c1 to c7.
		int totalWidth = dollarSheet.getWidth() / 2
				+ BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate).getWidth() / 2
				+ (String.valueOf(Math.round((totalScore + GunsAndGloryThread.cash) * difficulty)).length() + 1)
				* fontBitmap.getWidth() / 10;

		// Two more rows: the cash row and the total row.
		totalHeight += (mScoreBitmaps[actualUnitCount].getHeight() + topMargin) * 2;

		// Writing the height back through the layout params requests a new layout tall enough for
		// every row.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
		lp.height = totalHeight;
		this.setLayoutParams(lp);

		mTotalScoreBitmap = Bitmap.createBitmap((int) (totalWidth * mDialogScaleFactor),
				(int) (dollarSheet.getHeight() * mDialogScaleFactor), Bitmap.Config.ARGB_4444);
		
		if(GunsAndGloryApp.manipulatedDensity) {
			mTotalScoreBitmap.setDensity(dm.densityDpi);
		}

		mModifierBitmap = Bitmap.createBitmap((int) (BitmapManager.sharedInstance().getBitmap(R.drawable.hud_font_calculate)
				.getWidth() * 3 * mDialogScaleFactor), (int) (dollarSheet.getHeight() * mDialogScaleFactor),
				Bitmap.Config.ARGB_4444);
		
		if(GunsAndGloryApp.manipulatedDensity){
			mModifierBitmap.setDensity(dm.densityDpi);
		}

		Canvas c = new Canvas(mModifierBitmap);

		int diffValue = Playfield.mThread.getLevelPack().getDifficultyIndex(0);

		// Formats the percentage as a multiplier: 150 gives whole part 1 and remainder 50, trimmed
		// to 5, so "x 1.5"; 125 gives "x 1.25"; 100 gives "x 1.0".
		int diffDigit = diffValue%100;
		if(diffDigit%10 == 0){
			diffDigit = diffDigit/10;
		}

		drawNumber(c, "x " + (diffValue/100)+"."+diffDigit, 1);

		killListRemain = new int[7];
		killListCounted = new int[7];
		killListCashDone = new int[7];
		killListRemain = GunsAndGloryThread.ed.enemyKillList;
		countingDone = false;

		// The tally now counts down the kill counts passed in, with the counted and cash arrays
		// starting at zero.
		killListRemain = mUnitCount;
	}

}
