/*
 * Holds the shared game state for the active campaign pack (state code, current level, difficulty)
 * and maps each state code to a LevelPack subclass. Static helpers look up the subclass for the
 * current or given code and call its static ...Pack methods by reflection, so per-pack data is
 * available without an instance, while create() builds the instance whose overridable methods
 * handle music loops, difficulty scaling and tile drawing. registerLevelPacks must run before any
 * lookup. Background drawing either blits a cached full-map bitmap or falls back to the subclass's
 * tile-by-tile drawBackgroundLayer, with setTileRect and the shared rectangles used by both.
 */
package com.hg.gunsandglory.levelpacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.game.GunsAndGloryThread;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Set;

public class LevelPack {
	public static final int STATE_CODE_NEW_MEXICO = 0;
	public static final int STATE_CODE_MISSISSIPPI = 1;
	public static final int STATE_CODE_OREGON = 2;
	public static final int STATE_CODE_DAKOTA = 3;
	public static final int STATE_CODE_NEVADA = 4;
	public static final int STATE_CODE_ALASKA = 5;
	
	public static final int DIFFICULTY_LEVEL_EASY = 0;
	public static final int DIFFICULTY_LEVEL_MEDIUM = 1;
	public static final int DIFFICULTY_LEVEL_HARD = 2;

	public static final int DIFFICULTY_MODIFIER_SCORE = 0;
	public static final int AUTO_BALANCING_LOWER_CAP = 1;
	public static final int AUTO_BALANCING_UPPER_CAP = 2;
	public static final int DIFFICULTY_MODIFIER_ENEMY_HP = 3;
	
	/**
	 * Pairs of lower and upper auto-balancing caps per difficulty: indices 0/1 easy, 2/3 medium,
	 * 4/5 hard, so easy gets 500 to 1250 and medium and hard 500 to 1500; generateDifficultyValues
	 * splits them into rows 1 and 2 of difficultyValues.
	 */
	public int[] difficultyCaps = { 500, 1250, 500, 1500, 500, 1500 };
	
	/**
	 * Filled by registerLevelPacks; every static lookup dereferences it, so calling one before
	 * registration throws a NullPointerException.
	 */
	private static Hashtable<Integer, Class<? extends LevelPack>> registeredLevelPacks = null;
	private static int mStateCode;
	private static int mCurrentLevel;
	/**
	 * Static, so the constructor of every new pack and setDifficultyLevel on any instance change
	 * the difficulty seen by all instances.
	 */
	private static int mDifficultyLevel;
	
	/**
	 * Scratch rectangles overwritten by setTileRect and drawBufferedBackground on each tile or
	 * blit, so a drawBitmap call must follow right after they are set.
	 */
	protected Rect mBackgroundSrc = new Rect();
	protected Rect mBackgroundDst = new Rect();
	
	/**
	 * The garbage collector may clear the soft reference under memory pressure; null means no
	 * buffer has been built since the last reset.
	 */
	private SoftReference<Bitmap> mBackgroundBufferRef = null;
	
	/**
	 * Rows indexed by modifier (score percent, lower cap, upper cap), columns by difficulty level.
	 */
	protected int[][] difficultyValues;
	
	/**
	 * Resets the shared difficulty to medium each time a pack is constructed; difficultyCaps is
	 * already filled here because field initialisers run before the constructor body.
	 */
	protected LevelPack() { 
		mDifficultyLevel = DIFFICULTY_LEVEL_MEDIUM;
		generateDifficultyValues();
	}
	
	/**
	 * Calling again is harmless, since put replaces the same six entries.
	 */
	public static final void registerLevelPacks() {
		if (registeredLevelPacks == null) {
			registeredLevelPacks = new Hashtable<Integer, Class<? extends LevelPack>>();
		}
		registeredLevelPacks.put(STATE_CODE_NEW_MEXICO, NewMexico.class);
		registeredLevelPacks.put(STATE_CODE_MISSISSIPPI, Mississippi.class);
		registeredLevelPacks.put(STATE_CODE_OREGON, Oregon.class);
		registeredLevelPacks.put(STATE_CODE_DAKOTA, Dakota.class);
		registeredLevelPacks.put(STATE_CODE_NEVADA, Nevada.class);
		registeredLevelPacks.put(STATE_CODE_ALASKA, Alaska.class);
	}
	
