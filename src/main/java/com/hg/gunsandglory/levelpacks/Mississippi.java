/*
 * Supplies, through static ...Pack methods that LevelPack calls by reflection, this pack's
 * save-game check, image loading, first level id 11 and level selection layout, and overrides
 * music, background drawing and end text. drawBackgroundLayer decodes each map tile code into a
 * sprite sheet and a cell within it, then uses setTileRect and the shared rectangles to draw that
 * cell. The image ids drawing requests must match those registered by loadIngameImagesPack.
 */
package com.hg.gunsandglory.levelpacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.datastorage.BackgroundMap;
import com.hg.gunsandglory.datastorage.SaveGame;
import com.hg.gunsandglory.datastorage.UserProfile;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.graphics.BitmapManager;

public class Mississippi extends LevelPack {
	/**
	 * Battle music chosen by wave: wave 4 picks index 4 % 3 = 1, the second loop.
	 */
	private static int[] battleLoops;
	
	static {
		battleLoops = new int[] {
			R.raw.music_loop2_mississippi, R.raw.music_loop2, R.raw.music_loop3
		};
	}
	
	static String getFileSuffixPack() {
		return "_1";
	}
	
	static boolean hasSaveGamePack(Context context, int stateCode) {
		// Status 1 alone is not enough: the stored level must also fall in 11 to 20, this pack's
		// range, and the check reads the shared current level after the load call.
		if (UserProfile.getCurrentProfile().getSaveGameStatus(stateCode) == 1) {
			// load mLevel only to see if save game is available
			SaveGame.loadSavegameData(context, stateCode, true, null);
			return (getLevel(false) > 10 && getLevel(false) <= 20);
		}
		return false;
	}
	
	/**
	 * setBitmapOptions is called before each group: ground tiles go under RGB_565, path and
	 * scenery sprites under ARGB_4444. In the two-id calls the second id is the one
	 * drawBackgroundLayer requests, such as tiles_canyon.
	 */
	static void loadIngameImagesPack() {
		BitmapManager bmpManager = BitmapManager.sharedInstance();
		
		bmpManager.setBitmapOptions(Bitmap.Config.RGB_565, false);
		bmpManager.putBitmap(R.drawable.gng_frame, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_canyon, R.drawable.tiles_canyon, true);
		bmpManager.putBitmap(R.drawable.tiles_canyon_floor, true);
		bmpManager.putBitmap(R.drawable.tiles_canyon_floor_var, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_canyon_wall_var, R.drawable.tiles_canyon_wall_var, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_desert, R.drawable.tiles_desert, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_desert_var, R.drawable.tiles_desert_var, true);
		bmpManager.putBitmap(R.drawable.tiles_shadow, true);
		bmpManager.putBitmap(R.drawable.tiles_shadow_var, true);
		bmpManager.putBitmap(R.drawable.tiles_water, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_waterside, R.drawable.tiles_waterside, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_waterside_var, R.drawable.tiles_waterside_var, true);
		bmpManager.setBitmapOptions(Bitmap.Config.ARGB_4444, false);
		bmpManager.putBitmap(R.drawable.miss_tiles_path, R.drawable.tiles_path, true);
		bmpManager.putBitmap(R.drawable.miss_tiles_path_var, R.drawable.tiles_path_var, true);
		bmpManager.putBitmap(R.drawable.e_1x1_bush, true);
		bmpManager.putBitmap(R.drawable.e_1x1_rocks_a, true);
		bmpManager.putBitmap(R.drawable.e_1x1_rocks_b, true);
	}
	
	static int getFirstLevelIdPack() {
		return 11;
	}
	
	static int getFirstLevelImagePack() {
		return R.drawable.gng_levelmap_11;
	}
	
	static int getLevelSelectionLayoutPack() {
		return R.layout.screen_level_selection_mississippi;
	}
	
	/**
	 * Ignores forceIt and always sets the forest atmosphere loop.
	 */
	@Override
	public void setBackgroundLoop(boolean forceIt) {
		Sound.setBackgroundLoop(R.raw.music_atmo_forest);
	}
	
	@Override
	public int getNextLoop() {
		return battleLoops[GunsAndGloryThread.wave % battleLoops.length];
	}
	
