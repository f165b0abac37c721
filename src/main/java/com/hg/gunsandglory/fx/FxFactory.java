/*
 * Spawns area effects as rings of sprites around a game object and queues each with the game
 * object manager. Explosion rings are a third of a tile apart and poison rings half a tile apart;
 * a point is placed only where bgm.isCanyon accepts its tile, each ring starts 100 later than the
 * one inside it, and both methods end by playing the explosion sound.
 */
package com.hg.gunsandglory.fx;

import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.game.Sound;
import com.hg.gunsandglory.gamelogic.GameObject;

public class FxFactory {

	private static final int AOE_EXPLOSION_CIRCLE_DELAY = 100;

	/**
	 * Adds explosion effects in circles around t within radius aoeRadius.
	 * 
	 * @param t
	 *            center object
	 * @param aoeRadius
	 *            radius
	 */

	public static void createAoeExplosion(GameObject t, int aoeRadius) {

		// With a radius of 2*7680 this is 6, so rings 1 to 5 at 2560 to 12800 fine units; a radius
		// under one tile gives no rings, yet the sound still plays.
		int aoeTiles = (aoeRadius / 7680) * 3;

		int angleCount = 0;
		for (int i = 1; i < aoeTiles; i++) {
			double t_fp = i * 7680 / 3;
			// The step shrinks outward to a floor of 8, so outer rings get more points: ring 1
			// steps by 60 and has 512/60+1 = 9.
			int iAngle = 64 - (i * 4);
			iAngle = Math.max(iAngle, 8);
			int j_range = 512 / iAngle;
			for (int j = 0; j <= j_range; j++) {
				// angleCount carries over from ring to ring and is handed to cos and sin as
				// radians.
				angleCount += iAngle;
				final int explosionFineX = t.fineX + (int) (t_fp * Math.cos(angleCount));
				final int explosionFineY = t.fineY + (int) (t_fp * Math.sin(angleCount));

				if (GunsAndGloryThread.bgm.isCanyon(explosionFineX / 7680, explosionFineY / 7680)) {
					final int startTime = i * AOE_EXPLOSION_CIRCLE_DELAY;
					final Explosion newExplosion = new Explosion(explosionFineX, explosionFineY, t.fineZ, startTime);
					GunsAndGloryThread.gom.addNewGameObject(newExplosion);
				}
			}
		}

		Sound.playSound(R.raw.sound_explosion);
	}

	public static void createAoePoison(GameObject t, int aoeRadius, int aoeTime) {
		int aoeTiles = (aoeRadius / 7680) * 2;

		int angleCount = 0;
		for (int i = 1; i < aoeTiles; i++) {
			double t_fp = i * 7680 / 2;
			int iAngle = 64 - (i * 4);
			iAngle = Math.max(iAngle, 8);
			int j_range = 128 / iAngle;
			for (int j = 0; j <= j_range; j++) {
				angleCount += iAngle;
				final int explosionFineX = t.fineX + (int) (t_fp * Math.cos(angleCount));
				final int explosionFineY = t.fineY + (int) (t_fp * Math.sin(angleCount));

				if (GunsAndGloryThread.bgm.isCanyon(explosionFineX / 7680, explosionFineY / 7680)) {
					final int startTime = i * AOE_EXPLOSION_CIRCLE_DELAY;
					// Height is fixed at 0, and the centre and radius are passed so the poison can
					// move around the area later.
					GameObject newExplosion = new Poison(explosionFineX, explosionFineY, 0, aoeTime, startTime,
							t.fineX, t.fineY, aoeRadius);
					GunsAndGloryThread.gom.addNewGameObject(newExplosion);
				}
			}
		}
		Sound.playSound(R.raw.sound_explosion);
	}

	public static void createRocketSparkles(GameObject t) {
		GameObject newSparkle = new RocketSparkles(t.fineX, t.fineY, t.fineZ);
		GunsAndGloryThread.gom.addNewGameObject(newSparkle);
	}
}
