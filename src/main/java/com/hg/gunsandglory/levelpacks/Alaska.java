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

/** <b>Alaska level pack</b> */
public class Alaska extends LevelPack {

	/** sound ids for background music which overrides the default music */
	private static int[] battleLoops = {
		R.raw.music_alaska,
		R.raw.music_loop2,
		R.raw.music_loop3
    };

	/** plays the atmospheric background audio during levels
	 * 
	 * @param theLoop ignored */
	@Override
    public void setBackgroundLoop(boolean theLoop) {
		// The argument is ignored and the Alaska atmosphere track always plays.
		Sound.setBackgroundLoop(R.raw.music_atmo_alaska);
	}

	/** returns the battle music for the current wave
	 * 
	 * @return audio resource id for the track that should be played */
	@Override
	public int getNextLoop() {
		// Cycles through the three tracks by wave: wave 4 gives 4 % 3 = 1, so the second track
		// plays.
		return battleLoops[GunsAndGloryThread.wave % battleLoops.length];
	}

	/** draws the background tiles of the map area from (xs, ys) up to (xe, ye) onto the given canvas,
	 * shifted by the given scroll position. */
	@Override
    public void drawBackgroundLayer( Canvas backgroundCanvas, BackgroundMap map, float posX, float posY, int xs, int ys, int xe, int ye) {
		int x, xt, y, yt, type;
		
		// This also writes the shared realTilesize, so every later reader sees the scaled tile
		// size. For example, a scaling factor of 1.5 gives 48.
		final float realTilesize = GunsAndGloryThread.realTilesize = (int) (GunsAndGloryThread.mScalingFactor
		        * 32.0f);

		// The scroll position is converted to a pixel offset: posX 7680 at a tile size of 32 gives
		// 32 pixels.
		int offsetX = (int) ((posX * realTilesize) / 7680.0f);
		int offsetY = (int) ((posY * realTilesize) / 7680.0f);
		
		BitmapManager manager = BitmapManager.sharedInstance();
		
		// image is kept across tiles, so a branch that sets no image draws whatever the previous
		// tile used. That is desert when the first tile falls into such a branch.
		int image = 0;
		for(y = ys; y < ye; y++) {
			for(x = xs; x < xe; x++) {
				type = map.getBackground(x, y);
				// -1 marks an empty cell, and nothing is drawn for it.
				if(type != -1) {
					if(type == 0) {
						type = xt = yt = 0;
						image = R.drawable.tiles_desert;
					} else if(type > 0 && type < 48) {
						if(type < 16) {
							// Canyon edge types 1..15 are remapped to a cell in a 4-column sheet:
							// a remapped value of 6 gives column 2, row 1.
							type = BackgroundMap.canyonImageRemap[type];
							xt = type % 4;
							yt = type / 4;
							image = R.drawable.tiles_canyon;
						} else if(type >= 17 && type < 20) {
							type = (type - 17);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_desert_var;
						} else if(type >= 21 && type < 24) {
							type = (type - 21);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_canyon_wall_var;
						} else if(type >= 25 && type < 28) {
							type = (type - 25);
							// The second variant group of a sheet continues in columns 3..5 of the
							// same row.
							xt = type + 3;
							yt = 0;
							image = R.drawable.tiles_canyon_wall_var;
						} else if(type >= 29 && type < 32) {
							type = (type - 29);
							xt = type;
							yt = 1;
							image = R.drawable.tiles_canyon_wall_var;
						} else if(type >= 33 && type < 36) {
							type = (type - 33);
							xt = type + 3;
							yt = 1;
							image = R.drawable.tiles_canyon_wall_var;
						} else {
							type = xt = yt = 0;
						}
					} else if(type >= 48 && type < 96)  {
						// Ids 48..55, 64, 68 and 72 in this range land in the else branch and draw
						// plain canyon floor.
						if(type >= 56 && type < 64) {
							type = (type - 56);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_shadow;
						} else if(type >= 65 && type < 68) {
							type = (type - 65);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_canyon_floor_var;
						} else if(type >= 69 && type < 72) {
							type = (type - 69);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_shadow_var;
						} else if(type >= 73 && type < 76) {
							type = (type - 73);
							xt = type + 3;
							yt = 0;
							image = R.drawable.tiles_shadow_var;
						} else {
							type = xt = yt = 0;
							image = R.drawable.tiles_canyon_floor;
						}
					} else if(type == 96) {
						type = xt = yt = 0;
						image = R.drawable.tiles_water;
					} else if(type >= 97 && type < 128) {
						if(type >= 97 && type < 112) {
							image = R.drawable.tiles_waterside;
							// Subtracting 96 gives a remap index of 1..15, matching the canyon
							// table's range.
							type = BackgroundMap.waterImageRemap[type-96];
							xt = type % 4;
							yt = type / 4;
						} else if(type >= 113 && type < 116) {
							type = (type - 113);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_waterside_var;
						} else if(type >= 117 && type < 120) {
							type = (type - 117);
							xt = type + 3;
							yt = 0;
							image = R.drawable.tiles_waterside_var;
						} else if(type >= 121 && type < 124) {
							type = (type - 121);
							xt = type;
							yt = 1;
							image = R.drawable.tiles_waterside_var;
						} else if(type >= 125 && type < 128) {
							type = (type - 125);
							xt = type + 3;
							yt = 1;
							image = R.drawable.tiles_waterside_var;
						} else {
							type = xt = yt =  0;
						}
					} else if(type >= 160 && type < 180) {
						// Ice floe ids 160..163 map to columns 0..3. Only Alaska handles this
						// range, and Dakota draws these ids with the stale image.
						if(type >= 160 && type < 164) {
							type = (type - 160);
							xt = type;
							yt = 0;
							image = R.drawable.tiles_icefloes;
						} else {
							type = xt = yt = 0;
						}
					} else {
						type = xt = yt = 0;
					}
										
					// Width is passed for both sheet dimensions, so the tile math treats each
					// sheet as if it were square.
					setTileRect( xt, yt, x, y, offsetX, offsetY, manager.getBitmap(image).getWidth(), manager.getBitmap(image).getWidth());
					
					backgroundCanvas.drawBitmap( manager.getBitmap(image), mBackgroundSrc, mBackgroundDst, null );
				}
			}
		}
	}

