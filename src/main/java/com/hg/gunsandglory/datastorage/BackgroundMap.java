/*
 * Builds and queries the ground and street tile grids of a map from a BasicMap. The constructor
 * first reads raw tile codes into backgroundMap and streetlayerMap. It then reshapes tiles at
 * canyon, water and street borders using getOverlayValue neighbour masks, and last scatters random
 * variants. The shaping passes match the raw codes and the variation pass matches the shaped ones,
 * so this order matters. Both grids are indexed [x][y] and stay public and mutable after
 * construction. The query methods turn box positions into tile indices and test value ranges for
 * walkability, with separate ground and water rules.
 */
package com.hg.gunsandglory.datastorage;

import com.hg.gunsandglory.gamelogic.CollisionObject;
import com.hg.gunsandglory.util.Util;

public class BackgroundMap {
	
	/**
	 * Dimensions come from the BasicMap as bytes, so sizes above 127 cannot be held. The in-class
	 * bounds checks compare against these two fields, except getOverlayValue, which uses the
	 * BasicMap's own width and height fields.
	 */
	public byte width;
	public byte height;
	
	public BasicMap bm;
		
	/**
	 * Ground layer, indexed [x][y]. It starts as raw values 0, 48, 96 or 160 from
	 * createBackgroundMap. At borders these become edge codes: 1..14 for ground next to canyon,
	 * 56..62 for canyon edges and 97..110 for ground next to water. createVariationMap then swaps
	 * in random variants.
	 */
	public short[][] backgroundMap;
	public byte[][] backgroundVariationMap;
	/**
	 * Street layer, indexed [x][y]. A value of 0 means no street, and 16..31 are road pieces whose
	 * low four bits record which orthogonal neighbours are road. 33..39 are straight variants, and
	 * 64..84 are the other codes set by createStreetLayerMap.
	 */
	public short[][] streetlayerMap;
		
	// how many frames are there per row in the canyon image?
	public static final int HOW_MANY_FRAMES_PER_ROW_CANYON = 4;
	// how many frames are there per row in the street image?
	public static final int HOW_MANY_FRAMES_PER_ROW_STREET = 4;
	// how many frames are there per row in the water image?
	public static final int HOW_MANY_FRAMES_PER_ROW_WATER = 4;
	
	 public static final int[] canyonTileList =
		 	{32, 40, 41, 42, 43, 44, 45, 46,
		 	48, 52, 53, 54, 55,
		 	80, 81,
		 	88, 89};
	 
	 public static final int[] lakeTileList = {64};
	
	 public static final int MAP_INFO_BACKGROUND = 0;
	 public static final int MAP_INFO_STREET = 1;
	 
	 public static final int[] canyonWallTileList = {36};
		  
	 /**
	  * Indexed by the four-bit corner mask built in shapenBackgroundMap (1 top-left, 2 top-right,
	  * 4 bottom-left, 8 bottom-right). The shaping passes only test whether an entry is -1. Masks
	  * 0, 6, 9 and 15 are -1, so those tiles keep their value.
	  */
	 public static final byte[] canyonImageRemap = {-1, 9,6,0,8,3,-1,10,7,-1,1,5,2,11,4,-1};
	 public static final byte[] waterImageRemap = {-1, 9,6,0,8,3,-1,10,7,-1,1,5,2,11,4,-1};
	 public static final byte[] streetImageRemap = {7, 10, 8, 4, 9, 2, 1, 15, 11, 3, 0, 13, 5, 12, 14, 6};
	
		
	public BackgroundMap(BasicMap map){
		this.width = map.getWidth();
		this.height = map.getHeight();	
		this.bm = map;
		
		backgroundMap = new short[width][height];	
		backgroundVariationMap = new byte[width][height];
		streetlayerMap = new short[width][height];


		// The create steps must run before the shapen steps, which read the raw codes through
		// get() and getOverlayValue. createVariationMap must run last because it keys on exact
		// shaped codes such as 12, 56 or 28. Run earlier, it would move grass from 0 to 16..19,
		// out of the 0..15 range the shaping passes look for.
		createBackgroundMap();
		createStreetLayerMap();
		
		//modified backgroundMap
		shapenBackgroundMap();
		shapenStreetLayerMap();
		createVariationMap();
		
	}
	
