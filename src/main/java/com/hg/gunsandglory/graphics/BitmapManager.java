/*
 * Keeps one app-wide cache of decoded game bitmaps in an array slot per drawable resource id, so
 * drawing code can fetch a Bitmap by its resource id. The putBitmap overloads load a drawable from
 * one of two Resources sources and resample it when its density size differs from the display's.
 * Each first recycles whatever sits in the target slot. getBitmap reads a slot and clearBitmap
 * recycles and empties it. The load and recycle groups batch these calls for the in-game image
 * set, with a partly matching recycle list for each load list.
 */
package com.hg.gunsandglory.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.hg.gunsandglory.GunsAndGloryApp;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.levelpacks.LevelPack;

/**
 * Singleton-style bitmap store: the latest constructed instance becomes the shared one, and
 * sharedInstance() creates one lazily if none exists yet.
 */
public class BitmapManager {
	private BitmapFactory.Options opt = null;
	
	private boolean mReducedSize = false;
	
	/**
	 * Starts as ARGB_4444 and is overwritten by every setBitmapOptions call, including with null
	 * from loadFontBitmaps.
	 */
	private Bitmap.Config mBitmapConf = Bitmap.Config.ARGB_4444;
	
	/**
	 * Assigned by the constructor, so building a second BitmapManager swaps the shared instance
	 * for one with a fresh, empty cache.
	 */
	private static BitmapManager sharedInstance = null;
	
	/**
	 * Registers itself as the shared instance before sizing the cache, so a later sharedInstance()
	 * call returns this object rather than creating another.
	 */
	public BitmapManager() {
		sharedInstance = this;
		// Sized by reflection to the number of fields in R.drawable, one slot per generated
		// drawable constant. An id whose offset from the base lands outside 0..length-1 throws
		// ArrayIndexOutOfBoundsException in every accessor.
		bitmapCache = new Bitmap[ R.drawable.class.getFields().length ];
	}
	
