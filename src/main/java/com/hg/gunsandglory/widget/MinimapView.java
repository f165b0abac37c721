/*
 * Draws a scaled overview of the game map. The constructor picks a whole-number pixel size per map
 * cell and draws terrain and streets once into a cached bitmap. onDraw paints that bitmap centred
 * in the view, then overlays live data read from shared game state in GunsAndGloryThread (map,
 * camera, clock, wave manager, object list) and Playfield.mThread. The overlay shows blinking
 * spawn markers, enemies, units and the rectangle of the visible screen. Each overlay pass ends by
 * asking for another redraw, so the view keeps repainting while shown.
 */
package com.hg.gunsandglory.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.EnemyDirectorField;
import com.hg.gunsandglory.gamelogic.GameObject;
import com.hg.gunsandglory.gamelogic.GameObjectEnemy;
import com.hg.gunsandglory.gamelogic.Wave;
import com.hg.gunsandglory.units.GameObjectUnit;

public class MinimapView extends ImageView {

	/**
	 * These are static, so every instance shares them and the last constructed view sets them.
	 * mMinimapWidth and mMinimapHeight are the map's cell counts times mPixelSize, so cell
	 * coordinates scale by exactly mPixelSize.
	 */
	static int mPixelSize, mCanvasWidth, mCanvasHeight, mMinimapWidth, mMinimapHeight, mBitmapOffsetX, mBitmapOffsetY;
	
	static int mEnemyColour, mUnitColour, mUnitActiveColour, mStreetColour, mWaterColour, mCanyonColour, mDesertColour;
	
	/**
	 * Holds the terrain and street layer, drawn once in initMiniMap and reused by every onDraw;
	 * mMiniMapCanvas draws into it.
	 */
	Bitmap mMiniMapCache;
	Canvas mMiniMapCanvas;
	
	/**
	 * mUnitPaint is reused for terrain, streets, enemies and units, so its colour is set before
	 * each drawRect; the other two paints draw stroke outlines.
	 */
	Paint mUnitPaint = new Paint();
	Paint mBlinkPaint = new Paint();
	Paint mSelectionPaint = new Paint();
	
	public MinimapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		
		// GunsAndGloryThread.bgm must already hold the map here, because the size calculation
		// below reads its width and height.
		mEnemyColour = getResources().getColor(R.color.MINI_MAP_ENEMY);
		mUnitColour = getResources().getColor(R.color.MINI_MAP_UNIT);
		mUnitActiveColour = getResources().getColor(R.color.MINI_MAP_UNIT_ACTIVE);
		mStreetColour = getResources().getColor(R.color.MINI_MAP_UNIT_STREET);
		mWaterColour = getResources().getColor(R.color.MINI_MAP_UNIT_WATER);
		mCanyonColour = getResources().getColor(R.color.MINI_MAP_CANYON);
		mDesertColour = getResources().getColor(R.color.MINI_MAP_UNIT_DESERT);
		mCanvasWidth = (int) getResources().getDimension(R.dimen.gs_mini_map_width);
		mCanvasHeight = (int) getResources().getDimension(R.dimen.gs_mini_map_height);
		
		mBlinkPaint.setStyle(Paint.Style.STROKE);
		mSelectionPaint.setStyle(Paint.Style.STROKE);
		
		// Picks the largest whole-number cell size that fits both axes. For example, a 200x150
		// area and a 64x48 map give floor(3.125) = 3 on each axis, so mPixelSize is 3 and the
		// minimap is 192x144. Only the height factor is clamped to at least 1.
		int scaleHeight = (int) Math.max(Math.floor(((float) mCanvasHeight) / GunsAndGloryThread.bgm.getHeight()), 1);
		mPixelSize = Math.min(((int) Math.floor(((float) mCanvasWidth) / GunsAndGloryThread.bgm.getWidth())), scaleHeight);
		
		mMinimapWidth = GunsAndGloryThread.bgm.getWidth() * mPixelSize;
		mMinimapHeight = GunsAndGloryThread.bgm.getHeight() * mPixelSize;
		
		// Must come after the size calculation, because the bitmap is created at mMinimapWidth x
		// mMinimapHeight.
		initMiniMap();
		
