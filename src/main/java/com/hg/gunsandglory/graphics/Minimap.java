/*
 * Draws the minimap. initMiniMap renders the terrain, then the streets, once into a cached
 * ARGB_4444 bitmap sized from the map's width and height. onDraw blits that cache at the minimap
 * position and overlays the live state. The overlay shows blinking spawn zones, enemy and player
 * units, and a two-tone outline of the visible camera area. Position, size and offset values are
 * static, so every Minimap instance shares them; the constructor or the init and reset calls
 * rewrite them. resetMinimapPosition and initMiniMap both set mArea and the draw origin, and the
 * latest call wins.
 */
package com.hg.gunsandglory.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Playfield;
import com.hg.gunsandglory.gamelogic.EnemyDirectorField;
import com.hg.gunsandglory.gamelogic.GameObject;
import com.hg.gunsandglory.gamelogic.GameObjectCollectable;
import com.hg.gunsandglory.gamelogic.GameObjectEnemy;
import com.hg.gunsandglory.gamelogic.Wave;
import com.hg.gunsandglory.units.GameObjectUnit;

/**
 * This class manages keeping the minimap image and elements on it up to date.
 * Initialization data (like width, height and offsets) gets read from resources. 
 *
 */
public class Minimap {

	static int mEnemyColour;
	static int mUnitColour;
	static int mUnitActiveColour;
	static int mStreetColour;
	static int mWaterColour;
	static int mDesertColour;
	static int mIceColour;
	static int mCanyonColour;
	static int mCanvasWidth;
	static int mCanvasHeight;
	static int mMapPositionX;
	static int mMapPositionY;
	
	static int mMinimapWidth;
	static int mMinimapHeight;
	
	/**
	 * Rebuilt by initMiniMap and released by recycleBitmap. onDraw skips everything while it is
	 * null.
	 */
	Bitmap mMiniMapCache;
	
	static int mBitmapOffsetX;
	static int mBitmapOffsetY;
			
	Paint mUnitPaint = new Paint();
	Paint mBackgroundObjectPaint = new Paint();
	Paint mBlinkPaint = new Paint();
	Paint mSelectionPaint = new Paint();
	private Paint mSelectionPaintBlack = new Paint();
	private Paint mSelectionPaintWhite = new Paint();
	
	/**
	 * Side length in pixels of one map cell on the minimap, shared by terrain, units and the blink
	 * squares.
	 */
	float mObjectSize;
	private BackgroundMap bgm;
	Canvas mMiniMapCanvas;
	private Rect mArea = new Rect();
	
	/**
	 * Loads some data from the resources and initializes some handy paint objects.
	 */
	public Minimap(){
		Resources res = GunsAndGloryApp.getApplication().getResources();
		mEnemyColour = res.getColor(R.color.MINI_MAP_ENEMY);
		mUnitColour = res.getColor(R.color.MINI_MAP_UNIT);
		mUnitActiveColour = res.getColor(R.color.MINI_MAP_UNIT_ACTIVE);
		mStreetColour =  res.getColor(R.color.MINI_MAP_UNIT_STREET);
		mWaterColour =  res.getColor(R.color.MINI_MAP_UNIT_WATER);
		mIceColour =  res.getColor(R.color.MINI_MAP_ICE);
		mCanyonColour =  res.getColor(R.color.MINI_MAP_CANYON);
		mDesertColour =  res.getColor(R.color.MINI_MAP_UNIT_DESERT);
		mCanvasWidth = res.getDimensionPixelSize(R.dimen.gs_mini_map_width);
		mCanvasHeight = res.getDimensionPixelSize(R.dimen.gs_mini_map_height);
		mBlinkPaint.setStyle(Paint.Style.STROKE);
		mSelectionPaintBlack.setStyle(Paint.Style.STROKE);
		mSelectionPaintBlack.setColor(0xff000000);
		mSelectionPaintWhite.setStyle(Paint.Style.STROKE);
		mSelectionPaintWhite.setColor(0xffffffff);
	}
	
