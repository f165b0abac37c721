package com.hg.gunsandglory.game;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.util.Util;

/**
 * The sfx manager helps to adjust the sound of the game.
 * It expects input about all sounds from different ingame units
 * and outputs them with adjusted probability.
 */
public class SfxManager {

    public static final int SFX_SHOT           =  0;
    public static final int SFX_CANNON         =  1;
    public static final int SFX_ARROW          =  2;
    public static final int SFX_GATLING        =  3;
    public static final int SFX_SHOTGUN        =  4;
    public static final int SFX_RIFLE          =  5;
    public static final int SFX_ROCKET_LAUNCH  =  6;
    public static final int SFX_ROCKET_EXPLOSION = 7;
    public static final int SFX_POISON_SPLASH  =  8;
    
    public static final int SFX_EXPLOSION      = 10;
    public static final int SFX_MAN_DOWN       = 11;
    public static final int SFX_WAGON_DESTROYED= 12;
    public static final int SFX_HEALING        = 13;
    public static final int SFX_NO_VARIATION   = 10;
    public static final int NUMBER_OF_VARIATIONS= 2;
    
    public int[] lastPlayedCounter = new int[20];
    public int[] lastPlayedVariation = new int[10];
    public int[] nextSoundInVar = new int[] {200,200,200,500,200,200,200,200,200};
    public int[] nextSoundInNoVar = new int[] {300,300,300,300,300,300,300};
    
    /**
     * Tests the requested sound-event against certain parameters and finally calls the sounds that are to be played.
     * @param what For example SFX_...
     * @param x The x-position of the sound (can be ignored for certain sound types)
     * @param y The y-position of the sound
     * TODO: calculate distance to camera or player and adjust volume/sound/balance/...
     */
    public void requestSfx(int what, int x, int y) {
        // Positions are in 7680-units per tile; e.g. 15360 with a 32-pixel tile is 64 pixels.
        // Off-screen sounds are dropped.
        int realX = (x+GunsAndGloryThread.cameraX)*GunsAndGloryThread.realTilesize/7680;
        int realY = (y+GunsAndGloryThread.cameraY)*GunsAndGloryThread.realTilesize/7680;
        if(!Playfield.mThread.isObjectOnScreen(realX, realY, realX+1, realY+1)) {
            return;
        }
        
        if(what<SFX_NO_VARIATION) {
            // Sound types pair up as (0,1), (2,3), (4,5), (6,7); while either member's cooldown
            // runs, the request is dropped. Type 8 also checks slot 9, which is never set.
            if(lastPlayedCounter[2*(what/2)]>0 ||
               lastPlayedCounter[2*(what/2)+1]>0) {
                return;
            }
            lastPlayedVariation[what] = Util.random(NUMBER_OF_VARIATIONS);
            // The cooldown in milliseconds counts down in updateSfx; the gatling's 500 spaces it
            // out more than the others.
            lastPlayedCounter[what] = nextSoundInVar[what];
            switch(what) {
            case SFX_SHOT:     if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_revolver);
            					if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_revolver2);
            					break;
            case SFX_CANNON:   if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_cannon);
                				if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_cannon2);
                				break;
            case SFX_ARROW:    if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_fire_arrow);
            					if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_fire_arrow2);
            					break;
            case SFX_GATLING:  if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_gattling_gun);
								if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_gattling_gun2);
								break;
            case SFX_SHOTGUN:  if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_shotgun);
								if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_shotgun);
								break;
            case SFX_RIFLE:    if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_rifle);
								if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_rifle);
								break;
            case SFX_ROCKET_LAUNCH : if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_rocket_launch_1);
            						if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_rocket_launch_2);
            						break;
            case SFX_ROCKET_EXPLOSION : if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_rocket_explosion_1);
										if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_rocket_explosion_2);
										break;
            case SFX_POISON_SPLASH : if(lastPlayedVariation[what]==0) Sound.playSound(R.raw.sound_poison_splash_1);
            						if(lastPlayedVariation[what]==1) Sound.playSound(R.raw.sound_poison_splash_2);
            						break;
            
            }
            
        } else {
            if(lastPlayedCounter[what]>0) {
                return;
            }
            // Indices from 10 map into nextSoundInNoVar by subtracting 10; types above 16 would go
            // out of range.
            lastPlayedCounter[what] = nextSoundInNoVar[what-SFX_NO_VARIATION];
            
            switch(what) {
            case SFX_EXPLOSION : Sound.playSound(R.raw.sound_dynamite); break;
            case SFX_WAGON_DESTROYED : Sound.playSound(R.raw.sound_wagon_explode); break;
            case SFX_HEALING   : Sound.playSound(R.raw.sound_healing_1); break;
            }
            
        }
    }
    
    /**
     * This method needs to be called by the playfield
     * in order to update all counters and intervals.
     */
    public void updateSfx() {
        for(int i=0; i<lastPlayedCounter.length; i++) {
            // Counters go negative when idle; any value at or below zero allows playback.
            lastPlayedCounter[i]-=GunsAndGloryThread.dt;
        }
    }
    
    /**
     * Plays the sound for the specific unitType of a (playable) unit.
     * IMPORTANT Some units are declared here, even if they're not (theoretically) playable - they are just used for creating effects in tutorials.
     * @param what Is the unitType you want the sound for.
     */
    public void playTypicalSound(int what) {
        
        // Unit types without a case play nothing.
        switch(what) {
          case 1:   Sound.playSound(R.raw.sound_desperado_yihaa);
                  break;
          case 2:   Sound.playSound(R.raw.sound_mexican_arriba);
              break;
          case 3:   Sound.playSound(R.raw.sound_deserter_yes_sir);
            break;
          case 4:   Sound.playSound(R.raw.sound_indian_hugh);
          	break;
          case  5:
            Sound.playSound(R.raw.sound_sniper_laughing);
          break;
          case 6:
        	  Sound.playSound(R.raw.sound_grandpa_coughing);
          	break;
            case 10:
            case 11:
            case 12:
            case 20:
            case 21:
            case 22:
              Sound.playSound(R.raw.sound_train); //for now it is just the train.
              break;
          case 30:
          case 31:
          case 32:
          case 33:
        	  Sound.playSound(R.raw.sound_steamer); //for now it is just the steamer.
              break;
          case 35: 
        	  if(Math.random() < 0.5) {
        		  Sound.playSound(R.raw.sound_pyromaniac_1); 
        	  }else {
        		  Sound.playSound(R.raw.sound_pyromaniac_2);
        	  }
        	break;
          case 36:
        	  if(Math.random() < 0.5) {
        		  Sound.playSound(R.raw.sound_snakeoilsalesman_1); 
        	  }else {
        		  Sound.playSound(R.raw.sound_snakeoilsalesman_2);
        	  }
        }

        

    }

}