	public static final Set<Integer> getKeySet() {
		return registeredLevelPacks.keySet();
	}
	
	/**
	 * Instantiates the class registered for the current state code through its no-argument
	 * constructor; an unknown code returns null and any reflective failure becomes an
	 * InternalError.
	 */
	public static final LevelPack create() {
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(mStateCode);
		if (lpImpl != null) {
			try {
				return lpImpl.newInstance();
			} catch (Exception e) {
				throw new InternalError("Error creating level pack " + mStateCode + " instance");
			}
		}
		return null;
	}
	
	public static final String getFileSuffix(int state) {
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(state);
		if (lpImpl != null) {
			try {
				// getDeclaredMethod searches only the registered class itself, so each pack must
				// declare getFileSuffixPack directly; for a static method such as Mississippi's,
				// the receiver passed to invoke is ignored.
				Method m = lpImpl.getDeclaredMethod("getFileSuffixPack");
				return (String)m.invoke(lpImpl);
			} catch (Exception e) {
				throw new InternalError("Cannot invoke getFileSuffixPack for level pack " + state);
			}
		}
		return null;
	}
	
	public static final boolean hasSaveGame(Context context, int state) {
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(state);
		if (lpImpl != null) {
			try {
				// The int state is boxed to Integer for invoke; unknown codes report no save game.
				Method m = lpImpl.getDeclaredMethod("hasSaveGamePack", new Class[] { Context.class, Integer.TYPE });
				return ((Boolean)m.invoke(lpImpl, new Object[] { context, state })).booleanValue();
			} catch (Exception e) {
				throw new InternalError("Cannot invoke hasSaveGamePack for level pack " + state);
			}
		}
		return false;
	}
	
	public static final void loadIngameImages() {
		// Uses the current state code, so setStateCode must come first; the same holds for the
		// layout, image and first-level lookups below, which return 0 for an unknown code.
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(mStateCode);
		if (lpImpl != null) {
			try {
				Method m = lpImpl.getDeclaredMethod("loadIngameImagesPack");
				m.invoke(lpImpl);
			} catch (Exception e) {
				throw new InternalError("Cannot invoke loadIngameImagesPack for level pack " + mStateCode);
			}
		}
	}
	
	public static final int getLevelSelectionLayout() {
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(mStateCode);
		if (lpImpl != null) {
			try {
				Method m = lpImpl.getDeclaredMethod("getLevelSelectionLayoutPack");
				return ((Integer)m.invoke(lpImpl)).intValue();
			} catch (Exception e) {
				throw new InternalError("Cannot invoke getLevelSelectionLayoutPack for level pack " + mStateCode);
			}
		}
		return 0;
	}
	
	public static final int getFirstLevelImage() {
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(mStateCode);
		if (lpImpl != null) {
			try {
				Method m = lpImpl.getDeclaredMethod("getFirstLevelImagePack");
				return ((Integer)m.invoke(lpImpl)).intValue();
			} catch (Exception e) {
				throw new InternalError("Cannot invoke getFirstLevelImagePack for level pack " + mStateCode);
			}
		}
		return 0;
	}
	
	private static final int getFirstLevelId() {
		Class<? extends LevelPack> lpImpl = registeredLevelPacks.get(mStateCode);
		if (lpImpl != null) {
			try {
				Method m = lpImpl.getDeclaredMethod("getFirstLevelIdPack");
				return ((Integer)m.invoke(lpImpl)).intValue();
			} catch (Exception e) {
				throw new InternalError("Cannot invoke getFirstLevelIdPack for level pack " + mStateCode);
			}
		}
		return 0;
	}
	
	public static final void setStateCode(int newStateCode) {
		mStateCode = newStateCode;
	}
	
	public static final int getStateCode() {
		return mStateCode;
	}
	
	public static final void setLevel(int level) {
		mCurrentLevel = level;
	}
	