	public void recycleBitmap(){
		if(this.mMiniMapCache != null && !this.mMiniMapCache.isRecycled()){
			this.mMiniMapCache.recycle();
		}
		this.mMiniMapCache = null;
	}
	
	/**
	 * Reassign the minimap position according to new screen values. 
	 */
	public void resetMinimapPosition (int x, int y) {
		Resources res = GunsAndGloryApp.getApplication().getResources();
		// Places the minimap at half of the given x plus the left margin resource; x is ignored
		// for the vertical position, which is just the top margin.
		mMapPositionX = x/2 + res.getDimensionPixelOffset(R.dimen.gs_mini_map_left_margin);
		mMapPositionY = res.getDimensionPixelOffset(R.dimen.gs_mini_map_top_margin);
		mArea.set(mMapPositionX,mMapPositionY,mCanvasWidth + mMapPositionX, mCanvasHeight + mMapPositionY);
	}
	
	public void initMiniMap(int left, int top, BackgroundMap bgm) {
		
		// Cell size is the smaller of height/24 and width/32, floored. For example, a 120x160
		// canvas gives min(5, 5) = 5. Height is held at least 1, but width/32 can still bring it
		// to 0.
		int miniMapSizeY = (int)Math.max(Math.floor(mCanvasHeight / 24.0f),1);
		int miniMapSizeX = (int)Math.min(Math.floor(mCanvasWidth / 32.0f), miniMapSizeY);
		mObjectSize = miniMapSizeX;
		if (GunsAndGloryApp.screenDensity < 1){
			// Screens with density below 1 get a fixed 1.5-pixel cell.
			mObjectSize = 1.5f;
		}
		// set bitmap offset corrections
		mMinimapWidth = (int)(GunsAndGloryThread.bgm.getWidth() * mObjectSize);
		mMinimapHeight = (int)(GunsAndGloryThread.bgm.getHeight() * mObjectSize);
		
		
		// Centres the rendered map inside the minimap canvas. The offset goes negative when the
		// map is larger than the canvas.
		mBitmapOffsetX = (mCanvasWidth - mMinimapWidth) / 2;
		mBitmapOffsetY = (mCanvasHeight - mMinimapHeight) / 2;
		
		// in case we do some new initialization
		if(mMiniMapCache != null && !mMiniMapCache.isRecycled()){
			mMiniMapCache.recycle();
			mMiniMapCache = null;
			System.gc();
		}
		
		//make bitmap based on dpi
		DisplayMetrics dm = new DisplayMetrics();
		GunsAndGloryApp.getApplication().getMetrics(dm);
		// The cache is exactly map cells times cell size, not the full canvas size, so the offsets
		// above do the centring.
		mMiniMapCache = Bitmap.createBitmap(mMinimapWidth, mMinimapHeight,  Bitmap.Config.ARGB_4444);
		mMiniMapCache.setDensity(dm.densityDpi);
		
		// This stored map is used later for the unit bounds check, while the drawing below reads
		// GunsAndGloryThread.bgm.
		this.bgm = bgm;
		mMapPositionX = left;
		mMapPositionY = top;
		mArea.set(left,top,mCanvasWidth + left, mCanvasHeight + top);
		

		mMiniMapCache.eraseColor(0); //transparent canvas
		mMiniMapCanvas = new Canvas(mMiniMapCache);
		// Colours every cell by its background code before any streets are drawn.
		for (int y = 0; y < GunsAndGloryThread.bgm.getHeight(); y++) {
			for (int x = 0; x < GunsAndGloryThread.bgm.getWidth(); x++) {
				short bg = GunsAndGloryThread.bgm.getBackground(x, y);
				// The background code picks a terrain colour. Any code outside these ranges gets
				// the opaque fallback.
				if (bg == 0 || (bg >= 17 && bg <= 35))
					mBackgroundObjectPaint.setColor(mDesertColour);
				else if (bg >= 48 && bg < 96)
					mBackgroundObjectPaint.setColor(mCanyonColour);
				else if (bg == 96)
					mBackgroundObjectPaint.setColor(mWaterColour);
				else if ((bg > 96 && bg < 128) || (bg >= 160 && bg < 164))
					mBackgroundObjectPaint.setColor(mIceColour);
				else // fallback for any other terrain
					mBackgroundObjectPaint.setColor(0xffdbbea4);

				// Each cell is a square of mObjectSize pixels at cell index times that size.
				mMiniMapCanvas.drawRect(x * mObjectSize, y * mObjectSize,
						x * mObjectSize + mObjectSize, y * mObjectSize
								+ mObjectSize, mBackgroundObjectPaint);
			}
		}
		// Streets are painted in a second pass so they cover the terrain colour of their cells.
		mBackgroundObjectPaint.setColor(mStreetColour);
		for (int y = 0; y < GunsAndGloryThread.bgm.getHeight(); y++) {
			for (int x = 0; x < GunsAndGloryThread.bgm.getWidth(); x++) {
				if (GunsAndGloryThread.bgm.getStreet(x, y) > 0)
					mMiniMapCanvas.drawRect(x * mObjectSize, y * mObjectSize,
							x * mObjectSize + mObjectSize, y * mObjectSize
									+ mObjectSize, mBackgroundObjectPaint);
			}
		}
		
		
		
	}
	