	/**
	 * Draws columns tileLeft to tileRight - 1 and rows tileTop to tileBottom - 1, so right and
	 * bottom are exclusive here; code -1 marks an empty cell that is skipped.
	 */
	@Override
	public void drawBackgroundLayer(Canvas canvas, BackgroundMap backgroundMap, float posX, float posY, int tileLeft, int tileTop, int tileRight, int tileBottom) {
		float transX, transY;
		
		final int tileSize = GunsAndGloryThread.realTilesize;
		
		// Truncated to whole pixels with the same scaling as drawBufferedBackground.
		transX = (int)(posX * tileSize / 7680.0f);
		transY = (int)(posY * tileSize / 7680.0f);
		
		BitmapManager bmpManager = BitmapManager.sharedInstance();
		
		int tileX = 0;
		int tileY = 0;
		int imageId = 0;
		
		for (int y = tileTop; y < tileBottom; y++) {
			for (int x = tileLeft; x < tileRight; x++) {
				int tile = backgroundMap.getBackground(x, y);
				if (tile == -1) {
					continue;
				}
				
				// Codes group by range: 0 desert, 0x01-0x2f canyon and walls, 0x30-0x5f floor and
				// shadow, 0x60 water, 0x61-0x7f waterside.
				if (tile == 0) {
					tileX = 0;
					tileY = 0;
					imageId = R.drawable.tiles_desert;
				} else if (tile > 0 && tile < 0x30) {
					if (tile < 0x10) {
						// Remap values index a 4-column sheet: a value of 6 gives column 6 % 4 =
						// 2, row 6 / 4 = 1.
						tileX = BackgroundMap.canyonImageRemap[tile] % 4;
						tileY = BackgroundMap.canyonImageRemap[tile] / 4;
						imageId = R.drawable.tiles_canyon;
					} else {
						// Each variant run holds three cells, with runs separated by one unmatched
						// code; 0x1a gives column 0x1a - 0x19 + 3 = 4, row 0 of the wall variants.
						if (tile >= 0x11 && tile < 0x14) {
							tileX = tile - 0x11;
							tileY = 0;
							imageId = R.drawable.tiles_desert_var;
						} else if (tile >= 0x15 && tile < 0x18) {
							tileX = tile - 0x15;
							tileY = 0;
							imageId = R.drawable.tiles_canyon_wall_var;
						} else if (tile >= 0x19 && tile < 0x1c) {
							tileX = tile - 0x19 + 3;
							tileY = 0;
							imageId = R.drawable.tiles_canyon_wall_var;
						} else if (tile >= 0x1d && tile < 0x20) {
							tileX = tile - 0x1d;
							tileY = 1;
							imageId = R.drawable.tiles_canyon_wall_var;
						} else if (tile >= 0x21 && tile < 0x24) {
							tileX = tile - 0x21 + 3;
							tileY = 1;
							imageId = R.drawable.tiles_canyon_wall_var;
						} else {
							// Unmatched codes reset the cell to 0, 0 but keep the imageId of the
							// previous tile drawn.
							tileX = 0;
							tileY = 0;
						}
					}
				} else if (tile >= 0x30 && tile < 0x60) {
					// Shadow codes 0x38-0x3f cover columns 0 to 7; codes in this range not matched
					// below draw the plain canyon floor.
					if (tile >= 0x38 && tile < 0x40) {
						tileX = tile - 0x38;
						tileY = 0;
						imageId = R.drawable.tiles_shadow;
					} else if (tile >= 0x41 && tile < 0x44) {
						tileX = tile - 0x41;
						tileY = 0;
						imageId = R.drawable.tiles_canyon_floor_var;
					} else if (tile >= 0x45 && tile < 0x48) {
						tileX = tile - 0x45;
						tileY = 0;
						imageId = R.drawable.tiles_shadow_var;
					} else if (tile >= 0x49 && tile < 0x4c) {
						tileX = tile - 0x49 + 3;
						tileY = 0;
						imageId = R.drawable.tiles_shadow_var;
					} else {
						tileX = 0;
						tileY = 0;
						imageId = R.drawable.tiles_canyon_floor;
					}
				} else if (tile == 0x60) {
					tileX = 0;
					tileY = 0;
					imageId = R.drawable.tiles_water;
				} else if (tile >= 0x61 && tile < 0x80) {
					if (tile >= 0x61 && tile < 0x70) {
						// The index is the offset from plain water, so 0x65 reads
						// waterImageRemap[5].
						tileX = BackgroundMap.waterImageRemap[tile - 0x60] % 4;
						tileY = BackgroundMap.waterImageRemap[tile - 0x60] / 4;
						imageId = R.drawable.tiles_waterside;
					} else if (tile >= 0x71 && tile < 0x74) {
						tileX = tile - 0x71;
						tileY = 0;
						imageId = R.drawable.tiles_waterside_var;
					} else if (tile >= 0x75 && tile < 0x78) {
						tileX = tile - 0x75 + 3;
						tileY = 0;
						imageId = R.drawable.tiles_waterside_var;
					} else if (tile >= 0x79 && tile < 0x7c) {
						tileX = tile - 0x79;
						tileY = 1;
						imageId = R.drawable.tiles_waterside_var;
					} else if (tile >= 0x7d && tile < 0x80) {
						tileX = tile - 0x7d + 3;
						tileY = 1;
						imageId = R.drawable.tiles_waterside_var;
					} else {
						tileX = 0;
						tileY = 0;
					}
				} else {
					tileX = 0;
					tileY = 0;
				}
				
				setTileRect(tileX, tileY, x, y, (int)transX, (int)transY, bmpManager.getBitmap(imageId).getWidth(), bmpManager.getBitmap(imageId).getWidth());
				canvas.drawBitmap(bmpManager.getBitmap(imageId), mBackgroundSrc, mBackgroundDst, null);
			}
		}
	}
	
	@Override
	public int getSuccessTextId(int level) {
		// 10 is what getLevel(true) yields for absolute level 20 (20 - 11 + 1), the last level
		// hasSaveGamePack accepts; it gets the campaign-end text and portrait, other levels the
		// generic text.
		if (level == 10) {
			GunsAndGloryThread.specialEndPortrait = R.drawable.portrait_pedro;
			return R.string.T_END_CAMPAIGN_2;
		} else {
			return super.getSuccessTextId(level);
		}
	}
}
