/*
 * Loads a level's tile grid from a raw Android resource into a width-by-height array of unsigned
 * byte values when constructed, then answers reads through get and the size getters.
 */
package com.hg.gunsandglory.datastorage;

import com.hg.gunsandglory.GunsAndGloryApp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BasicMap {
	
	public short[][] mapData;
	public byte height;
    public byte width;
    
	
	public BasicMap(int levelNumber){
		loadMap(levelNumber);
	}
	
	
	public byte getHeight(){
		return height;
	}
	
	public byte getWidth(){
		return width;
	}
	
	/**
	 * Indexes column first, so x must be below width and y below height.
	 */
	public short get(int x, int y){
		return mapData[x][y];
	}
	
	  /**
     * Loads the raw map resource of the given level into mapData.
     * 
     * @param levelNumber	Number of the level to load.
     */
    private void loadMap(int levelNumber){
    	DataInputStream in = null;
		try {
			String zeroString = "";
			int inc = 0;
			// Builds the resource name, so level 5 gives td_map_05, level 10 gives td_map_10, and
			// level 11 skips ahead to td_map_14.
			if (levelNumber > 10){
				inc = 3;
			}else{
				if(levelNumber != 10) zeroString = "0";
			}
			int id = GunsAndGloryApp.getApplication().getResources().getIdentifier("td_map_"+zeroString+(levelNumber+inc), "raw", GunsAndGloryApp.getApplication().getPackageName());
			InputStream stream = GunsAndGloryApp.getApplication().getResources().openRawResource(id);
			in = new DataInputStream(stream);
			width = in.readByte();
			height = in.readByte();
			mapData = new short[width][height];
			// The stream holds one row after another, so y is the outer loop even though the array
			// is filled column-major.
			for (int y = 0; y < height; y++){
				for (int x = 0; x < width; x++){
					int val = in.readByte();
					// tiles are stored as unsigned bytes
					if ( val < 0) val = 256 + val;
				    mapData[x][y] = (short)val;
				}
			}
		}catch (IOException e){
			e.printStackTrace();
		}finally{
			if (in != null) {
				try{
					in.close();
				}catch (Exception e) {}
			}
		}

    }

}