	/**
	 * With asStartLevel the absolute level becomes pack-relative and 1-based: Mississippi's first
	 * id is 11, so level 13 gives 13 - 11 + 1 = 3.
	 */
	public static final int getLevel(boolean asStartLevel) {
		if (asStartLevel)
			return mCurrentLevel - getFirstLevelId() + 1;
		return mCurrentLevel;
	}
	
	public int getNextLoop() {
		// Cycles 1, 2, 3 as the wave counter grows: wave 4 gives 4 % 3 + 1 = 2.
		return (GunsAndGloryThread.wave % 3 ) + 1;
	}
	
	public void setBackgroundLoop(boolean forceIt) {
		
	}
	
	public void setDifficultyLevel(int newLevel) {
		mDifficultyLevel = newLevel;
	}
	
	public int getDifficultyLevel() {
		return mDifficultyLevel;
	}
	
	public int getDifficultyIndex(int modifier) {
		switch (modifier) {
		// Enemy HP indices start at 8: easy 8, medium 9, hard 10.
		case DIFFICULTY_MODIFIER_ENEMY_HP:
			return mDifficultyLevel + 8;
		case DIFFICULTY_MODIFIER_SCORE:
			return difficultyValues[0][mDifficultyLevel];
		}
		
		// all other cases are wrong, because they have no difficulty index
		return 0;
	}
	
	/**
	 * Score multiplies before dividing: on hard 200 becomes 200 * 150 / 100 = 300, on easy 150.
	 * Cap modifiers ignore baseValue and return the cap for the current level; any other modifier,
	 * including enemy HP, returns baseValue unchanged.
	 */
	public int getDifficultyModValue(int modifier, int baseValue) {
		switch (modifier) {
		case DIFFICULTY_MODIFIER_SCORE:
			return baseValue * difficultyValues[0][mDifficultyLevel] / 100;
		case AUTO_BALANCING_LOWER_CAP:
			return difficultyValues[1][mDifficultyLevel];
		case AUTO_BALANCING_UPPER_CAP:
			return difficultyValues[2][mDifficultyLevel];
		}
		
		// all other cases are wrong, because they have no difficulty index
		return baseValue;
	}
	
	/**
	 * Protected and called from the constructor, so a subclass override replaces the whole table.
	 */
	protected void generateDifficultyValues() {
		// setup all difficulty values to easy, medium hard
		difficultyValues = new int[][] {			
			// DIFFICULTY_MODIFIER_SCORE
			{ 75, 100, 150 },
			// AUTO_BALANCING_LOWER_CAP
			{ difficultyCaps[0], difficultyCaps[2], difficultyCaps[4] },
			// AUTO_BALANCING_UPPER_CAP
			{ difficultyCaps[1], difficultyCaps[3], difficultyCaps[5] },
		};
	}
	