	public byte getHeight() {
		return height;
	}

	public byte getWidth() {
		return width;
	}


	/**
	 * get value of map at xPos,y directly
	 */
	public short get(int xPos,int y,int layer){
		// Dispatches on the layer constant; any other layer number yields 0, which getOverlayValue
		// then compares like a normal tile value.
		switch(layer){
		case MAP_INFO_BACKGROUND:
			return getBackground(xPos,y);
		case MAP_INFO_STREET:
			return getStreet(xPos, y);
		default:
			return 0;
		}
	}
	
	
	/**
	 * Returns -1 for coordinates outside the grid. That value is below every range the reach
	 * checks test, so off-map corners never block there.
	 */
	public short getBackground(int x,int y){
		
		int tile = -1;
		if ((x >= 0) && (y >=0) && (x < width) && (y < height)) {
			tile = this.backgroundMap[x][y];
		}
		
		return (short) tile;
	}
	
	/**
	 * Returns 0 outside the grid, the same value as a cell without street.
	 */
	public short getStreet(int x,int y){
		
		int tile = 0;
		if ((x >= 0) && (y >=0) && (x < width) && (y < height)) {
			tile = this.streetlayerMap[x][y];
		}
		
		return (short) tile;
	}
	
	/**
	 * A tile is free only if it lies inside the grid and its ground value is 0 or in 16..19, the
	 * grass codes left by createVariationMap. Any edge, canyon, water or 160 code makes it false.
	 */
	public boolean isFreeToWalk(int x,int y){
		
		boolean free = false;
		if ((x >= 0) && (y >=0) && (x < width) && (y < height)			
				&& (getBackground(x,y) == 0 || (getBackground(x,y) >= 16 && getBackground(x,y) < 20))) {// it is not a canyon neither a street
			free = true;
		}
		
		return free;
	}
	
	/**
	 * Canyon means a ground value in 48..95, which covers the raw 48, the edge codes 56..62 and
	 * their variants up to 75.
	 */
	public boolean isCanyon(int x,int y){
		
		boolean canyon = false;
		if ((x >= 0) && (y >=0) && (x < width) && (y < height)			
				&& (getBackground(x,y) >= 48 && getBackground(x,y) < 96)) {
			canyon = true;
		}
		
		return canyon;
	}
	
	
	/**
	 * Tests the four corners of the collision box at its current position. A corner blocks when
	 * its ground value lies in 12..14, 20..23 or 48..75, or equals 96, and that tile has no street
	 * value. The first blocking corner returns false.
	 */
	public boolean isReachable(CollisionObject ness ){
		int tile1 =0;
	    int tile2 =0;
	    
	    for (int i = 0; i < 4; i++) {	    
		    if ( i== 0)	{
	    		// Positions are in units of 7680 per tile, so integer division gives the tile
	    		// index; for example startX 15000 / 7680 = 1, the second column.
	    		tile1 =ness.startX/ 7680; 
	    		tile2 =ness.startY/ 7680; 
		    }    
		    if ( i== 1)	{
		    	tile1 =ness.endX/ 7680; 
	    		tile2 =ness.endY/ 7680; 
		    }    
		    if ( i== 2)	{
		    	tile1 =ness.startX/ 7680; 
	    		tile2 =ness.endY/ 7680;
		    } 
		    if ( i== 3)	{
		    	tile1 =ness.endX/ 7680; 
	    		tile2 =ness.startY/ 7680;
		    }
		
		    if ( (getBackground(tile1,tile2)  >= 12 && getBackground(tile1,tile2) <= 14 ) 
		    		|| (getBackground(tile1,tile2)  >= 20 && getBackground(tile1,tile2) <= 23 )
		    		|| (getBackground(tile1,tile2)  >= 48 && getBackground(tile1,tile2) <= 75 )
		    		|| (getBackground(tile1,tile2) == 96)
		    		)
		    { if ( (getStreet(tile1, tile2) == 0) ){
		    	return false;
		    	}
		    }
	 
	    }
	      
	   // Reached only when none of the four corners blocks, including corners outside the grid,
	   // which read -1.
	   return true;
	    
		
	}