	/**
	 * Lazily creates the instance on first use; afterwards returns the same object until the
	 * constructor is called again.
	 */
	public static BitmapManager sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new BitmapManager();
		}
		return sharedInstance;
	}

	public void setBitmapOptions(Bitmap.Config conf, boolean reduced) {
		mBitmapConf = conf;
	}
	public void setReducedBitmapSize(boolean reduced) {
		mReducedSize = reduced;
	}
	
	// Cache slots are indexed by drawable resource id minus this base id
	private Bitmap bitmapCache[];
	
	/**
	 * Loads from the app's own Resources; same as putBitmap(bitmapId, false).
	 */
	public void putBitmap(int bitmapId) 
	{
		putBitmap(bitmapId, false);
	}
	/**
	 * Loads drawable bitmapId and stores its bitmap in that id's own slot; fromMap picks which
	 * Resources object supplies both the drawable and the display metrics used for scaling.
	 */
	public void putBitmap(int bitmapId, boolean fromMap) 
	{
		// Recycling the current slot first means a repeated put replaces the cached bitmap instead
		// of keeping the older one.
		clearBitmap(bitmapId);
		
		// After the clear above, this is only false when the slot still holds a bitmap that was
		// already recycled, because clearBitmap leaves such a slot as it is.
		if(bitmapCache[bitmapId-2131165271] == null)
		{
			BitmapDrawable img;
			Resources res;
			if (fromMap) {
				res = GunsAndGloryApp.getApplication().getMapResources();
			}
			else {
				res = GunsAndGloryApp.getApplication().getResources();
			}
			// The cast throws ClassCastException if the resource is not a bitmap drawable, such as
			// a shape or nine-patch.
			img = (BitmapDrawable)res.getDrawable(bitmapId);
			
			Bitmap frame = img.getBitmap();
			
			// getScaledWidth/Height rescale the pixel size by display density over bitmap density.
			// For example, a 100x50 bitmap at density 160 on a 240 density display gives 150x75,
			// so this branch runs and resamples it.
			if (frame.getWidth() != frame.getScaledWidth(res.getDisplayMetrics()) ||
					frame.getHeight() != frame.getScaledHeight(res.getDisplayMetrics())) {
	            // The filter flag true makes the resample smooth rather than nearest-neighbour.
	            Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, frame.getScaledWidth(res.getDisplayMetrics()), frame.getScaledHeight(res.getDisplayMetrics()), true);
	            // The unscaled bitmap is recycled right after the copy, so only the resized one
	            // stays in memory.
	            frame.recycle();
	            img = new BitmapDrawable(res, scaledFrame);
			}
			
			// Whichever bitmap survived, original or resampled, is what getBitmap later returns.
			bitmapCache[bitmapId-2131165271] = img.getBitmap();
		}
	}
	
	/**
	 * Two-id variant using the app's own Resources; same as putBitmap(id, bitmapId, false).
	 */
	public void putBitmap(int id, int bitmapId)
	{
		putBitmap(id, bitmapId, false);
	}
	/**
	 * Loads the drawable named by id but files it under bitmapId's slot, letting one cache key
	 * hold another resource's image; when both ids match it behaves like the single-id overload.
	 */
	public void putBitmap(int id, int bitmapId, boolean fromMap)
	{
		// Only the bitmapId slot is cleared and checked; the slot for id is never touched here.
		clearBitmap(bitmapId);
		
		if(bitmapCache[bitmapId-2131165271] == null)
		{
			BitmapDrawable img;
			Resources res;
			if (fromMap) {
				res = GunsAndGloryApp.getApplication().getMapResources();
				img = (BitmapDrawable)res.getDrawable(id);
			}
			else {
				res = GunsAndGloryApp.getApplication().getResources();
				img = (BitmapDrawable)res.getDrawable(id);
			}
			
			Bitmap frame = img.getBitmap();
			
			if (frame.getWidth() != frame.getScaledWidth(res.getDisplayMetrics()) ||
					frame.getHeight() != frame.getScaledHeight(res.getDisplayMetrics())) {
	            // As in the one-id overload, the whole bitmap is resampled to the scaled size,
	            // with the filter flag set to true to smooth the result.
	            Bitmap scaledFrame = Bitmap.createScaledBitmap(frame, frame.getScaledWidth(res.getDisplayMetrics()), frame.getScaledHeight(res.getDisplayMetrics()), true);
	            frame.recycle();
	            img = new BitmapDrawable(res, scaledFrame);
			}
			
			// Stored under bitmapId, so callers must later read it with getBitmap(bitmapId), not
			// getBitmap(id).
			bitmapCache[bitmapId-2131165271] = img.getBitmap();
		}
	
	}
	
	/**
	 * Returns null for a slot never loaded or already cleared; no load happens here, so the
	 * matching put must run first.
	 */
	public Bitmap getBitmap(int bitmapId)
	{
		return bitmapCache[bitmapId-2131165271];
	}
	
	/**
	 * Recycles a live cached bitmap and empties its slot; calling it on an empty slot does
	 * nothing, so repeat or unmatched clears are harmless.
	 */
	public void clearBitmap(int bitmapId)
	{
		// A slot holding an already recycled bitmap fails this test and keeps its reference, since
		// recycling twice is skipped.
		if(bitmapCache[bitmapId-2131165271] != null && bitmapCache[bitmapId-2131165271].isRecycled() == false)
		{
			bitmapCache[bitmapId-2131165271].recycle();
			bitmapCache[bitmapId-2131165271] = null;
		}
	}
	
	/**
	 * Loads the three HUD font sheets from the app's own Resources; recycleFontBitmaps clears this
	 * same set.
	 */
	public void loadFontBitmaps() {
		setBitmapOptions(null, false);
		putBitmap(R.drawable.hud_font_dollar);
		putBitmap(R.drawable.hud_font_numbers);
		
		setBitmapOptions(null, true);
		putBitmap(R.drawable.hud_font_numbers_scaled);
	}
	
	/**
	 * Counterpart to loadFontBitmaps; recycleInGameImages does not call it, so fonts outlive an
	 * in-game recycle unless this runs too.
	 */
	public void recycleFontBitmaps() {
		clearBitmap(R.drawable.hud_font_dollar);
		clearBitmap(R.drawable.hud_font_numbers);
		clearBitmap(R.drawable.hud_font_numbers_scaled);
	}
	
	/**
	 * Loads five HUD images from the app's own Resources; recycleIndependentImages clears exactly
	 * these five ids.
	 */
	public void loadIndependentImages() {
		setBitmapOptions(Bitmap.Config.ARGB_4444, true);
		putBitmap(R.drawable.gng_hud_1_top_star);
		putBitmap(R.drawable.gng_hud_1_top_star_0);
		
		putBitmap(R.drawable.gng_speechbubble);
		putBitmap(R.drawable.upgrade_icon);
		putBitmap(R.drawable.hud_wooden_sign_left);
	}
	
	/**
	 * Also called first from recycleInGameImages, so these five are cleared along with the in-game
	 * set.
	 */
	public void recycleIndependentImages() {
		clearBitmap(R.drawable.gng_hud_1_top_star);
		clearBitmap(R.drawable.gng_hud_1_top_star_0);
		
		clearBitmap(R.drawable.gng_speechbubble);
		clearBitmap(R.drawable.upgrade_icon);
		clearBitmap(R.drawable.hud_wooden_sign_left);
	}
	
	/**
	 * Builds the full in-game cache in a fixed order: independent HUD images, font sheets, level
	 * pack images, then the long list of sprites, effects and HUD parts. Most of these load with
	 * fromMap true; the others come from the app's own Resources.
	 */
	public void loadIngameImagesBySize()
	{
		loadIndependentImages();
		
		loadFontBitmaps();
		
		// Runs between the font load and the sprite list; any ids it puts in the cache are subject
		// to the same clear-then-load behaviour in putBitmap.
		LevelPack.loadIngameImages();
		
		setBitmapOptions(Bitmap.Config.ARGB_4444, false);
		// From here the true argument selects the map Resources for each sprite, building, tile
		// and effect sheet.
		putBitmap(R.drawable.b_1x1_stake, true);
		putBitmap(R.drawable.b_1x1_tipi_small, true);
		putBitmap(R.drawable.b_1x1_watertower, true);
		putBitmap(R.drawable.b_1x1_windmill, true);
		putBitmap(R.drawable.b_2x1_shack, true);
		putBitmap(R.drawable.b_2x1_tipi, true);
		putBitmap(R.drawable.b_2x1_tipi_open, true);
		putBitmap(R.drawable.b_3x2_fort, true);
		putBitmap(R.drawable.b_3x2_fort_open, true);
		putBitmap(R.drawable.b_3x2_saloon, true);
		putBitmap(R.drawable.b_3x2_casino, true);
		putBitmap(R.drawable.sfx_cards, true);
		putBitmap(R.drawable.b_3x2_saloon_open, true);
		putBitmap(R.drawable.bonus_box, true);
		putBitmap(R.drawable.cursor, true);
		putBitmap(R.drawable.selector, true);
		putBitmap(R.drawable.e_1x1_cactus_a, true);
		putBitmap(R.drawable.e_1x1_cactus_b, true);
		putBitmap(R.drawable.e_1x1_rocks_water, true);
		putBitmap(R.drawable.e_1x1_tree, true);
		putBitmap(R.drawable.e_1x1_tree_green_a, true);
		putBitmap(R.drawable.e_1x1_tree_green_b, true);
		putBitmap(R.drawable.e_1x1_tree_green_c, true);
		putBitmap(R.drawable.e_1x1_tree_stump, true);
		putBitmap(R.drawable.e_1x2_bones, true);
		putBitmap(R.drawable.gng_move_arrow, true);
		putBitmap(R.drawable.goldtransport, true);
		putBitmap(R.drawable.goldtransport_turn, true);
		putBitmap(R.drawable.horse_wagon, true);
		putBitmap(R.drawable.horse_wagon_turn, true);
		putBitmap(R.drawable.horse_wagon_white, true);
		putBitmap(R.drawable.horse_wagon_turn_white, true);
		putBitmap(R.drawable.horseman, true);
		putBitmap(R.drawable.horseman_turn, true);
		putBitmap(R.drawable.hud_bonus_cash, true);
		putBitmap(R.drawable.hud_bonus_damage, true);
		putBitmap(R.drawable.hud_bonus_sheriff, true);
		putBitmap(R.drawable.hud_bonus_speed, true);
		putBitmap(R.drawable.hud_bonus_random, true);
		putBitmap(R.drawable.hud_bonus_fire, true);
		putBitmap(R.drawable.hud_bonus_stun, true);
		// hud_bottom, hud_font_calculate, hud_font_marks, icons_enemies and icons_thumbs in this
		// list pass no flag and so load from the app's own Resources.
		putBitmap(R.drawable.hud_bottom);
		putBitmap(R.drawable.hud_crosshair, true);
		putBitmap(R.drawable.hud_font_calculate);
		putBitmap(R.drawable.hud_font_marks);
		putBitmap(R.drawable.hud_upgrade_arrow_1, true);
		putBitmap(R.drawable.hud_upgrade_arrow_2, true);
		putBitmap(R.drawable.hud_upgrade_arrow_3, true);
		putBitmap(R.drawable.tank1_upgradelevel_1, true);
		putBitmap(R.drawable.tank1_upgradelevel_2, true);
		putBitmap(R.drawable.tank1_upgradelevel_3, true);
		putBitmap(R.drawable.icons_enemies);
		putBitmap(R.drawable.icons_thumbs);
		putBitmap(R.drawable.lok_hori_1of2, true);
		putBitmap(R.drawable.lok_hori_2of2, true);
		putBitmap(R.drawable.lok_verti_1of2, true);
		putBitmap(R.drawable.lok_verti_2of2, true);
		putBitmap(R.drawable.lok_wagon_hori, true);
		putBitmap(R.drawable.lok_wagon_verti, true);
		putBitmap(R.drawable.steamboat_1, true);
		putBitmap(R.drawable.steamboat_2, true);
		putBitmap(R.drawable.steamboat_3, true);
		putBitmap(R.drawable.steamboat_4a, true);
		putBitmap(R.drawable.steamboat_4b, true);
		putBitmap(R.drawable.steamboat_4c, true);
		putBitmap(R.drawable.pioneer_female, true);
		putBitmap(R.drawable.pioneer_male, true);
		putBitmap(R.drawable.player_cannon, true);
		putBitmap(R.drawable.player_cannon_shot, true);
		putBitmap(R.drawable.player_cannon_sleep, true);
		putBitmap(R.drawable.player_double_cannon, true);
		putBitmap(R.drawable.player_double_cannon_shot, true);
		putBitmap(R.drawable.player_gatling, true);
		putBitmap(R.drawable.player_gatling_shot, true);
		putBitmap(R.drawable.player_gunslinger, true);
		putBitmap(R.drawable.player_gunslinger_shot, true);
		putBitmap(R.drawable.player_gunslinger_sleep, true);
		putBitmap(R.drawable.player_indian, true);
		putBitmap(R.drawable.player_indian_shot, true);
		putBitmap(R.drawable.player_indian_sleep, true);
		putBitmap(R.drawable.player_geezer, true);
		putBitmap(R.drawable.player_geezer_shot, true);
		putBitmap(R.drawable.player_geezer_sleep, true);
		putBitmap(R.drawable.player_scout, true);
		putBitmap(R.drawable.player_scout_shot, true);
		putBitmap(R.drawable.player_scout_sleep, true);
		putBitmap(R.drawable.player_mexican, true);
		putBitmap(R.drawable.player_mexican_shot, true);
		putBitmap(R.drawable.player_mexican_sleep, true);
		putBitmap(R.drawable.doc, true);
		putBitmap(R.drawable.boss, true);
		putBitmap(R.drawable.boss_hat, true);
		putBitmap(R.drawable.player_pyromaniac, true);
		putBitmap(R.drawable.player_pyromaniac_shot, true);
		putBitmap(R.drawable.player_pyromaniac_sleep, true);
		putBitmap(R.drawable.player_salesman, true);
		putBitmap(R.drawable.player_salesman_shot, true);
		putBitmap(R.drawable.player_salesman_sleep, true);
		putBitmap(R.drawable.player_gambler, true);
		putBitmap(R.drawable.sfx_bonus_box, true);
		putBitmap(R.drawable.sfx_cannon_ball, true);
		putBitmap(R.drawable.sfx_cannon_smoke, true);
		putBitmap(R.drawable.sfx_death_pioneers, true);
		putBitmap(R.drawable.sfx_exploding_parts, true);
		putBitmap(R.drawable.sfx_explosion, true);
		putBitmap(R.drawable.sfx_fire, true);
		putBitmap(R.drawable.sfx_lok_steam, true);
		putBitmap(R.drawable.sfx_mexican_dynamite, true);
		putBitmap(R.drawable.sfx_pyromaniac_rocket, true);
		putBitmap(R.drawable.sfx_salesman_bottle, true);
		putBitmap(R.drawable.sfx_sleeping, true);
		putBitmap(R.drawable.sfx_stun, true);
		putBitmap(R.drawable.sfx_smoke_explosion, true);
		putBitmap(R.drawable.sfx_rocket_sparkles, true);
		putBitmap(R.drawable.sfx_rocket_explosion, true);
		putBitmap(R.drawable.sfx_poison, true);
		putBitmap(R.drawable.sfx_heal, true);
		putBitmap(R.drawable.sfx_heal_shadow, true);
		putBitmap(R.drawable.stagecoach, true);
		putBitmap(R.drawable.stagecoach_turn, true);
		putBitmap(R.drawable.tiles_bridge_hori, true);
		putBitmap(R.drawable.tiles_bridge_pier_left, true);
		putBitmap(R.drawable.tiles_bridge_pier_right, true);
		putBitmap(R.drawable.tiles_bridge_verti, true);
		putBitmap(R.drawable.tiles_railway_buffers_hori_left, true);
		putBitmap(R.drawable.tiles_railway_buffers_hori_right, true);
		putBitmap(R.drawable.tiles_railway_buffers_verti_down, true);
		putBitmap(R.drawable.tiles_railway_buffers_verti_up, true);
		putBitmap(R.drawable.tiles_railway_hori, true);
		putBitmap(R.drawable.tiles_railway_verti, true);
		putBitmap(R.drawable.wagon, true);
		putBitmap(R.drawable.wagon_turn, true);
		putBitmap(R.drawable.gng_wave_arrow_a, true);
		putBitmap(R.drawable.gng_wave_arrow_b, true);
		putBitmap(R.drawable.gng_wave_arrow_c, true);
		putBitmap(R.drawable.gng_wave_arrow_d, true);
		
		// Of the remaining calls, only the four dynamite images pass true; the top HUD bars, card
		// sheets and pause buttons use the app's own Resources.
		setBitmapOptions(Bitmap.Config.ARGB_4444, true);
		putBitmap(R.drawable.gng_hud_0_top);
		putBitmap(R.drawable.gng_hud_0_top_left);
		putBitmap(R.drawable.gng_hud_0_top_right);
		
		putBitmap(R.drawable.dynamite_detonator, true);
		putBitmap(R.drawable.dynamite_detonator_pressed, true);
		putBitmap(R.drawable.dynamite_box, true);
		putBitmap(R.drawable.sfx_dynamite_box, true);
		
		putBitmap(R.drawable.card_numbers);
		putBitmap(R.drawable.card_symbols);
		
		putBitmap(R.drawable.gng_hud_1_top_pause);
		putBitmap(R.drawable.gng_hud_1_top_pause_pressed);
	}
	
	/**
	 * Releases the in-game set by calling clearBitmap on each id, which empties the slot of every
	 * bitmap it finds still live. It also clears ids this class never loads itself, such as the
	 * tile sheets and gng_frame; those calls do nothing when the slot is empty.
	 */
	public void recycleInGameImages()
	{
		// The five independent HUD images go first through their own recycle method rather than
		// being listed again here.
		recycleIndependentImages();
		
		// These frame and terrain tile ids have no put call in this class, so they are emptied
		// only if something else stored them.
		clearBitmap(R.drawable.gng_frame);
		clearBitmap(R.drawable.tiles_canyon);
		clearBitmap(R.drawable.tiles_canyon_floor);
		clearBitmap(R.drawable.tiles_canyon_floor_var);
		clearBitmap(R.drawable.tiles_canyon_wall_var);
		clearBitmap(R.drawable.tiles_desert);
		clearBitmap(R.drawable.tiles_desert_var);
		clearBitmap(R.drawable.tiles_desert_var);
		clearBitmap(R.drawable.tiles_shadow);
		clearBitmap(R.drawable.tiles_shadow_var);
		clearBitmap(R.drawable.tiles_water);
		clearBitmap(R.drawable.tiles_waterside);
		clearBitmap(R.drawable.tiles_waterside_var);
		clearBitmap(R.drawable.b_1x1_stake);
		clearBitmap(R.drawable.b_1x1_tipi_small);
		clearBitmap(R.drawable.b_1x1_watertower);
		clearBitmap(R.drawable.b_1x1_windmill);
		clearBitmap(R.drawable.b_2x1_shack);
		clearBitmap(R.drawable.b_2x1_tipi);
		clearBitmap(R.drawable.b_2x1_tipi_open);
		clearBitmap(R.drawable.b_3x2_fort);
		clearBitmap(R.drawable.b_3x2_fort_open);
		clearBitmap(R.drawable.b_3x2_saloon);
		clearBitmap(R.drawable.b_3x2_casino);
		clearBitmap(R.drawable.sfx_cards);
		clearBitmap(R.drawable.b_3x2_saloon_open);
		clearBitmap(R.drawable.bonus_box);
		clearBitmap(R.drawable.cursor);
		clearBitmap(R.drawable.e_1x1_bush);
		clearBitmap(R.drawable.e_1x1_cactus_a);
		clearBitmap(R.drawable.e_1x1_cactus_b);
		clearBitmap(R.drawable.e_1x1_rocks_a);
		clearBitmap(R.drawable.e_1x1_rocks_b);
		clearBitmap(R.drawable.e_1x1_rocks_water);
		clearBitmap(R.drawable.e_1x1_tree);
		clearBitmap(R.drawable.e_1x1_tree_green_a);
		clearBitmap(R.drawable.e_1x1_tree_green_b);
		clearBitmap(R.drawable.e_1x1_tree_green_c);
		clearBitmap(R.drawable.e_1x1_tree_stump);
		clearBitmap(R.drawable.e_1x2_bones);
		clearBitmap(R.drawable.gng_move_arrow);
		clearBitmap(R.drawable.goldtransport);
		clearBitmap(R.drawable.goldtransport_turn);
		clearBitmap(R.drawable.horse_wagon);
		clearBitmap(R.drawable.horse_wagon_turn);
		clearBitmap(R.drawable.horse_wagon_white);
		clearBitmap(R.drawable.horse_wagon_turn_white);
		clearBitmap(R.drawable.horseman);
		clearBitmap(R.drawable.horseman_turn);
		clearBitmap(R.drawable.hud_bonus_cash);
		clearBitmap(R.drawable.hud_bonus_damage);
		clearBitmap(R.drawable.hud_bonus_sheriff);
		clearBitmap(R.drawable.hud_bonus_speed);
		clearBitmap(R.drawable.hud_bonus_random);
		clearBitmap(R.drawable.hud_bonus_fire);
		clearBitmap(R.drawable.hud_bonus_stun);
		clearBitmap(R.drawable.hud_bottom);
		clearBitmap(R.drawable.hud_crosshair);
		clearBitmap(R.drawable.hud_font_calculate);
		clearBitmap(R.drawable.hud_upgrade_arrow_1);
		clearBitmap(R.drawable.hud_upgrade_arrow_2);
		clearBitmap(R.drawable.hud_upgrade_arrow_3);
		clearBitmap(R.drawable.tank1_upgradelevel_1);
		clearBitmap(R.drawable.tank1_upgradelevel_2);
		clearBitmap(R.drawable.tank1_upgradelevel_3);
		clearBitmap(R.drawable.icons_enemies);
		clearBitmap(R.drawable.icons_thumbs);
		clearBitmap(R.drawable.lok_hori_1of2);
		clearBitmap(R.drawable.lok_hori_2of2);
		clearBitmap(R.drawable.lok_verti_1of2);
		clearBitmap(R.drawable.lok_verti_2of2);
		clearBitmap(R.drawable.lok_wagon_hori);
		clearBitmap(R.drawable.lok_wagon_verti);
		clearBitmap(R.drawable.steamboat_1);
		clearBitmap(R.drawable.steamboat_2);
		clearBitmap(R.drawable.steamboat_3);
		clearBitmap(R.drawable.steamboat_4a);
		clearBitmap(R.drawable.steamboat_4b);
		clearBitmap(R.drawable.steamboat_4c);
		clearBitmap(R.drawable.pioneer_female);
		clearBitmap(R.drawable.pioneer_male);
		clearBitmap(R.drawable.player_cannon);
		clearBitmap(R.drawable.player_cannon_shot);
		clearBitmap(R.drawable.player_cannon_sleep);
		clearBitmap(R.drawable.player_double_cannon);
		clearBitmap(R.drawable.player_double_cannon_shot);
		clearBitmap(R.drawable.player_gatling);
		clearBitmap(R.drawable.player_gatling_shot);
		clearBitmap(R.drawable.player_gunslinger);
		clearBitmap(R.drawable.player_gunslinger_shot);
		clearBitmap(R.drawable.player_gunslinger_sleep);
		clearBitmap(R.drawable.player_indian);
		clearBitmap(R.drawable.player_indian_shot);
		clearBitmap(R.drawable.player_indian_sleep);
		clearBitmap(R.drawable.player_geezer);
		clearBitmap(R.drawable.player_geezer_shot);
		clearBitmap(R.drawable.player_geezer_sleep);
		clearBitmap(R.drawable.player_scout);
		clearBitmap(R.drawable.player_scout_shot);
		clearBitmap(R.drawable.player_scout_sleep);
		clearBitmap(R.drawable.player_mexican);
		clearBitmap(R.drawable.player_mexican_shot);
		clearBitmap(R.drawable.player_mexican_sleep);
		clearBitmap(R.drawable.boss);
		clearBitmap(R.drawable.boss_hat);
		clearBitmap(R.drawable.doc);
		clearBitmap(R.drawable.player_pyromaniac);
		clearBitmap(R.drawable.player_pyromaniac_shot);
		clearBitmap(R.drawable.player_pyromaniac_sleep);
		clearBitmap(R.drawable.player_salesman);
		clearBitmap(R.drawable.player_salesman_shot);
		clearBitmap(R.drawable.player_salesman_sleep);
		clearBitmap(R.drawable.player_gambler);
		clearBitmap(R.drawable.sfx_bonus_box);
		clearBitmap(R.drawable.sfx_cannon_ball);
		clearBitmap(R.drawable.sfx_cannon_smoke);
		clearBitmap(R.drawable.sfx_death_pioneers);
		clearBitmap(R.drawable.sfx_exploding_parts);
		clearBitmap(R.drawable.sfx_explosion);
		clearBitmap(R.drawable.sfx_fire);
		clearBitmap(R.drawable.sfx_lok_steam);
		clearBitmap(R.drawable.sfx_mexican_dynamite);
		clearBitmap(R.drawable.sfx_pyromaniac_rocket);
		clearBitmap(R.drawable.sfx_salesman_bottle);
		clearBitmap(R.drawable.sfx_sleeping);
		clearBitmap(R.drawable.sfx_stun);
		clearBitmap(R.drawable.sfx_smoke_explosion);
		clearBitmap(R.drawable.sfx_rocket_sparkles);
		clearBitmap(R.drawable.sfx_rocket_explosion);
		clearBitmap(R.drawable.sfx_poison);
		clearBitmap(R.drawable.sfx_heal);
		clearBitmap(R.drawable.sfx_heal_shadow);
		clearBitmap(R.drawable.stagecoach);
		clearBitmap(R.drawable.stagecoach_turn);
		clearBitmap(R.drawable.tiles_bridge_hori);
		clearBitmap(R.drawable.tiles_bridge_pier_left);
		clearBitmap(R.drawable.tiles_bridge_pier_right);
		clearBitmap(R.drawable.tiles_bridge_verti);
		clearBitmap(R.drawable.tiles_path);
		clearBitmap(R.drawable.tiles_path_var);
		clearBitmap(R.drawable.tiles_railway_buffers_hori_left);
		clearBitmap(R.drawable.tiles_railway_buffers_hori_right);
		clearBitmap(R.drawable.tiles_railway_buffers_verti_down);
		clearBitmap(R.drawable.tiles_railway_buffers_verti_up);
		clearBitmap(R.drawable.tiles_railway_hori);
		clearBitmap(R.drawable.tiles_railway_verti);
		clearBitmap(R.drawable.wagon);
		clearBitmap(R.drawable.wagon_turn);
		clearBitmap(R.drawable.gng_wave_arrow_a);
		clearBitmap(R.drawable.gng_wave_arrow_b);
		clearBitmap(R.drawable.gng_wave_arrow_c);
		clearBitmap(R.drawable.gng_wave_arrow_d);
		
		// The top HUD bars, dynamite and card images were loaded after the last setBitmapOptions
		// call in loadIngameImagesBySize and are cleared here in the same order.
		clearBitmap(R.drawable.gng_hud_0_top);
		clearBitmap(R.drawable.gng_hud_0_top_left);
		clearBitmap(R.drawable.gng_hud_0_top_right);
		
		clearBitmap(R.drawable.dynamite_detonator);
		clearBitmap(R.drawable.dynamite_detonator_pressed);
		clearBitmap(R.drawable.dynamite_box);
		
		clearBitmap(R.drawable.card_numbers);
		clearBitmap(R.drawable.card_symbols);
		
		clearBitmap(R.drawable.gng_hud_1_top_pause);
		clearBitmap(R.drawable.gng_hud_1_top_pause_pressed);
	}
}
