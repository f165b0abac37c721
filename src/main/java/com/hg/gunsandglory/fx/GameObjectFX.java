/*
 * Base for effect sprites, holding their animation countdown and limit.
 */
package com.hg.gunsandglory.fx;

import com.hg.gunsandglory.gamelogic.GameObject;

public abstract class GameObjectFX extends GameObject {

	protected int animationState;
	protected int animationStateMax;
}