	/**
	 * Chooses the water rule when water is true. x is an offset added to both horizontal edges of
	 * the box, so the test checks where the box would be after moving x units sideways, without
	 * changing the box.
	 */
	public boolean isReachableX (CollisionObject ness, int x, boolean water){
		
		if (water)	{
			
			return isReachableXWater (ness, x );
		} 
		
		return isReachableXGround (ness, x );	 // everything beside water	
	}
	
	private boolean isReachableXGround (CollisionObject ness, int x	){
		int tile1 =0;
	    int tile2 =0;
	    
		 // Same corner order and blocking ranges as isReachable, but with startX+x and endX+x; for
		 // example startX 7000 moved by x = 1000 reaches 8000, tile 1 instead of tile 0.
		 for (int i = 0; i < 4; i++) {	    
			    if ( i== 0)	{
		    		tile1 =(ness.startX+x)/ 7680; 
		    		tile2 =ness.startY/ 7680; 
			    }    
			    if ( i== 1)	{
			    	tile1 =(ness.endX+x)/ 7680; 
		    		tile2 =ness.endY/ 7680; 
			    }    
			    if ( i== 2)	{
			    	tile1 =(ness.startX+x)/ 7680; 
		    		tile2 =ness.endY/ 7680;
			    } 
			    if ( i== 3)	{
			    	tile1 =(ness.endX+x)/ 7680; 
		    		tile2 =ness.startY/ 7680;
			    }
			
			    if ( (getBackground(tile1,tile2)  >= 12 && getBackground(tile1,tile2) <= 14 ) 
			    		|| (getBackground(tile1,tile2)  >= 20 && getBackground(tile1,tile2) <= 23 )
			    		|| (getBackground(tile1,tile2)  >= 48 && getBackground(tile1,tile2) <= 75 )
			    		|| (getBackground(tile1,tile2) == 96)
			    		)
			    {	if ( (getStreet(tile1, tile2) == 0) ){
			    	return false;
			    	}
			    	
			    }
		 
		    }
		      
		      return true;
		   
	}
	
	private boolean isReachableXWater (CollisionObject ness, int x	){
		int tile1 =0;
	    int tile2 =0;
	    
		 for (int i = 0; i < 4; i++) {	    
			    if ( i== 0)	{
		    		tile1 =(ness.startX+x)/ 7680; 
		    		tile2 =ness.startY/ 7680; 
			    }    
			    if ( i== 1)	{
			    	tile1 =(ness.endX+x)/ 7680; 
		    		tile2 =ness.endY/ 7680; 
			    }    
			    if ( i== 2)	{
			    	tile1 =(ness.startX+x)/ 7680; 
		    		tile2 =ness.endY/ 7680;
			    } 
			    if ( i== 3)	{
			    	tile1 =(ness.endX+x)/ 7680; 
		    		tile2 =ness.startY/ 7680;
			    }
			
			    // The water rule ignores the street layer and does not block on 96 itself. It does
			    // block grass variants 16..19, water edge codes and their variants in 97..127, and
			    // 160..163.
			    if 
			    (//not walkable include collision		
			    		  (getBackground(tile1,tile2)  >= 12 && getBackground(tile1,tile2) <= 14 ) 
			    		|| (getBackground(tile1,tile2)  >= 20 && getBackground(tile1,tile2) <= 23 )
			    		|| (getBackground(tile1,tile2)  >= 48 && getBackground(tile1,tile2) <= 75 )
			    		
			    		
			    		//not walkable water specific	
			    		|| (getBackground(tile1,tile2) >= 16 && getBackground(tile1,tile2) < 20)
			    		|| (getBackground(tile1,tile2) >= 97 && getBackground(tile1,tile2) < 128)
			    		|| (getBackground(tile1,tile2) >= 160 && getBackground(tile1,tile2) < 164) 			    		
			    		)
			    {	
			    	return false;
			    	
			    	
			    }
		 
		    }
		      
		      return true;
		   
	}

	/**
	 * Vertical counterpart of isReachableX: y shifts startY and endY while the box's columns stay
	 * as they are.
	 */
	public boolean isReachableY(CollisionObject ness,int y, boolean water){
		
		if (water)	{			
			return isReachableYWater (ness, y);
			
		} 
		
		return isReachableYGround (ness, y);	 // everything beside water
		
	}
	
