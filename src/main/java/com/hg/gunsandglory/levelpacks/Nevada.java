/*
 * Defines the Nevada level pack. Static helpers report where its levels start (41), its "_4"
 * suffix, its first map image and its selection layout. They also decide whether a save slot
 * belongs to the pack and preload its tile sheets into the shared BitmapManager. Instance
 * overrides pick the atmosphere and battle music, render the background and choose the end text.
 * drawBackgroundLayer turns each visible BackgroundMap code into one of the preloaded sheets plus
 * a cell (rot, img), so loadIngameImagesPack has to run first to put every sheet the drawing code
 * can select.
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

public class Nevada extends LevelPack {

    /**
     * Levels of this pack are numbered from 41, matching the 41..50 range that hasSaveGamePack
     * accepts.
     */
    static int getFirstLevelIdPack(){
        return 41;
    }
    
    /**
     * Suffix this pack supplies to the level pack code; NewMexico returns an empty one, Oregon
     * "_2".
     */
    static String getFileSuffixPack(){
        return "_4";
    }

    static int getFirstLevelImagePack(){
        return R.drawable.gng_levelmap_41;
    }

    static int getLevelSelectionLayoutPack(){
        return R.layout.screen_level_selection_nevada;
    }

    /**
     * Only a slot whose profile status is 1 is examined. Its data is loaded first so that
     * LevelPack.getLevel(false) reports the saved level. The slot belongs here only for levels 41
     * through 50, so a save at 45 returns true and one at 38 returns false. The load runs even
     * when the range check then fails.
     */
    static boolean hasSaveGamePack(Context context, int slot){
        if (UserProfile.getCurrentProfile().getSaveGameStatus(slot)==1){
            SaveGame.loadSavegameData(context, slot,true,null);
            if (LevelPack.getLevel(false)>40 && LevelPack.getLevel(false)<=50){
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the frame, every tile sheet drawBackgroundLayer can pick, and the path and 1x1
     * decoration images.
     */
    static void loadIngameImagesPack(){
        BitmapManager bitMan = BitmapManager.sharedInstance();
        // The ground sheets are put under RGB_565, which stores no alpha channel.
        bitMan.setBitmapOptions(Bitmap.Config.RGB_565, false);
        bitMan.putBitmap(R.drawable.gng_frame,true);
        bitMan.putBitmap(R.drawable.tiles_canyon,true);
        bitMan.putBitmap(R.drawable.tiles_canyon_floor,true);
        bitMan.putBitmap(R.drawable.tiles_canyon_floor_var,true);
        bitMan.putBitmap(R.drawable.tiles_canyon_wall_var,true);
        bitMan.putBitmap(R.drawable.tiles_desert,true);
        bitMan.putBitmap(R.drawable.tiles_desert_var,true);
        bitMan.putBitmap(R.drawable.tiles_shadow,true);
        bitMan.putBitmap(R.drawable.tiles_shadow_var,true);
        bitMan.putBitmap(R.drawable.tiles_water,true);
        bitMan.putBitmap(R.drawable.tiles_waterside,true);
        bitMan.putBitmap(R.drawable.tiles_waterside_var,true);
        // The path and decoration images are put after this switch to ARGB_4444, so they keep an
        // alpha channel; moving them above it would put them under RGB_565.
        bitMan.setBitmapOptions(Bitmap.Config.ARGB_4444, false);
        bitMan.putBitmap(R.drawable.tiles_path,true);
        bitMan.putBitmap(R.drawable.tiles_path_var,true);
        bitMan.putBitmap(R.drawable.e_1x1_bush,true);
        bitMan.putBitmap(R.drawable.e_1x1_rocks_a,true);
        bitMan.putBitmap(R.drawable.e_1x1_rocks_b,true);
    }

    /**
     * isFirst is ignored; the Nevada atmosphere loop plays every time.
     */
    @Override
    public void setBackgroundLoop(boolean isFirst) {
        Sound.setBackgroundLoop(R.raw.music_atmo_nevada);
    }
    /**
     * Battle tracks that getNextLoop cycles through by wave number.
     */
    private static int[] battleLoops = new int[]{R.raw.music_nevada, R.raw.music_loop3, R.raw.music_loop4};
    
    /**
     * Indexes by wave modulo 3: waves 0, 3 and 6 get music_nevada, and wave 4 gets music_loop3.
     */
    @Override
    public int getNextLoop() {
        return battleLoops [GunsAndGloryThread.wave % battleLoops.length];
    }

    /**
     * Walks the visible cells row by row, from startGridY and startGridX up to but not including
     * endGridY and endGridX, and draws one tile per cell.
     */
    @Override
    public void drawBackgroundLayer(Canvas canvas, BackgroundMap backgroundMap, float posX, float posY, int startGridX, int startGridY, int endGridX, int endGridY) {
        int camorigX;
        int camorigY;
        int bgImageResId = 0;
        float tsize = GunsAndGloryThread.realTilesize;
        int value;
        int img;
        int rot;

        // calculate the zoomed position of the camera
        camorigX = (int) (posX * tsize / 7680.0F);
        // The camera position is scaled by realTilesize/7680 and truncated, and camorigY follows
        // the same rule; for example, posX 15360 with a tile size of 48 gives camorigX 96.
        camorigY = (int) (posY * tsize / 7680.0F);

        BitmapManager bitMan = BitmapManager.sharedInstance();

        for (int y = startGridY; y < endGridY; y++) {
            for (int x = startGridX; x < endGridX; x++) {

                value = backgroundMap.getBackground(x, y);
                // A code of -1 marks a cell with nothing to draw, so both the tile choice and the
                // draw are skipped.
                if (value != -1) {

                    rot = 0;
                    img = 0;
                    // Code 0 is plain desert, cell 0 of its sheet.
                    if (value == 0) {
                        bgImageResId = R.drawable.tiles_desert;
                        rot = 0;
                        img = 0;
                    } else if (value > 0 && value < 48) {
                        // canyon walls // + canyon edges
                        if (value >= 16) {
                            // Codes 16..47 pick variant sheets in runs of three: 17..19 desert
                            // variants, then 21..23, 25..27, 29..31 and 33..35 canyon wall
                            // variants.
                            if (value >= 17 && value < 20) {
                                bgImageResId = R.drawable.tiles_desert_var;
                                img = 0;
                                rot = value - 17;
                            } else if (value >= 21 && value < 24) {
                                bgImageResId = R.drawable.tiles_canyon_wall_var;
                                img = 0;
                                rot = value - 21;
                            } else if (value >= 25 && value < 28) {
                                bgImageResId = R.drawable.tiles_canyon_wall_var;
                                img = 0;
                                // The +3 keeps the same img row and continues its cells, so 21..23
                                // use cells 0..2 and 25..27 use 3..5; for example, code 26 gives
                                // rot 4.
                                rot = value - 25 + 3;
                            } else if (value >= 29 && value < 32) {
                                bgImageResId = R.drawable.tiles_canyon_wall_var;
                                img = 1;
                                rot = value - 29;
                            } else if (value >= 33 && value < 36) {
                                bgImageResId = R.drawable.tiles_canyon_wall_var;
                                img = 1;
                                rot = value - 33 + 3;
                            } else {
                                img = 0;
                                rot = 0;
                            }
                        } else {
                            // Codes 1..15 look up canyonImageRemap, and each entry is split into
                            // rot = entry % 4 and img = entry / 4, so an entry of 6 gives rot 2,
                            // img 1.
                            bgImageResId = R.drawable.tiles_canyon;
                            rot = BackgroundMap.canyonImageRemap[value] % 4;
                            img = BackgroundMap.canyonImageRemap[value] / 4;
                        }

                    } else if (value >= 48 && value < 96) {
                        // shadow
                        if (value >= 56 && value < 64) {
                            // Codes 56..63 map straight onto shadow cells 0..7; code 60 gives rot
                            // 4.
                            bgImageResId = R.drawable.tiles_shadow;
                            img = 0;
                            rot = value - 56;
                        } else if (value >= 65 && value < 68) {
                            bgImageResId = R.drawable.tiles_canyon_floor_var;
                            img = 0;
                            rot = value - 65;
                        } else if (value >= 69 && value < 72) {
                            bgImageResId = R.drawable.tiles_shadow_var;
                            img = 0;
                            rot = value - 69;
                        } else if (value >= 73 && value < 76) {
                            bgImageResId = R.drawable.tiles_shadow_var;
                            img = 0;
                            // As with the walls, 69..71 take shadow variant cells 0..2 and 73..75
                            // take cells 3..5.
                            rot = value - 73 + 3;
                        } else {
                            img = 0;
                            rot = 0;
                            // Any other code in 48..95 draws the plain canyon floor.
                            bgImageResId = R.drawable.tiles_canyon_floor;
                        }

                    } else if (value == 96) {
                        // water
                        bgImageResId = R.drawable.tiles_water;
                        img = 0;
                        rot = 0;
                    } else if (value >= 96 && value < 128) {
                        // coast
                        if (value >= 97 && value < 112) {
                            // Code 96 is taken by the water test above, so the coast branch starts
                            // at 97. Subtracting 96 indexes waterImageRemap at 1..15, and the
                            // entry is split into rot and img like the canyon case, so code 100
                            // reads entry 4.
                            bgImageResId = R.drawable.tiles_waterside;
                            value -= 96;
                            rot = BackgroundMap.waterImageRemap[value] % 4;
                            img = BackgroundMap.waterImageRemap[value] / 4;
                        } else if (value >= 113 && value < 116) {
                            bgImageResId = R.drawable.tiles_waterside_var;
                            img = 0;
                            rot = value - 113;
                        } else if (value >= 117 && value < 120) {
                            bgImageResId = R.drawable.tiles_waterside_var;
                            img = 0;
                            rot = value - 117 + 3;
                        } else if (value >= 121 && value < 124) {
                            bgImageResId = R.drawable.tiles_waterside_var;
                            img = 1;
                            rot = value - 121;
                        } else if (value >= 125 && value < 128) {
                            bgImageResId = R.drawable.tiles_waterside_var;
                            img = 1;
                            rot = value - 125 + 3;
                        } else {
                            img = 0;
                            rot = 0;
                        }
                    } else {
                        img = 0;
                        rot = 0;
                    }

                    // The chosen bitmap's width is passed for both of the last two arguments. The
                    // draw on the next line then uses the inherited mBackgroundSrc and
                    // mBackgroundDst rectangles.
                    setTileRect(rot,img,x,y,camorigX,camorigY,bitMan.getBitmap(bgImageResId).getWidth(),bitMan.getBitmap(bgImageResId).getWidth());
                    canvas.drawBitmap(bitMan.getBitmap( bgImageResId ),mBackgroundSrc, mBackgroundDst, null );
                }
            }
        }
    }

    /**
     * Level 10 also writes the shared GunsAndGloryThread.specialEndPortrait before returning its
     * campaign text; any other level defers to LevelPack.
     */
    @Override
    public int getSuccessTextId(int level) {
        int text;
        switch (level){
            case 10:
                GunsAndGloryThread.specialEndPortrait = R.drawable.portrait_pedro;
                text = R.string.T_CAMPAIGN_51_06;
                break;
            default:
                text = super.getSuccessTextId(level);
        }
        return text;
    }
}
