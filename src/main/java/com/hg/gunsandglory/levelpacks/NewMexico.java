/*
 * Defines the New Mexico level pack. Its levels start at 1, and its file suffix is empty. Static
 * helpers describe the pack, claim save slots at levels up to 10 and preload the tile sheets into
 * the shared BitmapManager. Instance methods choose music, draw the background from BackgroundMap
 * codes and pick the end text. The drawing code only looks up sheets that loadIngameImagesPack has
 * put, so that method runs before any frame is drawn.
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

public class NewMexico extends LevelPack {
    
    /**
     * Levels of this pack are numbered from 1.
     */
    static int getFirstLevelIdPack(){
        return 1;
    }
    
    /**
     * An empty suffix, unlike the "_2" and "_4" of the other packs.
     */
    static String getFileSuffixPack(){
        return "";
    }

    static int getFirstLevelImagePack(){
        return R.drawable.gng_levelmap_01;
    }

    static int getLevelSelectionLayoutPack(){
        return R.layout.screen_level_selection_new_mexico;
    }
    
    /**
     * A slot counts only when its profile status is 1, and it is loaded before the check. Any
     * loaded level up to 10 qualifies, with no lower bound: 7 returns true and 12 returns false.
     */
    static boolean hasSaveGamePack(Context context, int slot){
        if (UserProfile.getCurrentProfile().getSaveGameStatus(slot)==1){
            SaveGame.loadSavegameData(context, slot,true,null);
            if (LevelPack.getLevel(false)<=10){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Puts the frame, all tile sheets the background drawing can pick, and the path and decoration
     * images.
     */
    static void loadIngameImagesPack(){
        BitmapManager bitMan = BitmapManager.sharedInstance();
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
        // Path and decoration images come after this switch, so they get ARGB_4444 with alpha,
        // while the opaque ground sheets above use RGB_565.
        bitMan.setBitmapOptions(Bitmap.Config.ARGB_4444, false);
        bitMan.putBitmap(R.drawable.tiles_path,true);
        bitMan.putBitmap(R.drawable.tiles_path_var,true);
        bitMan.putBitmap(R.drawable.e_1x1_bush,true);
        bitMan.putBitmap(R.drawable.e_1x1_rocks_a,true);
        bitMan.putBitmap(R.drawable.e_1x1_rocks_b,true);
    }

    /**
     * isFirst is not used; music_loop1 is always set.
     */
    @Override
    public void setBackgroundLoop(boolean isFirst) {
        Sound.setBackgroundLoop(R.raw.music_loop1);
    }
    private static int[] battleLoops = new int[]{R.raw.music_loop2,R.raw.music_loop3,R.raw.music_loop4};
    
    @Override
    public int getNextLoop() {
        // The wave number modulo 3 picks the track: wave 5 gives index 2, so music_loop4 plays.
        return battleLoops [GunsAndGloryThread.wave %battleLoops.length];
    }

    /**
     * Draws one tile per visible cell, covering columns startGridX up to but not including
     * endGridX and rows startGridY up to but not including endGridY.
     */
    @Override
    public void drawBackgroundLayer(Canvas canvas, BackgroundMap backgroundMap, float posX, float posY, int startGridX, int startGridY, int endGridX, int endGridY) {
        int imageId = 0;
        float tileSize = GunsAndGloryThread.realTilesize;
        int value;
        
        final int camorigX;
        final int camorigY;
        int rot;
        int img;

        // calculate the zoomed position of the camera
        camorigX = (int) (posX * tileSize / 7680.0F);
        // The camera is scaled by realTilesize/7680 and truncated; for example, posY 7680 with a
        // tile size of 32 gives camorigY 32.
        camorigY = (int) (posY * tileSize / 7680.0F);

        BitmapManager bitMan = BitmapManager.sharedInstance();
        
        for (int j = startGridY; j < endGridY; j++) {
            for (int i = startGridX; i < endGridX; i++) {

                value = backgroundMap.getBackground(i, j );
                // A code of -1 means an empty cell, and continue skips both the lookup and the
                // draw.
                if (value==-1) continue;

                if (value==0){
                    imageId = R.drawable.tiles_desert;
                    img = 0;
                    rot = 0;
                    
                } else if (value>0 && value<48){
                    // canyon walls // + canyon edges
                    if (value>=16){
                        // Codes 16..47 use runs of three: 17..19 pick desert variants with rot
                        // 0..2, and the wall runs add 3 for their second run on each img row, so
                        // code 34 gives img 1, rot 4.
                        if (value>=17 && value<20){
                            imageId = R.drawable.tiles_desert_var;
                            img = 0;
                            rot = value-17;
                            
                        } else if (value>=21 && value<24){
                            imageId = R.drawable.tiles_canyon_wall_var;
                            img = 0;
                            rot = value-21;
                        } else if (value>=25 && value<28){
                            imageId = R.drawable.tiles_canyon_wall_var;
                            img = 0;
                            rot = value-25 + 3;
                        } else if (value>=29 && value<32){
                            imageId = R.drawable.tiles_canyon_wall_var;
                            img = 1;
                            rot = value-29;
                        } else if (value>=33 && value<36){
                            imageId = R.drawable.tiles_canyon_wall_var;
                            img = 1;
                            rot = value-33 +3;
                        } else {
                            img=0;        
                            rot=0;        
                        }
                    } else {
                        // Codes 1..15 go through canyonImageRemap, where entry % 4 gives rot and
                        // entry / 4 gives img; an entry of 9 yields rot 1, img 2.
                        imageId = R.drawable.tiles_canyon;
                        rot = BackgroundMap.canyonImageRemap[value]%4;
                        img = BackgroundMap.canyonImageRemap[value]/4;
                    }
                    
                } else if (value>=48 && value<96){
                    // shadow
                    if (value>=56 && value<64){
                        // Codes 56..63 address shadow cells 0..7 directly.
                        imageId = R.drawable.tiles_shadow;
                        img = 0;
                        rot = value-56;
                    } else if (value>=65 && value<68){
                        imageId = R.drawable.tiles_canyon_floor_var;
                        img = 0;
                        rot = value-65;
                    } else if (value>=69 && value<72){
                        imageId = R.drawable.tiles_shadow_var;
                        img = 0;
                        rot = value-69;
                    } else if (value>=73 && value<76){
                        imageId = R.drawable.tiles_shadow_var;
                        img = 0;
                        rot = value-73+3;
                    } else {
                        img=0;        
                        rot=0;        
                        // Other codes in 48..95 fall back to the plain canyon floor.
                        imageId = R.drawable.tiles_canyon_floor;
                    }
                    
                } else if (value==96){
                    // water
                    imageId = R.drawable.tiles_water;    
                    img = 0;
                    rot = 0;
                    
                } else if (value>=96 && value<128){
                    // coast
                    if (value>=97 && value<112){
                        // Code 96 was caught as water, so this branch sees 97..111. Subtracting 96
                        // gives indices 1..15 into waterImageRemap, so code 110 reads entry 14.
                        imageId = R.drawable.tiles_waterside;
                        value -= 96;
                        rot=BackgroundMap.waterImageRemap[value]%4;
                        img=BackgroundMap.waterImageRemap[value]/4;
                    } else if (value>=113 && value<116){
                        imageId = R.drawable.tiles_waterside_var;
                        img = 0;
                        rot = value-113;
                    } else if (value>=117 && value<120){
                        imageId = R.drawable.tiles_waterside_var;
                        img = 0;
                        rot = value-117 +3;
                    } else if (value>=121 && value<124){
                        imageId = R.drawable.tiles_waterside_var;
                        img = 1;
                        rot = value-121;
                    } else if (value>=125 && value<128){
                        imageId = R.drawable.tiles_waterside_var;
                        img = 1;
                        rot = value-125 +3;
                    } else {
                        img=0;        
                        rot=0;        
                    }
                } else {
                    img=0;        
                    rot=0;        
                }
                
                // The bitmap width fills both of the last two arguments. The draw below uses the
                // inherited source and destination rectangles.
                setTileRect(rot, img, i, j, camorigX, camorigY, bitMan.getBitmap( imageId ).getWidth(), bitMan.getBitmap( imageId ).getWidth());

                canvas.drawBitmap(bitMan.getBitmap( imageId ),mBackgroundSrc, mBackgroundDst, null );
            }
        }
    }

    /**
     * Wave 10 sets the shared end portrait and returns the end-of-campaign text; every other value
     * is handled by LevelPack.
     */
    @Override
    public int getSuccessTextId(int wave){
        int text;
        switch (wave){
            case 10:
                GunsAndGloryThread.specialEndPortrait = R.drawable.portrait_pedro;
                text = R.string.T_END_CAMPAIGN;
                break;
            default:
                text = super.getSuccessTextId(wave);
        }
        return text;
    }
}