	private boolean isReachableYGround(CollisionObject ness, int y	){
		int tile1 =0;
	    int tile2 =0;
	    
	    
		 // Example: startY 7000 with y = -1000 gives 6000, still tile 0, so a small upward step
		 // inside one tile only retests the same rows.
		 for (int i = 0; i < 4; i++) {	    
			    if ( i== 0)	{
		    		tile1 =ness.startX/ 7680; 
		    		tile2 =(ness.startY+y)/ 7680; 
			    }    
			    if ( i== 1)	{
			    	tile1 =ness.endX/ 7680; 
		    		tile2 =(ness.endY+y)/ 7680; 
			    }    
			    if ( i== 2)	{
			    	tile1 =ness.startX/ 7680; 
		    		tile2 =(ness.endY+y)/ 7680;
			    } 
			    if ( i== 3)	{
			    	tile1 =ness.endX/ 7680; 
		    		tile2 =(ness.startY+y)/ 7680;
			    }
			
			    if ( (getBackground(tile1,tile2)  >= 12 && getBackground(tile1,tile2) <= 14 ) 
			    		|| (getBackground(tile1,tile2)  >= 20 && getBackground(tile1,tile2) <= 23 )
			    		|| (getBackground(tile1,tile2)  >= 48 && getBackground(tile1,tile2) <= 75 )
			    		|| (getBackground(tile1,tile2) == 96)
			    		)
			    { if ( (getStreet(tile1, tile2) == 0) ){
			    	return false;
			    	}
			    	
			    }
		 
		    }
		      
		      return true;
		    
		
		
	}
	/**
	 * Vertical water test. Its blocking set matches the horizontal one, including
	 * 97..127 and 160..163.
	 */
	private boolean isReachableYWater(CollisionObject ness, int y	){
		int tile1 =0;
	    int tile2 =0;
	    
	    
		 for (int i = 0; i < 4; i++) {	    
			    if ( i== 0)	{
		    		tile1 =ness.startX/ 7680; 
		    		tile2 =(ness.startY+y)/ 7680; 
			    }    
			    if ( i== 1)	{
			    	tile1 =ness.endX/ 7680; 
		    		tile2 =(ness.endY+y)/ 7680; 
			    }    
			    if ( i== 2)	{
			    	tile1 =ness.startX/ 7680; 
		    		tile2 =(ness.endY+y)/ 7680;
			    } 
			    if ( i== 3)	{
			    	tile1 =ness.endX/ 7680; 
		    		tile2 =(ness.startY+y)/ 7680;
			    }
			
			    if (//not walkable include collision		
			    		  (getBackground(tile1,tile2)  >= 12 && getBackground(tile1,tile2) <= 14 ) 
			    		|| (getBackground(tile1,tile2)  >= 20 && getBackground(tile1,tile2) <= 23 )
			    		|| (getBackground(tile1,tile2)  >= 48 && getBackground(tile1,tile2) <= 75 )
					    
			    		//not walkable water specific	
			    		|| (getBackground(tile1,tile2) >= 16 && getBackground(tile1,tile2) < 20)
			    		|| (getBackground(tile1,tile2) >= 97 && getBackground(tile1,tile2) < 128)
			    		|| (getBackground(tile1,tile2) >= 160 && getBackground(tile1,tile2) < 164)
			    		)
			    {	
			    	return false;
			    	
			    	
			    }
		 
		    }
		      
		      return true;
		    
		
		
	}
	
	/**
	 * Tells whether this Tile is a Street.
	 */
	public boolean isStreet(int x, int y) {
		// Street pieces are 16..31 and their straight variants 33..39; the codes 64..84 from
		// createStreetLayerMap fall outside this range.
		return ((getStreet(x, y) >= 16) && (getStreet(x, y) < 40));
	}
	