	/**
	 * Returns true only when the cached buffer was blitted; false means either nothing was drawn
	 * because buffer creation failed, or the map was drawn tile by tile.
	 */
	public boolean drawBufferedBackground(Canvas canvas, BackgroundMap backgroundMap, float posX, float posY, int tileLeft, int tileTop, int tileRight, int tileBottom, boolean planVisuals) {
		Bitmap b;
		
		// planVisuals forces a fresh buffer even when one is cached, replacing the old reference.
		if (mBackgroundBufferRef != null && !planVisuals) {
			b = mBackgroundBufferRef.get();
		} else {
			try {
				int tileSize = GunsAndGloryThread.realTilesize;
				// The buffer covers the whole map at real tile size: a 20 x 15 map with 48-pixel
				// tiles gives 960 x 720, and RGB_565 carries no alpha.
				int bufferWidth = tileSize * backgroundMap.width;
				int bufferHeight = tileSize * backgroundMap.height;
				
				DisplayMetrics metrics = new DisplayMetrics();
				GunsAndGloryApp.getApplication().getMetrics(metrics);
				
				b = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
				b.setDensity(metrics.densityDpi);
				Canvas c = new Canvas(b);
				// Zero offsets and the full tile range draw every tile at its buffer position.
				drawBackgroundLayer(c, backgroundMap, 0, 0, 0, 0, backgroundMap.width, backgroundMap.height);
				
				Log.v("GnG", "background buffer on ( " + bufferWidth + " x " + bufferHeight + " )");
			} catch (Throwable e) {
				// in case of low memory, we'll take the draw by draw way
				return false;
			}

			// Only reached when the buffer was built, so a failed attempt keeps any earlier
			// reference.
			mBackgroundBufferRef = new SoftReference<Bitmap>(b);
		}
		
		// A cleared soft reference leaves mBackgroundBufferRef non-null, so later calls without
		// planVisuals keep drawing tile by tile until resetBackgroundBuffer or a planVisuals call
		// rebuilds it.
		if (b == null) {
			Log.v("GnG", "backgroundbuffer off");
			drawBackgroundLayer(canvas, backgroundMap, posX, posY, tileLeft, tileTop, tileRight, tileBottom);
			return false;
		}
		
		final int tileSize = GunsAndGloryThread.realTilesize;
		
		// Scales world position to pixels: posX 15360 with 48-pixel tiles gives 15360 * 48 / 7680
		// = 96.
		int transX = (int)(posX * tileSize / 7680.0f);
		int transY = (int)(posY * tileSize / 7680.0f);
		
		// Clamps indices into the map so the source rectangle stays inside the buffer; right and
		// bottom are inclusive here, which is why tileSize is added to them below.
		tileLeft = Math.max(0, Math.min(tileLeft, backgroundMap.width - 1));
		tileRight = Math.max(0, Math.min(tileRight, backgroundMap.width - 1));
		tileTop = Math.max(0, Math.min(tileTop, backgroundMap.height - 1));
		tileBottom = Math.max(0, Math.min(tileBottom, backgroundMap.height - 1));
		
		// With tileLeft 2, tileRight 5 and 48-pixel tiles the source spans x 96 to 288; the
		// destination is the same span shifted left by transX.
		mBackgroundSrc.set(tileLeft * tileSize,
				tileTop * tileSize,
				tileRight * tileSize + tileSize,
				tileBottom * tileSize + tileSize);
		
		mBackgroundDst.set(tileLeft * tileSize - transX,
				tileTop * tileSize - transY,
				tileRight * tileSize - transX + tileSize,
				tileBottom * tileSize - transY + tileSize);
		
		canvas.drawBitmap(b, mBackgroundSrc, mBackgroundDst, null);

		return true;
	}
	
	public void drawBackgroundLayer(Canvas canvas, BackgroundMap backgroundMap, float posX, float posY, int tileLeft, int tileTop, int tileRight, int tileBottom) {
		
	}
	
	/**
	 * Drops the cached buffer so the next drawBufferedBackground rebuilds it from the current map.
	 */
	public void resetBackgroundBuffer() {
		if (mBackgroundBufferRef != null) {
			mBackgroundBufferRef.clear();
			mBackgroundBufferRef = null;
		}
	}

	/**
	 * Sets the shared end portrait as a side effect before returning the generic end-of-level
	 * text; subclasses fall back to this for levels they do not special-case.
	 */
	public int getSuccessTextId(int level) {
		GunsAndGloryThread.specialEndPortrait = R.drawable.portrait_pedro;
		return R.string.T_END_LEVEL;
	}
	
	/**
	 * The source cell is measured in originalTilesize and the destination in realTilesize minus
	 * the scroll offset, so drawBitmap scales each tile: with 32 and 48, cell (2, 1) gives source
	 * (64, 32, 96, 64) drawn onto a 48-pixel square at dstX * 48 - transX.
	 */
	protected void setTileRect(int srcX, int srcY, int dstX, int dstY, int transX, int transY, float wSrc, float hSrc) {
		final int srcTileSize = GunsAndGloryThread.originalTilesize;
		
		mBackgroundSrc.set(srcX * srcTileSize,
				srcY * srcTileSize,
				srcX * srcTileSize + srcTileSize,
				srcY * srcTileSize + srcTileSize);
		
		mBackgroundDst.set(dstX * GunsAndGloryThread.realTilesize - transX,
				dstY * GunsAndGloryThread.realTilesize - transY,
				dstX * GunsAndGloryThread.realTilesize - transX + GunsAndGloryThread.realTilesize,
				dstY * GunsAndGloryThread.realTilesize - transY + GunsAndGloryThread.realTilesize);
	}
}