	/*---------------------------------------------------------------------------------------------
	 * overridden implementations
	 *-------------------------------------------------------------------------------------------*/
	
	/** returns the text to show when the given level of this level pack has been completed
	 * 
	 * @param completedLevel id of the level that has been completed
	 * @return resource id for victory text */
	@Override
	public int getSuccessTextId( final int completedLevel ) {
		// Level 10 here is the pack's final level. It also sets a special portrait as a side
		// effect, which the end screen reads.
		if (completedLevel == 10) {
			GunsAndGloryThread.specialEndPortrait = R.drawable.portrait_sheriff;
			return R.string.T_CAMPAIGN_60_13;
		}
		return super.getSuccessTextId(completedLevel);
	}
	
	/*---------------------------------------------------------------------------------------------
	 * static implementations for get-methods
	 *-------------------------------------------------------------------------------------------*/

	/** returns the first level id of this level pack
	 * 
	 * @return first level id of this levelpack */
	static int getFirstLevelIdPack() {
		// The pack covers ids 51..60, which hasSaveGamePack checks.
		return 51;
	}
	
	/** returns the image for first selected levels overview screen of this level pack
	 * 
	 * @return first levels image id */
	static int getFirstLevelImagePack() {
		return R.drawable.gng_levelmap_51;
	}
	
	/** returns the id of the dedicated screen layout for the levels overview screen of this level pack
	 *
	 * @return resource id of the respective layout */
	static int getLevelSelectionLayoutPack() {
		return R.layout.screen_level_selection_alaska;
	}
	
	/** returns the id character to identify savegame files belonging to this level pack
	 * 
	 * @return string id of level pack */
	static String getFileSuffixPack() {
		// Must stay unique among packs because it separates their savegame files.
		return "_5";
	}
	
	/** loads in level map specific images */
	static void loadIngameImagesPack() {
	    
	    BitmapManager manager = BitmapManager.sharedInstance();

	    // Opaque tiles load as RGB_565 while detail items below use ARGB_4444 for transparency.
	    // The options must be set before the matching putBitmap calls.
	    manager.setBitmapOptions(Bitmap.Config.RGB_565, false);
	    manager.putBitmap( R.drawable.gng_frame, true );
	    // The shared oregon_dakota art is stored under the generic tile ids that
	    // drawBackgroundLayer looks up.
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_canyon, R.drawable.tiles_canyon, true );
	    manager.putBitmap( R.drawable.tiles_canyon_floor, true );
	    manager.putBitmap( R.drawable.tiles_canyon_floor_var, true );
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_canyon_wall_var, R.drawable.tiles_canyon_wall_var, true );
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_desert, R.drawable.tiles_desert, true );
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_desert_var, R.drawable.tiles_desert_var, true );
	    manager.putBitmap( R.drawable.tiles_shadow, true );
	    manager.putBitmap( R.drawable.tiles_shadow_var, true );
	    manager.putBitmap( R.drawable.tiles_water, true );
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_waterside, R.drawable.tiles_waterside, true );
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_waterside_var, R.drawable.tiles_waterside_var, true );
	    // Ice floes are loaded only for this pack, because only Alaska draws tile ids 160..163.
	    manager.putBitmap( R.drawable.tiles_icefloes, true );
	    // small detail items
	    manager.setBitmapOptions(Bitmap.Config.ARGB_4444, false);
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_path, R.drawable.tiles_path, true );
	    manager.putBitmap( R.drawable.oregon_dakota_tiles_path_var, R.drawable.tiles_path_var, true );
	    // Snow variants replace the generic bush and rock ids, so shared drawing code picks them
	    // up unchanged.
	    manager.putBitmap( R.drawable.e_1x1_tree_snow, R.drawable.e_1x1_bush, true );
	    manager.putBitmap( R.drawable.e_1x1_rocks_snow_a, R.drawable.e_1x1_rocks_a, true );
	    manager.putBitmap( R.drawable.e_1x1_rocks_snow_b, R.drawable.e_1x1_rocks_b, true );
	}
	
	/** returns whether the given save game slot belong to this level pack
	 * 
	 * @return whether the savegame belongs to this level pack */
	static boolean hasSaveGamePack(final Context context, final int nr) {
		// Status 1 marks a used slot. Loading the slot changes the global level that getLevel
		// reads, and that is a side effect for the caller.
		if (UserProfile.getCurrentProfile().getSaveGameStatus(nr) == 1) {
			SaveGame.loadSavegameData(context, nr, true, null);
			if (LevelPack.getLevel(false) > 50 && LevelPack.getLevel(false) <= 60)
				return true;
		}
		return false;
	        
    }

}