	/**
	 * @return the Rect used for drawing this minimap.
	 */
	public Rect getArea(){
		// Returns the field itself, so callers see later changes made by resetMinimapPosition or
		// initMiniMap.
		return mArea;
	}
	
	public void onDraw(Canvas canvas) {
		if (mMiniMapCache == null) return; // not initialized yet?
		
		// draw minimap (terrain) into canvas
		canvas.drawBitmap(mMiniMapCache, mMapPositionX + mBitmapOffsetX, mMapPositionY + mBitmapOffsetY, null);
		
		// draw mobile units etc. into canvas
		drawMiniMapObjects(canvas);
	}
	
	public void drawMiniMapObjects(Canvas canvas) {
		// don't draw stuff if thread isn't initialized yet
		if (Playfield.mThread == null) return;
		
		// draw player and enemy units and show the screen that is visible right now
		int left = (int)(Minimap.mMapPositionX + Minimap.mBitmapOffsetX + Math.max((float)(-GunsAndGloryThread.cameraX/7680*(float)mObjectSize),0));
		int top = (int)(Minimap.mMapPositionY + Minimap.mBitmapOffsetY + Math.max((float)(-GunsAndGloryThread.cameraY/7680*(float)mObjectSize),0));
		// The right edge adds the visible screen width in tiles times the cell size and is capped
		// at the map's right edge. The bottom edge below does the same vertically.
		int right = (int)Math.min((Minimap.mMapPositionX + Minimap.mBitmapOffsetX + (-GunsAndGloryThread.cameraX/7680*(float)mObjectSize) + Playfield.mThread.mCanvasWidth / GunsAndGloryThread.realTilesize * (float)mObjectSize),
					Minimap.mMapPositionX + Minimap.mBitmapOffsetX + mMinimapWidth);
		int bottom = (int)Math.min((Minimap.mMapPositionY + Minimap.mBitmapOffsetY + -GunsAndGloryThread.cameraY/7680*(float)mObjectSize + Playfield.mThread.mCanvasHeight / GunsAndGloryThread.realTilesize * (float)mObjectSize),
					Minimap.mMapPositionY + Minimap.mBitmapOffsetY + mMinimapHeight);
		

		// blink active spawn zones (but do not blink before the timer on the timeline and/or the spawnactive variable for this wave does not turn on blinking) 
		if(GunsAndGloryThread.NOW % 1000 < 500 && GunsAndGloryThread.wm.getWaveCountdown() > 0){
			// Grows from 1 to 4 over that half second (0..499 / 150 + 1). The square's side and
			// its green and blue levels (32 to 128) grow with it.
			int blinkOffset = (int)(GunsAndGloryThread.NOW % 1000 / 150 + 1);
			Wave w = GunsAndGloryThread.wm.waveList.elementAt(GunsAndGloryThread.wave);
			for (int i = 0; i < GunsAndGloryThread.mSpawnFields.length; i++) {
				EnemyDirectorField spawnField = GunsAndGloryThread.mSpawnFields[i];
				// Only fields whose actionID is enabled for the current wave are marked.
				if (w.waveSpawnActive[spawnField.actionID] == true){
					mBlinkPaint.setColor(Color.argb(255,255,blinkOffset*32,blinkOffset*32));
					canvas.drawRect(Minimap.mMapPositionX + Minimap.mBitmapOffsetX + spawnField.fullX*mObjectSize - (blinkOffset*mObjectSize)/2, 
							Minimap.mMapPositionY + Minimap.mBitmapOffsetY + spawnField.fullY*mObjectSize - (blinkOffset*mObjectSize)/2,
							Minimap.mMapPositionX + Minimap.mBitmapOffsetX + spawnField.fullX*mObjectSize + (blinkOffset*mObjectSize)/2, 
							Minimap.mMapPositionY + Minimap.mBitmapOffsetY + spawnField.fullY*mObjectSize + (blinkOffset*mObjectSize)/2, 
						mBlinkPaint);
				}
			}
		}
		
		// draw units
		for (int i=0;i<GunsAndGloryThread.gom.gameObjectsDraworder.size();i++) { // draw by draworder array
			GameObject gameObject = null;
			// The draw-order list can shrink between the size check and the read. In that case the
			// loop stops for this frame instead of failing.
			try {
				gameObject = GunsAndGloryThread.gom.gameObjectsDraworder.elementAt(i);
			} catch (ArrayIndexOutOfBoundsException e){
				Log.w("MinimapView.drawObjects","asyncronous removing happened...");
				break;
			}

			int objX = gameObject.fullX;
			int objY = gameObject.fullY;
			//Bounding control
			if(objX < 0 || objY < 0 || objX >= bgm.getWidth() || objY >= bgm.getHeight()) continue;
			// draw enemies first
			if (gameObject instanceof GameObjectEnemy){
				mUnitPaint.setColor(mEnemyColour);
				canvas.drawRect(Minimap.mMapPositionX + Minimap.mBitmapOffsetX + objX*mObjectSize, 
						Minimap.mMapPositionY + Minimap.mBitmapOffsetY + objY*mObjectSize, 
						Minimap.mMapPositionX + Minimap.mBitmapOffsetX + objX*mObjectSize + mObjectSize, 
						Minimap.mMapPositionY + Minimap.mBitmapOffsetY + objY*mObjectSize + mObjectSize, 
						mUnitPaint);
			}
			// leave out collectables
			if (gameObject instanceof GameObjectCollectable) {
				continue;
			}
			// draw player units
			if (gameObject instanceof GameObjectUnit) {
				// Units with activityStatus 5 get the active colour.
				if (((GameObjectUnit)gameObject).activityStatus == 5){
					mUnitPaint.setColor(mUnitActiveColour);
				} else {
					mUnitPaint.setColor(mUnitColour);
				}					
				canvas.drawRect(Minimap.mMapPositionX + Minimap.mBitmapOffsetX + objX*mObjectSize, 
						Minimap.mMapPositionY + Minimap.mBitmapOffsetY + objY*mObjectSize, 
						Minimap.mMapPositionX + Minimap.mBitmapOffsetX + objX*mObjectSize + mObjectSize, 
						Minimap.mMapPositionY + Minimap.mBitmapOffsetY + objY*mObjectSize + mObjectSize, 
						mUnitPaint);
			}
		}
		
		// White outline of the camera area, then a black one inset by one pixel, so the frame
		// shows on both light and dark terrain.
		canvas.drawRect(left, top, right, bottom, mSelectionPaintWhite);
		left++;
		top++;
		right--;
		canvas.drawRect(left, top, right, bottom - 1, mSelectionPaintBlack);
	}
}