	/**
	 * Translates the tiles of the basic map into background tile values (0, 48, 96 or 160).
	 */
	public void createBackgroundMap(){
		
		
		// Reads every source tile through bm.get and writes only four codes: 48, 96, 160 or 0. A
		// source value not listed in the switch leaves heightMapValue at 0.
		for (int y=0; y<this.height; y++) {
			for (int x=0;x<this.width;x++) {
				
				
				
				short value = backgroundMap[x][y];
				
				int canyonValue = this.bm.get(x, y);
				int heightMapValue = 0;
				
				switch (canyonValue){
				
				case 32:
				case 48:
				case 110:
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
				case 46:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
				case 62:
				case 63:
				case 64:
				case 65:
				case 66:
				case 80:
				case 81:
					heightMapValue = 48;
					break;
				case 120:
				case 121:
				case 122:
				case 123:
				case 124:
				case 125:
				case 126:
					heightMapValue = 96;
					break;
				case 160:
					heightMapValue = 160;
					break;
				case 88:
				case 89:
					
					// A tile of 88 or 89 counts as canyon only below another 88 or 89. Otherwise
					// there is no break, so control falls through to the 0 case and the tile
					// becomes 0.
					if ((this.bm.get(x, y-1)== 88) || (this.bm.get(x, y-1) == 89)) { // only if the tile above is 88 or 89 too
						heightMapValue = 48;
						break;
					}											
				case 0: 
					
				case 36:
					heightMapValue = 0;
					break;
				}
				
				value = (short) heightMapValue;
				
				backgroundMap[x][y] = value;
				
			}				 	
		}
		
	}
	
	
	/**
	 * Create variations for some Terrain so it looks not so boring.
	 */
	public void createVariationMap() {
		 
		 // Codes 0, 48, 12, 5, 3, 10, 56, 57, 108, 101, 99, 106 and 160 each move to their listed
		 // base plus a Util.random offset. For example, edge code 12 becomes 20 plus
		 // Util.random(4). Every other code, such as water 96 or edge code 8, stays as it is.
		 for (int y=0; y<this.height; y++) {
	    		for (int x=0;x<this.width;x++) {
	    			short tile = this.backgroundMap[x][y];
	    			
	    			// grass & canyon: replace 0 with 16 - 19, which means there are four different variatons of grass
			    	if(tile == (short) 0) {
			    		this.backgroundMap[x][y] = (short) (16 + Util.random(4));
			    	}
			    	if(tile == (short) 48) {
			    		this.backgroundMap[x][y] = (short) (64 + Util.random(4));
			    	}
			    	
			    	if(tile == (short) 12) {
			    		this.backgroundMap[x][y] = (short) (20 + Util.random(4));
			    	}
			    	if(tile == (short) 5) {
			    		this.backgroundMap[x][y] = (short) (24 + Util.random(4));
			    	}
			    	if(tile == (short) 3) {
			    		this.backgroundMap[x][y] = (short) (28 + Util.random(4));
			    	}
			    	if(tile == (short) 10) {
			    		this.backgroundMap[x][y] = (short) (32+ Util.random(4));
			    	}
			    	
		    		if (tile == (short) 56) {
		    			this.backgroundMap[x][y] = (short) (68+ Util.random(4));
		    		}
		    		
		    		if (tile == (short) 57) {
		    			this.backgroundMap[x][y] = (short) (72+ Util.random(4));	    			
		    		}
		    		
		    		if (tile == (short) 108) {
		    			this.backgroundMap[x][y] = (short) (112+ Util.random(4));	    			
		    		}
		    		if (tile == (short) 101) {
		    			this.backgroundMap[x][y] = (short) (116+ Util.random(4));	    			
		    		}
		    		if (tile == (short) 99) {
		    			this.backgroundMap[x][y] = (short) (120+ Util.random(4));	    			
		    		}
		    		if (tile == (short) 106) {
		    			this.backgroundMap[x][y] = (short) (124+ Util.random(4));	    			
		    		}
		    		
		    		
		    		if (tile == (short) 160) {
		    			this.backgroundMap[x][y] = (short) (160+ Util.random(3));
		    		}
		    		
	    		}
		 }
		 
		 // set random street tiles
		 for (int y=0; y < this.height; y++) {
			 for (int x=0; x < this.width; x++) {
				 short streetTile = this.streetlayerMap[x][y];
				 
				 // Only the straight pieces get variants: 28 (road left and right, bits 4 and 8)
				 // and 19 (road above and below, bits 1 and 2). A random value of 0 keeps the
				 // original code; any other value is added to 32 or 36.
				 if (streetTile == 28) {
					 int random = Util.random(4);
					 if (random > 0) {
						 this.streetlayerMap[x][y] = (byte) (32 + random);
					 }
				 }
				 
				 if (streetTile == 19) {
					 int random = Util.random(4);
					 if (random > 0) {
						 this.streetlayerMap[x][y] = (byte) (36 + random);
					 }
				 }
				 
			 }
		 }
		 

		 // the first variation of each tile type falls back to its base value
		 for (int y=0; y<this.height; y++) {
	    		for (int x=0;x<this.width;x++) {
	    			// Each variant block's base maps back to its source code, so a cell whose
	    			// random offset was 0 ends with its original code. For example, 48 first
	    			// becomes 64 and is then restored to 48, and grass that became 16 goes back to
	    			// 0.
	    			short tile = this.backgroundMap[x][y];
	    			
			    	if(tile == (short) 64) {
			    		this.backgroundMap[x][y] = (short) (48 );
			    	}
			    	if(tile == (short) 68) {
			    		this.backgroundMap[x][y] = (short) (56 );
			    	}
			    	if(tile == (short) 72) {
			    		this.backgroundMap[x][y] = (short) (57 );
			    	}
			    	
			    	if(tile == (short) 20) {
			    		this.backgroundMap[x][y] = (short) (12);
			    	}
			    	if(tile == (short) 24) {
			    		this.backgroundMap[x][y] = (short) (5);
			    	}
			    	if(tile == (short) 28) {
			    		this.backgroundMap[x][y] = (short) (3);
			    	}
			    	if(tile == (short) 32) {
			    		this.backgroundMap[x][y] = (short) (10);
			    	}

			    	// 0 = grass tile
			    	if(tile == (short) 16) {
			    		this.backgroundMap[x][y] = (short) (0);
			    	}
			    	
			    	if(tile == (short) 112) {
			    		this.backgroundMap[x][y] = (short) (108);
			    	}
			    	if(tile == (short) 116) {
			    		this.backgroundMap[x][y] = (short) (101);
			    	}
			    	if(tile == (short) 120) {
			    		this.backgroundMap[x][y] = (short) (99);
			    	}
			    	if(tile == (short) 124) {
			    		this.backgroundMap[x][y] = (short) (106);
			    	}
	    		}
		 }
	}


