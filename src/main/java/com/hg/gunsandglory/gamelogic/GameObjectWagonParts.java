/*
 * Shows a burst of wagon debris. The constructor lines up WAGON_PARTS pieces around x. Each update
 * advances every piece and drops a piece once it is falling and below height 7680. draw renders
 * the pieces that remain.
 */
package com.hg.gunsandglory.gamelogic;

import android.graphics.Canvas;

import java.util.Vector;

public class GameObjectWagonParts extends GameObject {

	/** Die Wagon Parts */
	public Vector<EnemyWagonPart> wagonParts;

	public static final int WAGON_PARTS = 20;
	public static final int WAGON_PARTS_ANIMATION_DURATION = 2000;

	public GameObjectWagonParts(int x, int y) {

		fineX = x;
		fineY = y;
		fineZ = 7680;

		wagonParts = new Vector<EnemyWagonPart>();

		// i runs from -10 to 9 with a 384-unit step, so the pieces span x + 3840 down to x - 3456.
		for (int i = -WAGON_PARTS / 2; i < WAGON_PARTS / 2; i++) {
			EnemyWagonPart ewp = new EnemyWagonPart(fineX
					- (i * 7680 / WAGON_PARTS), fineY);
			wagonParts.addElement(ewp);
		}
	}

	public void update() {

		for (int i = 0; i < wagonParts.size(); i++) {

			EnemyWagonPart ewp = wagonParts.elementAt(i);

			ewp.update();

			if (ewp.zDir <= 0 && ewp.zpos < 7680) {
				wagonParts.removeElement(ewp);
				// Steps back so the element that moved into slot i is not skipped.
				i--;
			}
		}
	}

	@Override
	public void draw(Canvas canvas, int h, int v) {
		for (int i = 0; i < wagonParts.size(); i++) {

			EnemyWagonPart ewp = wagonParts.elementAt(i);

			ewp.draw(canvas, h, v);
		}
	}

	@Override
	public void addToObjectManager(GameObjectManager gom) {
		super.addToObjectManager(gom);
		gom.gameObjectsWagonParts.add(this);

	}
}
