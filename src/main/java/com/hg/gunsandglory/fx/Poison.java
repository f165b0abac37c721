/*
 * Lingering poison sprite that loops a six-frame animation around an area effect's centre until
 * its remaining effect time runs short. Each time the loop counter drops below zero, update
 * restarts it and either disposes the sprite or moves it to a random point within the radius; draw
 * skips it while hidden after a move onto a tile that bgm.isCanyon rejects.
 */
package com.hg.gunsandglory.fx;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.hg.gunsandglory.GameScreenActivity;
import com.hg.gunsandglory.R;
import com.hg.gunsandglory.game.GunsAndGloryThread;
import com.hg.gunsandglory.graphics.BitmapManager;

public class Poison extends GameObjectFX {

	private static final int IMAGE = R.drawable.sfx_poison;
	static final int IMAGE_FRAMES_X = 6;
	final static int IMAGE_ANIMATION_SPEED = 100;

	private boolean mVisible;
	private int mStartX;
	private int mStartY;
	private int mRange;
	private int mDelay;

	public Poison(int startX, int startY, int height, int aoeTime, int circleDelay, int fineStartX, int fineStartY,
			int aoeRadius) {
		mVisible = true;
		fineX = startX;
		fineY = startY;
		fineZ = height;

		mStartX = fineStartX;
		mStartY = fineStartY;

		fullX = fineX / 7680;
		fullY = fineY / 7680;
		fullZ = fineZ / 7680;

		animationStateMax = 100 * IMAGE_FRAMES_X - 1;
		// circleDelay lifts the counter above 599 so the sprite stays invisible until its ring's
		// turn.
		animationState = animationStateMax + circleDelay;

		// mDelay holds the remaining effect time, counted down in step with the animation.
		mDelay = aoeTime;
		mRange = aoeRadius;

		drawingOffsetY = GameScreenActivity.instance.getResources().getDimensionPixelOffset(
				R.dimen.FX_EXPLOSION_DRAWING_OFFSET);
	}

	@Override
	public void update(float delta) {
		animationState -= delta;
		mDelay -= delta;
		if (animationState < 0) {
			animationState = animationStateMax;
			// Another loop runs only if more than three quarters of a cycle, 449, remains; with
			// 400 left the sprite is disposed.
			if (animationState * 3 / 4 > mDelay) {
				dispose();
			} else {
				relocate();
			}
		}
	}

	private void relocate() {
		mVisible = false;

		double direction = 2 * 3.141592653589793 * Math.random();
		// Angle and distance are drawn uniformly, distance up to mRange from the stored centre.
		double radius = Math.random() * mRange;
		fineX = mStartX + (int) (radius * Math.cos(direction));
		fineY = mStartY + (int) (radius * Math.sin(direction));

		if (GunsAndGloryThread.bgm.isCanyon(fineX / 7680, fineY / 7680)) {
			mVisible = true;
		}
	}

	@Override
	public void draw(final Canvas canvas, int boardDrawingOffsetX, int boardDrawingOffsetY) {
		if (!mVisible || animationState > animationStateMax) {
			return;
		}

		int realTilesize = GunsAndGloryThread.realTilesize;
		Bitmap bitmap = BitmapManager.sharedInstance().getBitmap(IMAGE);
		int inBmpWidth = bitmap.getWidth() / IMAGE_FRAMES_X;
		int inBmpHeight = bitmap.getHeight();
		final int outBmpWidth = (int) (bitmap.getWidth() * GunsAndGloryThread.tileSizeFactor / IMAGE_FRAMES_X);
		final int outBmpHeight = (int) (bitmap.getHeight() * GunsAndGloryThread.tileSizeFactor);

		int x = drawingOffsetX + fineX;
		x = x * realTilesize / 7680 - outBmpWidth / 2 + boardDrawingOffsetX * realTilesize
				/ 7680;
		int y = drawingOffsetY + fineY;
		y = y * realTilesize / 7680 - outBmpHeight + boardDrawingOffsetY * realTilesize
				/ 7680;
		// The modulo wraps the frame every 600 of elapsed time: 0 elapsed gives frame 0, 599 gives
		// frame 5.
		int imageIndex = Math.min(IMAGE_FRAMES_X - 1, (animationStateMax - animationState) / IMAGE_ANIMATION_SPEED
				% IMAGE_FRAMES_X);

		this.src.set(imageIndex * inBmpWidth, 0, (imageIndex + 1) * inBmpWidth, inBmpHeight);
		this.dst.set(x, y, x + outBmpWidth, y + outBmpHeight);
		canvas.drawBitmap(bitmap, src, dst, null);
	}

}