	/**
	 * Translates source codes into street codes: 16, 150 and 112..114 become road (16). Several
	 * codes from 80 to 93 map to 64..84 in steps of 4, and every other code gives 0, meaning no
	 * street.
	 */
	public void createStreetLayerMap(){
		
		for (int y=0; y<this.height; y++) {
			for (int x=0;x<this.width;x++) {
											
				short value = streetlayerMap[x][y];
				
				int streetValue = this.bm.get(x, y);
				int heightMapValue = 0;
				
				switch (streetValue){
				
				case 16:
				case 150:
				case 112:
				case 113:
				case 114:
					heightMapValue = 16;
					break;
				case 80:
					heightMapValue = 64;			
					break;
				case 81:
					heightMapValue = 68;
					break;
				case 82:					
				case 83:
				case 84:					
				case 85:
					heightMapValue = 72;
					break; 
				case 88:
					heightMapValue = 76;
					break;
				case 89:
					heightMapValue = 80;
					break;
				case 90:
				case 91:
				case 92:
				case 93:
					heightMapValue = 84;
					break;
				}
				
				
				
				value = (short) heightMapValue;
				
				streetlayerMap[x][y] = value;
			}				 	
		}
		
	}
	
	/**
	 * Replaces the tiles at the borders of canyon and water areas with the matching edge tiles.
	 */
	public void shapenBackgroundMap() {
		for (int y=0; y<this.height; y++) {
			for (int x=0;x<this.width;x++) {
								
				int indexNessRemap = 0; 

				//Ground Layer

				//canyon to wall tiles

					short canyonTile = 0;
					
					// Mask of canyon neighbours (48..91) around a ground tile (0..15). For any
					// other tile it is 0 and nothing changes, since mask 0 maps to -1 in
					// canyonImageRemap.
					canyonTile = getOverlayValue(x, y, 0, 15,	48, 91, MAP_INFO_BACKGROUND); 

					// Each corner is set when any of the three neighbours touching it is canyon:
					// top-left from left (4), above-left (128) or above (1), and likewise for the
					// others. Example: canyon only to the right (8) sets tr and br, giving mask 2
					// + 8 = 10.
					int tl = ((canyonTile & 4) == 4 ||  (canyonTile & (128)) == 128 || (canyonTile & 1) == 1)?1:0;
					int br = ((canyonTile & 8) == 8 ||  (canyonTile & (32)) == 32 || (canyonTile & 2) == 2)?1:0;
					int bl = ((canyonTile & 2) == 2 ||  (canyonTile & (64)) == 64 || (canyonTile & 4) == 4)?1:0;
					int tr = ((canyonTile & 1) == 1 ||  (canyonTile & (16)) == 16 || (canyonTile & 8) == 8)?1:0;
					
					if (tl > 0) {
						indexNessRemap += 1;
					}
					if (tr > 0) {
						indexNessRemap += 2;
					}
					if (bl > 0) {
						indexNessRemap += 4;
					}
					if (br > 0) {
						indexNessRemap += 8;
					}
					// The mask itself, not the remap entry, is written. Ground edge tiles
					// therefore keep values 1..14 and stay in the 0..15 range that later cells and
					// the water pass still treat as ground.
					if (canyonImageRemap[indexNessRemap] > -1) {
						backgroundMap[x][y] = (byte) indexNessRemap;					
					}
			}
		}
		
		
		// canyon tiles bordering ground get the edge tiles 56 - 62
		for (int y=0;y<this.height;y++) {
			for (int x=0;x<this.width;x++) {
				
				int indexNessRemap = -1;
				
				// Mask of ground neighbours (0..15) around a canyon tile (48..95). The tests below
				// run in order and a later match overwrites an earlier one, so their order decides
				// the edge code.
				short tile = getOverlayValue(x, y, 48, 95,	0, 15, MAP_INFO_BACKGROUND);
					
					// Bits 0x91 are above, above-right and above-left, so index 0 needs ground
					// above plus at least one upper diagonal. Index 1 likewise needs ground to the
					// right plus at least one right-hand diagonal.
					if ((tile & (0x91)) == 0x81 || (tile & (0x91)) == 0x11 || (tile & (0x91)) == 0x91) {
						indexNessRemap = 0;
					}
					if (((tile & 0x38) == 0x28) || ((tile & 0x38) == 0x18) || ((tile & 0x38) == 0x38)) {
						indexNessRemap = 1;
					}	
					// Among above, right and above-right, index 5 needs ground only at above-right
					// and needs x > 0. Index 6 needs ground only above and needs x < width-1.
					if ((tile & 0x19) == 0x10 && x > 0) {
						indexNessRemap = 5;
					}					
					if ((tile & 0x19) == 0x1 && x < this.width-1) {
						indexNessRemap = 6;
					}					
					// Index 2 needs above, left and both upper diagonals. Index 3, tested after
					// it, needs above, right and above-right, so it wins when both hold. Index 4
					// (right without above-right, y > 0) is tested last and overrides any earlier
					// match.
					if ((tile & 0x95) == 0x95) {
						indexNessRemap = 2;
					}					
					if ((tile & 0x19) == 0x19) {
						indexNessRemap = 3;
					}					
					if ((tile & 0x18) == 0x08 && y > 0) {
						indexNessRemap = 4;
					}
					

					// Results are 56..62, still inside 48..95, so cells shaped earlier in this
					// loop still count as canyon for their neighbours.
					if (indexNessRemap >= 0) {
						backgroundMap[x][y] = (byte) (56 + indexNessRemap);
					}
					
			}
		}
		
		// water area to wall tiles
		for (int y=0; y<this.height; y++) {
			for (int x=0;x<this.width;x++) {
								
				int indexNessRemap = 0; 

				short canyonTile = 0;
				
				// Same corner logic as the canyon pass, but it tests ground tiles, including those
				// already given edge masks, for water neighbours whose value is exactly 96.
				canyonTile = getOverlayValue(x, y, 0, 15,	96, 96, MAP_INFO_BACKGROUND); 

				int tl = ((canyonTile & 4) == 4 ||  (canyonTile & (128)) == 128 || (canyonTile & 1) == 1)?1:0;
				int br = ((canyonTile & 8) == 8 ||  (canyonTile & (32)) == 32 || (canyonTile & 2) == 2)?1:0;
				int bl = ((canyonTile & 2) == 2 ||  (canyonTile & (64)) == 64 || (canyonTile & 4) == 4)?1:0;
				int tr = ((canyonTile & 1) == 1 ||  (canyonTile & (16)) == 16 || (canyonTile & 8) == 8)?1:0;
				
				if (tl > 0) {
					indexNessRemap += 1;
				}
				if (tr > 0) {
					indexNessRemap += 2;
				}
				if (bl > 0) {
					indexNessRemap += 4;
				}
				if (br > 0) {
					indexNessRemap += 8;
				}
				// The mask is shifted by 96, so water edges become 97..110; mask 0 is skipped, so
				// no tile is set to 96 here.
				if (waterImageRemap[indexNessRemap] > -1) {
					backgroundMap[x][y] = (byte) (96 + indexNessRemap); // index shift for these tiles
				}
			}
		}
		
	
	}
	
