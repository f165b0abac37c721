/*
 * Plays a one-shot explosion sprite at a board position given in fine units, 7680 per tile,
 * optionally held back by a start delay. The constructor primes a countdown, update runs it down
 * by each frame's delta and disposes the object once it passes zero, and draw turns the elapsed
 * part of the countdown into one of eight frames of a horizontal sprite sheet, scaled to the
 * current tile size.
 */
package com.hg.gunsandglory.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.graphics.BitmapManager;

public class Explosion extends GameObjectFX {
	private static final int EXPLOSION_IMAGE = R.drawable.sfx_explosion;
	private static final int EXPLOSION_IMAGE_FRAMES_X = 8;
	private static final int EXPLOSION_IMAGE_ANIMATION_SPEED = 100;

	public Explosion(int startX, int startY, int height, int startTime) {
		fineX = startX;
		fineY = startY;
		fineZ = height;
		fullX = fineX / 7680;
		fullY = fineY / 7680;
		fullZ = fineZ / 7680;

		// Eight frames of 100 each give a maximum of 799; adding startTime pushes the counter
		// above that so nothing is drawn until the delay has run down.
		animationStateMax = 100 * EXPLOSION_IMAGE_FRAMES_X - 1;
		animationState = animationStateMax + startTime;

		drawingOffsetY = GameScreenActivity.instance.getResources().getDimensionPixelOffset(
				R.dimen.FX_EXPLOSION_DRAWING_OFFSET);
	}

	@Override
	public void update(float delta) {
		animationState -= delta;
		if (animationState < 0) {
			dispose();
		}
	}

	@Override
	public void draw(final Canvas canvas, int boardDrawingOffsetX, int boardDrawingOffsetY) {
		// Still inside the start delay.
		if (animationState > animationStateMax) {
			return;
		}

		int realTilesize = GunsAndGloryThread.realTilesize;
		Bitmap bitmap = BitmapManager.sharedInstance().getBitmap(EXPLOSION_IMAGE);
		int inBmpWidth = bitmap.getWidth() / EXPLOSION_IMAGE_FRAMES_X;
		int inBmpHeight = bitmap.getHeight();
		final int outBmpWidth = (int) (bitmap.getWidth() * GunsAndGloryThread.tileSizeFactor / EXPLOSION_IMAGE_FRAMES_X);
		final int outBmpHeight = (int) (bitmap.getHeight() * GunsAndGloryThread.tileSizeFactor);

		int x = drawingOffsetX + fineX;
		// Converts fine units to pixels and centres the sprite horizontally on the position; y
		// below is anchored at the sprite's bottom edge instead.
		x = x * realTilesize / 7680 - outBmpWidth / 2 + boardDrawingOffsetX * realTilesize
				/ 7680;
		int y = drawingOffsetY + fineY;
		y = y * realTilesize / 7680 - outBmpHeight + boardDrawingOffsetY * realTilesize
				/ 7680;
		// Elapsed time divided by 100 picks the frame, e.g. counter 799 gives frame 0, 350 gives
		// (799-350)/100 = 4, and 0 gives 7.
		int imageIndex = Math.min(EXPLOSION_IMAGE_FRAMES_X - 1, (animationStateMax - animationState)
				/ EXPLOSION_IMAGE_ANIMATION_SPEED);

		this.src.set(imageIndex * inBmpWidth, 0, (imageIndex + 1) * inBmpWidth, inBmpHeight);
		this.dst.set(x, y, x + outBmpWidth, y + outBmpHeight);
		canvas.drawBitmap(bitmap, src, dst, null);
	}
}
