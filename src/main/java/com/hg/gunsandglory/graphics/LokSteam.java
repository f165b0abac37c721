/*
 * Emits steam clouds above a unit and ages them. Each update runs a spawn countdown, adds a
 * SteamCloud near the unit when the countdown expires, then updates every cloud and drops the
 * finished ones. draw renders the clouds still in the list.
 */
package com.hg.gunsandglory.graphics;

import android.graphics.Canvas;

import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.units.GameObjectUnit;
import com.hg.gunsandglory.util.Util;

import java.util.Vector;

public class LokSteam {

	public Vector<SteamCloud> clouds;
	public int x, y;
	public static final int MAX_CLOUD_SPAWN_INTERVAL = 500;
	/**
	 * Time left until the next cloud spawns. It starts at 0, so the first update spawns a cloud at
	 * once.
	 */
	public int nextCloudCounter; 
	private int mHorizontalOffset;
	private int mVerticalOffset;

	/**
	 * Leaves both spawn offsets at 0.
	 */
	public LokSteam() {
		nextCloudCounter = 0;
		clouds = new Vector<SteamCloud>();
	}
	public LokSteam(int horizontalOffset, int verticalOffset){
		mHorizontalOffset = horizontalOffset;
		mVerticalOffset = verticalOffset;
		nextCloudCounter = 0;
		clouds = new Vector<SteamCloud>();
	}
	
	public void addCloud(int x, int y) {
		SteamCloud cl = new SteamCloud(x,y);
		clouds.addElement(cl);
	}
	
	public void update(GameObjectUnit guUnit) {
	
		nextCloudCounter -= GunsAndGloryThread.dt;
		if((guUnit.xDir != 0) || (guUnit.yDir != 0)){
			// While the unit has a direction set, the counter drops twice per update, so clouds
			// appear about twice as often.
			nextCloudCounter -= GunsAndGloryThread.dt; //increase steam rate when loc is moving
		}
	
		if (nextCloudCounter <= 0) {
		
			// The spawn point is the unit's fine position shifted left and up, plus the offsets
			// given to the constructor.
			addCloud(guUnit.fineX - 4096/4 - 73 + mHorizontalOffset, guUnit.fineY - 4096*3/2 + mVerticalOffset);
			// The next interval is 500 plus Util.random(250).
			nextCloudCounter = MAX_CLOUD_SPAWN_INTERVAL + Util.random(MAX_CLOUD_SPAWN_INTERVAL/2);
		}
		
		for (int i = 0; i < clouds.size(); i++) {
		
			SteamCloud cl = clouds.elementAt(i);
			cl.update();
			if (cl.cloudIsGone()) {
			
				clouds.removeElement(cl);
				// Steps back after a removal so the element that slid into this index is not
				// skipped.
				i--;
			}
		}
	}
	
	public void draw(Canvas c, float xOffset, float yOffset) {	
		for (int i = 0; i < clouds.size(); i++) {
			SteamCloud cl = clouds.elementAt(i);
			cl.draw(c, xOffset, yOffset);
		}
	}	
}