		// Centres the bitmap in the view area; in the example above, the leftover 8x6 pixels give
		// offsets (4,3).
		mBitmapOffsetX = (mCanvasWidth - mMinimapWidth) / 2; 
		mBitmapOffsetY = (mCanvasHeight - mMinimapHeight) / 2;
	}
	
	public void onDraw(Canvas canvas) {
		// The static layer is drawn first and the live objects on top of it.
		canvas.drawBitmap(mMiniMapCache, mBitmapOffsetX, mBitmapOffsetY, null);
		
		drawMiniMapObjects(canvas);
	}

	public void initMiniMap() {
		DisplayMetrics dm = new DisplayMetrics();
		GunsAndGloryApp.getApplication().getMetrics(dm);
		// Gets one block of pixels per map cell, with the density taken from the app's display
		// metrics.
		mMiniMapCache = Bitmap.createBitmap(mMinimapWidth, mMinimapHeight,
				Bitmap.Config.ARGB_4444);
		mMiniMapCache.setDensity(dm.densityDpi);
		mMiniMapCache.eraseColor(0x000000);
		mMiniMapCanvas = new Canvas(mMiniMapCache);
			
		int w = GunsAndGloryThread.bgm.getWidth();
		int h = GunsAndGloryThread.bgm.getHeight();
		int col;
		
		// The first pass colours each cell by its background tile ID: 0 and 17–35 use the desert
		// colour, 48–95 the canyon colour, 96–127 the water colour, and any other ID a fixed
		// literal colour.
		for (int y=0; y<h; y++) {
			for (int x=0; x<w; x++) {
				//get tile:
				short tileID = GunsAndGloryThread.bgm.getBackground(x, y);
				
				//set colour depending on tile range:
				if ((tileID==0) || ((tileID>=17) && (tileID<=35))) {
					col = mDesertColour;
				} else if ((tileID>=48) && (tileID<96)) {
					col = mCanyonColour;
				} else if ((tileID>=96) && (tileID<128)) {
					col = mWaterColour;
				} else {
					col = 0xFFDBBEA4;
				}
				
				//draw one map pixel:
				mUnitPaint.setColor(col);
				// Because mMinimapWidth is the map width times mPixelSize, this left edge is
				// simply x*mPixelSize. For example, cell (5,2) with size 3 fills x 15..18 and y
				// 6..9.
				mMiniMapCanvas.drawRect(mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth(), 
										mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight(), 
										mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth() + mPixelSize, 
										mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight() + mPixelSize,
										mUnitPaint);
			}//for
		}//for
		
		// The second pass runs after the terrain pass, so any cell with a positive street value is
		// painted over in the street colour.
		mUnitPaint.setColor(mStreetColour);
		
		for (int y=0; y < GunsAndGloryThread.bgm.getHeight(); y++) {
			  for (int x=0; x < GunsAndGloryThread.bgm.getWidth(); x++) {
			    if (GunsAndGloryThread.bgm.getStreet(x, y) > 0) {
			      //draw one map pixel:
			      mMiniMapCanvas.drawRect(mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth(), 
											mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight(), 
											mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth() + mPixelSize, 
											mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight() + mPixelSize,
											mUnitPaint);
			    }
			  }
			  
			}
	}
	
	public void drawMiniMapObjects(Canvas canvas) {
		
		// Nothing live is drawn until the playfield thread exists, because the hotspot below reads
		// that thread's canvas size.
		if (Playfield.mThread == null) {
			return;
		}
		

		// Calculate hotspot rectangle:
		int mx1 = mBitmapOffsetX
				+ Math.max(-GunsAndGloryThread.cameraX * mMinimapWidth / (GunsAndGloryThread.bgm.getWidth() * 7680), 0);
		// mx1 and my1 turn the negated camera offset into minimap pixels, clamped at 0 so the
		// rectangle does not start left of or above the map.
		int my1 = mBitmapOffsetY
				+ Math.max(-GunsAndGloryThread.cameraY * mMinimapHeight / (GunsAndGloryThread.bgm.getHeight() * 7680), 0);
		// The far edges add the screen size in whole tiles, using integer division (e.g. 800/48 =
		// 16), scaled to minimap pixels (16*3 = 48). They are then clamped to the map's far edge.
		int mx2 = Math.min(mx1 + (mMinimapWidth * (Playfield.mThread.mCanvasWidth / GunsAndGloryThread.realTilesize))
				/ GunsAndGloryThread.bgm.getWidth(), mBitmapOffsetX + mMinimapWidth);
		int my2 = Math.min(my1 + (mMinimapHeight * (Playfield.mThread.mCanvasHeight / GunsAndGloryThread.realTilesize))
				/ GunsAndGloryThread.bgm.getHeight(), mBitmapOffsetY + mMinimapHeight);

		// draw enemy directors:
		if (((GunsAndGloryThread.NOW % 1000) < 500) && (GunsAndGloryThread.wm.getWaveCountdown() > 0)) {
			// Markers show only in the first half of each second while a wave countdown runs,
			// which makes them blink. v is the current wave, and its waveSpawnActive flags decide
			// which spawn points light up.
			Wave v = GunsAndGloryThread.wm.waveList.elementAt(GunsAndGloryThread.wave);
			// Grows from 1 to 4 across the visible half-second (0–149 ms gives 1, 450–499 ms gives
			// 4). This widens the square and fades its red toward white.
			int blinkOffset = (int) ((GunsAndGloryThread.NOW % 1000) / 150 + 1);

			for (int i = 0; i < GunsAndGloryThread.ed.redirectorPoints.size(); i++) {
				EnemyDirectorField edf = (EnemyDirectorField) GunsAndGloryThread.ed.redirectorPoints.elementAt(i);

				// test if the wave may activate this spawn point
				if ((edf.action == 1)
						&& (v.waveSpawnActive[edf.actionID])) {

					// Green and blue rise by 32 per step, so the marker goes from (255,32,32) to
					// (255,128,128).
					mBlinkPaint.setColor(Color.argb(
							255, 
							255, 
							32*blinkOffset, 
							32*blinkOffset));

					// Draws a square centred on the spawn point, scaled like tile coordinates,
					// reaching pixelSize*blinkOffset/2 to each side, e.g. 3*4/2 = 6 pixels at the
					// last step.
					canvas.drawRect(mBitmapOffsetX+edf.fullX*mMinimapWidth/GunsAndGloryThread.bgm.getWidth()-mPixelSize*blinkOffset/2,
							mBitmapOffsetY+edf.fullY*mMinimapHeight/GunsAndGloryThread.bgm.getHeight()-mPixelSize*blinkOffset/2,
							mBitmapOffsetX+edf.fullX*mMinimapWidth/GunsAndGloryThread.bgm.getWidth()+mPixelSize*blinkOffset/2, 
							mBitmapOffsetY+edf.fullY*mMinimapHeight/GunsAndGloryThread.bgm.getHeight()+mPixelSize*blinkOffset/2,
							mBlinkPaint);
				}
			}
		}

		// The list is read by index without locking, so its size can change during the loop; the
		// catch below ends the pass instead of throwing.
		for (int i = 0; i < GunsAndGloryThread.gom.gameObjectsDraworder.size(); i++) {
			GameObject o = null;
			
			//the game might remove an element while we are drawing
			//in that case we just stop drawing
			try {
				o = (GameObject) GunsAndGloryThread.gom.gameObjectsDraworder.elementAt(i);
			} catch (ArrayIndexOutOfBoundsException e){
				Log.w("MinimapView.drawObjects", "asyncronous removing happened...");
				break;
			}
			
			int x = o.fullX;
			int y = o.fullY;

			// Objects with a negative coordinate are skipped.
			if (x >= 0 && y >= 0) {
				if (o instanceof GameObjectEnemy) {
					mUnitPaint.setColor(mEnemyColour);

					//draw one map pixel:
					canvas.drawRect(
							mBitmapOffsetX+mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth(),
							mBitmapOffsetY+mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight(),
							mBitmapOffsetX+mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth()+mPixelSize,
							mBitmapOffsetY+mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight()+mPixelSize,
							mUnitPaint);
				}
				// This is a separate check, not an else-if. Units with activityStatus 5 get the
				// active colour, all other units the normal unit colour.
				if ((o instanceof GameObjectUnit)) {
					
					GameObjectUnit u = (GameObjectUnit)o;
					
					if (u.activityStatus == 5) {
						mUnitPaint.setColor(mUnitActiveColour);
					} else {
						mUnitPaint.setColor(mUnitColour);
					}
					
					//draw one map pixel:
					canvas.drawRect(
							mBitmapOffsetX+mMinimapWidth*x/GunsAndGloryThread.bgm.getWidth(),
							mBitmapOffsetY+mMinimapHeight*y/GunsAndGloryThread.bgm.getHeight(),
							mBitmapOffsetX+x*mMinimapWidth/GunsAndGloryThread.bgm.getWidth()+mPixelSize,
							mBitmapOffsetY+y*mMinimapHeight/GunsAndGloryThread.bgm.getHeight()+mPixelSize,
							mUnitPaint);
				}
			}
		}

		// ...and player view area:
		mSelectionPaint.setColor(Color.WHITE);
		// Draws a white outline, then a black one one pixel inside it.
		canvas.drawRect(mx1, my1, mx2, my2, mSelectionPaint);
		mSelectionPaint.setColor(Color.BLACK);
		canvas.drawRect(mx1+1, my1+1, mx2-1, my2-1, mSelectionPaint);
		
		// Asks for another draw of the map area from within onDraw, so the overlay keeps updating
		// while the view is shown.
		invalidate(mBitmapOffsetX, mBitmapOffsetY, mBitmapOffsetX + mMinimapWidth,
				mBitmapOffsetY + mMinimapHeight);
		
	}
}
