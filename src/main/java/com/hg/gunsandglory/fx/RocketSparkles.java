/*
 * One-shot three-frame sparkle sprite at a position in fine units, 7680 per tile, that starts
 * playing at once and disposes itself when done. update counts the state down from 299 by each
 * frame's delta, and draw picks the frame from the elapsed time and scales and places it like the
 * other effect sprites.
 */
package com.hg.gunsandglory.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.graphics.BitmapManager;

public class RocketSparkles extends GameObjectFX {
	private static final int EXPLOSION_IMAGE = R.drawable.sfx_rocket_sparkles;
	private static final int EXPLOSION_IMAGE_FRAMES_X = 3;
	private static final int SPARKLES_IMAGE_ANIMATION_SPEED = 100;

	public RocketSparkles(int startX, int startY, int height) {
		fineX = startX;
		fineY = startY;
		fineZ = height;

		fullX = fineX / 7680;
		fullY = fineY / 7680;
		fullZ = fineZ / 7680;

		animationStateMax = 100 * EXPLOSION_IMAGE_FRAMES_X - 1;
		// No start delay, so the first frame is visible immediately.
		animationState = animationStateMax;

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
	public void draw(Canvas canvas, int boardDrawingOffsetX, int boardDrawingOffsetY) {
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
		// Fine units become pixels; x is centred on the position while y is anchored at the
		// sprite's bottom, both shifted by the board offset.
		x = x * realTilesize / 7680 - outBmpWidth / 2 + boardDrawingOffsetX * realTilesize
				/ 7680;
		int y = drawingOffsetY + fineY;
		y = y * realTilesize / 7680 - outBmpHeight + boardDrawingOffsetY * realTilesize
				/ 7680;
		// Elapsed time over 100 gives frames 0 to 2; if the counter dips below zero before
		// removal, e.g. to -5, the quotient is 3 and min caps it at 2.
		int imageIndex = Math.min(EXPLOSION_IMAGE_FRAMES_X - 1, (animationStateMax - animationState)
				/ SPARKLES_IMAGE_ANIMATION_SPEED);

		this.src.set(imageIndex * inBmpWidth, 0, (imageIndex + 1) * inBmpWidth, inBmpHeight);
		this.dst.set(x, y, x + outBmpWidth, y + outBmpHeight);
		canvas.drawBitmap(bitmap, src, dst, null);
	}
}