	public void shapenStreetLayerMap() {
		
		for (int y=0;y<this.height;y++) {
			for (int x=0;x<this.width;x++) {
				
				if (get(x, y, MAP_INFO_STREET) >= 16 && get(x, y, MAP_INFO_STREET) < 32) {
					// Only road cells 16..31 are reshaped, counting road neighbours in the same
					// range, and writes stay in 16..31 so later cells still see them as road.
					// Example: road above (1) and below (2) gives 3, stored as 19.
					short tile = getOverlayValue(x, y, 16, 31, 16, 31, MAP_INFO_STREET);
					// Masking with 0xf keeps the four orthogonal bits and drops the diagonals;
					// road left (4) and right (8) gives 12, stored as 28.
					int value = (tile & 0xf);
					streetlayerMap[x][y] = (byte) (value+16);
				}
				
			}
		}
		
	}
	
	/**
	 * If the tile at x,y lies between wallMin and wallMax, returns a bit mask of its direct
	 * neighbours (8 directions) whose value lies between neighbourMin and neighbourMax,
	 * otherwise 0. Tiles outside the map are ignored.
	 * Bits: 1 above, 2 below, 4 left, 8 right, 16 above right, 32 below right, 64 below left, 128 above left.
	 */
	public short getOverlayValue(int x,int y,int wallMin,int wallMax, int neighbourMin, int neighbourMax, int layer) {
		
		
		
		
		short value = 0;
		
		// Each neighbour test is skipped at the grid edge, so border tiles get fewer bits instead
		// of reading outside the grid. Example: a ground tile with canyon above (1) and above-left
		// (128) returns 129.
		if ( (this.get(x, y, layer) >= wallMin)	&& (this.get(x, y, layer) <= wallMax)) {
			
			if (y > 0)				
				if ( (this.get(x, y-1, layer) >= neighbourMin)	&& (this.get(x, y-1, layer)<= neighbourMax)) value += 1;
			if (y < this.bm.height-1)				
				if ( (this.get(x, y+1, layer) >= neighbourMin)	&& (this.get(x, y+1, layer)<= neighbourMax)) value += 2;
			if (x > 0)
				if ( (this.get(x-1, y, layer) >= neighbourMin)	&& (this.get(x-1, y, layer)<= neighbourMax)) value += 4;
			if (x < this.bm.width-1)
				if ( (this.get(x+1, y, layer) >= neighbourMin)	&& (this.get(x+1, y, layer)<= neighbourMax)) value += 8;
			
			if (y > 0 && x < this.bm.width-1)
				if ( (this.get(x+1, y-1, layer) >= neighbourMin)	&& (this.get(x+1, y-1, layer)<= neighbourMax)) value += 16;
			if (y < this.bm.height-1 && x < this.bm.width-1)
				if ( (this.get(x+1, y+1, layer) >= neighbourMin)	&& (this.get(x+1, y+1, layer)<= neighbourMax)) value += 32;
			if (y < this.bm.height-1 && x > 0)
				if ( (this.get(x-1, y+1, layer) >= neighbourMin)	&& (this.get(x-1, y+1, layer)<= neighbourMax)) value += 64;
			if (y > 0 && x > 0)
				if ( (this.get(x-1, y-1, layer) >= neighbourMin)	&& (this.get(x-1, y-1, layer)<= neighbourMax)) value += 128;
			}
		
		return value;
		
	}

}
